/*
 * Reports an initialize request's failure message or its successful response.
 */
package cn.belnoro.android;

import org.json.JSONObject;

public interface InitializeCallback {
    void onFailed(String errorMsg, JSONObject originData);

    void onSuccess(JSONObject responseData, JSONObject originData);
}
