package com.miriro.chroma.android.AdContainers;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

/**
 * Builds the ad requests of every handler. One instance is shared, so a change of the
 * personalisation setting reaches all later requests.
 */
public class AdRequestHandler {
    private boolean personalized = true;

    public void setPersonalized(boolean personalized) {
        this.personalized = personalized;
    }

    /**
     * Requests that are not personalised carry the "npa" extra.
     */
    public AdRequest createRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (!personalized) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }
}
