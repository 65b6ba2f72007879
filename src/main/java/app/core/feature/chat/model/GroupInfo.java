/*
 * Wraps a group of the IM library and reads its id and owner from that group on each call, so the
 * values follow the wrapped object.
 */
package app.core.feature.chat.model;

import com.hyphenate.chat.EMGroup;

/**
 * A cached IM group.
 */
public class GroupInfo {
    private final EMGroup emGroup;

    public GroupInfo(EMGroup emGroup) {
        this.emGroup = emGroup;
    }

    public String getId() {
        return emGroup.getGroupId();
    }

    public String getOwner() {
        return emGroup.getOwner();
    }

    public EMGroup getEmGroup() {
        return emGroup;
    }
}
