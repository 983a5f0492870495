/*
 * Checks whether every permission of a request is already held and, if not, launches a
 * RequestMultiplePermissions contract through a launcher registered on the activity's
 * ActivityResultRegistry under a fresh key. The callback unregisters that launcher, checks the
 * permissions again instead of reading the result map, and tells the listener granted or denied. A
 * denial may be followed by a settings dialog, whose two buttons report through
 * onPermissionSetting. The listener is fixed at construction, and mLauncher holds the launcher of
 * the latest request.
 */
package com.velvara.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.calvolor.R;

import java.util.Map;

/**
 * Asks for runtime permissions and tells the listener the outcome. Permissions already granted are
 * not asked for again. The request goes through the activity's result registry, so the answer
 * comes back here without the activity forwarding onRequestPermissionsResult.
 */
public class PermissionUtil {

    public interface OnPermissionRequestListener {
        void onPermissionGranted();

        void onPermissionDenied();

        /** The user was offered the app's settings page; true when they chose to go there. */
        void onPermissionSetting(boolean userSelected);
    }

    /**
     * Static, so it is shared by every instance; appending it to the registry key gives each
     * registration a distinct key.
     */
    private static int sRequestCount;
    private final OnPermissionRequestListener mListener;
    /**
     * Assigned before launch and read inside the callback, which needs it to unregister itself.
     */
    private ActivityResultLauncher<String[]> mLauncher;

    public PermissionUtil(OnPermissionRequestListener listener) {
        mListener = listener;
    }

    /**
     * Passes a null message, so a refusal only calls onPermissionDenied and no dialog appears.
     */
    public void requestPermissions(Activity activity, String[] permissions) {
        checkAndRequestPermissions(activity, null, permissions, null);
    }

    /**
     * Like requestPermissions; when the user refuses, a dialog titled appName shows message and
     * offers the app's settings page.
     */
    public void checkAndRequestPermissions(final Activity activity, final String appName, final String[] permissions, final String message) {
        // When everything is held, nothing is launched and the listener hears granted before this
        // method returns.
        if (isGranted(activity, permissions)) {
            mListener.onPermissionGranted();
            return;
        }
        // The activity must be a ComponentActivity or the cast throws. This register variant is
        // not tied to a lifecycle, so it can be called at any time, but the launcher must then be
        // unregistered by hand.
        mLauncher = ((ComponentActivity) activity).getActivityResultRegistry().register("PermissionUtil" + sRequestCount++,
                new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        mLauncher.unregister();
                        // Granted means every requested permission now checks as granted, so a
                        // partial grant is reported as denied.
                        if (isGranted(activity, permissions)) {
                            mListener.onPermissionGranted();
                            return;
                        }
                        mListener.onPermissionDenied();
                        // The dialog comes after onPermissionDenied, and only for callers that
                        // supplied a message.
                        if (message != null) {
                            showSettingDialog(activity, appName, message);
                        }
                    }
                });
        mLauncher.launch(permissions);
    }

    /**
     * Returns false at the first missing permission; an empty array counts as granted.
     */
    private static boolean isGranted(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void showSettingDialog(final Activity activity, String appName, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(appName)
                .setMessage(message)
                .setPositiveButton(R.string.permission_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system details page for this app's own package, built as a
                        // package URI from the package name.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                        mListener.onPermissionSetting(true);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onPermissionSetting(false);
                    }
                })
                .show();
    }
}
