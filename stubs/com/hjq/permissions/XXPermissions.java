/*
 * Stand-in for the XXPermissions library, which is not served: checks permissions against the
 * platform's current state, asks the platform for missing runtime permissions and opens the
 * settings screen where the user can grant them.
 */
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {

    /** Request code of the settings screen; BaseActivity treats it as returning from there. */
    public static final int REQUEST_CODE = 1025;

    private static final String TAG = "XXPermissions";
    private static boolean debugMode;

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    /** When on, each request logs which permissions were missing. */
    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String permission) {
        permissions.add(permission);
        return this;
    }

    /**
     * Reports at once from the current state: all granted gives onGranted(all = true). Otherwise
     * the missing runtime permissions are asked for through the platform (its answer arrives in
     * the activity's onRequestPermissionsResult, not here) and onDenied(missing, false) is called.
     */
    public void request(OnPermissionCallback callback) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(activity, permission)) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        if (debugMode) {
            Log.d(TAG, "not granted: " + denied);
        }
        List<String> runtime = new ArrayList<>();
        for (String permission : denied) {
            if (!Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
                runtime.add(permission);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                runtime.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            // From Android 11 on, all-files access is granted only on its settings screen.
        }
        if (!runtime.isEmpty()) {
            ActivityCompat.requestPermissions(activity, runtime.toArray(new String[0]), REQUEST_CODE);
        }
        // Unlike the library, which calls back only after the user answers the system dialog and
        // sets never from that answer, this stub calls onDenied at once with never always false; a
        // grant made later in that dialog is not reported to this callback.
        callback.onDenied(denied, false);
    }

    /**
     * Opens the screen where the permissions can be granted: all-files access for
     * MANAGE_EXTERNAL_STORAGE from Android 11 on, otherwise the app's details screen. The result
     * comes back to the activity with request code 1025.
     */
    public static void startPermissionActivity(Activity activity, String... permissions) {
        Uri packageUri = Uri.fromParts("package", activity.getPackageName(), null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && Arrays.asList(permissions).contains(Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            try {
                activity.startActivityForResult(
                        new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, packageUri), REQUEST_CODE);
                return;
            } catch (ActivityNotFoundException e) {
                // Some devices lack this screen; the details screen below leads there too.
            }
        }
        activity.startActivityForResult(
                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri), REQUEST_CODE);
    }

    /**
     * MANAGE_EXTERNAL_STORAGE is an app-op permission: from Android 11 on it is read from
     * Environment.isExternalStorageManager(), before that it stands for READ_EXTERNAL_STORAGE.
     */
    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            boolean granted;
            if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
                granted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                        ? Environment.isExternalStorageManager()
                        : check(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            } else {
                granted = check(context, permission);
            }
            if (!granted) {
                return false;
            }
        }
        return true;
    }

    private static boolean check(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
