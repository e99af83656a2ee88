/*
 * Runs one HTTP request off the UI thread and reports the outcome to a weakly held
 * AMBNetworkCallback. One of the setup overloads must run before execute, since doInBackground
 * reads the application, type, URL and parameters that setup stores. doInBackground sends a form
 * POST, JSON POST or GET, parses the reply as a JSONObject and leaves success, returnCode and body
 * in fields. onPostExecute then reads those fields on the UI thread and either runs a chained task
 * or calls the callback's success or failure method.
 */
package com.selraRen.ambandroid.servercomunication;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;

import com.selraRen.ambandroid.utility.AMBApplication;
import com.selraRen.ambandroid.utility.AMBDebug;
import com.selraRen.ambandroid.utility.Constants;
import com.selraRen.ambandroid.utility.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Calls network services and reports the result on the UI thread.
 */

public class ServerTask extends AsyncTask<Object, Integer, Object> {

    /**
     * Held weakly, so this task never keeps the callback alive; if it has been collected, every
     * callback step is skipped without error.
     */
    WeakReference<AMBNetworkCallback> callback;
    String connectionURL;

    JSONObject body;
    List<NameValuePair> params;
    String message;
    // A copy of the message as it was set, so it can still be compared after message is reused.
    String messageCache;
    boolean success;
    boolean get;
    int returnCode;

    /**
     * Run on success in place of the success callback; since an AsyncTask executes only once, the
     * chained task must not have been started elsewhere.
     */
    AsyncTask<Object, Integer, Object> whenFinished;

    public enum ServerTaskType {
        POST, GET, JSON_POST
    }

    ServerTaskType type;

    // JSON key for the message.
    public static final String JSON_MESSAGE_TAG = "message";
    // JSON key for the code.
    public static final String JSON_CODE_TAG = "code";
    // JSON key for the body.
    public static final String JSON_BODY_TAG = "body";

    public static final String JSON_SUCCESS_TAG = "status";
    public static final String JSON_OLD_SUCCESS_TAG = "success";
    public static final String JSON_DATA_TAG = "data";

    WeakReference<AMBApplication> application;

    public ServerTask() {
        // Initiate the default values.
        get = false;
        success = false;
        returnCode = 0;
        message = "";
        messageCache = "";
        whenFinished = null;
    }

    /**
     * Leaves message and messageCache at the empty strings set by the constructor. The parameter
     * list is stored by reference, so later changes to it by the caller or by addParameter show up
     * in the request.
     */
    public void setup(AMBApplication app, ServerTaskType typeToSet, AMBNetworkCallback networkCallback, String url, List<NameValuePair> parameters, AsyncTask<Object, Integer, Object> onComplete) {
        callback = new WeakReference<>(networkCallback);
        connectionURL = url;
        whenFinished = onComplete;
        params = parameters;
        application = new WeakReference<>(app);
        type = typeToSet;
    }

    /**
     * Leaves whenFinished as it was (null unless set earlier), so success always reaches the
     * callback. messageToSet must not be null, because new String(null) throws.
     */
    public void setup(AMBApplication app, ServerTaskType typeToSet, AMBNetworkCallback networkCallback, String url, List<NameValuePair> parameters, String messageToSet) {
        callback = new WeakReference<>(networkCallback);
        connectionURL = url;
        params = parameters;
        application = new WeakReference<>(app);
        type = typeToSet;
        message = messageToSet;
        messageCache = new String(messageToSet);
    }

    /**
     * Adds to the list given to setup, so that list must be non-null and modifiable.
     */
    public void addParameter(NameValuePair parameterToAdd) {
        params.add(parameterToAdd);
    }

    public void setMessage(String messageToSet) {
        message = messageToSet;
        messageCache = new String(messageToSet);
    }

    @Override
    protected Object doInBackground(Object... args) {
        // Kept as the version text in the user agent when the package lookup fails.
        String tempName = "well... crap";
        try {
            PackageInfo pi = application.get().getPackageManager().getPackageInfo(application.get().getPackageName(), 0);
            tempName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The client is closed at the end of this method on both outcomes, because every exception
        // in the request block is caught before close runs.
        AndroidHttpClient client = AndroidHttpClient.newInstance("AMB Client " + Build.VERSION.CODENAME + " " + Build.VERSION.SDK + " " + Build.MODEL +
                "APK:" + tempName);

        try {
            String response = "";

            // Any type other than POST and JSON_POST, which here is only GET, takes the default
            // branch.
            switch (type) {
                case POST: {
                    HttpPost httppost = new HttpPost(connectionURL);

                    AMBDebug.networkLog(String.format("URLConnections - Running AsyncTask [POST] on url: %s", connectionURL));
                    for (NameValuePair pair : params) {
                        AMBDebug.networkLog(String.format("\t%s: %s", pair.getName(), pair.getValue()));
                    }

                    // POST sends the parameters form-encoded in UTF-8, as GET does, and the
                    // parameter list must not be null here, unlike GET.
                    httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    HttpResponse httpresp = client.execute(httppost);
                    response = StringUtils.read(httpresp.getEntity().getContent());
                    break;
                } case JSON_POST: {
                    HttpPost httppost = new HttpPost(connectionURL);

                    AMBDebug.networkLog(String.format("URLConnections - Running AsyncTask [POST] on url: %s", connectionURL));

                    // Make the JSONObject
                    JSONObject obj = new JSONObject();
                    // JSONObject.put replaces an earlier key, so for duplicate parameter names
                    // only the last value is sent.
                    for (NameValuePair pair : params) {
                        AMBDebug.networkLog(String.format("\t%s: %s", pair.getName(), pair.getValue()));
                        obj.put(pair.getName(), pair.getValue());
                    }

                    // Every value goes in as a string, so the server receives no numbers or nested
                    // objects from this path. The body is UTF-8, as the GET path encodes.
                    StringEntity entity = new StringEntity(obj.toString(), "UTF-8");
                    httppost.setEntity(entity);
                    // The JSON content type is set by hand, since StringEntity alone does not
                    // declare the body as JSON.
                    httppost.setHeader("Content-Type", "application/json");
                    HttpResponse httpresp = client.execute(httppost);
                    response = StringUtils.read(httpresp.getEntity().getContent());
                    break;
                }
                default: {
                    // We should turn the parameters into the string and append to the url, if we have params.
                    if (params != null) {
                        String paramString = URLEncodedUtils.format(params, "utf-8");
                        // Rewrites the stored URL in place, so the log lines in onPostExecute show
                        // it with its query. For a=1 and b="x y" this appends "?a=1&b=x+y"; a
                        // non-null but empty list still appends a bare "?".
                        connectionURL += "?" + paramString;
                    }

                    AMBDebug.networkLog(String.format("URLConnections - Running AsyncTask [GET] on url: %s", connectionURL));

                    HttpGet httpget = new HttpGet(connectionURL);
                    HttpResponse httpresp = client.execute(httpget);
                    response = StringUtils.read(httpresp.getEntity().getContent());
                    break;
                }
            }

            AMBDebug.networkLog("RESPONSE = " + response);
            // The body is read whatever the HTTP status is. A reply that is not a JSON object,
            // such as an HTML error page, an array or an empty body, throws here and ends as
            // FAILURE_SERVER_NOT_AVAILABLE.
            JSONObject json = new JSONObject(response);

            // These fields carry the outcome to onPostExecute; the return value is not used for
            // that.
            success = true;
            returnCode = Constants.SUCCESS;
            body = json;
        } catch (Exception e) {
            AMBDebug.networkLog("SERVER NOT AVAILABLE EXCEPTION " + e);
            AMBDebug.log(e);
            success = false;
            returnCode = Constants.FAILURE_SERVER_NOT_AVAILABLE;
            body = null;
        }

        client.close();

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The callback may have been collected, as onPostExecute allows for.
        AMBNetworkCallback networkCallback = callback.get();
        if (networkCallback != null) {
            networkCallback.onPreExecute();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Object result) {
        // The callback's onPostExecute runs before either outcome is reported, on success and
        // failure alike.
        AMBNetworkCallback networkCallback = callback.get();
        if (networkCallback != null) {
            networkCallback.onPostExecute();
        }

        if (success) {
            AMBDebug.networkLog("ASYNCTASK COMPLETE, OPERATION SUCCESS USING URL " + connectionURL);
            // With a chained task the callback's onNetworkSuccess is never called, and this task's
            // body is not handed on.
            if (whenFinished != null) {
                AMBDebug.log("DISPATCHING CHAINED NETWORK TASK");
                // Called from onPostExecute, which runs on the UI thread, as AsyncTask.execute
                // requires.
                whenFinished.execute();
            } else {
                runUISuccessCase();
            }
        } else {
            AMBDebug.networkLog("ASYNCTASK COMPLETE, OPERATION FAILED USING URL " + connectionURL);
            runUIFailureCase();
        }
    }

    private void runUISuccessCase() {
        AMBDebug.networkLog("RUN UI SUCCESS CASE IN ASYNCTASK?");
        if (callback != null && callback.get() != null) {
            AMBDebug.networkLog("NETWORK CALLBACK PRESENT. RUN UI SUCCESS CASE.");
            // message is the value given to setup or setMessage, not anything read from the reply;
            // body is the parsed JSON object.
            callback.get().onNetworkSuccess(returnCode, message, body);
        }
    }

    private void runUIFailureCase() {
        AMBDebug.networkLog("RUN UI FAILURE CASE IN ASYNCTASK?");
        if (callback != null && callback.get() != null) {
            AMBDebug.networkLog("NETWORK CALLBACK PRESENT. RUN UI FAILURE CASE.");
            // On this path body is always null and returnCode is FAILURE_SERVER_NOT_AVAILABLE,
            // since doInBackground sets nothing else on failure.
            callback.get().onNetworkFailure(returnCode, message, body, messageCache);
        }
    }
}
