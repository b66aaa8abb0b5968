/*
 * Shows the saved address list and lets the user switch use of the current location on or off,
 * enter or leave a delete mode, add addresses through the search screen, and pick one address to
 * send back to the caller. Addresses are read from Preference into arrAddress, which backs an
 * AdapterMyLocation that is rebuilt whenever the list or the delete mode changes. Each change to
 * the list or to the current-location flag sets addressListBeChanged, broadcasts a widget update
 * and may start the notification service. That flag travels back as an extra in the result Intent
 * when the activity finishes. An interstitial ad is created and loaded in onCreate, shown when the
 * search screen opens, and loaded again after each close.
 */
package appin.apptweather.forecast.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import appin.apptweather.forecast.adapters.AdapterMyLocation;
import appin.apptweather.forecast.database.Preference;
import appin.apptweather.forecast.database.PreferenceHelper;
import appin.apptweather.forecast.models.Location.Address;
import appin.apptweather.forecast.service.NotificationService;
import appin.apptweather.forecast.weather.ItemClickListener;
import appin.apptweather.forecast.widgets.WidgetsProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import funapps.weather.R;

import java.util.ArrayList;

public class MyLocationActivity extends BaseActivity implements ItemClickListener, AdapterMyLocation.DeleteListener {
    Toolbar toolbarEdit;
    private ToggleButton tgCurrentLocation;
    private RecyclerView rvMyLocation;
    private ImageView ivEditLocation;

    private LinearLayout llAddLocation;
    private LinearLayout llBannerBottonEdit;

    private AdapterMyLocation adapterMyLocation;

    /**
     * Set by the toggle, by an add and by a delete; read when the result Intent is built so the
     * caller learns that the addresses or the location mode changed.
     */
    private boolean addressListBeChanged = false;
    private ArrayList<Address> arrAddress = new ArrayList<>();
    private boolean isCurrentLocation = false;

    /**
     * Delete mode is handed to the adapter only through its constructor, so each flip builds a new
     * adapter.
     */
    private boolean isDelete = false;
    /**
     * First saved address as it was when the screen opened; checkAndRefreshNotification compares
     * the current first entry against it.
     */
    private Address firstAddress;

    private InterstitialAd mInterstitialAdMob;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_location);
        // The ad object must exist before loadAdmobAd calls a method on mInterstitialAdMob.
        mInterstitialAdMob = createAdmobInterstitial();
        loadAdmobAd();
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init() {
        // A null or empty result from Preference falls back to a new empty list, so the adapter
        // always gets a non-null list.
        if (Preference.getAndress(this) != null && Preference.getAndress(this).size() != 0)
            arrAddress = Preference.getAndress(this);
        else
            arrAddress = new ArrayList<>();

        if (arrAddress.size() > 0)
            firstAddress = arrAddress.get(0);

        toolbarEdit = findViewById(R.id.toolbar_edit);
        llAddLocation = findViewById(R.id.ll_add_location);
        tgCurrentLocation = findViewById(R.id.tg_current_location);
        ivEditLocation = findViewById(R.id.iv_edit_location);
        rvMyLocation = findViewById(R.id.rv_my_location);

        // onDelete later decides the edit icon's visibility from arrAddress.size(), so deletions
        // must show up in this same list instance.
        adapterMyLocation = new AdapterMyLocation(this, arrAddress, isDelete, this, this);
        rvMyLocation.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rvMyLocation.setItemAnimator(new DefaultItemAnimator());
        rvMyLocation.setAdapter(adapterMyLocation);
        adapterMyLocation.notifyDataSetChanged();

        toolbarEdit.setNavigationIcon(R.drawable.ic_back);

        // setChecked runs before the listener is attached, so restoring the stored state does not
        // mark the list changed or send a broadcast.
        isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getContext());
        tgCurrentLocation.setChecked(isCurrentLocation);
        tgCurrentLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                addressListBeChanged = true;
                // The flag is stored before the widget broadcast and the service start that
                // follow.
                if (b) {
                    PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, getContext());
                    isCurrentLocation = true;
                } else {
                    PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, getContext());
                    isCurrentLocation = false;
                }
                updateWidget();
                refreshNotification();
            }
        });

        toolbarEdit.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBack();
            }
        });

        ivEditLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editLocation();
            }
        });

        llAddLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 115 is matched in onActivityResult to reload the list after the
                // search screen returns.
                startActivityForResult(new Intent(MyLocationActivity.this, Activity_SearchLocation.class), 115);
                // The ad is shown only if one has finished loading; otherwise nothing appears.
                showAdmobInterstitial();
            }
        });

        // The edit icon is hidden while there is nothing to edit.
        if (Preference.getAndress(this) != null && Preference.getAndress(this).size() != 0)
            ivEditLocation.setVisibility(View.VISIBLE);
        else
            ivEditLocation.setVisibility(View.GONE);

    }

    @Override
    public synchronized void onBackPressed() {
        onBack();
    }

    /**
     * Leaves only when at least one address is saved or current location is on; otherwise it shows
     * a toast and stays, so the caller is not returned to without any location source.
     */
    private void onBack() {
        // Reads the stored flag rather than the field; this local shadows the field of the same
        // name.
        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getContext());
        // && binds tighter than ||, so this reads as (list non-null and non-empty) || current
        // location on.
        if (Preference.getAndress(getContext()) != null && Preference.getAndress(getContext()).size() != 0 || isCurrentLocation) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);

            if (addressListBeChanged) {
                // The extra goes onto the same Intent object that was already passed to setResult.
                intent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
            }

            finish();
        } else {
            Toast.makeText(getContext(), getString(R.string.txt_detele_back), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the search screen (request 115) triggers a reload.
        if (resultCode == RESULT_OK && requestCode == 115) {
            addressListBeChanged = true;

            if (Preference.getAndress(this) != null && Preference.getAndress(this).size() != 0)
                arrAddress = Preference.getAndress(this);
            else arrAddress = new ArrayList<>();

            // Rebuilt in normal mode, and the icon is reset to the edit drawable to match.
            adapterMyLocation = new AdapterMyLocation(this, arrAddress, false, this, this);
            rvMyLocation.setAdapter(adapterMyLocation);
            adapterMyLocation.notifyDataSetChanged();

            ivEditLocation.setImageResource(R.drawable.ic_edit);

            if (Preference.getAndress(this) != null && Preference.getAndress(this).size() != 0)
                ivEditLocation.setVisibility(View.VISIBLE);
            else ivEditLocation.setVisibility(View.GONE);


            updateWidget();
            refreshNotification();
        }
    }

    /**
     * Acts only while current location is off. Example: firstAddress null and list [A] sets
     * firstAddress to A and refreshes; firstAddress A and list [A, B] match on formatted address
     * and refresh; an empty list refreshes at the end.
     */
    private void checkAndRefreshNotification() {
        if (!isCurrentLocation) {
            if (firstAddress == null) {
                if (!arrAddress.isEmpty()) {
                    firstAddress = arrAddress.get(0);
                    refreshNotification();
                }
            } else {
                if (!arrAddress.isEmpty() && firstAddress.getFormatted_address().equals(arrAddress.get(0).getFormatted_address())) {
                    firstAddress = arrAddress.get(0);
                    refreshNotification();
                }
            }

            if (arrAddress.isEmpty()) {
                refreshNotification();
            }
        }
    }

    /**
     * Starts NotificationService only when KEY_NOTIFICATION_SECOND is stored as true; otherwise
     * nothing happens.
     */
    private void refreshNotification() {
        boolean isNotificationSecond = PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_SECOND", this);
        if (isNotificationSecond)
            startService(new Intent(this, NotificationService.class));
    }

    private void updateWidget() {
        // Explicit broadcast aimed at WidgetsProvider, carrying a custom update action.
        Intent intent = new Intent(MyLocationActivity.this, WidgetsProvider.class);
        intent.setAction("tohsoft.com.widgetsexample.intent.action.ACTION_UPDATE");
        sendBroadcast(intent);
    }

    /**
     * Flips delete mode; the icon shows ic_check while deleting and ic_edit otherwise.
     */
    private void editLocation() {
        if (isDelete) {
            isDelete = false;
            ivEditLocation.setImageResource(R.drawable.ic_edit);
        } else {
            isDelete = true;
            ivEditLocation.setImageResource(R.drawable.ic_check);
        }

        adapterMyLocation = new AdapterMyLocation(this, arrAddress, isDelete, this, this);
        rvMyLocation.setAdapter(adapterMyLocation);
        adapterMyLocation.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view, int position, boolean isLongClick) {
        // Only clicks on ll_my_location are handled, and isLongClick is ignored; position indexes
        // arrAddress, so it must lie within its bounds.
        switch (view.getId()) {
            case R.id.ll_my_location:
                Intent intent = new Intent();
                if (addressListBeChanged) {
                    intent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
                }
                // The chosen address goes back as KEY_FORMATTED_ADDRESS, with the change marker
                // added first when needed.
                intent.putExtra("KEY_FORMATTED_ADDRESS", arrAddress.get(position).getFormatted_address());
                setResult(RESULT_OK, intent);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDelete() {
        addressListBeChanged = true;
        if (arrAddress.size() == 0)
            ivEditLocation.setVisibility(View.GONE);
        else ivEditLocation.setVisibility(View.VISIBLE);

        updateWidget();
        refreshNotification();
    }



    /**
     * Uses the ad unit id from string resources; the listener loads a new ad after each close, so
     * one can be ready for the next search.
     */
    private InterstitialAd createAdmobInterstitial() {
        InterstitialAd istFullAdmob = new InterstitialAd(this);
        istFullAdmob.setAdUnitId(getString(R.string.interstitial_full_screen));
        istFullAdmob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                loadAdmobAd();
            }
        });
        return istFullAdmob;
    }

    private void loadAdmobAd() {
        // A plain request with no options; mInterstitialAdMob must already be assigned.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAdMob.loadAd(adRequest);
    }

    private void showAdmobInterstitial() {
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }
}
