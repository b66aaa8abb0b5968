/*
 * Downloads a list of news articles on a background task and shows them in a ListView.
 * FetchNewsTask shows a progress dialog that cannot be cancelled, then runs fetchNews off the main
 * thread to fill newsArray with NewsData objects parsed from the JSON reply. Back on the main
 * thread it dismisses the dialog and binds newsArray to a CustomAdapter. newsArray is the state
 * handed from the worker step to the UI step.
 */
package appin.apptweather.forecast.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ListView;

import funapps.weather.R;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends Activity {
    ListView lv;

    ImageView imgnews;
    private ProgressDialog pDialog;
    Context context = this;

    ArrayList<NewsData> newsArray;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        lv = findViewById(R.id.lv);

        imgnews = findViewById(R.id.img_news);

        // One fetch starts each time the activity is created.
        new FetchNewsTask().execute();
    }

    private class FetchNewsTask extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(NewsActivity.this);
            pDialog.setMessage("Please wait...");
            // The user cannot dismiss the dialog; only onPostExecute closes it.
            pDialog.setCancelable(false);
            pDialog.show();
        }


        @Override
        public Void doInBackground(Void... arg0) {
            fetchNews();
            return null;
        }


        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pDialog.isShowing())
                pDialog.dismiss();


            // Runs on the main thread after fetchNews has filled newsArray.
            lv.setAdapter(new CustomAdapter(
                    NewsActivity.this,newsArray));

        }

    }

    /**
     * newsArray is replaced with a new empty list before the request, so after a failure, an empty
     * body or a status other than "ok", the list view is bound to an empty list rather than null.
     */
    private void fetchNews() {

        DefaultHttpClient httpClient=new DefaultHttpClient();
        // Uses the system property weather.news when it is set, otherwise the built-in articles
        // URL.
        HttpGet httpGet = new HttpGet(System.getProperty("weather.news", "https://newsapi.org/v1/articles?source=google-news&sortBy=top&apiKey=YOUR_NEWSAPI_KEY"));
        newsArray=new ArrayList<>();

        try {
            HttpResponse response = httpClient.execute(httpGet);
            String responseText = EntityUtils.toString(response.getEntity());
            Log.e("Response : ",responseText+"");


            if (responseText == null || responseText.length() == 0) {
                return;
            }


            JSONObject jsonObject=new JSONObject(responseText);
            // getString throws JSONException when a key is missing; that is caught below and stops
            // parsing, so articles already added stay in the list.
            if(jsonObject.getString("status").equals("ok")){
                JSONArray jsonArray=jsonObject.getJSONArray("articles");
                for(int i=0;i<jsonArray.length();i++) {
                    // The top-level object is no longer needed, so jsonObject is reused for each
                    // article.
                    jsonObject = jsonArray.getJSONObject(i);
                    String author=jsonObject.getString("author");
                    String title=jsonObject.getString("title");
                    String description=jsonObject.getString("description");
                    String url=jsonObject.getString("url");
                    String urlToImage=jsonObject.getString("urlToImage");
                    String publishedAt=jsonObject.getString("publishedAt");

                    NewsData article=new NewsData();
                    article.setAuther(author);
                    article.setTitle(title);
                    article.setDescription(description);
                    article.setUrl(url);
                    article.setUrlToImage(urlToImage);
                    article.setPublishAt(publishedAt);
                    newsArray.add(article);

                }
            }

        } catch (JSONException e) {
            // Every failure is only printed; the method returns normally, so onPostExecute still
            // runs.
            e.printStackTrace();
        }catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
