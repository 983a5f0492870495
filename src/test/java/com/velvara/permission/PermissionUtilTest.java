/*
 * Robolectric tests that drive PermissionUtil against a real MainActivity and record which
 * listener callbacks fire, in order, as words appended to calls. A test starts a request through
 * util, then either finds the permission already held or answers the request with answer(). It
 * then compares the call string and, where relevant, the dialog and the started activity.
 */
package com.velvara.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.calvolor.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    /**
     * JUnit makes a fresh test instance for every test method, so each test gets its own activity,
     * call log and PermissionUtil.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final StringBuilder calls = new StringBuilder();
    private final PermissionUtil util = new PermissionUtil(new PermissionUtil.OnPermissionRequestListener() {
        @Override public void onPermissionGranted() { calls.append("granted "); }
        @Override public void onPermissionDenied() { calls.append("denied "); }
        @Override public void onPermissionSetting(boolean userSelected) { calls.append("setting ").append(userSelected); }
    });

    /**
     * Plays the system's part: it takes the last request the shadow activity saw, checks it asked
     * for the camera and delivers the given result through onRequestPermissionsResult.
     */
    private void answer(int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(CAMERA[0], request.requestedPermissions[0]);
        // For a grant, the application's permission state is updated before the reply so the two
        // agree.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        // Drains the main looper so any callback or dialog posted by the reply has run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aGrantedRequestCallsOnPermissionGranted() {
        util.requestPermissions(activity, CAMERA);
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals("granted ", calls.toString());
    }

    @Test
    public void anAlreadyGrantedPermissionIsNotAskedAgain() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        util.requestPermissions(activity, CAMERA);
        // A null last request shows the already held permission skipped the system request
        // entirely.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals("granted ", calls.toString());
    }

    @Test
    public void aDeniedRequestCallsOnPermissionDeniedAndOffersTheSettings() {
        util.checkAndRequestPermissions(activity, "App", CAMERA, "Needs the camera");
        answer(PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Needs the camera", shadowOf(dialog).getMessage().toString());
        // Pressing the dialog's positive button is what produces the "setting true" part of the
        // log and the settings launch checked below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("denied setting true", calls.toString());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
