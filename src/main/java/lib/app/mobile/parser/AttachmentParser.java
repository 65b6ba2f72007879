package lib.app.mobile.parser;

import com.elnoren.mobile.attachment.Attachment;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import lib.json.GsonProvider;

/**
 * Reads a JSON array of attachments, as drafts keep them.
 */
public class AttachmentParser {
    public static ArrayList<Attachment> parse(String json) {
        return GsonProvider.getGson().fromJson(json, new TypeToken<ArrayList<Attachment>>() {
        }.getType());
    }
}
