package com.misarel.gsp.android.dc.helper;

import com.misarel.gsp.android.dc.model.DcConst;
import com.misarel.gsp.android.dc.utils.HeLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

/**
 * Posts batches of events to the data-collection server.
 */
public class DataHelper {

    private static final String TAG = "[DataHelper] ";
    private static final int TIMEOUT_MS = 15000;

    /**
     * Marks each request with "agree" (true only when the player agreed to the privacy policy) and,
     * when agreed, posts the batch as one JSON array, deflated (zlib format), to url.
     *
     * @return the server's reply, "" when nothing was posted
     * @throws IOException when the post fails or the server does not answer 2xx
     */
    public static String respFromPostDeflate(String url, List<JSONObject> reqs) throws IOException, JSONException {
        boolean agree = DcConst.consentType == 1;
        JSONArray batch = new JSONArray();
        for (JSONObject req : reqs) {
            req.put("agree", agree);
            batch.put(req);
        }
        if (!agree) {
            return "";
        }

        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
            out.write(batch.toString().getBytes(StandardCharsets.UTF_8));
        }
        byte[] body = deflated.toByteArray();

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("Content-Encoding", "deflate");
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("dc server answered " + code + " for " + reqs.size() + " events");
            }
            String reply = readAll(conn.getInputStream());
            HeLog.d(TAG + reqs.size() + " events posted, reply: " + reply);
            return reply;
        } finally {
            conn.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
