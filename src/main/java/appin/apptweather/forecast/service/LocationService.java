/*
 * Keeps a stored current address up to date. It gets one high-accuracy location fix through Google
 * Play services, turns it into a readable address, saves that address in shared preferences under
 * KEY_OBJECT_ADDRESS and announces it with a BROADCAST_ACTION broadcast. Each start command
 * reconnects the GoogleApiClient, and onConnected then asks for a single fix. onLocationChanged
 * stores the fix in mLastLocation and hands it to FetchAddressIntentService, whose answer comes
 * back through AddressResultReceiver. When that lookup fails or returns no text, a Volley
 * geocoding request is sent; its callbacks save the first result, or a string resource on failure,
 * and also refresh the widgets.
 */
package appin.apptweather.forecast.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import appin.apptweather.forecast.database.PreferenceHelper;
import appin.apptweather.forecast.models.CurrentLocation.AddressLocation;
import appin.apptweather.forecast.models.CurrentLocation.Components;
import appin.apptweather.forecast.models.CurrentLocation.CurrentLocation;
import appin.apptweather.forecast.models.GeoPlace;
import appin.apptweather.forecast.models.Location.Address;
import appin.apptweather.forecast.models.Location.Geometry;
import appin.apptweather.forecast.network.NetworkServices;
import appin.apptweather.forecast.network.RequestCallback;
import appin.apptweather.forecast.network.TaskType;
import appin.apptweather.forecast.network.VolleyNetworkService;
import appin.apptweather.forecast.utility.DebugLog;
import appin.apptweather.forecast.utils.Constants;
import appin.apptweather.forecast.utils.PlaceUtils;
import appin.apptweather.forecast.utils.Utils;
import appin.apptweather.forecast.widgets.WidgetsProvider;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.LocationSource;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import funapps.weather.R;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class LocationService extends Service
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationSource.OnLocationChangedListener, LocationListener, RequestCallback,Response.ErrorListener  {

    private static final String REQUEST_TAG = "GET_ADDRESS_FROM_LAT_LNG";

    /**
     * Last fix received in onLocationChanged. Every geocoding path reads its coordinates, and the
     * provider receiver looks up its address again when GPS is switched off.
     */
    protected Location mLastLocation;
    /**
     * True from the moment an address lookup starts until AddressResultReceiver answers. While it
     * is still true, onConnected starts the lookup again, so a reconnect does not drop a pending
     * request.
     */
    protected boolean mAddressRequested = false;
    private GoogleApiClient mGoogleApiClient;

    private Context context;
    private AddressResultReceiver mResultReceiver;
    /**
     * Action of the broadcast sent after the stored address is written. It is also sent, with no
     * write, for an empty geocoding result.
     */
    public static final String BROADCAST_ACTION = "com.droidteam.weather.location.service";

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // A Handler built with no arguments uses the thread running onCreate, which is the main
        // thread for a service, so onReceiveResult runs there.
        mResultReceiver = new AddressResultReceiver(new Handler());
        buildGoogleApiClient();
        // Provider on/off changes go to LocationReceiver, and onDestroy unregisters this same
        // instance.
        registerReceiver(receiverLocation ,new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    /**
     * Receives the reply of FetchAddressIntentService. The Bundle key and the result codes must
     * match what that service sends.
     */
    class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            // Cleared before any early return, so onConnected won't repeat a lookup that has
            // already been answered.
            mAddressRequested = false;
            // Display the address string
            // or an error message sent from the intent service.
            String mAddressOutput = resultData.getString("funapps.weather.RESULT_DATA_KEY");
            if (mLastLocation == null) return;
            if (resultCode != Constants.SUCCESS_RESULT) {
                // Address lookup failed, fall back to the network request
                DebugLog.loge("ERROR: "+mAddressOutput);
                sendRequest(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                return;
            }
            // A success code with empty text is treated like a failure and goes to the network
            // geocoder.
            if (mAddressOutput == null || mAddressOutput.isEmpty()) {
               sendRequest(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            } else {
                Address address = new Address();
                address.setFormatted_address(mAddressOutput);
                Geometry geometry = new Geometry(new appin.apptweather.forecast.models.Location.Location(mLastLocation.getLatitude(),mLastLocation.getLongitude()));
                address.setGeometry(geometry);
                PreferenceHelper.saveObjectSPR(address,"KEY_OBJECT_ADDRESS",context);
                // This path saves and broadcasts but, unlike the network path, does not call
                // updateWidget.
                sendBroadcast(new Intent(BROADCAST_ACTION));
            }
        }
    }

    /**
     * Registers this service for both connection callbacks and failures. It only builds the
     * client; connecting happens in connectGoogleApiClient.
     */
    public synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    /**
     * Establishes a GoogleApiClient connection.
     */
    private void connectGoogleApiClient() {
        // Dropping an existing connection first makes every call go through a fresh connect. That
        // ends in onConnected and so in a new one-shot location request.
        disconnectGoogleApiClient();
        if (mGoogleApiClient == null)
            buildGoogleApiClient();
        mGoogleApiClient.connect();
    }

    /**
     * Disconnects the GoogleApiClient only if it is already connected.
     */
    private void disconnectGoogleApiClient() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
            mGoogleApiClient.disconnect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start, including repeated starts of a running service, asks for a new fix.
        connectGoogleApiClient();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver in onCreate. Disconnecting afterwards stops further
        // fixes from reaching a destroyed service.
        unregisterReceiver(receiverLocation);
        disconnectGoogleApiClient();
        super.onDestroy();
    }

    BroadcastReceiver receiverLocation = new LocationReceiver();

    class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // GPS switched on means reconnect for a new fix. Switched off means only look up the
            // fix already held, which does nothing when there is none.
            if (isLocationEnable()) {
                connectGoogleApiClient();
            }else {
                getAddressNameWhenOffGPS();
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Both fine and coarse permission are required; without them no fix is requested.
        if (checkAccessLocationPermission(context)) {
            LocationRequest mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Intervals are in milliseconds, 10 s preferred and 1 s fastest. setNumUpdates(1) ends
            // the request after one delivered fix, so onLocationChanged runs at most once per
            // connect.
            mLocationRequest.setInterval(10000L);
            mLocationRequest.setFastestInterval(1000L);
            mLocationRequest.setNumUpdates(1);
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }else {
            DebugLog.loge("Location permission not granted");
        }
        // Restarts a lookup that was started but not yet answered.
        if (mAddressRequested) {
            fetchAddressHandler();
        }
    }

    /**
     * On releases before Android 6, checkSelfPermission reports granted for permissions declared
     * in the manifest.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkAccessLocationPermission(Context context){
        return (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnecting leads to onConnected again, which requests a fresh fix.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Leaves the client disconnected until the next start command or GPS-on event connects
        // again.
        disconnectGoogleApiClient();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            // Stored before the lookup starts, because startIntentService sends mLastLocation and
            // all later callbacks read it.
            mLastLocation =location;
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            fetchAddressHandler();
        }
    }

    private void updateWidget() {
        // Explicit broadcast to WidgetsProvider carrying a fixed custom action.
        Intent updateIntent = new Intent(this, WidgetsProvider.class);
        updateIntent.setAction("tohsoft.com.widgetsexample.intent.action.ACTION_UPDATE");
        sendBroadcast(updateIntent);
    }

    private void getAddressNameWhenOffGPS() {
        // Without an earlier fix there is nothing to name, so turning GPS off before the first fix
        // is ignored.
        if (mLastLocation==null) return;
        fetchAddressHandler();
    }

    public boolean isLocationEnable(){
        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts; network-based location being on does not make this true.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void sendRequest(double latitude, double longitude) {
        // Offline, nothing is sent and no callback follows, so the stored address stays as it was.
        if (!Utils.isNetworkConnected(this)) return;
        DebugLog.loge("sendRequest sendRequest sendRequest");
        VolleyNetworkService service = new VolleyNetworkService();
        // Results come back through this object's RequestCallback methods, tagged
        // TaskType.ADDRESS_DETAILS, which is what those methods filter on.
        service.getResponseFromRequestGet(NetworkServices.getAddressFromLocation(latitude, longitude),REQUEST_TAG,true,this, TaskType.ADDRESS_DETAILS);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A Volley transport error takes the same fallback as onFailure and onError.
        updateLocation();
    }

    @Override
    public void onProgress(TaskType taskType, long bytesTransferred, int totalSize) {
    }

    @Override
    public void onSuccess(TaskType taskType, String responseString) {
        // Null or empty bodies and other task types are ignored, with nothing saved or broadcast.
        if (taskType == TaskType.ADDRESS_DETAILS && responseString!=null && !responseString.isEmpty()) {
            CurrentLocation currentLocation = parseJsonLocationNetwork(responseString);
            // An answer that can't be read fails as onFailure does.
            if (currentLocation == null) {
                updateLocation();
                return;
            }
            // A readable answer with no results leaves the saved address unchanged but still
            // broadcasts.
            if (currentLocation.getResults().isEmpty()) {
                sendBroadcast(new Intent(BROADCAST_ACTION));
                return;
            }
            // Only the first result is used, for both the full name and the short name.
            String addressName = currentLocation.getResults().get(0).getFormatted_address();
            String shortAddressName = getShortAddressName(currentLocation.getResults().get(0));
            // When Utils reports location as off, the saved display name becomes the short form;
            // the GeoPlace below keeps both forms.
            if (!Utils.isLocationEnable(context)) {
                addressName = shortAddressName;
            }
            Address address = new Address();
            Geometry geometry = new Geometry(new appin.apptweather.forecast.models.Location.Location(mLastLocation.getLatitude(),mLastLocation.getLongitude()));
            address.setFormatted_address(addressName);
            address.setGeometry(geometry);
            PreferenceHelper.saveObjectSPR(address,"KEY_OBJECT_ADDRESS",context);
            sendBroadcast(new Intent(BROADCAST_ACTION));
            updateWidget();

            // Coordinates are saved rounded to at most four decimals with no trailing zeros. For
            // example, 48.858370 becomes "48.8584" and 2.3 stays "2.3".
            DecimalFormat decimalFormat = new DecimalFormat("#.####");
            GeoPlace place = new GeoPlace();
            place.latitude = decimalFormat.format(mLastLocation.getLatitude());
            place.longitude = decimalFormat.format(mLastLocation.getLongitude());
            place.full_address_name = currentLocation.getResults().get(0).getFormatted_address();
            place.short_address_name = shortAddressName;
            PlaceUtils.savePlace(this,place);

        }
    }

    /**
     * Joins the first-level administrative area and the country in the order they appear, with a
     * comma only before the country. For example, "Ontario" then "Canada" gives "Ontario, Canada".
     * When neither type is present the result is an empty string. Only an exception, such as null
     * components or types, falls back to the full formatted address.
     */
    private String getShortAddressName(AddressLocation addressLocation) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            ArrayList<Components>arrComponents = addressLocation.address_components;
            for (int i=0;i<arrComponents.size();i++) {
                if (arrComponents.get(i).types.contains("administrative_area_level_1")) {
                    stringBuilder.append(arrComponents.get(i).long_name);
                }
                if (arrComponents.get(i).types.contains("country")) {
                    if (stringBuilder.length() > 0) stringBuilder.append(", ");
                    stringBuilder.append(arrComponents.get(i).long_name);
                }
            }
            return stringBuilder.toString().trim();
        }catch (Exception e){
            DebugLog.loge(e);
        }
        return addressLocation.getFormatted_address();
    }

    @Override
    public void onFailure(TaskType taskType, int statusCode, String responseString) {
        // Other task types are ignored.
        if (taskType == TaskType.ADDRESS_DETAILS) {
           updateLocation();
        }
    }

    @Override
    public void onError(TaskType taskType, int statusCode, String responseString) {
        if (taskType == TaskType.ADDRESS_DETAILS) {
           updateLocation();
        }
    }

    /**
     * Fallback used when no name could be obtained. It keeps the last fix's coordinates, stores
     * the txt_advertisement string resource as the name, then broadcasts and refreshes widgets
     * like a success.
     */
    private void updateLocation() {
        Address address = new Address();
        Geometry geometry = new Geometry(new appin.apptweather.forecast.models.Location.Location(mLastLocation.getLatitude(),mLastLocation.getLongitude()));
        address.setFormatted_address(getString(R.string.txt_advertisement));
        address.setGeometry(geometry);
        PreferenceHelper.saveObjectSPR(address,"KEY_OBJECT_ADDRESS",context);
        sendBroadcast(new Intent(BROADCAST_ACTION));
        updateWidget();
    }

    class LocationTypeToken  extends TypeToken<CurrentLocation> {};

    /**
     * Parses in two steps, text to JsonObject and then to CurrentLocation. Any parse exception
     * yields null, which onSuccess turns into the fallback.
     */
    private CurrentLocation parseJsonLocationNetwork(String responseString) {
        try {
            Gson gson = new Gson();
            JsonObject data = gson.fromJson(responseString, JsonObject.class);
            Type type = new LocationTypeToken().getType();
            return gson.fromJson(data, type);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public void fetchAddressHandler() {
        // The flag is set before the service starts, so a reconnect in between repeats the lookup.
        mAddressRequested = true;
        startIntentService();
    }

    public void startIntentService() {
        // The extras carry the reply receiver and the current fix, under the keys
        // FetchAddressIntentService reads.
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra("funapps.weather.RECEIVER", mResultReceiver);
        intent.putExtra("funapps.weather.LOCATION_DATA_EXTRA", mLastLocation);
        startService(intent);
    }
}
