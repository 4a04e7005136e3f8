/*
 * The content-uri provider for the images ShareAdapterTwitter hands to the Twitter composer
 * (declared in the manifest with authority <package>.fileprovider).
 */
package com.misarel.hei.share;

import androidx.core.content.FileProvider;

public class HeTwitterFileProvider extends FileProvider {
}
