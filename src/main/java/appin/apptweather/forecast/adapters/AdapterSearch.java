/*
 * Lists search results from the caller's list, reusing recycled row views when the list view
 * supplies them. Each row shows the formatted address. A tap on a row hands the row's position to
 * the ItemClickListener, with false as the last argument.
 */
package appin.apptweather.forecast.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import appin.apptweather.forecast.models.Location.Address;
import appin.apptweather.forecast.weather.ItemClickListener;

import funapps.weather.R;

import java.util.ArrayList;

/**
 * Search results: each row shows the formatted address, and a tap on its R.id.ll_item_search root
 * goes to the listener with the row's position.
 */
public class AdapterSearch extends BaseAdapter {
    private Context mContext;
    private ArrayList<Address> arrAddress;
    private ItemClickListener itemClickListener;

    public AdapterSearch(Context context, ArrayList<Address> arrAddress, ItemClickListener itemClickListener) {
        this.mContext = context;
        this.arrAddress = arrAddress;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        // A null list gives an empty list instead of failing.
        return arrAddress == null ? 0 : arrAddress.size();
    }

    @Override
    public Object getItem(int position) {
        return arrAddress.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they do not stay the same when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row gets its text rebound and its click listener replaced, so the listener
        // always uses this call's position.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search, parent, false);
        }
        TextView tvAddress = convertView.findViewById(R.id.tv_item_search);
        tvAddress.setText(arrAddress.get(position).getFormatted_address());
        // The root view is R.id.ll_item_search, the id the activity checks.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onClick(v, position, false);
            }
        });
        return convertView;
    }
}
