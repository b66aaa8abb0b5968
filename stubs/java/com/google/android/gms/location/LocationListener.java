// Stand-in for Google Play services location (not the real library): receives the fixes that
// LocationServices.FusedLocationApi hands over.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
