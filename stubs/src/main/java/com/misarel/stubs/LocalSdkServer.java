/*
 * Stand-in for the SDK's own servers (data collection and the account server, which can't be had
 * here): one JDK HttpServer on 127.0.0.1 at a free port. Endpoints (POST, JSON in UTF-8):
 * /dc takes a deflated JSON array of events and keeps each one; /sms/send makes a 6-digit code
 * for a mobile, which /mobile/bind checks (once) before binding the mobile to a uid;
 * /user/verified answers a uid's real-name record (setAge); /antiaddict/report answers a limit
 * notice for minors and unverified users who have played 90 minutes or more.
 */
package com.misarel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.InflaterInputStream;

public class LocalSdkServer {
    private static final int PLAY_LIMIT_MINUTES = 90;

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final List<JSONObject> events = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();     // "+cid mobile" -> code
    private final Map<String, String> bindings = new HashMap<>();  // uid -> "+<cid><mobile>"
    private final Map<String, Integer> ages = new HashMap<>();     // uid -> age
    private String lastCode;
    private int dcStatus = 200;

    private LocalSdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
    }

    public static LocalSdkServer start() throws IOException {
        LocalSdkServer s = new LocalSdkServer();
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    public synchronized String lastCode() {
        return lastCode;
    }

    public synchronized void setAge(String uid, int age) {
        ages.put(uid, age);
    }

    public synchronized void setDcStatus(int status) {
        dcStatus = status;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject reply;
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/dc")) {
                byte[] body = new InflaterInputStream(exchange.getRequestBody()).readAllBytes();
                status = dc(new JSONArray(new String(body, StandardCharsets.UTF_8)));
                reply = new JSONObject().put("code", status / 100 == 2 ? 0 : status);
            } else {
                JSONObject req = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                reply = account(path, req);
                if (reply == null) {
                    status = 404;
                    reply = new JSONObject().put("code", 404).put("msg", "no such endpoint " + path);
                }
            }
        } catch (Exception e) {
            status = 400;
            reply = new JSONObject();
            try {
                reply.put("code", 400).put("msg", String.valueOf(e.getMessage()));
            } catch (Exception ignored) {
                // put with a string key and value does not fail
            }
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** Keeps and prints each event when the dc endpoint answers 2xx; returns that status. */
    private synchronized int dc(JSONArray batch) throws Exception {
        if (dcStatus / 100 != 2) {
            System.out.println("DC refused " + batch.length() + " events with HTTP " + dcStatus);
            return dcStatus;
        }
        for (int i = 0; i < batch.length(); i++) {
            JSONObject event = batch.getJSONObject(i);
            events.add(event);
            System.out.println("DC " + event.optString("event_id") + " " + event);
        }
        return dcStatus;
    }

    /** The account server's endpoints; null for an unknown path. */
    private synchronized JSONObject account(String path, JSONObject req) throws Exception {
        String uid = req.optString("uid");
        String mobileKey = "+" + req.optString("cid") + " " + req.optString("mobile");
        switch (path) {
            case "/sms/send":
                if (req.optString("mobile").isEmpty()) {
                    return new JSONObject().put("code", 1).put("msg", "mobile is empty");
                }
                lastCode = String.format("%06d", random.nextInt(1000000));
                codes.put(mobileKey, lastCode);
                System.out.println("SMS " + mobileKey + " code " + lastCode);
                return new JSONObject().put("code", 0).put("msg", "").put("coolDown", 60).put("codeLength", 6);
            case "/mobile/bind":
                String code = req.optString("code");
                if (code.isEmpty() || !code.equals(codes.get(mobileKey))) {
                    return new JSONObject().put("code", 2).put("msg", "wrong code");
                }
                codes.remove(mobileKey);
                String mobile = "+" + req.optString("cid") + req.optString("mobile");
                bindings.put(uid, mobile);
                System.out.println("BIND " + uid + " " + mobile);
                return new JSONObject().put("code", 0).put("msg", "").put("mobile", mobile);
            case "/user/verified":
                Integer age = ages.get(uid);
                return new JSONObject().put("code", 0).put("msg", "")
                        .put("verified", age != null)
                        .put("adult", age != null && age >= 18 ? 1 : 0)
                        .put("age", age == null ? 0 : age);
            case "/antiaddict/report":
                Integer playerAge = ages.get(uid);
                int minutes = req.optInt("playMinutes");
                boolean limited = playerAge == null || playerAge < 18;
                String notify = limited && minutes >= PLAY_LIMIT_MINUTES
                        ? (playerAge == null ? "Unverified players" : "Players under 18") + " may play "
                          + PLAY_LIMIT_MINUTES + " minutes; you have played " + minutes + "."
                        : "";
                if (!notify.isEmpty()) {
                    System.out.println("ANTIADDICT " + uid + " " + notify);
                }
                return new JSONObject().put("code", 0).put("msg", "").put("notify", notify);
            default:
                return null;
        }
    }
}
