// Stand-in for the Nammu permission helper (pl.tajchert.nammu, not served here): asks for runtime permissions
// through ActivityCompat and calls the callback back with granted or refused.
package pl.tajchert.nammu;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class Nammu {
    private static final int REQUEST_CODE = 0x4e4d;
    private static PermissionCallback pending;

    private Nammu() {
    }

    /** Nothing to set up: the request in flight keeps its own callback. */
    public static void init(Context context) {
    }

    /** Calls back at once when every permission is already granted; otherwise asks for them. */
    public static void askForPermission(Activity activity, String[] permissions, PermissionCallback callback) {
        boolean allGranted = true;
        for (String permission : permissions) {
            allGranted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (allGranted) {
            callback.permissionGranted();
            return;
        }
        pending = callback;
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    /** Forwarded from the activity: answers the request it made, granted only if every permission was. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = pending;
        if (requestCode != REQUEST_CODE || callback == null) return;
        pending = null;
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
        if (granted) callback.permissionGranted();
        else callback.permissionRefused();
    }
}
