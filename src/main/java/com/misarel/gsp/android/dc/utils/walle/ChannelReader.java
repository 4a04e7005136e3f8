/*
 * Reads channel data that a packer wrote into the installed APK (applicationInfo.sourceDir). This
 * is the one reader of the APK Signing Block; APKUtils goes through it too.
 *
 * APK Signing Block (v2 signing scheme), just before the zip central directory, all little endian:
 *   uint64 size (of what follows), pairs of { uint64 length, uint32 id, value of length - 4 bytes },
 *   uint64 size (again), 16 bytes magic "APK Sig Block 42".
 * The packer adds these id-value pairs, each value a UTF-8 string:
 *   0x48450001 (APK_CHANNEL_ID)    channel info for APKUtils:        "channelId,second,subPlatform,trackId"
 *   0x48450002 (WALLE_CHANNEL_ID)  channel info for ChannelReader:   "channelId,second,subPlatform,trackId"
 *   0x48450003 (TT_CHANNEL_ID)     a channel id alone, which wins over the channel info's field 0
 * Zip comment (v1 packer, read by SysUtils.getZipComment): the End Of Central Directory comment,
 *   UTF-8, the same fields "channelId,second,subPlatform,trackId" (SysUtils.splitApkCommentFields).
 */
package com.misarel.gsp.android.dc.utils.walle;

import android.content.Context;

import com.misarel.gsp.android.dc.utils.HeLog;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class ChannelReader {

    private static final String TAG = "[ChannelReader] ";
    public static final int APK_CHANNEL_ID = 0x48450001;
    public static final int WALLE_CHANNEL_ID = 0x48450002;
    public static final int TT_CHANNEL_ID = 0x48450003;

    private static final int EOCD_SIZE = 22;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final byte[] MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);

    public static String getApkV2ChannelInfo(Context context) {
        return getBlockValue(context, WALLE_CHANNEL_ID);
    }

    public static String getTTChannelID(Context context) {
        return getBlockValue(context, TT_CHANNEL_ID);
    }

    /**
     * The value of pair id in the installed APK's signing block; "" when the APK has no such
     * block or pair, or can't be read.
     */
    public static String getBlockValue(Context context, int id) {
        String apkPath = context.getApplicationInfo().sourceDir;
        try (RandomAccessFile file = new RandomAccessFile(apkPath, "r")) {
            long centralDirOffset = findCentralDirOffset(file);
            if (centralDirOffset < 24) {
                return "";
            }
            // Block footer: uint64 size, then the magic.
            ByteBuffer footer = read(file, centralDirOffset - 24, 24);
            long blockSize = footer.getLong();
            for (byte b : MAGIC) {
                if (footer.get() != b) {
                    return "";
                }
            }
            // The pairs lie between the leading size field and the footer.
            long pairsStart = centralDirOffset - blockSize;
            if (blockSize < 24 || pairsStart < 0) {
                return "";
            }
            ByteBuffer pairs = read(file, pairsStart, (int) (blockSize - 24));
            while (pairs.remaining() >= 12) {
                long length = pairs.getLong();
                int pairId = pairs.getInt();
                if (length < 4 || length - 4 > pairs.remaining()) {
                    return "";
                }
                byte[] value = new byte[(int) (length - 4)];
                pairs.get(value);
                if (pairId == id) {
                    return new String(value, StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            HeLog.d(TAG + "No signing block read from " + apkPath + ": " + e);
        }
        return "";
    }

    /**
     * The central directory's offset from the End Of Central Directory record, or -1 when the file
     * has none.
     */
    private static long findCentralDirOffset(RandomAccessFile file) throws Exception {
        int tailLength = (int) Math.min(file.length(), EOCD_SIZE + 0xffff);
        ByteBuffer tail = read(file, file.length() - tailLength, tailLength);
        for (int pos = tailLength - EOCD_SIZE; pos >= 0; pos--) {
            if (tail.getInt(pos) == EOCD_SIGNATURE && pos + EOCD_SIZE + (tail.getShort(pos + 20) & 0xffff) == tailLength) {
                return tail.getInt(pos + 16) & 0xffffffffL;
            }
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int length) throws Exception {
        byte[] bytes = new byte[length];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
