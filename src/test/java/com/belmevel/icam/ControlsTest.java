/*
 * Checks the camera controls against Robolectric's shadow camera: flash cycling, zoom through the
 * seek bar, tap-to-focus and switching cameras. Zoom support and a zoom limit are written into the
 * camera parameters after setup, and the activity is paused and resumed before any control is
 * used, so that resume runs again with those parameters in place. A grey preview frame from
 * Phone.frame comes first, and a second frame comes after the switch, where it clears the cover
 * shown while the camera changes.
 */
package com.belmevel.icam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    @Test
    public void flashZoomFocusAndSwitchCamera() {
        Phone.setUp(2);
        ActivityController<CamActivity> controller = Robolectric.buildActivity(CamActivity.class).setup();
        CamActivity activity = controller.get();
        Camera.Parameters params = activity.camera.getParameters();
        // The shadow parameters hold these as plain key/value pairs and give them back from
        // getParameters.
        params.set("zoom-supported", "true");
        params.set("max-zoom", 30);
        activity.camera.setParameters(params);
        controller.pause().resume();
        Phone.frame(activity, (byte)128);

        // Two presses must give auto and then on; the mode the activity starts in is not checked.
        activity.onClick(activity.flashButton);
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, activity.camera.getParameters().getFlashMode());
        activity.onClick(activity.flashButton);
        assertEquals(Camera.Parameters.FLASH_MODE_ON, activity.camera.getParameters().getFlashMode());

        activity.zoomBar.setProgress(50);
        // The listener is called by hand with fromUser true; progress 50 must give zoom 15, half
        // of the max-zoom of 30.
        activity.onProgressChanged(activity.zoomBar, 50, true);
        assertEquals(15, activity.camera.getParameters().getZoom());

        activity.onClick(activity.cameraPreview);
        assertTrue(shadowOf(activity.camera).hasRequestedAutoFocus());
        assertTrue(activity.focusing);
        // A successful autofocus callback must clear focusing and leave state at 0.
        shadowOf(activity.camera).invokeAutoFocusCallback(true, activity.camera);
        assertFalse(activity.focusing);
        assertEquals(0, activity.state);

        // idle runs the switch work posted to the main looper; the camera opened last must be id
        // 0, the back camera, since setUp sets facing to the id.
        activity.onClick(activity.switchCamButton);
        Phone.idle();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(activity.coverVisible);
        assertTrue(Settings.get().mUseBack);
        Phone.frame(activity, (byte)128);
        assertFalse(activity.coverVisible);
    }
}
