/*
 * destroy() does nothing here; the real banner releases its ad resources.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's banner view; destroy() releases it.
 */
public class AdView {
    public void destroy() {
    }
}
