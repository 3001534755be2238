package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's request; b() names a test device.
 */
public class AdRequest {
    public static class Builder {
        public Builder b(String testDevice) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
