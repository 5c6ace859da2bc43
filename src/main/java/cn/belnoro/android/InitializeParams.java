/*
 * Carries one initialize request's arguments and turns them, with the config's ad flags and
 * mFbAppID, into the JSON request body.
 */
package cn.belnoro.android;

import org.json.JSONException;
import org.json.JSONObject;

/** The body of one user-initialize request. */
public class InitializeParams {
    private final String token;
    private final String clientId;
    private final String userName;
    private final String channel;
    private final boolean needReturnAttribution;
    private final GEConfig config;

    public InitializeParams(String token, String clientId, String userName, String channel,
                            boolean needReturnAttribution, GEConfig config) {
        this.token = token;
        this.clientId = clientId;
        this.userName = userName;
        this.channel = channel;
        this.needReturnAttribution = needReturnAttribution;
        this.config = config;
    }

    public String getToken() {
        return token;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * The token is kept apart for getToken and is not part of the body. Config values are read
     * when this runs, so setter calls made before it are included. A null userName, channel or
     * mFbAppID leaves that key out, because put with null removes it.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("client_id", clientId)
                .put("user_name", userName)
                .put("channel", channel)
                .put("need_return_attribution", needReturnAttribution)
                .put("ad_personalization_enabled", config.mAdPersonalizationEnabled)
                .put("ad_user_data_enabled", config.mAdUserDataEnabled)
                .put("fb_app_id", config.mFbAppID);
    }
}
