package app.core.mobile.attachment;

import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;

import lib.json.GsonProvider;

/**
 * Reads an attachment from its JSON.
 */
public class AttachmentParser {

    /** Null for empty or malformed JSON. */
    public static Attachment parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GsonProvider.getGson().fromJson(json, Attachment.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
