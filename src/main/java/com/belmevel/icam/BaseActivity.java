/*
 * Base activity that sets up Firebase analytics and the UserData singleton in onCreate, keeps at
 * most one interstitial ad at a time, and destroys an optional banner in onDestroy. Interstitials
 * are loaded through loadInterstitial with one of two listeners. The default listener requests a
 * new ad after each close and drops a failed one. The consent listener passes load and close
 * results to hooks that subclasses override. showInterstitial checks SessionState before showing,
 * then updates its timestamp and allowance. Every log helper goes through logEvent, so analytics
 * must already be set when any of them runs.
 */
package com.belmevel.icam;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

public class BaseActivity extends Activity {
    /**
     * Used for ordinary interstitials. When one closes, the next one is requested.
     */
    AdListener defaultAdListener = new AdListener() {
        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            if (interstitial == null)
                return;
            // Dropping the failed ad makes the next showInterstitial call request a new one
            // instead of waiting on an ad that will never load.
            interstitial = null;
        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdClosed() {
            // Chains the next load right after a close, so a replacement can be loading before it
            // is needed.
            requestInterstitial();
        }

        @Override
        public void onAdLeftApplication() {
        }
    };
    /**
     * Used for consent interstitials. Reports to onInterstitialLoaded and onInterstitialClosed,
     * which subclasses override.
     */
    AdListener consentAdListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            // Unlike the default listener, neither outcome triggers another request; the subclass
            // decides what to do from the boolean.
            onInterstitialLoaded(true);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            onInterstitialLoaded(false);
        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdClosed() {
            onInterstitialClosed();
        }

        @Override
        public void onAdLeftApplication() {
        }
    };
    /**
     * Assigned in onCreate from the UserData singleton.
     */
    UserData userData;
    AdView banner;
    /**
     * Null until a load starts, and reset to null on a load exception or a default-listener
     * failure; each started load replaces the previous object.
     */
    InterstitialAd interstitial;
    /**
     * Assigned in onCreate; logEvent dereferences it, so logging before onCreate throws a
     * NullPointerException.
     */
    FirebaseAnalytics analytics;

    /**
     * Marks each listed device ID as a test device, so the Google Mobile Ads SDK serves test ads
     * on those devices.
     */
    private AdRequest.Builder buildAdRequest() {
        return new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("23892CE53AA26EE99EC3329C132923C3")
                .addTestDevice("C3F02501BCDE593503A45EF402AB18C5")
                .addTestDevice("0446E0B0BF0DA7BF735132865C6E0775")
                .addTestDevice("AC04B4AC9B45E980E2C53435F10E66D7")
                .addTestDevice("0ABA7D9239A4F28A1247A7D8BE56AFF6")
                .addTestDevice("D8FE0134E596DF88AB0E93D52BA58EAC")
                .addTestDevice("97AF560708C0DD5CE921AACE01D27598")
                .addTestDevice("2E35D1FC5BDC1A1C4711B69194FEAA36")
                .addTestDevice("7518F041C1A4D41E235F0730D3AF8C68")
                .addTestDevice("D211657B37DC85D9C265014263895B66")
                .addTestDevice("D8DEB9BAAC9B7893BBCC353346F7911C")
                .addTestDevice("52AF1C142AFBE12D0DDA80869C8BEFE7")
                .addTestDevice("52FF83B4FD27E05685D824E579E1A9BF");
    }

    /**
     * Does nothing when SessionState reports an invalid clock or the ad unit string resource is
     * empty, and then the previous interstitial stays in place. An exception is logged and
     * reported as load_interstitial, and the field is cleared so that showInterstitial will
     * request again.
     */
    private void loadInterstitial(boolean includeConsent) {
        if (!SessionState.getInstance().isClockValid())
            return;
        if (getResources().getString(R.string.ad_i).length() == 0)
            return;
        try {
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(getResources().getString(R.string.ad_i));
            interstitial.setAdListener(includeConsent ? consentAdListener : defaultAdListener);
            interstitial.loadAd(buildAdRequest().build());
        } catch (Exception e) {
            Log.e("BaseActivity", "Cannot load interstitial", e);
            logError("load_interstitial");
            interstitial = null;
        }
    }

    protected void logButtonEvent(String item) {
        logEvent("button", item);
    }

    /**
     * Empty by default, so activities that never request a consent interstitial need not override
     * it.
     */
    public void onInterstitialLoaded(boolean loaded) {
    }

    protected void logParamsEvent(String item) {
        logEvent("params", item);
    }

    /**
     * Every event goes to Firebase under the single event name custom, with the category in name
     * and the detail in value; for example, logButtonEvent("share") sends name=button,
     * value=share.
     */
    public void logEvent(String id, String item) {
        Bundle params = new Bundle();
        params.putString("name", id);
        params.putString("value", item);
        analytics.logEvent("custom", params);
    }

    /**
     * Hook for subclasses, run after the framework has handled the configuration change.
     */
    void onConfigurationChanged() {
    }

    /**
     * Does nothing when no fragment has the tag; dismissAllowingStateLoss lets it run even after
     * the activity's state has been saved.
     */
    void dismissDialog(String tag) {
        DialogFragment df = (DialogFragment) getFragmentManager().findFragmentByTag(tag);
        if (df != null)
            df.dismissAllowingStateLoss();
    }

    /**
     * Throws ClassCastException if the application object is not a CamApplication.
     */
    CamApplication getCamApplication() {
        return (CamApplication) getApplication();
    }

    public void onInterstitialClosed() {
    }

    /**
     * Loads interstitial
     */
    public void requestInterstitial() {
        loadInterstitial(false);
    }

    /**
     * Loads interstitial with the consent listener
     */
    public void requestConsentInterstitial() {
        loadInterstitial(true);
    }

    public void setAdsAllowed() {
        SessionState.getInstance().setAdsAllowed(true);
    }

    /**
     * Shows only when the clock is valid, force or ads are allowed, and the session has
     * expired. Showing stamps the time and clears the allowance.
     */
    public boolean showInterstitial(boolean force) {
        if (!SessionState.getInstance().isClockValid())
            return false;

        if (force || SessionState.getInstance().isAdsAllowed()) {
            if (SessionState.getInstance().isExpired()) {
                // No ad yet: starts loading one and reports not shown, so the caller has to try
                // again later.
                if (interstitial == null) {
                    requestInterstitial();
                }
                else if (interstitial.isLoaded()) {
                    interstitial.show();
                    // Clearing the allowance after showing means later calls without force wait
                    // for another setAdsAllowed.
                    SessionState.getInstance().setTimestamp(System.currentTimeMillis());
                    SessionState.getInstance().setAdsAllowed(false);
                    return true;
                }
            }
        }
        return false;
    }

    public boolean showInterstitialIfReady() {
        return showInterstitial(false);
    }

    void showToast(int textResId) {
        Toast.makeText(getApplicationContext(), getResources().getText(textResId),
                Toast.LENGTH_SHORT).show();
    }

    protected void logError(String item) {
        logEvent("error", item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Framework state is updated first, then the subclass hook runs.
        onConfigurationChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclass code that runs after super.onCreate can rely on both fields being set.
        userData = UserData.getInstance();
        analytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed before super.onDestroy; a failure is logged and reported but
        // does not stop the activity teardown.
        try {
            if (banner != null) {
                banner.destroy();
                banner = null;
            }
        } catch (Exception e) {
            Log.e("BaseActivity", "Cannot destroy banner", e);
            logError("destroy_banner");
        }
        super.onDestroy();
    }

}
