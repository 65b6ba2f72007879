package com.elnoren.mobile.group;

import java.util.List;

/**
 * A group (or a folder of groups when isFolder is set), known by its bbsid; parent and list link the folder tree.
 */
public class Group {
    private String bbsid;
    private int isFolder;
    private Group parent;
    private List<Group> list;

    public String getBbsid() {
        return bbsid;
    }

    public int getIsFolder() {
        return isFolder;
    }

    public Group getParent() {
        return parent;
    }

    public void setParent(Group parent) {
        this.parent = parent;
    }

    public List<Group> getList() {
        return list;
    }

    public void setList(List<Group> list) {
        this.list = list;
    }
}
