// Stand-in for Google Play services (not the real library): the result of a failed connection.
// The stand-in GoogleApiClient always connects, so none is ever made.
package com.google.android.gms.common;

public class ConnectionResult {
}
