/*
 * Entry screen that settles ad consent, then either waits for an interstitial ad or opens
 * CamActivity and finishes. Without stored consent, onResume shows ConsentDialog to users GeoUtils
 * places in the EU and records consent for everyone else. Once there is consent, an expired
 * SessionState session spins the logo while the ad loads. The resumed flag lets the load callback
 * finish the screen instead of showing an ad once the user has left.
 */
package com.belmevel.icam;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class StartActivity extends BaseActivity implements ConsentDialog.ConsentObserver {
    boolean resumed;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.start);
        if( userData.isConsent() ) {
            loadInterstitialOrOpenCamera();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // onCreate has already started the flow when consent was stored, so this check keeps it
        // from starting twice.
        if( !userData.isConsent() ) {
            if (GeoUtils.isInEu(this)) {
                ConsentDialog.show(this);
            } else {
                userData.setConsent(true);
                loadInterstitialOrOpenCamera();
            }
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onInterstitialLoaded(boolean loaded) {
        if( resumed ) {
            if( loaded ) {
                showInterstitial(true);
            } else {
                openCamera();
            }
        } else {
            finish();
        }
    }

    void loadInterstitialOrOpenCamera() {
        SessionState state = SessionState.getInstance();
        if (state.isExpired()) {
            spinLogo();
            requestConsentInterstitial();
        } else {
            openCamera();
        }
    }

    void openCamera() {
        Intent intent = new Intent(this, CamActivity.class);
        startActivity(intent);
        finish();
    }

    void spinLogo() {
        int cycleTimeMs = 1000;

        // One full turn about the image's own centre; with 1000 ms per cycle, linear timing and
        // endless repeats, the logo turns at a steady one turn per second.
        RotateAnimation spin = new RotateAnimation(
                0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        spin.setInterpolator(new LinearInterpolator());
        spin.setRepeatCount(Animation.INFINITE);
        spin.setDuration(cycleTimeMs);

        ImageView img = (ImageView)findViewById(R.id.start_image);
        img.startAnimation(spin);
    }

    @Override
    public void onInterstitialClosed() {
        openCamera();
    }

    @Override
    public void onConsentChoice(int choice) {
        // Choice 3 opens the privacy page, 1 records consent and continues, 2 closes the screen,
        // and any other value does nothing.
        switch( choice ) {
        case 3:
            Intent privacyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.url_privacy)));
            startActivity(privacyIntent);
            break;
        case 1:
            userData.setConsent(true);
            loadInterstitialOrOpenCamera();
            break;
        case 2:
            finish();
            break;
        default:
            break;
        }
    }
}
