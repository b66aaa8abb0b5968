// Stand-in for Google Play services location (not the real library, which needs Google Play
// services on the device). FusedLocationApi hands the fix of Android's LocationManager (the GPS
// provider when on, else the network provider) to the LocationListener: first the last known
// fix, then live updates on the main looper, until setNumUpdates is reached or the client
// disconnects.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProvider FusedLocationApi = new FusedLocationProvider();

    public static class FusedLocationProvider {

        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) return;
            String provider;
            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            } else if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else {
                return;
            }
            final Updates updates = new Updates(lm, listener, request.numUpdates);
            client.addOnDisconnect(new Runnable() {
                @Override
                public void run() {
                    updates.stop();
                }
            });
            try {
                final Location last = lm.getLastKnownLocation(provider);
                if (last != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            updates.onLocationChanged(last);
                        }
                    });
                }
                if (updates.remaining > (last != null ? 1 : 0)) {
                    lm.requestLocationUpdates(provider, request.interval, 0f, updates, Looper.getMainLooper());
                    updates.registered = true;
                }
            } catch (SecurityException e) {
                // No location permission: no fix, as with the real provider.
            }
        }
    }

    /**
     * Forwards Android fixes to the app's listener, counting them down.
     */
    private static class Updates implements android.location.LocationListener {
        private final LocationManager lm;
        private final LocationListener listener;
        int remaining;
        boolean registered;

        Updates(LocationManager lm, LocationListener listener, int numUpdates) {
            this.lm = lm;
            this.listener = listener;
            this.remaining = numUpdates;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (remaining <= 0) return;
            remaining--;
            if (remaining == 0) stop();
            listener.onLocationChanged(location);
        }

        void stop() {
            remaining = 0;
            if (registered) {
                registered = false;
                lm.removeUpdates(this);
            }
        }
    }
}
