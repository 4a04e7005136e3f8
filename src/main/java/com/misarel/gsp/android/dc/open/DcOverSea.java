package com.misarel.gsp.android.dc.open;

import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.gsp.android.dc.helper.DataHelper;
import com.misarel.gsp.android.dc.utils.HeLog;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

/**
 * Events recorded under the game's own data-collection app id instead of the SDK's.
 */
public class DcOverSea {

    private static final String TAG = "[DcOverSea] ";
    /**
     * The game's own data-collection app id; empty unless the game sets it.
     */
    public static String gameDcAppID = "";

    /**
     * The agent's common fields, params and event_id under appid gameDcAppID, posted at once on its
     * own thread (not queued: lost when the post fails or the player has not agreed).
     */
    public static void dcRecord(final String eventId, final Map<String, String> params) {
        final String baseInfo = GspDcAgent.getInstance().getDcBaseInfo();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject event = new JSONObject(baseInfo);
                    if (params != null) {
                        for (Map.Entry<String, String> entry : params.entrySet()) {
                            event.put(entry.getKey(), entry.getValue());
                        }
                    }
                    event.put("event_id", eventId);
                    event.put("appid", gameDcAppID);
                    DataHelper.respFromPostDeflate(GspMetaInfo.getInstance().getDcServerNodeUrl(), Collections.singletonList(event));
                } catch (Exception e) {
                    HeLog.e(TAG, "Unable to post " + eventId, e);
                }
            }
        }).start();
    }
}
