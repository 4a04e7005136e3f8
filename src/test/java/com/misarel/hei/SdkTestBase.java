package com.misarel.hei;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Looper;

import com.misarel.gsp.android.BasicEnvironment;
import com.misarel.gsp.android.dc.model.DcConst;
import com.misarel.hei.unity.SdkUnityClient;
import com.misarel.stubs.LocalSdkServer;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** A fresh game activity and environment per test, as Unity starts them, against one local server. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected static LocalSdkServer server;
    protected ActivityController<Activity> controller;
    protected Activity activity;

    @Before
    public void startGame() throws Exception {
        if (server == null) {
            server = LocalSdkServer.start();
        }
        server.setDcStatus(200);
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        newProcess();
    }

    /** BasicEnvironment is one per process: starts the SDK as a new process would. */
    protected void newProcess() throws Exception {
        for (String[] field : new String[][] {{"instance", null}, {"isInit", "false"}, {"gameUId", ""}}) {
            Field f = BasicEnvironment.class.getDeclaredField(field[0]);
            f.setAccessible(true);
            f.set(null, field[0].equals("isInit") ? Boolean.FALSE : field[1]);
        }
        DcConst.consentType = 0;
        UnityPlayer.messages.clear();
        new SdkUnityClient(activity);
        initDc();
    }

    protected void initDc() {
        SdkUnityClient.initDc("{\"accountServerPlatform\":\"gp\",\"dcPlatform\":\"android_gp\",\"dcServerNode\":\"OVERSEA\","
                + "\"dcHost\":\"" + server.url() + "/dc\",\"accountHost\":\"" + server.url() + "\"}");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last ForwardEvent of that name, waiting up to 5 s for it; null when none came. */
    protected static JSONObject forward(String eventName) throws Exception {
        for (int i = 0; i < 50; i++) {
            idle();
            synchronized (UnityPlayer.messages) {
                for (int j = UnityPlayer.messages.size() - 1; j >= 0; j--) {
                    JSONObject message = new JSONObject(UnityPlayer.messages.get(j));
                    if (message.getString("EventName").equals(eventName)) {
                        return message;
                    }
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** This session's events of that id that reached the server, waiting up to 5 s for at least min of them. */
    protected static List<JSONObject> received(String eventId, int min) throws Exception {
        String session = BasicEnvironment.getInstance().getMetaInfo().getSessionUuid();
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < 50 && found.size() < min; i++) {
            Thread.sleep(i == 0 ? 0 : 100);
            found.clear();
            for (JSONObject event : server.events()) {
                if (event.optString("event_id").equals(eventId) && event.optString("dcsession_id").equals(session)) {
                    found.add(event);
                }
            }
        }
        return found;
    }

    protected void addAccount(String name, String type) {
        shadowOf(AccountManager.get(activity)).addAccount(new Account(name, type));
    }

    /** Answers the screen the SDK started for a result, as the host does: ok hands the screen's intent back. */
    protected void answer(boolean ok) {
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        com.misarel.hei.common.SdkClient.onActivityResult(screen.requestCode, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                ok ? screen.intent : null);
    }

    /** Logs in with the channel, answering its sign-in screen when one is shown. */
    protected JSONObject login(String channel, String name, String type) throws Exception {
        addAccount(name, type);
        SdkUnityClient.login("{\"channel\":\"" + channel + "\"}");
        if (shadowOf(activity).peekNextStartedActivityForResult() != null) {
            answer(true);
        }
        return forward("OnLogin");
    }
}
