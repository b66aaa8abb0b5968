/*
 * Fills a news list: each row shows the title, publish time, description and a Picasso-loaded
 * image for one NewsData entry. Tapping a row opens Activity_NewsPage with that entry's link in
 * the "url" extra.
 */
package appin.apptweather.forecast.activities;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import funapps.weather.R;

import java.util.ArrayList;

public class CustomAdapter extends BaseAdapter{

    ArrayList<NewsData> array;
    Context context;
    /**
     * Static, so it is shared by every adapter instance and replaced by each new constructor call.
     */
    private static LayoutInflater inflater = null;
    String url;

    public CustomAdapter(NewsActivity newsActivity, ArrayList<NewsData> array) {
        this.context=newsActivity;
        this.array=array;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return array.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the NewsData object.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public class Holder{
        TextView description;
        ImageView img_news;
        LinearLayout llad;
        TextView txt;
        TextView title;
        TextView publishedAt;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        Holder holder=new Holder();
        final View rowView;
        // A new row is inflated on every call; the recycled view passed in is not reused.
        rowView = inflater.inflate(R.layout.list_item_news, null);
        holder.img_news =rowView.findViewById(R.id.img_news);
        holder.title =rowView.findViewById(R.id.title);
        holder.publishedAt =rowView.findViewById(R.id.publishedAt);
        holder.description =rowView.findViewById(R.id.description);

        holder.title.setText(array.get(position).getTitle());
        holder.publishedAt.setText(array.get(position).getPublishAt());
        holder.description.setText(array.get(position).getDescription());

        // Picasso loads the image asynchronously into the row's ImageView.
        Picasso.with(context)
                .load(array.get(position).getUrlToImage())
                .into(holder.img_news);
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, Activity_NewsPage.class);
                // Read when the row is tapped, so the field holds the link of the last row
                // clicked.
                url=array.get(position).getUrl();
                i.putExtra("url", url);
                context.startActivity(i);
                Log.e("Url: ", "Clicked to go to "+url.toString() );
            }
        });

        return rowView;
    }
}
