/*
 * Lets code see an interstitial load and close without a network. Context, ad unit id and request
 * are all ignored, show() runs whether or not anything loaded, and loaded never resets after
 * showing, unlike the real ad, which must be loaded again.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad service's interstitial: loading reports it loaded on the main looper,
 * show() reports opened then closed. No ad is fetched.
 */
public class InterstitialAd {
    AdListener listener;
    boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String id) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * setAdListener must come first, since the posted task and show() call the listener with no
     * null check; isLoaded() stays false until that task runs.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        listener.onAdOpened();
        listener.onAdClosed();
    }
}
