/*
 * Gates the activity's barcodeResume on the camera permission. barcodeResumeWithCheck calls it at
 * once when the permission is already held, and otherwise asks the user for it with request code
 * 0.
 */
package net.lanranor.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/** Written by hand in the form PermissionsDispatcher's processor generates (the processor is not served). */
final class BarcodeReaderActivityPermissionsDispatcher {
    private static final int REQUEST_BARCODERESUME = 0;
    private static final String[] PERMISSION_BARCODERESUME = {Manifest.permission.CAMERA};

    static void barcodeResumeWithCheck(BarcodeReaderActivity target) {
        if (ContextCompat.checkSelfPermission(target, PERMISSION_BARCODERESUME[0]) == PackageManager.PERMISSION_GRANTED) {
            target.barcodeResume();
        } else {
            // The activity's permission-result callback receives request code 0. Nothing here
            // calls barcodeResume after the prompt.
            ActivityCompat.requestPermissions(target, PERMISSION_BARCODERESUME, REQUEST_BARCODERESUME);
        }
    }
}
