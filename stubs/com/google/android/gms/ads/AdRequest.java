// Stand-in for the Google Mobile Ads SDK's AdRequest (play-services-ads): the stand-in's ads load
// whatever the request holds.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    public static class Builder {

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
