package com.elnoren.mobile.group.module;

import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.UserAuth;
import java.util.List;

/**
 * A page of a group's topics with its folders, the cursor of the next page and lastPage 1 on the last one.
 */
public class TopicOffsetData {
    private List<Topic> list;
    private List<TopicFolder> folder_list;
    private int lastPage;
    private String lastValue;
    private UserAuth userAuth;

    public List<Topic> getList() {
        return list;
    }

    public List<TopicFolder> getFolder_list() {
        return folder_list;
    }

    public int getLastPage() {
        return lastPage;
    }

    public String getLastValue() {
        return lastValue;
    }

    public UserAuth getUserAuth() {
        return userAuth;
    }
}
