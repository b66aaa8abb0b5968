/*
 * Common base for the app's screens. It keeps the most recently created or resumed activity in a
 * static field, so code without its own Context can reach one, as the preference saves in
 * Activity_Setting do. It also gives empty default versions of the request and Volley error
 * callbacks, so subclasses override only the ones they need.
 */
package appin.apptweather.forecast.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import appin.apptweather.forecast.network.RequestCallback;
import appin.apptweather.forecast.network.TaskType;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class BaseActivity extends AppCompatActivity implements RequestCallback, Response.ErrorListener {
    /**
     * Set in onCreate and onResume, so it points at whichever subclass instance reached either
     * step last.
     */
    private static BaseActivity instances;

    public Context getContext() {
        return this;
    }

    private boolean transitting = false;

    @Override
    public void onResume() {
        super.onResume();
        instances = this;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passes null, so the framework restores no saved state for any subclass.
        super.onCreate(null);
        instances = this;
    }

    @Override
    public void onStop() {
        super.onStop();
        transitting = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public synchronized void back() {
        this.finish();
    }

    /**
     * Calls finish after the default back handling so the screen closes either way.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onSuccess(TaskType taskId, String response) {
    }

    @Override
    public void onProgress(TaskType taskId, long uploaded, int percent) {
    }

    @Override
    public void onFailure(TaskType taskId, int statusCode, String responseString) {
    }

    @Override
    public void onError(TaskType taskId, int statusCode, String responseString) {
    }

    public static BaseActivity getInstances() {
        return instances;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

}
