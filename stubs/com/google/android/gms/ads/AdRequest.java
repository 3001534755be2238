/*
 * The builder drops the test device id and builds an empty request, unlike the real one.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's request.
 */
public class AdRequest {
    public static class Builder {
        public Builder addTestDevice(String testDevice) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
