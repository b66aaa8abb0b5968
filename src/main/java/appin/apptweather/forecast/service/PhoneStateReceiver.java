/*
 * On each broadcast, reads the current call state from the telephony service rather than from the
 * intent. While a call is ringing or off-hook, it stops the lock screen service through Utils; the
 * idle state is only logged.
 */
package appin.apptweather.forecast.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import appin.apptweather.forecast.utility.DebugLog;
import appin.apptweather.forecast.utils.Utils;

public class PhoneStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.loge("PhoneStateReceiver");
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int callState = telephony.getCallState();
        switch (callState) {
            // Idle leaves the lock screen service as it is.
            case TelephonyManager.CALL_STATE_IDLE:
                DebugLog.loge("CALL_STATE_IDLE");
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                DebugLog.loge("CALL_STATE_RINGING");
                Utils.stopLockScreenService(context);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                DebugLog.loge("CALL_STATE_OFFHOOK");
                Utils.stopLockScreenService(context);
                break;
        }

    }
}
