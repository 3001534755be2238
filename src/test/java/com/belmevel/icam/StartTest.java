package com.belmevel.icam;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void spinsTheLogoWhileTheInterstitialLoadsThenOpensTheCamera() {
        Phone.setUp(2);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNotNull(start.findViewById(R.id.start_image).getAnimation());
        assertEquals(CamActivity.class.getName(), Phone.started(start).getComponent().getClassName());
        assertTrue(start.isFinishing());
        assertFalse(SessionState.getInstance().isExpired());
    }

    @Test
    public void consentDialogChoices() {
        Phone.setUp(2);
        SessionState.getInstance().setTimestamp(System.currentTimeMillis());
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Phone.started(start);
        ConsentDialog.show2(start);
        Phone.press(AlertDialog.BUTTON_NEUTRAL);
        Intent privacy = Phone.started(start);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(start.getString(R.string.url_privacy), privacy.getDataString());

        ConsentDialog.show2(start);
        Phone.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(start.appConfig.isConsent());
        assertEquals(CamActivity.class.getName(), Phone.started(start).getComponent().getClassName());

        StartActivity other = Robolectric.buildActivity(StartActivity.class).setup().get();
        ConsentDialog.show2(other);
        Phone.press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(other.isFinishing());
    }

    @Test
    public void interstitialShowsOnResumeOnceAllowed() {
        Phone.setUp(2);
        ActivityController<CamActivity> controller = Robolectric.buildActivity(CamActivity.class).setup();
        Phone.idle();
        assertTrue(controller.get().interstitial.a());
        controller.pause().resume();
        assertTrue(SessionState.getInstance().isExpired());
        controller.get().setAdsAllowed();
        controller.pause().resume();
        assertFalse(SessionState.getInstance().isExpired());
        assertFalse(SessionState.getInstance().isFlag());
        // closing it asks for the next one
        assertFalse(controller.get().interstitial.a());
    }
}
