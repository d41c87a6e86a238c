// Stand-in for the Google Mobile Ads SDK's AdMobAdapter (play-services-ads): only its class is named,
// as the key of the request's network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
