/*
 * Checks the start screen's consent flow and the interstitial timing that depends on SessionState.
 * sim sets the SIM country that the start screen and GeoUtils read. Outside the listed countries,
 * consent is recorded without a dialog and the camera starts. Inside them, the dialog offers
 * privacy, accept or leave, and it comes back after the privacy page until it is answered. The
 * last test builds only the camera and checks when the interstitial shows against the session
 * timestamp and the ads-allowed flag.
 */
package com.belmevel.icam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    static void sim(String country) {
        // Sets the ISO country on the shadow TelephonyManager.
        shadowOf((TelephonyManager)RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(country);
    }

    @Test
    public void outsideTheListConsentIsRecordedAndTheLogoSpinsWhileTheInterstitialLoadsThenTheCameraOpens() {
        Phone.setUp(2);
        sim("us");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // For "us" no dialog must show, consent must be stored, the logo must animate and the
        // camera intent must be started while the start screen finishes.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(start.userData.isConsent());
        assertNotNull(start.findViewById(R.id.start_image).getAnimation());
        assertEquals(CamActivity.class.getName(), Phone.started(start).getComponent().getClassName());
        assertTrue(start.isFinishing());
        assertFalse(SessionState.getInstance().isExpired());
    }

    @Test
    public void consentDialogComesUpForListedCountriesUntilAnswered() {
        Phone.setUp(2);
        // A current timestamp keeps the session from reading as expired.
        SessionState.getInstance().setTimestamp(System.currentTimeMillis());
        sim("gb");
        // "gb" must count as listed before "gr" is used for the screen itself.
        assertTrue(GeoUtils.isInEu(RuntimeEnvironment.getApplication()));
        sim("gr");
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity start = controller.get();
        // The neutral button must open the privacy URL with ACTION_VIEW and leave consent unset.
        Phone.press(AlertDialog.BUTTON_NEUTRAL);
        Intent privacy = Phone.started(start);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(start.getString(R.string.url_privacy), privacy.getDataString());
        assertFalse(start.userData.isConsent());

        // back from the privacy page, it is asked again
        controller.pause().resume();
        Phone.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(start.userData.isConsent());
        assertEquals(CamActivity.class.getName(), Phone.started(start).getComponent().getClassName());

        // After consent is cleared, a new start screen asks again, and the negative button must
        // finish it without consent.
        start.userData.setConsent(false);
        StartActivity other = Robolectric.buildActivity(StartActivity.class).setup().get();
        Phone.press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(other.isFinishing());
        assertFalse(other.userData.isConsent());
    }

    @Test
    public void interstitialShowsOnResumeOnceAllowed() {
        Phone.setUp(2);
        ActivityController<CamActivity> controller = Robolectric.buildActivity(CamActivity.class).setup();
        Phone.idle();
        // After the looper runs, the interstitial must be loaded.
        assertTrue(controller.get().interstitial.isLoaded());
        controller.pause().resume();
        // setUp's timestamp of 0 leaves the session expired after a pause and resume.
        assertTrue(SessionState.getInstance().isExpired());
        // Once ads are allowed, the next resume must show the ad, leaving the session unexpired
        // and ads no longer allowed.
        controller.get().setAdsAllowed();
        controller.pause().resume();
        assertFalse(SessionState.getInstance().isExpired());
        assertFalse(SessionState.getInstance().isAdsAllowed());
        // closing it asks for the next one
        assertFalse(controller.get().interstitial.isLoaded());
    }
}
