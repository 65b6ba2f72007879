package app.core.mobile.study.home.mainpage.util;

import com.elnoren.mobile.resource.ui.ResourceLog;

/**
 * The rows of the records list that are not records: section titles (dividers) and buttons. Each is a
 * ResourceLog with a cataid of its own.
 */
public class RecordUtils {
    /** Title of the pinned (common) records, with a "more" link. */
    public static final String CATA_COMMON_RECORD = "-1";
    /** Title of the recent (unpinned) records, with a "more" link. */
    public static final String CATA_RECENT_RECORD = "-2";
    /** Title of the recommended activities below the records, with a refresh button. */
    public static final String CATA_RECOMMEND = "-3";
    /** Button after the pinned records that opens the whole common-use list. */
    public static final String CATA_COMMON_USE_MORE = "-4";
    /** Button after the pinned records when the list has a header. */
    public static final String CATA_HEADER_DIVIDER = "-5";

    private static ResourceLog create(String cataid) {
        ResourceLog log = new ResourceLog();
        log.setCataid(cataid);
        log.setKey(cataid);
        return log;
    }

    public static ResourceLog createHeader() {
        return create(CATA_COMMON_RECORD);
    }

    public static ResourceLog createUnpinnedTitle() {
        return create(CATA_RECENT_RECORD);
    }

    public static ResourceLog createFooter() {
        return create(CATA_RECOMMEND);
    }

    public static ResourceLog createDivider() {
        return create(CATA_COMMON_USE_MORE);
    }

    public static ResourceLog createHeaderDivider() {
        return create(CATA_HEADER_DIVIDER);
    }

    public static boolean isCommonRecord(String cataid) {
        return CATA_COMMON_RECORD.equals(cataid);
    }

    public static boolean isRecentRecord(String cataid) {
        return CATA_RECENT_RECORD.equals(cataid);
    }

    public static boolean isRecommend(String cataid) {
        return CATA_RECOMMEND.equals(cataid);
    }

    public static boolean isMoreButton(String cataid) {
        return CATA_COMMON_USE_MORE.equals(cataid);
    }

    public static boolean isCommonUse(String cataid) {
        return CATA_COMMON_USE_MORE.equals(cataid);
    }

    public static boolean isDivider(ResourceLog log) {
        return log != null && (isCommonRecord(log.getCataid()) || isRecentRecord(log.getCataid()) || isRecommend(log.getCataid()));
    }

    public static boolean isButton(ResourceLog log) {
        return log != null && (isMoreButton(log.getCataid()) || CATA_HEADER_DIVIDER.equals(log.getCataid()));
    }

    /** A record row with a resource to open. */
    public static boolean isOpenable(ResourceLog log) {
        return log != null && !isDivider(log) && !isButton(log) && log.getResource() != null;
    }
}
