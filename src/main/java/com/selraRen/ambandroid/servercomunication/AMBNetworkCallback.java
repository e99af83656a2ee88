package com.selraRen.ambandroid.servercomunication;

import org.json.JSONObject;

/**
 * Template for server calling.
 */
public interface AMBNetworkCallback {

    /**
     * Runs just before doInBackground starts.
     */
    void onPreExecute();

    /**
     * Runs after doInBackground finishes, after successful or failed events alike.
     */
    void onPostExecute();

    /**
     * Runs on the failure case of an async task. Includes parsed data.
     * @param code The result code of the call.
     * @param message A verbose message on the response, which may or may not include data to use.
     * @param body The parsed contents of the request. Includes, after the call's onPostExecute
     *             method, a JSONObject with the details from the server response, if applicable.
     * @param messageCache A copy of the value contained in the "message" variable, in case the data
     *                     is needed later and has been re-used. Can be used after run as well.
     *                     Cannot be null, may be empty.
     */
    void onNetworkFailure(int code, String message, JSONObject body, String messageCache);

    /**
     * Runs on the success case of an async task. Includes parsed data.
     * @param code The result code of the call.
     * @param message A verbose message on the response, which may or may not include data to use.
     * @param body The parsed contents of the request. Includes, after the call's onPostExecute
     *             method, a JSONObject with the details from the server response, if applicable.
     */
    void onNetworkSuccess(int code, String message, JSONObject body);
}
