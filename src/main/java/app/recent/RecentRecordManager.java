/*
 * Keeps the signed-in user's list of recently opened resources in a local database, with pinning
 * by top sign and a size cap on unpinned rows. Resources, groups and download tasks become
 * ResourceLog rows through toResourceLog, which serializes a trimmed copy of the resource to JSON.
 * saveRecords then merges each row with any stored row of the same user, cataid and key on a new
 * thread, and updateRecentRecord reorders rows when their top sign changes. Most writes delete and
 * reinsert the row with a fresh order number, then post a change notification to the main thread.
 * Many add and pin paths return early for guest accounts.
 */
package app.recent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import app.resource.ResourceChangeNotifier;
import app.resource.ResourceJsonParser;
import app.resource.ResourceRoot;
import app.resource.db.RecentRecordDao;
import common.task.BackgroundTask;
import common.task.TaskCallback;
import common.task.TaskExecutor;
import common.util.AsyncTaskRunner;
import common.util.PreferenceUtils;
import app.base.util.StringUtils;
import common.util.ThrowingRunnable;
import lib.json.GsonProvider;
import common.async.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class RecentRecordManager {
    /**
     * The most unpinned recent records that a user keeps.
     */
    public static final int MAX_RECORD_COUNT = 200;
    /**
     * Shared instance that getInstance returns; updateOrAddResource also calls addResourceAsync
     * through it.
     */
    public static RecentRecordManager INSTANCE = new RecentRecordManager();
    /**
     * Bound to the main looper, so change notifications posted from the worker threads in
     * saveRecords and updateRecentRecord run on the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Preference name prefix; the account's puid is appended so that migrateCourseRecords keeps
     * its seeded count per account, under ADDED_COUNT_KEY.
     */
    public static final String COURSE_ADD_RECORD_PREFIX = "courseAddRecentRecord_";
    public static final String ADDED_COUNT_KEY = "added_count";
    /**
     * Stops migrateCourseRecords from starting a second run while one is in progress; it is reset
     * on both early returns and in the worker's finally block.
     */
    public static boolean isAddingCourseRecords = false;

    /**
     * Wraps one log in a list and hands it to saveRecords, so the write happens on a new thread
     * and the caller returns at once.
     */
    public void addRecord(Context context, ResourceLog resourceLog) {
        List<ResourceLog> logList = new ArrayList<>();
        logList.add(resourceLog);
        saveRecords(context, logList);
    }

    public void clearRecords(Context context) {
        RecentRecordDao.getInstance(context).clearRecords();
    }

    /**
     * Converts each resource with toResourceLog, drops the ones it rejects (null), and saves the
     * rest in one background pass.
     */
    public void addRecentResources(Context context, List<Resource> resourceList) {
        List<ResourceLog> logList = new ArrayList<>();
        for (Resource resource : resourceList) {
            ResourceLog resourceLog = toResourceLog(context, resource);
            if (resourceLog != null) {
                logList.add(resourceLog);
            }
        }
        saveRecords(context, logList);
    }

    /**
     * Builds a row for the current user from a resource. Returns null for a null context, a guest
     * account, a null resource, or an empty cataid or content. Parent and sub-resource links are
     * detached before Gson runs, so the JSON holds this node only and not the tree around it. Both
     * return paths after the detach put the links back, so the caller's object ends as it was
     * given.
     */
    public static ResourceLog toResourceLog(Context context, Resource resource) {
        if (context == null
                || AccountManager.getInstance().isGuest()
                || resource == null
                || StringUtils.isEmpty(resource.getCataid())
                || StringUtils.isEmpty(resource.getContent())) {
            return null;
        }

        ResourceLog resourceLog = new ResourceLog();

        resourceLog.setUserId(AccountManager.getInstance().getAccount().getUid());
        resourceLog.setCataid(resource.getCataid());
        resourceLog.setKey(resource.getKey());
        resourceLog.setTopSign(resource.getTopsign());

        // Trim resource
        Resource parent = resource.getParent();
        List<Resource> subResources = resource.getSubResource();
        resource.setParent(null);
        resource.setSubResource(null);

        // comeFrom 为 2 的课程不记录
        if (StringUtils.isEqual(resource.getCataid(), "100000002")) {
            Object contents = resource.getContents();
            if (contents instanceof Clazz && ((Clazz) contents).comeFrom == 2) {
                // The links must be restored here as well, because this early return skips the
                // reset further down.
                resource.setParent(parent);
                resource.setSubResource(subResources);
                return null;
            }
        }

        Gson gson = GsonProvider.getGson();
        resourceLog.setResourceJson(gson.toJson(resource));

        // Reset resource
        resource.setParent(parent);
        resource.setSubResource(subResources);
        resourceLog.setUpdateTime(System.currentTimeMillis());
        return resourceLog;
    }

    public boolean hasRecords(Context context) {
        return RecentRecordDao.getInstance(context).hasRecords();
    }

    /**
     * Replaces the current user's rows with the given list in one DAO call on the calling thread;
     * unlike saveRecords it sets no order number or record count.
     */
    public void saveRecordList(Context context, List<ResourceLog> logList) {
        String puid = AccountManager.getInstance().getAccount().getUid();
        RecentRecordDao.getInstance(context).replaceRecords(puid, logList);
    }

    /**
     * Merges each log into the database on a new thread. When a row with the same user, cataid and
     * key exists, its top sign is kept: an unpinned row takes the next unpinned order number, a
     * pinned row keeps its own, and the count grows by one. A new log gets the next order number
     * for its own top sign (1 or 2; any other value is ordered with 0) and a count of 1.
     */
    public void saveRecords(final Context context, final List<ResourceLog> logList) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (ResourceLog resourceLog : logList) {
                        // Invalid logs are skipped one at a time, so the rest of the batch is
                        // still saved.
                        if (resourceLog.getCataid() == null || resourceLog.getKey() == null
                                || context == null
                                || AccountManager.getInstance().isGuest()
                                || StringUtils.isEmpty(resourceLog.getCataid())
                                || StringUtils.isEmpty(resourceLog.getResourceJson())) {
                            continue;
                        }
                        // The lookup uses the user id stored on the log, not the current account.
                        ResourceLog oldRecord = RecentRecordDao.getInstance(appContext).getRecord(
                                resourceLog.getUserId(),
                                resourceLog.getCataid(),
                                resourceLog.getKey());
                        if (oldRecord != null) { // 之前有，沿用置顶状态
                            resourceLog.setTopSign(oldRecord.getTopSign());
                            // Example: a stored unpinned row with count 3 is saved again with the
                            // DAO's next group-0 order number and count 4; a stored pinned row
                            // with order number 7 keeps 7 and also goes to count 4.
                            if (oldRecord.getTopSign() == 0) {
                                resourceLog.setOrderNumber(RecentRecordDao.getInstance(appContext)
                                        .getNextOrderNumber(resourceLog.getUserId(), 0));
                            } else {
                                resourceLog.setOrderNumber(oldRecord.getOrderNumber());
                            }
                            resourceLog.setRecordCount(oldRecord.getRecordCount() + 1);
                        } else { // 没有，新建一个
                            if (resourceLog.getTopSign() == 1) {
                                resourceLog.setOrderNumber(RecentRecordDao.getInstance(appContext)
                                        .getNextOrderNumber(resourceLog.getUserId(), 1));
                            } else if (resourceLog.getTopSign() == 2) {
                                resourceLog.setOrderNumber(RecentRecordDao.getInstance(appContext)
                                        .getNextOrderNumber(resourceLog.getUserId(), 2));
                            } else {
                                resourceLog.setOrderNumber(RecentRecordDao.getInstance(appContext)
                                        .getNextOrderNumber(resourceLog.getUserId(), 0));
                            }
                            resourceLog.setRecordCount(1);
                        }

                        // Removing the old row first leaves a single row for this user, cataid and
                        // key after the insert.
                        if (oldRecord != null) { // 删除之前的最近记录
                            RecentRecordDao.getInstance(appContext).deleteRecord(resourceLog.getUserId(),
                                    resourceLog.getCataid(),
                                    resourceLog.getKey());
                        }

                        RecentRecordDao.getInstance(appContext).insertRecord(resourceLog);

                        // Only a new unpinned row adds to the unpinned set; an updated row
                        // replaces itself one for one, so no trim is needed in that case.
                        if (oldRecord == null && resourceLog.getTopSign() == 0) {
                            // 只有新的记录才需要，删除超过最大数量的最近记录
                            RecentRecordDao.getInstance(context).deleteRecordsBeyond(resourceLog.getUserId(), MAX_RECORD_COUNT);
                        }

                    }
                    // One notification for the whole batch. An exception on any log stops the
                    // loop, skips this notification and is only printed.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ResourceChangeNotifier.getInstance().notifyChanged();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Synchronous single-log insert. The row is always stored unpinned, with the next unpinned
     * order number. Its count is one more than a stored row's, or the log's own count when the row
     * is new. The list is then trimmed to MAX_RECORD_COUNT. Returns false without writing for a
     * null context, a guest account, or an empty cataid, key or JSON.
     */
    public boolean addNewRecord(Context context, ResourceLog resourceLog) {
        if (context == null
                || AccountManager.getInstance().isGuest()
                || StringUtils.isEmpty(resourceLog.getCataid())
                || StringUtils.isEmpty(resourceLog.getKey())
                || StringUtils.isEmpty(resourceLog.getResourceJson())) {
            return false;
        }
        // Any pin the caller set is discarded here.
        resourceLog.setTopSign(0);

        Context appContext = context.getApplicationContext();
        ResourceLog oldRecord = RecentRecordDao.getInstance(appContext).getRecord(
                resourceLog.getUserId(),
                resourceLog.getCataid(),
                resourceLog.getKey());
        if (oldRecord != null) {
            // 存在记录，更新
            resourceLog.setRecordCount(oldRecord.getRecordCount() + 1);
            RecentRecordDao.getInstance(appContext).deleteRecord(resourceLog.getUserId(),
                    resourceLog.getCataid(),
                    resourceLog.getKey());
        }

        // Whether new or updated, the row gets the next unpinned order number.
        resourceLog.setOrderNumber(RecentRecordDao.getInstance(appContext).getNextOrderNumber(resourceLog.getUserId(), 0));
        RecentRecordDao.getInstance(appContext).insertRecord(resourceLog);

        // 删除超过最大数量的记录
        RecentRecordDao.getInstance(context).deleteRecordsBeyond(resourceLog.getUserId(), MAX_RECORD_COUNT);

        return true;
    }

    /**
     * Either updates the top sign of a stored row in the background, or adds the resource as a new
     * record. Returns true in both cases, and false only when no row exists and the resource has
     * no content. Pinning with top sign 1 is also reported as an analytics event. The DAO lookup
     * itself runs on the calling thread.
     */
    public boolean updateOrAddResource(Context context, Resource resource) {
        String userId = AccountManager.getInstance().getAccount().getUid();
        ResourceLog oldRecord = RecentRecordDao.getInstance(context).getRecord(
                userId,
                resource.getCataid(),
                resource.getKey());
        boolean toAdd = false;
        if (oldRecord != null) { // 存在记录，更新当前置顶状态
            if (resource.getTopsign() == 1) {
                MobclickAgent.onEvent(context, "addRecentToTop");
            }
            oldRecord.setTopSign(resource.getTopsign());
            oldRecord.setUpdateTime(System.currentTimeMillis());
            // Example: a pin request that carries only cataid and key, with empty content, keeps
            // the stored JSON and copies it into the resource's content for the caller.
            if (StringUtils.isNotEmpty(resource.getContent())) {
                Gson gson = GsonProvider.getGson();
                oldRecord.setResourceJson(gson.toJson(resource));
            } else {
                resource.setContent(oldRecord.getResourceJson());
            }
            saveRecordInBackground(context, oldRecord);
            toAdd = true;
        } else {
            if (!StringUtils.isEmpty(resource.getContent())) {
                if (resource.getTopsign() == 1) {
                    MobclickAgent.onEvent(context, "addRecentToTop");
                }
                INSTANCE.addResourceAsync(context, resource);
                toAdd = true;
            }
        }
        return toAdd;
    }

    /**
     * 提交到后台保存操作
     *
     * @param context 当前上下文
     * @param record  源资源
     */
    public void saveRecordInBackground(Context context, ResourceLog record) {
        if (context == null || record == null || AccountManager.getInstance().isGuest()) {
            return;
        }

        final Context appContext = context.getApplicationContext();

        new Thread(new Runnable() {
            @Override
            public void run() {
                updateRecentRecord(appContext, record);
            }
        }).start();
    }

    /**
     * 更新最近学习记录
     *
     * @param appContext {@link Context}
     * @param record     当前最近记录
     */
    public void updateRecentRecord(Context appContext, ResourceLog record) {
        ResourceLog oldRecord = RecentRecordDao.getInstance(appContext).getRecord(
                record.getUserId(),
                record.getCataid(),
                record.getKey());
        if (oldRecord == null) {
            return;
        }

        // The stored count is carried over, so a pin change leaves the record count as it was.
        record.setRecordCount(oldRecord.getRecordCount());

        if (oldRecord.getTopSign() == 0) {// 原状态为未置顶
            if (record.getTopSign() == 1) {
                record.setOrderNumber(RecentRecordDao.getInstance(appContext)
                        .getNextOrderNumber(record.getUserId(), 1));
            } else if (record.getTopSign() == 2) {
                record.setOrderNumber(RecentRecordDao.getInstance(appContext)
                        .getNextOrderNumber(record.getUserId(), 2));
            }

            RecentRecordDao.getInstance(appContext).deleteRecord(record.getUserId(),
                    record.getCataid(),
                    record.getKey());
            RecentRecordDao.getInstance(appContext).insertRecord(record);
        } else { // 原状态为置顶，现在取消置顶
            if (record.getTopSign() == 0) {
                RecentRecordDao.getInstance(appContext).deleteRecord(record.getUserId(),
                        record.getCataid(),
                        record.getKey());

                // The record's own row was deleted just above, so it is not in this list and is
                // added back once only.
                List<ResourceLog> records = RecentRecordDao.getInstance(appContext).getRecords(
                        record.getUserId(),
                        -1);
                if (records == null) {
                    records = new ArrayList<>();
                }
                // The record takes the first entry's order number, and every later entry is raised
                // by one. Example: order numbers 5, 3, 2 become 5 for the record, then 6, 4, 3.
                if (records.size() > 0) {
                    ResourceLog topRecord = records.get(0);
                    if (topRecord != null) {
                        record.setOrderNumber(topRecord.getOrderNumber());
                        records.add(0, record);
                    }
                } else {
                    records.add(0, record);
                }
                // The rebuilt list is cut to MAX_RECORD_COUNT entries; for example 201 become 200.
                // It is then written back with insertRecords, after deleteRecordsBeyond is called
                // with a limit of 0.
                if (records.size() > MAX_RECORD_COUNT) {
                    records = records.subList(0, MAX_RECORD_COUNT);
                }
                if (records.size() > 1) {
                    for (int i = 1; i < records.size(); i++) {
                        records.get(i).setOrderNumber(records.get(i).getOrderNumber() + 1);
                    }
                }
                RecentRecordDao.getInstance(appContext).deleteRecordsBeyond(record.getUserId(), 0);
                RecentRecordDao.getInstance(appContext).insertRecords(records);
            }
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ResourceChangeNotifier.getInstance().notifyChanged();
            }
        });
    }

    /**
     * Converts the resource through AsyncTaskRunner, off the calling thread. addRecord then starts
     * another thread for the database write. A null conversion result is dropped.
     */
    public void addResourceAsync(final Context context, final Resource resource) {
        AsyncTaskRunner.execute(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                ResourceLog resourceLog = toResourceLog(context, resource);
                if (resourceLog != null) {
                    addRecord(context, resourceLog);
                }
            }
        });
    }

    /**
     * Wraps a group in a Resource whose cataid depends on the group's folder flag, keyed by its
     * bbsid, with the group's JSON as content. As in toResourceLog, the parent and child list are
     * detached during serialization and restored afterwards, so the JSON holds this group alone.
     */
    public void addGroupRecord(Context context, Group group) {
        if (context == null || group == null || AccountManager.getInstance().isGuest()) {
            return;
        }
        Resource resource = new Resource();
        if (group.getIsFolder() == 0) {
            resource.setCataid("100000013");
        } else {
            resource.setCataid("100000024");
        }
        resource.setKey(group.getBbsid());

        // Trim group
        Group parent = group.getParent();
        List<Group> subList = group.getList();
        group.setParent(null);
        group.setList(null);

        // Serialize group
        Gson gson = GsonProvider.getGson();
        resource.setContent(gson.toJson(group));

        // Reset Group
        group.setParent(parent);
        group.setList(subList);

        // Save records
        addResourceAsync(context, resource);
    }

    /**
     * Parses the task's stored JSON content into a Resource and records it. Blank content is
     * ignored, and malformed JSON is only printed.
     */
    public void addDownloadTask(Context context, DownloadTask downloadTask) {
        if (context == null || downloadTask == null || AccountManager.getInstance().isGuest()) {
            return;
        }
        String contentStr = downloadTask.getContent();

        if (StringUtils.isBlank(contentStr)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(contentStr);

            Resource resource = ResourceJsonParser.parse(jsonObject);

            addResourceAsync(context, resource);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addNoteBookRecord(Context context, NoteBook noteBook) {

    }

    /**
     * 修改最近列表中的资源置顶状态
     *
     * @param context 当前上下文
     * @param cataid  资源类型
     * @param key     资源id
     * @param topSign 目标状态
     * @return true 成功，false 资源不存在
     */
    public boolean setTopSign(Context context, String cataid, String key, int topSign) {
        String puid = AccountManager.getInstance().getAccount().getUid();
        ResourceLog resourceLog = RecentRecordDao.getInstance(context).getRecord(puid, cataid, key);
        if (resourceLog != null) {
            if (topSign == 1) {
                MobclickAgent.onEvent(context, "addRecentToTop");
            }

            resourceLog.setTopSign(topSign);
            resourceLog.setUpdateTime(System.currentTimeMillis());

            // Runs updateRecentRecord on the calling thread, so here the DAO work and the
            // notification post happen synchronously, unlike saveRecordInBackground.
            updateRecentRecord(context, resourceLog);

            return true;
        }

        return false;
    }

    /**
     * 修改最近资源置顶状态
     */
    public int setTopRecord(Context context, ResourceLog record) {
        int state = 0;
        if (context == null || AccountManager.getInstance().isGuest()) {
            return state;
        }

        MobclickAgent.onEvent(context, "addRecentToTop");

        String userId = AccountManager.getInstance().getAccount().getUid();
        ResourceLog oldRecord = RecentRecordDao.getInstance(context).getRecord(
                userId,
                record.getCataid(),
                record.getKey());
        if (oldRecord != null) {
            if (oldRecord.getTopSign() > 0) {
                record.setOrderNumber(oldRecord.getOrderNumber());
                state = 2;
                record.setTopSign(oldRecord.getTopSign());
            } else {
                record.setTopSign(1);
                record.setOrderNumber(RecentRecordDao.getInstance(context).getNextOrderNumber(userId, 1));
                state = 1;
            }
            record.setUpdateTime(System.currentTimeMillis());
            RecentRecordDao.getInstance(context).deleteRecord(userId, oldRecord.getCataid(), oldRecord.getKey());
            RecentRecordDao.getInstance(context).insertRecord(record);
        } else {
            record.setOrderNumber(RecentRecordDao.getInstance(context).getNextOrderNumber(userId, 1));
            record.setTopSign(1);
            RecentRecordDao.getInstance(context).insertRecord(record);
            state = 1;
        }

        return state;
    }

    /**
     * 修改最近记录置顶状态
     */
    public boolean setTopSignIfChanged(Context context, ResourceLog record, int topSign) {
        if (context == null
                || AccountManager.getInstance().isGuest()
                || StringUtils.isEmpty(record.getCataid())
                || StringUtils.isEmpty(record.getKey())
                || StringUtils.isEmpty(record.getResourceJson())) {
            return false;
        }

        Context appContext = context.getApplicationContext();
        ResourceLog oldRecord = RecentRecordDao.getInstance(appContext).getRecord(
                record.getUserId(),
                record.getCataid(),
                record.getKey());
        if (oldRecord != null && topSign != oldRecord.getTopSign()) {
            if (topSign == 1) {
                RecentRecordDao.getInstance(appContext).deleteRecord(record.getUserId(),
                        record.getCataid(),
                        record.getKey());
                record.setOrderNumber(RecentRecordDao.getInstance(appContext)
                        .getNextOrderNumber(record.getUserId(), 1));
                record.setTopSign(topSign);
                RecentRecordDao.getInstance(appContext).insertRecord(record);
            } else {
                RecentRecordDao.getInstance(appContext).deleteRecord(record.getUserId(),
                        record.getCataid(),
                        record.getKey());
                record.setOrderNumber(RecentRecordDao.getInstance(appContext)
                        .getNextOrderNumber(record.getUserId(), topSign == 2 ? 2 : 0));
                record.setTopSign(topSign);
                RecentRecordDao.getInstance(appContext).insertRecord(record);
            }
        }

        return true;
    }

    public static RecentRecordManager getInstance() {
        return INSTANCE;
    }

    public void clearAllRecords(Context context) {
        RecentRecordDao.getInstance(context).clearAllRecords();
    }

    /**
     * @return true means added, false means ignored.
     */
    public boolean addRecordsBatch(Context context, List<ResourceLog> resourceLogs) {
        if (context == null || AccountManager.getInstance().isGuest()) {
            return false;
        }
        Context appContext = context.getApplicationContext();
        String userId = AccountManager.getInstance().getAccount().getUid();
        int orderNumber = RecentRecordDao.getInstance(appContext).getNextOrderNumber(userId, 0);
        for (ResourceLog resourceLog : resourceLogs) {
            if (StringUtils.isEmpty(resourceLog.getCataid())
                    || StringUtils.isEmpty(resourceLog.getKey())
                    || StringUtils.isEmpty(resourceLog.getResourceJson())) {
                continue;
            }

            resourceLog.setTopSign(0);
            ResourceLog oldRecord = RecentRecordDao.getInstance(appContext).getRecord(
                    resourceLog.getUserId(),
                    resourceLog.getCataid(),
                    resourceLog.getKey());
            if (oldRecord != null) {
                // 存在记录，更新
                resourceLog.setRecordCount(oldRecord.getRecordCount() + 1);
                RecentRecordDao.getInstance(appContext).deleteRecord(resourceLog.getUserId(),
                        resourceLog.getCataid(),
                        resourceLog.getKey());
            }

            resourceLog.setOrderNumber(orderNumber);
            RecentRecordDao.getInstance(appContext).insertRecord(resourceLog);

            orderNumber--;
        }

        // 删除超过最大数量的记录
        RecentRecordDao.getInstance(context).deleteRecordsBeyond(userId, MAX_RECORD_COUNT);

        return true;
    }

    /**
     * 清空当前账号的最近记录
     */
    public void clearUserRecords(Context context) {
        RecentRecordDao.getInstance(context).deleteUserRecords(AccountManager.getInstance().getAccount().getUid());
    }

    /**
     * 添加课程到最近记录并置顶
     */
    public void migrateCourseRecords(final Context context, int version) {
        if (isAddingCourseRecords) {
            return;
        }
        isAddingCourseRecords = true;

        final Context appContext = context.getApplicationContext();

        int addedCount = PreferenceUtils.getInt(appContext,
                COURSE_ADD_RECORD_PREFIX + AccountManager.getInstance().getAccount().getPuid(),
                ADDED_COUNT_KEY, 0);
        if (addedCount > 0) {
            // 如果已经添加过，则不允许再次添加
            isAddingCourseRecords = false;
            return;
        }

        List<ResourceLog> records = RecentRecordDao.getInstance(appContext)
                .getUserRecords(AccountManager.getInstance().getAccount().getUid());
        int recentCount = 0;
        if (records != null && !records.isEmpty()) {
            recentCount = records.size();
        }
        if (recentCount > 0) {
            // 如果已有记录，则不允许再次添加
            PreferenceUtils.putInt(appContext,
                    COURSE_ADD_RECORD_PREFIX + AccountManager.getInstance().getAccount().getPuid(),
                    ADDED_COUNT_KEY, recentCount);
            isAddingCourseRecords = false;
            return;
        }

        // 添加前3个资源，跳过 100000017
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Resource resourceRoot = ResourceRoot.getInstance().getRoot();
                    List<Resource> courseList = new ArrayList<>();
                    // Example: children with cataids A, 100000017, B, C, D give the list A, B, C.
                    for (Resource resource : resourceRoot.getSubResource()) {
                        if (courseList.size() >= 3) {
                            break;
                        }
                        if (!"100000017".equals(resource.getCataid())) {
                            courseList.add(resource);
                        }
                    }
                    if (courseList.isEmpty()) {
                        return;
                    }
                    List<ResourceLog> resourceLogList = new ArrayList<>();
                    for (Resource resource : courseList) {
                        ResourceLog resourceLog = toResourceLog(appContext, resource);
                        if (resourceLog != null) {
                            // Every seeded entry is marked with top sign 1, so saveRecords orders
                            // new rows in group 1.
                            resourceLog.setTopSign(1);
                            resourceLogList.add(resourceLog);
                        }
                    }
                    if (resourceLogList.isEmpty()) {
                        return;
                    }
                    // saveRecords only starts its own thread, so the counter is written before the
                    // rows reach the database. It stores the number of resources picked, which can
                    // be higher than the number of logs that converted.
                    saveRecords(appContext, resourceLogList);
                    PreferenceUtils.putInt(appContext,
                            COURSE_ADD_RECORD_PREFIX + AccountManager.getInstance().getAccount().getPuid(),
                            ADDED_COUNT_KEY, courseList.size());
                } catch (Throwable ignored) {
                } finally {
                    // Cleared in finally, so an empty root, a failed conversion or a swallowed
                    // exception all release the guard for the next call.
                    setAddingFlag(false);
                }
            }
        }).start();
    }

    public static boolean setAddingFlag(boolean adding) {
        isAddingCourseRecords = adding;
        return adding;
    }

    /**
     * Reads all rows inside a TaskExecutor background task and hands the list to the callback. If
     * the DAO returns null or throws, the callback gets an empty list rather than an error, and
     * onError does nothing.
     */
    public void loadRecords(final Context context, final AsyncCallback callback) {
        TaskExecutor.getInstance().wrap(new BackgroundTask<ArrayList<ResourceLog>>() {
            @Override
            public ArrayList<ResourceLog> doInBackground() {
                ArrayList<ResourceLog> cachedRecords = new ArrayList<>();
                try {
                    List<ResourceLog> records = RecentRecordDao.getInstance(context).getAllRecords();
                    if (records == null) {
                        return cachedRecords;
                    }
                    cachedRecords.addAll(records);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return cachedRecords;
            }
        }).subscribe(new TaskCallback<ArrayList<ResourceLog>>() {
            @Override
            public void onComplete(final ArrayList<ResourceLog> result) {
                if (callback != null) {
                    callback.onPostExecute(result);
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }
}
