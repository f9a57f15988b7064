/*
 * Base type for every chat kind. Subclasses supply sending, reading, drafts and removal, while the
 * static helpers here build the JSON body for a text that carries a location. Each send method
 * returns the message object of its kind, so a caller can follow that message after sending.
 */
package com.huawei.rcs.message;

import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A conversation a caller sends into and reads: its numbers, thread id and chat type (1 single,
 * 2 group, 3 mass, 4 custom).
 */
public abstract class Conversation implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String numbers;

    protected long threadId;

    protected int chatType;

    /**
     * The JSON of a text that carries a location in its intent (extras "longitude", "latitude",
     * "accuracy"), null when there is none and the plain text is to be sent.
     */
    public static String getTextLocationJson(String text, Intent intent) {
        // A null intent stops here; a non-null one without a longitude extra gets null from the
        // overload below.
        if (intent == null) {
            return null;
        }
        return getTextLocationJson(text, intent.getStringExtra("longitude"), intent.getStringExtra("latitude"),
                intent.getStringExtra("accuracy"));
    }

    /**
     * {"body", "longitude", "latitude", "accuracy"} as NodeSciAdapter reads them; null without a
     * longitude.
     */
    public static String getTextLocationJson(String body, String longitude, String latitude, String accuracy) {
        // Only the longitude decides: when it is missing or empty the result is null, even if
        // latitude and accuracy are set.
        if (TextUtils.isEmpty(longitude)) {
            return null;
        }
        try {
            // Example: body "hi", longitude "116.3", latitude "39.9" and accuracy "10" give an
            // object with those four string members. A null latitude or accuracy is left out,
            // because JSONObject.put with a null value removes the key.
            return new JSONObject().put("body", body).put("longitude", longitude).put("latitude", latitude)
                    .put("accuracy", accuracy).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public abstract void remove();

    public abstract TextMessage sendText(String msg, Intent intent);

    public abstract TextMessage sendText(String msg);

    public abstract TextMessage sendTextAsFailed(String msg);

    public abstract LocationMessage sendLocation(double longitude, double latitude, String city, String body);

    public abstract LocationMessage sendLocation(double longitude, double latitude, String city, String body,
            Intent intent);

    public abstract LocationMessage sendLocationAsFailed(double longitude, double latitude, String city,
            String body);

    public abstract ImageMessage sendImage(String file);

    public abstract ImageMessage sendImage(String file, String compressFile);

    public abstract ImageMessage sendImage(String file, String compressFile, Intent intent);

    public abstract ImageMessage sendImageAsFailed(String file);

    public abstract VoiceMessage sendVoice(String file, int duration);

    public abstract VoiceMessage sendVoice(String file, int duration, Intent intent);

    /**
     * The duration here is a long, while sendVoice takes an int.
     */
    public abstract VoiceMessage sendVoiceAsFailed(String file, long duration);

    public abstract VcardMessage sendVcard(String file);

    public abstract VcardMessage sendVcardAsFailed(String file);

    public abstract FileMessage sendFile(String file);

    public abstract FileMessage sendFile(String file, String compressFile);

    public abstract FileMessage sendFile(String file, String compressFile, Intent intent);

    public abstract FileMessage sendFileAsFailed(String file);

    public abstract FileMessage sendFileAsFailed(String file, String compressFile);

    public abstract VideoMessage sendVideo(String file);

    public abstract VideoMessage sendVideo(String file, String compressFile);

    public abstract VideoMessage sendVideo(String file, String compressFile, Intent intent);

    public abstract VideoMessage sendVideoAsFailed(String file);

    public abstract void read();

    /**
     * saveDraft and removeDraft report success as a boolean, while removeAllMessage returns an int
     * whose meaning each implementation defines.
     */
    public abstract boolean saveDraft(String draft);

    public abstract String getDraft();

    public abstract boolean removeDraft();

    public abstract int removeAllMessage();
}
