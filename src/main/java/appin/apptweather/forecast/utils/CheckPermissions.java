/*
 * A lazily created singleton that checks and requests READ_PHONE_STATE; the answer to a request
 * arrives later, in the activity, under REQUEST_CODE_PHONE_STATE.
 */
package appin.apptweather.forecast.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class CheckPermissions {
    /**
     * MainActivity.onRequestPermissionsResult answers this code.
     */
    public static final int REQUEST_CODE_PHONE_STATE = 1010;
    private static CheckPermissions instance;

    /**
     * Holds no state, so lazy creation only saves building a new helper on each call.
     */
    public static CheckPermissions getInstant() {
        if (instance == null) {
            instance = new CheckPermissions();
        }
        return instance;
    }

    public boolean checkAccessPhoneStatePermission(Context context) {
        // Goes through the support library so the check also works below API 23, where
        // install-time permissions report PERMISSION_GRANTED.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only an Activity can ask; other contexts do nothing.
     */
    public void requestPhoneStatePermission(Context context) {
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_PHONE_STATE);
        }
    }
}
