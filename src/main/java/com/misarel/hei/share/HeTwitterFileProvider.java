/*
 * The content-uri provider for the images ShareAdapterTwitter hands to the Twitter composer
 * (declared in the manifest with authority <package>.fileprovider).
 */
package com.misarel.hei.share;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class HeTwitterFileProvider extends FileProvider {

    /** FileProvider's uri for the file, or null for a file outside the shared folders. */
    public static Uri getUriForFile(Context context, String authority, File file) {
        try {
            return FileProvider.getUriForFile(context, authority, file);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
