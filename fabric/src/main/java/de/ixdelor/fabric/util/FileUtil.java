/*
 * Extracts the last segment of a slash-separated URL or path.
 */
package de.ixdelor.fabric.util;

public class FileUtil {
    public static String getFilename(String url) {
        final int splitter = url.lastIndexOf('/');
        if(splitter == -1) {
            return url;
        } else {
            // For "a/b/c.txt" this yields "c.txt"; a trailing slash yields an empty string.
            return url.substring(splitter + 1);
        }
    }
}
