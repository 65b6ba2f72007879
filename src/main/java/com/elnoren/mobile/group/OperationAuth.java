package com.elnoren.mobile.group;

/**
 * The user's rights on topics (1 = allowed): add, delete, remove from a folder, set top, move into a folder.
 */
public class OperationAuth {
    private int add;
    private int delete;
    private int delTopicFromFolder;
    private int topSet;
    private int addTopicToFolder;

    public int getAdd() {
        return add;
    }

    public int getDelete() {
        return delete;
    }

    public int getDelTopicFromFolder() {
        return delTopicFromFolder;
    }

    public int getTopSet() {
        return topSet;
    }

    public int getAddTopicToFolder() {
        return addTopicToFolder;
    }
}
