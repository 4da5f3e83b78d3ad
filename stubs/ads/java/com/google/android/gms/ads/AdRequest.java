/*
 * Stand-in for the ad service's AdRequest: the ad SDK can't be had here. It only carries the
 * members the app calls; a request asks for nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
