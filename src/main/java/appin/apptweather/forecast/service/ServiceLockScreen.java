package appin.apptweather.forecast.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Runs while the lock screen setting is on. Screen on/off broadcasts reach only receivers
 * registered at run time, so this service keeps a ReceiverLockScreen registered for them; that
 * receiver shows LockScreen when the screen turns on.
 */
public class ServiceLockScreen extends Service {
    private ReceiverLockScreen receiverLockScreen;

    @Override
    public void onCreate() {
        super.onCreate();
        receiverLockScreen = new ReceiverLockScreen();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(receiverLockScreen, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Restarted by the system after being killed, so the receiver comes back with it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (receiverLockScreen != null) {
            unregisterReceiver(receiverLockScreen);
            receiverLockScreen = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
