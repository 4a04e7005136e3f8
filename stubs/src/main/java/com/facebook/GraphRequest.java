/* Stand-in for the Facebook Android SDK's GraphRequest (the real SDK can't be had here): the "me" request
 * answers the access token's user as JSON with the asked fields it knows (id, name; the default is both). The
 * callback runs at once on the calling thread. */
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        if (accessToken == null || accessToken.isExpired()) {
            callback.onCompleted(null, new GraphResponse(null, "an active access token is needed for /me"));
            return;
        }
        String fields = parameters.getString("fields", "id,name");
        JSONObject json = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                String name = field.trim();
                if (name.equals("id")) {
                    json.put("id", accessToken.getUserId());
                } else if (name.equals("name")) {
                    json.put("name", accessToken.userName);
                }
            }
        } catch (JSONException e) {
            callback.onCompleted(null, new GraphResponse(null, e.getMessage()));
            return;
        }
        callback.onCompleted(json, new GraphResponse(json, null));
    }
}
