/*
 * Checks the lower-level rules the SDK's jobs rest on, each against the fresh activity,
 * environment and local server that SdkTestBase sets up. DC batches stay queued until the server
 * answers 2xx, and the event queue is kept in a file across instances. Channel fields are read
 * from a hand-built APK, the heartbeat's midnight windows follow the default time zone, and string
 * resources are found by name.
 */
package com.misarel.hei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.misarel.gsp.android.BasicEnvironment;
import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.dc.helper.DataQueue;
import com.misarel.gsp.android.dc.utils.DateUtils;
import com.misarel.gsp.android.dc.utils.walle.ChannelReader;
import com.misarel.hei.android.utils.RR;
import com.misarel.hei.unity.SdkUnityClient;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;

/** The rules the jobs rest on: upload and queue, channel data, midnight windows, resources. */
public class SdkPartsTest extends SdkTestBase {

    @Test
    public void aBatchIsDeletedOnlyAfterA2xx() throws Exception {
        // A 500 from the DC endpoint makes the upload that consent starts fail, so its device_auth
        // event has to stay queued.
        server.setDcStatus(500);
        SdkUnityClient.setConsent(true);
        Thread.sleep(500);
        assertTrue(received("device_auth", 0).isEmpty());
        // Once the server accepts, the next dc call uploads again; exactly one device_auth in this
        // session shows the failed batch was kept and sent once, next to the new event.
        server.setDcStatus(200);
        SdkUnityClient.dc("{\"event_id\":\"after_retry\"}", "");
        assertEquals(1, received("device_auth", 1).size());
        assertEquals(1, received("after_retry", 1).size());
    }

    @Test
    public void theQueueSurvivesARestartThroughItsFile() {
        DataQueue queue = new DataQueue(activity);
        queue.push("{\"event_id\":\"kept\"}");
        // Only what reaches the file can be seen by the second DataQueue, which stands for the
        // queue after a restart.
        queue.flushToFile();
        DataQueue restarted = new DataQueue(activity);
        assertEquals("{\"event_id\":\"kept\"}", restarted.getSendData().get(0).data);
        // Deleting by the index that getSendData reported removes the event from the file, so a
        // third queue finds no data.
        restarted.delSendData(restarted.getSendData().get(0).index);
        assertFalse("an uploaded event is not read back", new DataQueue(activity).hasData());
    }

    /** An APK whose signing block holds one id-value pair and whose zip comment is given. */
    private File apk(int id, String value, String comment) throws Exception {
        byte[] v = value.getBytes(StandardCharsets.UTF_8);
        byte[] c = comment.getBytes(StandardCharsets.UTF_8);
        // Block size as the format counts it: pair length (8), id (4), value, trailing size (8)
        // and the 16-byte magic, without the leading size field; for value "tt5" that is
        // 8+4+3+8+16 = 39.
        long size = 8 + 4 + v.length + 8 + 16;
        // Room for the leading size field, the block and the 22-byte end-of-central-directory
        // record plus its comment; "tt5" with the 18-byte comment "zip1,y,subZ,trackZ" gives
        // 39+8+22+18 = 87 bytes.
        ByteBuffer b = ByteBuffer.allocate((int) size + 8 + 22 + c.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putLong(size).putLong(4 + v.length).putInt(id).put(v).putLong(size).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        // The central directory offset is taken right after the magic, so the signing block ends
        // exactly where the directory is said to start; for "tt5" this is 8+39 = 47.
        int centralDirectory = b.position();
        // End-of-central-directory record: signature, eight zero bytes for disk numbers and entry
        // counts, a zero directory size, the offset, then comment length and comment.
        b.putInt(0x06054b50).putLong(0).putInt(0).putInt(centralDirectory).putShort((short) c.length).put(c);
        File file = new File(activity.getCacheDir(), "base.apk");
        Files.write(file.toPath(), b.array());
        return file;
    }

    @Test
    public void channelFieldsComeFromTheSigningBlockElseTheZipComment() throws Exception {
        // Each row holds the block id, block value and zip comment, then the expected channel id,
        // sub-platform and track id. With the first id all three come from the block's value; with
        // the second only the channel does, and the other two come from the comment.
        String[][] cases = {
            {"0x48450002", "walle9,x,subW,trackW", "zip1,y,subZ,trackZ", "walle9", "subW", "trackW"},
            {"0x48450003", "tt5", "zip1,y,subZ,trackZ", "tt5", "subZ", "trackZ"},
        };
        for (String[] c : cases) {
            activity.getApplicationInfo().sourceDir = apk(Integer.decode(c[0]), c[1], c[2]).getPath();
            // Each row starts with empty SDK preferences before the environment is rebuilt from
            // the new APK.
            activity.getSharedPreferences("he_sdk_prefs", 0).edit().clear().commit();
            newProcess();
            GspMetaInfo info = BasicEnvironment.getInstance().getMetaInfo();
            assertEquals(c[3], info.getApkCommentChannelId());
            assertEquals(c[4], info.getApkCommentSubPlatform());
            assertEquals(c[5], info.getApkCommentTrackId());
        }
        assertEquals("", ChannelReader.getApkV2ChannelInfo(activity));
    }

    @Test
    public void theHeartbeatsMidnightWindowsAreTheFiveMinutesAroundIt() {
        TimeZone saved = TimeZone.getDefault();
        try {
            // local minute of the day, window before midnight, window after it
            int[][] cases = {{23 * 60 + 57, 1, 0}, {2, 0, 1}, {23 * 60 + 53, 0, 0}, {12 * 60, 0, 0}};
            for (int[] c : cases) {
                // Minutes to add to the current UTC minute of the day so the local clock shows
                // c[0]; the double modulo keeps a negative difference in 0..1439, e.g. 10:00 UTC
                // (600) and target 1437 give 837.
                long offset = ((c[0] - System.currentTimeMillis() / 60000 % 1440) % 1440 + 1440) % 1440;
                // Offsets over 720 minutes become negative so the zone stays within half a day of
                // UTC: 837 turns into -603, and 600 - 603 wraps to 1437, i.e. 23:57.
                TimeZone.setDefault(new SimpleTimeZone((int) (offset > 720 ? offset - 1440 : offset) * 60000, "T"));
                assertEquals(c[1] == 1, DateUtils.isBeforeMidnight());
                assertEquals(c[2] == 1, DateUtils.isAfterMidnight());
            }
        } finally {
            // The default zone is JVM-wide, so it is put back even when an assertion fails.
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void rrGivesTheManifestPackagesStringByName() {
        assertEquals(activity.getString(jp.co.misarel.boysm.R.string.server_client_id), RR.stringTo(activity, "server_client_id"));
        // A name with no string resource gives an empty string.
        assertEquals("", RR.stringTo(activity, "no_such_string"));
    }
}
