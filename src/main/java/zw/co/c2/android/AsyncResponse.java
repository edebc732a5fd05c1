/*
 * Callbacks for an async task's JSON result, progress and error.
 */
package zw.co.c2.android;

import org.json.JSONObject;

public interface AsyncResponse {
    void taskSuccess(JSONObject output);
    void taskProgress(int progress);
    void taskError(String error);
}
