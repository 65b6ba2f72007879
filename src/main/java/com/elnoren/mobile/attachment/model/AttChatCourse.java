package com.elnoren.mobile.attachment.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * A course activity shared into a chat; a live lesson carries its parameters in liveParams, a course's chat card its
 * class's chat id.
 */
public class AttChatCourse {
    private JsonElement liveParams;
    private int type;
    private String chatid;

    /** The live parameters read as the given class; null when there are none. */
    public <T> T getLiveParams(Class<T> type) {
        if (liveParams == null || liveParams.isJsonNull()) {
            return null;
        }
        JsonElement json = liveParams;
        if (json.isJsonPrimitive()) {
            json = new com.google.gson.JsonParser().parse(json.getAsString());
        }
        return new Gson().fromJson(json, type);
    }

    /** 1: a course's chat card. */
    public int getType() {
        return type;
    }

    public String getChatid() {
        return chatid;
    }
}
