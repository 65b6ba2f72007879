/*
 * Holds one entry of a user's list, such as a topic or a note. type says which content object
 * applies, with topic, note and data holding the possible contents. Every entry reports the same
 * list item type, TYPE_NORMAL.
 */
package com.elnoren.mobile.group;

import ui.list.ListItem;

/**
 * A note or topic of a user's dynamic list (getNewestNote3). type: 1 topic, 2 note, 3 subject, 4 chapter.
 */
public class DynamicDataInfo implements ListItem {
    /**
     * Only one of topic, note and data is expected to match the type. The getters return whichever
     * fields were filled, and null for the rest.
     */
    private int type;
    private Topic topic;
    private Note note;
    private Data data;

    /**
     * Returns the same type for every entry whatever its content, so the list uses one row kind
     * for all of them.
     */
    @Override
    public int getItemType() {
        return TYPE_NORMAL;
    }

    public int getType() {
        return type;
    }

    public Topic getTopic() {
        return topic;
    }

    public Note getNote() {
        return note;
    }

    public Data getData() {
        return data;
    }

    /**
     * A note's id (cid) and title.
     */
    public static class Note {
        private String cid;
        private String title;

        public String getCid() {
            return cid;
        }

        public String getTitle() {
            return title;
        }
    }

    /** A shared subject or chapter. */
    public static class Data {
        private String resUrl;
        private String title;

        public String getResUrl() {
            return resUrl;
        }

        public String getTitle() {
            return title;
        }
    }
}
