package app.core.stats;

import com.umeng.analytics.MobclickAgent;

import app.core.common.base.AppContext;

/**
 * Usage events of the group screens, sent to the analytics service; the number says where the action came from.
 */
public class GroupStats {
    public static void logPraise(int from) {
        event("group_topic_praise_" + from);
    }

    public static void logForward(int from) {
        event("group_topic_forward_" + from);
    }

    public static void onTopicSort(int order) {
        event("group_topic_sort_" + order);
    }

    public static void onGroupManage(int from) {
        event("group_manage_" + from);
    }

    public static void onGroupInfo(int from) {
        event("group_info_" + from);
    }

    private static void event(String id) {
        MobclickAgent.onEvent(AppContext.getInstance().getContext(), id);
    }
}
