/*
 * Reads the app's resources by name.
 */
package com.misarel.hei.android.utils;

import android.content.Context;

public class RR {

    /**
     * The string resource called name in the app's package, "" when there is none.
     */
    public static String stringTo(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
