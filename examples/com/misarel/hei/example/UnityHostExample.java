/*
 * The start: plays Unity's part for the SDK, with Android run under Robolectric. It starts the SDK's
 * server stand-in on 127.0.0.1, builds the game's activity (which hands activity and permission
 * results on to SdkClient, as a Unity game's activity does), constructs SdkUnityClient on it and runs
 * a script, one step a line (see README.md). UnityPlayer's stand-in prints each ForwardEvent and the
 * server stand-in prints each event it receives.
 *
 *   mvn -B -q -P example test -Dtest=UnityHostExample -Dscript=examples/sample.script
 */
package com.misarel.hei.example;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.misarel.hei.common.SdkClient;
import com.misarel.hei.unity.SdkUnityClient;
import com.misarel.stubs.LocalSdkServer;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs as a JUnit test only so that Robolectric supplies the Android classes. Its one test method
 * plays the whole script and prints what happens rather than asserting anything.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /** The game's activity: hands its results on to the SDK, as a Unity game's activity does. */
    public static class GameActivity extends Activity {
        /**
         * super runs first, then SdkClient sees every result this activity receives, including
         * those the "answer" step delivers through receiveResult.
         */
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            SdkClient.onActivityResult(requestCode, resultCode, data);
        }

        /**
         * There is no super call here: the "permission" step calls this method itself with the
         * results it builds, and this passes them straight on to SdkClient.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            SdkClient.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Maps the first word after "account" to an Android account type; a provider not listed here
     * yields a null type.
     */
    private static final Map<String, String> ACCOUNT_TYPES = Map.of("google", "com.google",
            "facebook", "com.facebook.auth.login", "twitter", "com.twitter.android.auth.login");

    /**
     * Started at the top of run and stopped at its end; its url() and lastCode() fill $SERVER and
     * $CODE in script lines.
     */
    private LocalSdkServer server;
    /**
     * setup() takes GameActivity through create, start and resume; the background and foreground
     * steps drive its lifecycle from there.
     */
    private ActivityController<GameActivity> controller;

    @Test
    public void run() throws Exception {
        server = LocalSdkServer.start();
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        new SdkUnityClient(controller.get());
        // Runs whatever the client's construction posted to the main thread before the first
        // script line reads any state.
        idle();
        // The script path comes from the system property "script", with the sample script as the
        // default; the whole file is read before any step runs.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "examples/sample.script")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Placeholders are replaced line by line, so $CODE takes the server's lastCode() as it
            // stands when that line is reached, after every earlier step has run.
            line = line.replace("$SERVER", server.url()).replace("$CODE", String.valueOf(server.lastCode()))
                    .replace("$FILES", controller.get().getFilesDir().getPath());
            System.out.println("> " + line);
            step(line);
            // Lets main-thread work posted by the step run before the next line.
            idle();
            ShadowActivity shadow = shadowOf(controller.get());
            // Android's startActivity passes request code -1, so negative codes are plain screen
            // launches; they are printed and removed here. The loop stops at the first real
            // for-result entry and leaves it for "answer".
            while (shadow.peekNextStartedActivityForResult() != null && shadow.peekNextStartedActivityForResult().requestCode < 0) {
                System.out.println("  opened " + shadow.getNextStartedActivityForResult().intent);
            }
        }
        System.out.println("ForwardEvents received, in order:");
        for (String message : UnityPlayer.messages) {
            System.out.println("  " + message);
        }
        System.out.println("Events the server received: " + server.events().size());
        server.stop();
    }

    private void step(String line) throws Exception {
        // Splits off only the first word, so the rest keeps its spacing for JSON arguments: "login
        // \"a b\" 3" gives words[0] "login" and rest "\"a b\" 3".
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        GameActivity activity = controller.get();
        switch (words[0]) {
            case "account": // account google|facebook|twitter <name>
                // parts[0] is the provider, parts[1] the name: "account google player1" adds
                // Account("player1", "com.google").
                String[] parts = rest.split("\\s+");
                shadowOf(AccountManager.get(activity)).addAccount(new Account(parts[1], ACCOUNT_TYPES.get(parts[0])));
                break;
            case "answer": // answer ok|cancel: the dialog shown, else the screen started for result
                // Any text other than exactly "ok" counts as cancel.
                boolean ok = rest.equals("ok");
                // An open dialog takes precedence; only when none is showing is the next screen
                // started for result answered.
                AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
                    break;
                }
                // getNext removes the entry, so each answer uses up one started screen.
                ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
                if (screen == null) {
                    System.out.println("  no screen to answer");
                    break;
                }
                System.out.println("  screen " + screen.intent + " answered " + rest);
                // OK sends the screen's own intent back as data, cancel sends null. The result
                // goes through GameActivity.onActivityResult and so on to SdkClient.
                shadowOf(activity).receiveResult(screen.intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                        ok ? screen.intent : null);
                break;
            case "permission": // permission grant|deny
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                // The array starts all zeros, which is PERMISSION_GRANTED, so grant needs no fill.
                // Grant also marks the permissions granted on the application, so later permission
                // checks see them.
                int[] results = new int[request.requestedPermissions.length];
                if (rest.equals("grant")) {
                    shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
                } else {
                    Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                }
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                break;
            case "background":
                // Takes the activity from resumed to stopped, as when a game goes to the
                // background.
                controller.pause().stop();
                break;
            case "foreground":
                // Runs onRestart and onStart before onResume, as when a stopped game comes back.
                controller.restart().resume();
                break;
            case "wait": // until the background work is done: nothing new reaches the server or Unity for a second
                int last = -1;
                for (int i = 0; i < 150; i++) {
                    idle();
                    // Both counts packed into one number: 3 server events and 7 messages give
                    // 3007.
                    int now = server.events().size() * 1000 + UnityPlayer.messages.size();
                    // The value is compared only at every tenth pass, about a second apart. Trace:
                    // at i=9 it differs from -1, so last is set; if it is unchanged at i=19, the
                    // loop breaks after 19 sleeps, about 1.9 s. The loop gives up after 150
                    // passes, about 15 s.
                    if (now == last && i % 10 == 9) {
                        break;
                    }
                    if (i % 10 == 9) {
                        last = now;
                    }
                    Thread.sleep(100);
                }
                break;
            default: // a static call of SdkUnityClient: name, then its arguments as JSON values
                call(words[0], rest);
        }
    }

    private void call(String name, String rest) throws Exception {
        // nextClean skips whitespace and returns 0 at the end. back() restores the character it
        // read so nextValue parses the whole value: "\"abc\" 5 [\"x\"]" gives a String, an Integer
        // and a JSONArray.
        JSONTokener tokens = new JSONTokener(rest);
        List<Object> values = new ArrayList<>();
        while (tokens.nextClean() != 0) {
            tokens.back();
            values.add(tokens.nextValue());
        }
        // getMethods also lists inherited public methods. The first with a matching name and
        // argument count wins, and Java does not specify the order among same-count overloads.
        for (Method method : SdkUnityClient.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(name) || types.length != values.size()) {
                continue;
            }
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                Object value = values.get(i);
                // JSON numbers may parse as Integer, Long or Double, so primitives go through
                // Number. For a String parameter, JSON null becomes null and other values their
                // text, so 5 becomes "5". Other values, such as booleans, pass unchanged.
                if (types[i] == String[].class) {
                    JSONArray array = (JSONArray) value;
                    String[] strings = new String[array.length()];
                    for (int j = 0; j < strings.length; j++) {
                        strings[j] = array.getString(j);
                    }
                    args[i] = strings;
                } else if (types[i] == long.class) {
                    args[i] = ((Number) value).longValue();
                } else if (types[i] == int.class) {
                    args[i] = ((Number) value).intValue();
                } else if (types[i] == String.class) {
                    args[i] = value == JSONObject.NULL ? null : value.toString();
                } else {
                    args[i] = value;
                }
            }
            // The null receiver works only for static methods; for an instance method, invoke
            // throws NullPointerException.
            Object result = method.invoke(null, args);
            if (method.getReturnType() != void.class) {
                System.out.println("  returned " + result);
            }
            return;
        }
        throw new IllegalArgumentException("SdkUnityClient has no static " + name + " with " + values.size() + " arguments");
    }

    /**
     * Runs the main looper's pending tasks, so callbacks posted to the main thread happen before
     * the script moves on.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
