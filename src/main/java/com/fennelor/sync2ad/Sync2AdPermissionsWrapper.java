/*
 * Static helpers over the support library's permission calls: a null activity counts as not
 * granted and gets no request, so callers need no null check.
 */
package com.fennelor.sync2ad;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions; the answer comes back through Sync2Ad.onRequestPermissionsResult.
 */
public class Sync2AdPermissionsWrapper {

    protected static boolean checkPermission(Activity act, String permission) {
        return act != null && ContextCompat.checkSelfPermission(act, permission) == PackageManager.PERMISSION_GRANTED;
    }

    protected static void requestPermission(Activity act, String permission, int requestCode) {
        if (act != null) {
            // One permission is asked for at a time; the requestCode identifies the answer when it
            // comes back.
            ActivityCompat.requestPermissions(act, new String[]{permission}, requestCode);
        }
    }
}
