package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's banner view; c() destroys it.
 */
public class e {
    public void c() {
    }
}
