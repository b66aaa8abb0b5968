package appin.apptweather.forecast.database;

import android.content.Context;

import appin.apptweather.forecast.models.Location.Address;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The saved address list, kept as JSON in the preferences.
 */
public class Preference {
    private static final String KEY_LIST_ADDRESS = "KEY_LIST_ADDRESS";

    /**
     * Returns null when nothing was ever saved.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<Address> getAndress(Context context) {
        return (ArrayList<Address>) PreferenceHelper.getObjectSPR(KEY_LIST_ADDRESS,
                new TypeToken<ArrayList<Address>>() {
                }.getType(), context);
    }

    public static void addDataBase(Context context, Address address) {
        ArrayList<Address> addresses = getAndress(context);
        if (addresses == null) {
            addresses = new ArrayList<>();
        }
        addresses.add(address);
        saveAndress(context, addresses);
    }

    /**
     * Replaces the saved list, e.g. after a row is deleted.
     */
    public static void saveAndress(Context context, ArrayList<Address> addresses) {
        PreferenceHelper.saveObjectSPR(addresses, KEY_LIST_ADDRESS, context);
    }
}
