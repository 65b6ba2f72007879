package com.elnoren.mobile.group.branch;

import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.UserAuth;
import java.util.List;

/**
 * A group's pinned topics and the user's rights there.
 */
public class TopicList {
    private List<Topic> list;
    private UserAuth userAuth;

    public List<Topic> getList() {
        return list;
    }

    public UserAuth getUserAuth() {
        return userAuth;
    }
}
