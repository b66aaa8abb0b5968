/*
 * Sends HTTP requests through the app's shared Volley queue and hands each answer to a consumer
 * the caller passes in. One POST method and three GET methods pass either the body or the error to
 * an AsyncTask or a RequestCallback. Two of the GET methods Base64-decode the body with
 * Utils.decodeBase64 first, while getResponseNoDecodeFromRequestGet and the POST method pass it on
 * as received. Every method runs the same steps in order: build a StringRequest that reads the
 * bytes as UTF-8, allow one attempt with no caching, optionally cancel pending requests with the
 * same tag, then enqueue under that tag.
 */
package appin.apptweather.forecast.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import appin.apptweather.forecast.utility.DebugLog;
import appin.apptweather.forecast.utils.Utils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no fields, so one instance can serve any number of requests at once; all queue access goes
 * through BaseApplication.getInstance().
 */
public class VolleyNetworkService {

    /**
     * Posts params as form fields to url and runs asyncTask with either the body or the text of
     * the VolleyError, so the task itself must tell the two apart. The AsyncTask must not have
     * been run before, because an AsyncTask can be executed only once and a second
     * executeOnExecutor throws IllegalStateException.
     */
    public void getResponseFromRequestPost(final Context context, String url, final String tag, final ArrayList<Data> params,
                                           final boolean isCancel, final AsyncTask<Object, Object, Object[]> asyncTask) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Uses the shared thread pool instead of the serial default executor, so
                        // the task does not queue behind other AsyncTasks; the POST body is passed
                        // without Base64 decoding.
                        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VolleyError", error.toString());
                        error.printStackTrace();
                        // The error feeds the same task as success, as String.valueOf(error),
                        // which is the error's class name followed by its message when it has one.
                        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(error));
                    }
                }) {

            @Override
            public Response<String> parseNetworkResponse(NetworkResponse response) {
                String utf8String = null;
                try {
                    // The raw bytes are read as UTF-8 whatever charset the response headers name,
                    // and cache headers are still parsed even though caching is turned off below.
                    utf8String = new String(response.data, "UTF-8");
                    return Response.success(utf8String, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }


            // Volley calls this to build the POST body: each Data becomes one form field, with its
            // value turned into text by String.valueOf. A key given twice keeps only its last
            // value, because HashMap.put overwrites, and an empty list gives an empty body.
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> paramMap = new HashMap<>();
                for (int i = 0; i < params.size(); i++) {
                    Data data = params.get(i);
                    paramMap.put(data.getKey(), String.valueOf(data.getValue()));
                }
                return paramMap;
            }
        };
        // A 20000 ms timeout with 0 retries means a slow server yields one TimeoutError after
        // about 20 seconds and the request is not re-sent; the backoff multiplier only matters on
        // retries, so it has no effect here.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Skips Volley's response cache, so every call goes to the network.
        stringRequest.setShouldCache(false);
        // With isCancel set, requests still pending under the same tag are cancelled, so their
        // listeners never fire and only the newest request reports back. This must happen before
        // the new request is added, or the new one would be cancelled as well.
        if (isCancel) BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
        BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);
    }


    /**
     * Same steps as the POST method but for GET, and the task receives the Base64-decoded body on
     * success; errors still arrive as String.valueOf(error).
     */
    public void getResponseFromRequestGet(String url, String tag, boolean isCancel, final AsyncTask<Object, Object, Object[]> asyncTask) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Logs the decoded body through DebugLog before the task receives its own
                        // decoded copy.
                        DebugLog.loge("response: " + Utils.decodeBase64(response));
                        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Utils.decodeBase64(response));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(error));
                    }
                }) {
            @Override
            public Response<String> parseNetworkResponse(NetworkResponse response) {
                String utf8String = null;
                try {
                    utf8String = new String(response.data, "UTF-8");
                    return Response.success(utf8String, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };
        // One attempt with a 15-second timeout, shorter than the 20 seconds allowed for POST.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        if (isCancel) BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
        BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);
    }

    /**
     * Reports through RequestCallback with a TaskType, so a single callback object can tell which
     * request answered. Success delivers the Base64-decoded body; failure delivers a numeric code
     * and the fixed text "Network Error".
     */
    public void getResponseFromRequestGet(String url, String tag, boolean isCancel
            , final RequestCallback requestCallback, final TaskType taskType) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestCallback.onSuccess(taskType, Utils.decodeBase64(response));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VolleyError", error.toString());
                        error.printStackTrace();
                        // Branch order matters: Volley's NoConnectionError is a subclass of
                        // NetworkError, so it is tested first, and swapping the two would report a
                        // lost connection as 102 instead of 201. A VolleyError that matches none
                        // of these types reaches neither onSuccess nor onError.
                        if (error instanceof TimeoutError) {
                            requestCallback.onError(taskType, 408, "Network Error");
                        } else if (error instanceof NoConnectionError) {
                            requestCallback.onError(taskType, 201, "Network Error");
                        } else if (error instanceof AuthFailureError) {
                            requestCallback.onError(taskType, 401, "Network Error");
                        } else if (error instanceof ServerError) {
                            requestCallback.onError(taskType, 100, "Network Error");
                        } else if (error instanceof NetworkError) {
                            requestCallback.onError(taskType, 102, "Network Error");
                        } else if (error instanceof ParseError) {
                            requestCallback.onError(taskType, 103, "Network Error");
                        }
                    }
                }) {
            @Override
            public Response<String> parseNetworkResponse(NetworkResponse response) {
                String utf8String = null;
                try {
                    utf8String = new String(response.data, "UTF-8");
                    return Response.success(utf8String, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        if (isCancel) BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
        BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);
    }

    /**
     * Same as the callback overload above, except that onSuccess receives the body exactly as it
     * was decoded from UTF-8, without Base64 decoding.
     */
    public void getResponseNoDecodeFromRequestGet(String url, String tag, boolean isCancel
            , final RequestCallback requestCallback, final TaskType taskType) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestCallback.onSuccess(taskType, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VolleyError", error.toString());
                        error.printStackTrace();
                        // Same code mapping and branch order as the decoding overload, so a caller
                        // sees identical codes from both.
                        if (error instanceof TimeoutError) {
                            requestCallback.onError(taskType, 408, "Network Error");
                        } else if (error instanceof NoConnectionError) {
                            requestCallback.onError(taskType, 201, "Network Error");
                        } else if (error instanceof AuthFailureError) {
                            requestCallback.onError(taskType, 401, "Network Error");
                        } else if (error instanceof ServerError) {
                            requestCallback.onError(taskType, 100, "Network Error");
                        } else if (error instanceof NetworkError) {
                            requestCallback.onError(taskType, 102, "Network Error");
                        } else if (error instanceof ParseError) {
                            requestCallback.onError(taskType, 103, "Network Error");
                        }
                    }
                }) {
            @Override
            public Response<String> parseNetworkResponse(NetworkResponse response) {
                String utf8String = null;
                try {
                    utf8String = new String(response.data, "UTF-8");
                    return Response.success(utf8String, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        if (isCancel) BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
        BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);
    }
}
