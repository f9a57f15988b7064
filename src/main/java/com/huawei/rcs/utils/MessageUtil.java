/*
 * Stateless string helpers. getUriUserPart strips a SIP or tel URI down to its user, and
 * SysApi.PhoneUtils builds its comparisons on it. reverseLocation swaps a coordinate pair, and
 * readVCard loads a file and hands its text to VCardEntry.
 */
package com.huawei.rcs.utils;

import android.text.TextUtils;

import com.huawei.rcs.message.VCardEntry;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Helpers of the messaging part for URIs, locations and vCards.
 */
public class MessageUtil {
    /**
     * The user part of a SIP or tel URI: "sip:+123@host" and "tel:+123" give "+123". A text with
     * no scheme is its own user part; null gives null.
     */
    public static String getUriUserPart(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return uri;
        }
        String user = uri.trim();
        if (user.startsWith("<") && user.endsWith(">")) {
            user = user.substring(1, user.length() - 1);
        }
        int colon = user.indexOf(':');
        if (colon >= 0) {
            user = user.substring(colon + 1);
        }
        // "<sip:+123@host;transport=tcp>" loses its brackets, then "sip:", then everything from
        // the @, leaving "+123"; a ; or ? with no @ before it cuts there as well.
        for (char end : new char[] {'@', ';', '?'}) {
            int at = user.indexOf(end);
            if (at >= 0) {
                user = user.substring(0, at);
            }
        }
        return user;
    }

    /**
     * Swaps the two coordinates of a location "a,b" into "b,a"; other text is returned as it is.
     */
    public static String reverseLocation(String location) {
        // "31.2,121.5" gives "121.5,31.2", while "1,2,3" has three parts and comes back as it is.
        String[] parts = location.split(",");
        return parts.length == 2 ? parts[1] + "," + parts[0] : location;
    }

    /**
     * The card stored in the file at path, or null when the file cannot be read or holds no
     * vCard.
     */
    public static VCardEntry readVCard(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
            // The whole file is read as UTF-8, and only text containing BEGIN:VCARD reaches
            // VCardEntry.
            return text.contains("BEGIN:VCARD") ? new VCardEntry(text) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
