package com.huawei.rcs.utils;

import java.net.URLConnection;

/**
 * Helpers of the file transfer part.
 */
public class FileTransUtils {
    /**
     * "image/*" for the name of an image file, otherwise the MIME type its name suggests (null
     * when unknown).
     */
    public static String getFileType(String path) {
        String type = path == null ? null : URLConnection.guessContentTypeFromName(path);
        return type != null && type.startsWith("image/") ? "image/*" : type;
    }
}
