/*
 * Starts or stops the LockScreen service as broadcasts arrive, using the call state to avoid
 * showing it during a call.
 */
package appin.apptweather.forecast.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import appin.apptweather.forecast.database.PreferenceHelper;
import appin.apptweather.forecast.utility.DebugLog;
import appin.apptweather.forecast.utils.Utils;

public class ReceiverLockScreen extends BroadcastReceiver {
    /**
     * Both flags live on this receiver instance: idle clears both, ringing sets wasRinging, and
     * off-hook sets wasDialing while clearing wasRinging.
     */
    public volatile boolean wasRinging = false;
    public volatile boolean wasDialing = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int callState = telephony.getCallState();
        switch (callState) {
            case TelephonyManager.CALL_STATE_IDLE:
                DebugLog.loge("CALL_STATE_IDLE");
                wasRinging = false;
                wasDialing = false;
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                DebugLog.loge("CALL_STATE_RINGING");
                wasRinging = true;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                DebugLog.loge("CALL_STATE_OFFHOOK");
                wasDialing = true;
                wasRinging = false;
                break;
        }

        boolean isLockScreen = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context);
        // The service runs only for screen-on or boot broadcasts, with a network, no ringing or
        // dialing call, and the KEY_LOCK_SCREEN setting on; any other case stops it.
        if (Utils.isNetworkConnected(context) && (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_BOOT_COMPLETED.equals(action)) &&
                (!wasDialing && !wasRinging) && isLockScreen) {
            try {
                Intent lockScr = new Intent(context, LockScreen.class);
                context.stopService(lockScr);
                lockScr.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startService(lockScr);
            } catch (Exception e) {
                DebugLog.loge(e);
            }

        } else {
            Utils.stopLockScreenService(context);
        }
    }

}
