/*
 * Lets the user look up a place by typing and save one of the results. Each non-empty text change
 * sends a GET request through VolleyNetworkService with this activity as the callback. onSuccess
 * parses the JSON reply into a ResultSearch and rebuilds the list adapter over its results.
 * Tapping a row checks its formatted address, ignoring case, against the addresses from
 * Preference.getAndress, stores it only when none match, and then closes the screen.
 */
package appin.apptweather.forecast.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import appin.apptweather.forecast.adapters.AdapterSearch;
import appin.apptweather.forecast.database.Preference;
import appin.apptweather.forecast.models.Location.Address;
import appin.apptweather.forecast.models.Location.ResultSearch;
import appin.apptweather.forecast.network.NetworkServices;
import appin.apptweather.forecast.network.TaskType;
import appin.apptweather.forecast.network.VolleyNetworkService;
import appin.apptweather.forecast.utils.Utils;
import appin.apptweather.forecast.weather.ItemClickListener;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import funapps.weather.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Activity_SearchLocation extends BaseActivity implements ItemClickListener {
    /**
     * Tag passed with every search request made by this screen.
     */
    private static final String REQUEST_TAG = "SEARCH_ADDRESS";
    private ImageView ivClose;
    private EditText etSearch;
    private ListView lvSearchLocation;

    /**
     * A named TypeToken subclass keeps the generic ResultSearch type available at runtime, and
     * parseJsonResult reads its Type from here.
     */
    class ResultSearchTypeToken extends TypeToken<ResultSearch> {

    }

    /**
     * Backing list for the adapter. onSuccess replaces this reference, so the positions used in
     * onClick index the latest result list.
     */
    private ArrayList<Address> arrSearchLocation = new ArrayList<>();
    private AdapterSearch adapterSearch;


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passes null, so saved instance state is not restored; BaseActivity also passes null to
        // its own super.
        super.onCreate(null);
        setContentView(R.layout.activity_search_location);
        init();
    }

    private void init() {
        ivClose = findViewById(R.id.iv_close);
        etSearch = findViewById(R.id.et_search_location);
        lvSearchLocation = findViewById(R.id.lv_search_location);
        adapterSearch = new AdapterSearch(this, arrSearchLocation, this);
        lvSearchLocation.setAdapter(adapterSearch);
        adapterSearch.notifyDataSetChanged();

        ivClose.setOnClickListener(new CloseClickListener());
        etSearch.addTextChangedListener(new SearchTextWatcher());
    }

    class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The icon works in two steps: the first tap clears the query, and a tap on an already
            // empty field closes the screen.
            if (etSearch.getText().toString().isEmpty()) {
                finish();
            } else {
                etSearch.setText("");
            }
        }
    }

    class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Clearing the field gives an empty string and sends no request, so the previous
            // results stay listed.
            if (!charSequence.toString().isEmpty()) {
                // Each keystroke sends its own request. Typing "Rome" sends four, for R, Ro, Rom
                // and Rome, and the list shows the reply whose onSuccess runs last.
                autocompleteLocationRequest(charSequence.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    private void autocompleteLocationRequest(final String query) {
        // Offline, only a toast is shown and no request is made.
        if (Utils.isNetworkConnected(this)) {
            new VolleyNetworkService().getResponseFromRequestGet(NetworkServices.searchAddress(query), REQUEST_TAG, true, Activity_SearchLocation.this, TaskType.LOCATION_REQUEST);
        } else {
            Toast.makeText(getContext(), getString(R.string.network), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public synchronized void back() {
        onBack();
    }

    private void onBack() {
        finish();
    }

    @Override
    public void onSuccess(TaskType taskType, String response) {
        super.onSuccess(taskType, response);
        // Only location replies are handled here; other task types fall through after the base
        // call.
        if (taskType.equals(TaskType.LOCATION_REQUEST)) {
            ResultSearch result = parseJsonResult(response);
            // A null result from a parse failure leaves the current list and adapter untouched.
            if (result != null) {
                arrSearchLocation = result.getResults();
                adapterSearch = new AdapterSearch(this, arrSearchLocation, this);
                lvSearchLocation.setAdapter(adapterSearch);
                adapterSearch.notifyDataSetChanged();
            }
        }
    }

    /**
     * Parses in two steps, first into a JsonObject and then into a ResultSearch. Any exception,
     * such as malformed JSON, is printed and gives null.
     */
    private ResultSearch parseJsonResult(String json) {
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(json, JsonObject.class);
            Type type = new ResultSearchTypeToken().getType();
            return gson.fromJson(jsonObject, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onFailure(TaskType taskType, int statusCode, String responseString) {
        super.onFailure(taskType, statusCode, responseString);
    }

    @Override
    public void onClick(View view, int position, boolean isLongClick) {
        switch (view.getId()) {
            case R.id.ll_item_search:
                // Stays null unless a saved address matches the tapped one.
                Integer duplicateFound = null;
                // A null saved list skips the check, so the tapped address is always stored.
                if (Preference.getAndress(this) != null) {
                    for (int j = 0; j < Preference.getAndress(this).size(); j++) {
                        final Address savedAddress = Preference.getAndress(this).get(j);
                        if (arrSearchLocation.get(position).getFormatted_address().equalsIgnoreCase(savedAddress.getFormatted_address())) {

                            // In this branch the saved formatted address is non-null, because
                            // equalsIgnoreCase returns false for null. A match therefore always
                            // sets the flag.
                            if ((savedAddress.getFormatted_address() != null ? Integer.valueOf(1) : null) != null) {
                                duplicateFound = 1;
                            }

                        }
                    }
                }
                // A duplicate tap still closes the screen but sets no result, so the caller gets
                // the default cancelled result.
                if (duplicateFound == null) {
                    Preference.addDataBase(this, arrSearchLocation.get(position));
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                    returnIntent.putExtra("KEY_ADD_ADDRESS_SEARCH", arrSearchLocation.get(position));
                }
                finish();
                break;

            default:
                break;
        }
    }
}
