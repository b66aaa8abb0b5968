/*
 * Accepts broadcasts but takes no action on any of them.
 */
package appin.apptweather.forecast.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverLocationChanged extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
