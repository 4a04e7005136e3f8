/* Stand-in for the MSA OAID SDK's device id service (com.bun.miitmdid; the real SDK can't be had here):
 * the device's ids, each made once and kept in the stand-in's own preferences file: the OAID (one per
 * device), the VAID (one per vendor, derived from the OAID and the package's vendor prefix) and the
 * AAID (one per app install). The listener is answered at once, on the caller's thread. */
package com.bun.miitmdid;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class DeviceIdService {

    public interface IdsListener {
        void onIds(boolean supported, String oaid, String vaid, String aaid);
    }

    public static void requestIds(Context context, IdsListener listener) {
        String oaid = keptId(context, "oaid");
        String packageName = context.getPackageName();
        int vendorEnd = packageName.indexOf('.', packageName.indexOf('.') + 1);
        String vendor = vendorEnd < 0 ? packageName : packageName.substring(0, vendorEnd);
        String vaid = UUID.nameUUIDFromBytes((oaid + "/" + vendor).getBytes(StandardCharsets.UTF_8)).toString();
        listener.onIds(true, oaid, vaid, keptId(context, "aaid"));
    }

    private static synchronized String keptId(Context context, String name) {
        SharedPreferences prefs = context.getSharedPreferences("miitmdid_stub", Context.MODE_PRIVATE);
        String id = prefs.getString(name, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(name, id).commit();
        }
        return id;
    }
}
