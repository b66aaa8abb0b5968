/*
 * Caches GeoPlace objects in shared preferences under one JSON string that maps
 * "latitude,longitude" keys to Gson-serialized places. savePlace reads the whole map off the
 * calling thread, adds the place if its key is absent, and writes the whole map back. getPlace
 * reads synchronously and rebuilds a GeoPlace from the matching entry. Lookups match only when the
 * caller's strings equal the stored key text.
 */
package appin.apptweather.forecast.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import appin.apptweather.forecast.models.GeoPlace;
import appin.apptweather.forecast.utility.DebugLog;
import appin.apptweather.forecast.utility.SharedPreference;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class PlaceUtils {


    /**
     * Preference key for the whole map. A missing value is read as "{}", an empty map.
     */
    public static final String GEO_PLACES = "GEO_PLACES";

    /**
     * Saves in the background, one save at a time so that none overwrites another; an existing
     * entry for the same coordinates is never replaced.
     */
    public static void savePlace(@NonNull final Context context, @NonNull final GeoPlace geoPlace) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... params) {

                try {
                    JSONObject jsonObject = new JSONObject(SharedPreference.getString(context, GEO_PLACES, "{}"));

                    StringBuilder key = new StringBuilder();
                    // For example, 12.5 and 77.25 give the key "12.5,77.25". getPlace must be
                    // given the same text to find it.
                    key.append(geoPlace.latitude).append(",").append(geoPlace.longitude);
                    if (!jsonObject.has(key.toString().trim())) {
                        Gson gson = new Gson();
                        // Reparsed into a JSONObject so it nests as an object, not a quoted
                        // string.
                        JSONObject object = new JSONObject(gson.toJson(geoPlace));
                        DebugLog.loge("Save Place:\n" + object.toString());
                        jsonObject.put(key.toString().trim(), object);
                        // Rewrites the full map, which is why saves run one at a time.
                        SharedPreference.setString(context, GEO_PLACES, jsonObject.toString());
                    }
                } catch (Exception e) {
                    // On bad stored JSON or a serialization failure, nothing is saved.
                    DebugLog.loge(e);
                }

                return null;
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Returns null when no entry matches or the stored JSON cannot be parsed. A place still queued
     * by savePlace is not yet visible here.
     */
    public static GeoPlace getPlace(@NonNull final Context context, String latitude, String longitude) {
        StringBuilder key = new StringBuilder();
        String placesJson = SharedPreference.getString(context, GEO_PLACES, "{}");

        key.append(latitude).append(",").append(longitude);
        try {
            JSONObject places = new JSONObject(placesJson);
            if (places.has(key.toString().trim())) {
                JSONObject object = places.getJSONObject(key.toString().trim());
                Gson gson = new Gson();
                // The token subclass gives Gson the target type for deserializing the nested
                // object.
                GeoPlace place = gson.fromJson(String.valueOf(object), new GeoPlaceToken().getType());
                DebugLog.loge("Get Place:\n" + object);
                return place;
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return null;
    }

    static class GeoPlaceToken extends TypeToken<GeoPlace> {
    }
}
