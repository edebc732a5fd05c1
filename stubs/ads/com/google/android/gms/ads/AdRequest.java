/*
 * Stand-in for the ad service's ad request (play-services-ads is not served): only
 * new AdRequest.Builder().build(), which the list adapters hand to AdView.loadAd.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
