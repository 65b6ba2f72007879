/*
 * Bundles three rights objects (topic operations, group settings and replies). Gson leaves a field
 * null when its key is absent, so callers null-check what these getters return.
 */
package com.elnoren.mobile.group;

/**
 * What the signed-in user may do in a group's topic list.
 */
public class UserAuth {
    private OperationAuth operationAuth;
    private GroupAuth groupAuth;
    private ReplyAuth replyAuth;

    public OperationAuth getOperationAuth() {
        return operationAuth;
    }

    public void setOperationAuth(OperationAuth operationAuth) {
        this.operationAuth = operationAuth;
    }

    public GroupAuth getGroupAuth() {
        return groupAuth;
    }

    public void setGroupAuth(GroupAuth groupAuth) {
        this.groupAuth = groupAuth;
    }

    public ReplyAuth getReplyAuth() {
        return replyAuth;
    }

    public void setReplyAuth(ReplyAuth replyAuth) {
        this.replyAuth = replyAuth;
    }
}
