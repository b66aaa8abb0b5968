package appin.apptweather.forecast.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import appin.apptweather.forecast.database.Preference;
import appin.apptweather.forecast.models.Location.Address;
import appin.apptweather.forecast.weather.ItemClickListener;

import funapps.weather.R;

import java.util.ArrayList;

/**
 * The saved addresses of My locations. A tap on a row's R.id.ll_my_location goes to the listener;
 * in delete mode each row instead shows a delete control, which removes the address from the list
 * and from the saved list, then calls onDelete.
 */
public class AdapterMyLocation extends RecyclerView.Adapter<AdapterMyLocation.LocationHolder> {
    private Context mContext;
    private ArrayList<Address> arrAddress;
    private boolean isDelete;
    private ItemClickListener itemClickListener;
    private DeleteListener deleteListener;

    public interface DeleteListener {
        void onDelete();
    }

    /**
     * arrAddress is the caller's own list; deletions change it in place.
     */
    public AdapterMyLocation(Context context, ArrayList<Address> arrAddress, boolean isDelete,
                             ItemClickListener itemClickListener, DeleteListener deleteListener) {
        this.mContext = context;
        this.arrAddress = arrAddress;
        this.isDelete = isDelete;
        this.itemClickListener = itemClickListener;
        this.deleteListener = deleteListener;
    }

    @Override
    public LocationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_my_location, parent, false);
        return new LocationHolder(view);
    }

    @Override
    public void onBindViewHolder(LocationHolder holder, int position) {
        holder.tvAddress.setText(arrAddress.get(position).getFormatted_address());
        holder.tvDelete.setVisibility(isDelete ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return arrAddress == null ? 0 : arrAddress.size();
    }

    private void delete(int position) {
        arrAddress.remove(position);
        Preference.saveAndress(mContext, arrAddress);
        // An item notice keeps the other rows' adapter positions valid before the next layout.
        notifyItemRemoved(position);
        deleteListener.onDelete();
    }

    class LocationHolder extends RecyclerView.ViewHolder {
        LinearLayout llMyLocation;
        TextView tvAddress;
        TextView tvDelete;

        LocationHolder(View itemView) {
            super(itemView);
            llMyLocation = itemView.findViewById(R.id.ll_my_location);
            tvAddress = itemView.findViewById(R.id.tv_my_location_address);
            tvDelete = itemView.findViewById(R.id.tv_my_location_delete);
            llMyLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows are not picked while deleting.
                    int position = getAdapterPosition();
                    if (!isDelete && position != RecyclerView.NO_POSITION) {
                        itemClickListener.onClick(v, position, false);
                    }
                }
            });
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        delete(position);
                    }
                }
            });
        }
    }
}
