/*
 * Keeps the current account's contact profiles loaded in a local database and hands results to
 * callers through callbacks. Single lookups read the database first and fall back to network
 * requests. Bulk loads pass requested ids through a tracked list shared by all calls: each id's
 * item records whether it is in flight, how often it was fetched and when. Selected items are sent
 * in batches of up to 1000 ids, counted by one LoadCounter per call, and merged once every batch
 * has answered. The merged profiles are stored in the database, and items whose profile arrived
 * are dropped from the list.
 */
package contacts.loader;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TDataListNew;
import com.fanzhou.to.TMsg;

import common.async.AsyncCallback;
import lib.task.LoadCallback;
import app.base.util.StringUtil;
import app.core.common.log.Logger;
import app.core.base.net.ApiResult;
import common.task.BackgroundTask;
import common.task.TaskCallback;
import common.task.TaskExecutor;
import contact.sync.ContactCache;
import contact.sync.ContactManager;
import app.contacts.remote.ContactRequests;
import app.main.ui.base.BaseListAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ContactLoader extends BaseListAdapter {
    public static final int REFRESH_INTERVAL_MS = 1000 * 60; // 刷新间隔, 1分钟
    public static final int MAX_LOAD_COUNT = 1; //连续获取的最大次数

    /**
     * One shared loader per process; getInstance replaces it whenever the signed-in account's puid
     * differs from the one it was built for.
     */
    private static ContactLoader instance;

    /**
     * 待加载的用户列表
     */
    private List<ContactItem> users = Collections.synchronizedList(new ArrayList<ContactItem>());
    /**
     * Posts every network request to the main looper, so requests start on the main thread after
     * the current work there finishes.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 当前用户
     */
    private String puid = "";

    /**
     * 支持同一进程内多账号切换
     */
    public ContactLoader(Context context, String puid) {
        super(context);
        this.puid = puid;
    }

    /**
     * Builds the loader from the application context, so the shared instance does not hold on to
     * an activity. A new instance starts with an empty tracking list, so no throttling state
     * carries over from the previous account.
     */
    public static ContactLoader getInstance(Context context) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (instance == null || !TextUtils.equals(instance.puid, puid)) {
            instance = new ContactLoader(context.getApplicationContext(), puid);
        }
        return instance;
    }

    /**
     * The next getInstance call then builds a new loader and drops all tracked items and their
     * load history.
     */
    public static void clearInstance() {
        instance = null;
    }

    /**
     * 加载用户
     *
     * @param uids 用户id
     * @param callback 加载结果回调
     */
    public void loadUsers(Collection<String> uids, final LoadCallback callback) {
        Logger.info("loadUsersFromWeb 2 agrs...");
        // An empty or null id collection still gets exactly one onPostExecute(null), so callers
        // are not left waiting.
        if (uids != null && !uids.isEmpty()) {
            // This can also come back empty when every tracked item is already loading or was
            // fetched within the last minute, and that case also ends in onPostExecute(null).
            List<ContactItem> loadUsers = selectUsersToLoad(uids);
            if (loadUsers == null || loadUsers.isEmpty()) {
                if (callback != null) {
                    callback.onPostExecute(null);
                }
            } else {
                // A single counter is shared by every batch of this call, so the callback fires
                // once, after the last batch answers, with all batches' results combined.
                LoadCounter loadCounter = new LoadCounter();
                List<ContactItem> usersFromWeb = new ArrayList<>();
                for (ContactItem loadUser : loadUsers) {
                    usersFromWeb.add(loadUser);
                    // Splits the selection into requests of at most 1000 ids. For example, 2500
                    // selected items become batches of 1000, 1000 and 500, and the total count
                    // reaches 3.
                    if (usersFromWeb.size() == 1000) {
                        loadBatch(usersFromWeb, callback, loadCounter);
                        usersFromWeb = new ArrayList<>();
                    }
                }

                //剩余不足1000的
                if (!usersFromWeb.isEmpty()) {
                    loadBatch(usersFromWeb, callback, loadCounter);
                }
            }
        } else {
            if (callback != null) {
                callback.onPostExecute(null);
            }
        }
    }

    /**
     * 加载单个用户
     *
     * @param uid 用户id
     */
    public void getPersonInfo(final String uid, final ContactCallback callback) {
        if (TextUtils.isEmpty(uid) || callback == null) {
            return;
        }

        //从sql获取
        ContactPersonInfo personFromCache = ContactManager.getInstance(context).getPersonInfo(uid);
        // On a database hit the network is skipped and onFound is the only callback made.
        if (personFromCache != null) {
            callback.onFound(personFromCache);
            return;
        } else {
            // On a miss, onNotFound fires right away, and a later network success can still call
            // onFound, so a caller may receive both callbacks in that order.
            callback.onNotFound();
        }

        //从网络获取
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The same uid is passed as both id arguments of the request.
                ContactRequests.loadPersonInfo(uid, uid, "", new Observer<ApiResult<TMsg<ContactPersonInfo>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResult<TMsg<ContactPersonInfo>> result) {
                        // When the result is not a success, no further callback is made beyond the
                        // earlier onNotFound.
                        if (result.isSuccess()) {
                            TMsg<ContactPersonInfo> tMsg = result.getData();
                            if (tMsg == null) {
                                callback.onNotFound();
                            } else if (tMsg.getResult() == 1) {
                                final ContactPersonInfo friendInfo = tMsg.getMsg();
                                if (friendInfo != null) {
                                    ContactCache.getInstance().saveContact(friendInfo);
                                    callback.onFound(friendInfo);

                                    // The value 8 is set only after the memory cache and the
                                    // callback have received the object, just before it is saved
                                    // to the database.
                                    friendInfo.setCata(8);
                                    ContactManager.getInstance(context).saveContact(friendInfo);
                                } else {
                                    callback.onNotFound();
                                }
                            } else {
                                callback.onNotFound();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 一批联系人的加载：只限于一次加载1000条
     *
     * @param list
     * @param callback
     * @param loadCounter
     */
    public void loadBatch(final List<ContactItem> list, final LoadCallback callback,
                          final LoadCounter loadCounter) {
        Logger.info("loadUsersFromWeb...");
        // The total is raised here, before the request is posted. When loadUsers runs on the main
        // thread, every batch of the loop is therefore counted before any posted request starts,
        // so the finished count cannot match the total early.
        LoadCounter.incrementTotalCount(loadCounter);
        final List<ContactItem> contactItems = list;
        StringBuilder builder = new StringBuilder();
        // Joins the ids with a trailing comma, for example items "a" and "b" give "a,b,". An item
        // with an empty uid adds only the comma.
        if (contactItems != null && contactItems.size() > 0) {
            for (ContactItem contactItem : contactItems) {
                if (TextUtils.isEmpty(contactItem.getUid())) {
                    builder.append("");
                } else {
                    builder.append(contactItem.getUid());
                }
                builder.append(",");
            }
        }

        // The id string is built on the calling thread, so the posted request sends the ids as
        // they stood when the batch was formed.
        final String uids = builder.toString();
        handler.post(new Runnable() {
            @Override
            public void run() {
                ContactRequests.loadPersonsByPost(uids, "", new Observer<ApiResult<TDataListNew<ContactPersonInfo>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResult<TDataListNew<ContactPersonInfo>> result) {
                        Logger.info("loadUsersFromWeb..");
                        // Intermediate loading states are ignored. Any final state counts as
                        // finished, even a failure or a result code other than 1, so one failed
                        // batch cannot keep the callback from firing.
                        if (!result.isLoading()) {
                            // Profiles from successful batches collect in the shared counter's
                            // list, whatever order the batches answer in.
                            LoadCounter.incrementFinishedCount(loadCounter);
                            TDataListNew<ContactPersonInfo> data = result.getData();
                            List<ContactPersonInfo> usersFromWeb = null;
                            if (data != null && data.getResult() == 1) {
                                usersFromWeb = data.getData();
                                if (usersFromWeb != null && !usersFromWeb.isEmpty()) {
                                    LoadCounter.getLoadedUsers(loadCounter).addAll(usersFromWeb);
                                }
                            }

                            // Only the last batch to answer passes this check, and it hands the
                            // combined list on. An empty combined list still produces
                            // onPostExecute(null).
                            if (LoadCounter.getFinishedCount(loadCounter) == LoadCounter.getTotalCount(loadCounter)) {
                                updateContactInfo(LoadCounter.getLoadedUsers(loadCounter), callback);
                            }

                            //联系人加载结束
                            for (ContactItem loadUser : list) {
                                // Clearing the flag lets selectUsersToLoad pick the item again.
                                // The higher count and the new timestamp keep it from being picked
                                // until more than REFRESH_INTERVAL_MS has passed.
                                loadUser.setLoading(false);
                                loadUser.setLoadCount(loadUser.getLoadCount() + 1);
                                loadUser.setLastLoadTime(System.currentTimeMillis());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 更新ContactItem，需要调用进行加载的列表
     */
    private List<ContactItem> selectUsersToLoad(Collection<String> uids) {
        if (uids == null || uids.isEmpty()) {
            return null;
        }

        // Adding and selecting happen under the synchronized list's own lock, so two concurrent
        // calls cannot both mark the same item as loading.
        synchronized (users) {
            addMissingUsers(uids);

            List<ContactItem> loadUsers = new ArrayList<>();
            long curTime = System.currentTimeMillis();
            // Scans every tracked item, not only the requested ids, so items still waiting from
            // earlier calls are included in this load too.
            for (int i = 0; i < this.users.size(); i++) {
                ContactItem item = this.users.get(i);
                if (item == null) {
                    continue;
                }

                // 加载次数置零:时间大于1分钟,保证下一次还可以加载
                if ((curTime - item.getLastLoadTime()) > REFRESH_INTERVAL_MS) {
                    // A new item has lastLoadTime 0, so it always qualifies for this reset. For
                    // example, an item fetched at t=0 has a count of 1 and is skipped at t=30s,
                    // then at t=61s its count returns to 0 and it is selected again.
                    item.setLoadCount(0);
                }
                // 未达到连续最大次数:保证能够访问完
                if (!item.isLoading() && item.getLoadCount() < MAX_LOAD_COUNT) {
                    // Marking the item as loading here keeps it out of any other selection until
                    // its batch answers.
                    loadUsers.add(item);
                    item.setLoading(true);
                }
            }

            return loadUsers;
        }
    }

    /**
     * 检查是否所有id都能找到相关信息,找不到时需要新建一个id并加入users中
     */
    private void addMissingUsers(Collection<String> puids) {
        if (puids == null || puids.isEmpty()) {
            return;
        }

        // Matching is a linear scan per id. Empty ids are skipped, and a repeated id finds the
        // item added for its first occurrence, so each uid is tracked at most once.
        for (String uid : puids) {
            if (TextUtils.isEmpty(uid)) {
                continue;
            }

            boolean find = false;
            for (int i = 0; i < this.users.size(); i++) {
                ContactItem item = this.users.get(i);
                if (item == null || TextUtils.isEmpty(item.getUid())) {
                    continue;
                }
                if (TextUtils.equals(uid, item.getUid())) {
                    find = true;
                    break;
                }
            }
            // A new item starts with no load count, no load time and no loading flag.
            if (!find) {
                ContactItem newItem = new ContactItem();
                newItem.setUid(uid);
                this.users.add(newItem);
            }
        }
    }

    /**
     * 更新数据
     *
     * @param result
     */
    private void updateContactInfo(final List<ContactPersonInfo> result, final LoadCallback callback) {
        // A null or empty merge ends the call with onPostExecute(null) and writes nothing to the
        // database.
        if (result == null || result.isEmpty()) {
            if (callback != null) {
                callback.onPostExecute(null);
            }
            return;
        }

        Logger.info("updateContactPersonInfo list.size = " + result.size());
        // The database insert runs as a background task. The caller's callback is attached to that
        // task's completion rather than to insertAll's own completion callback.
        TaskExecutor.getInstance().execute(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                // When insertAll completes, tracked items whose profile was returned are dropped.
                // Ids that returned nothing stay in the list and can be retried once the refresh
                // interval passes.
                ContactManager.getInstance(context).insertAll(result, new TaskCallback<List<ContactPersonInfo>>() {
                    @Override
                    public void onComplete(List<ContactPersonInfo> friends) {
                        if (friends == null || users == null) {
                            return;
                        }
                        Logger.info("insertAll onComplete = " + users.size());
                        for (ContactPersonInfo friend : friends) {
                            friend.setCata(8);
                            // Only the first matching item is removed for each returned profile.
                            // Since addMissingUsers keeps one item per uid, that is the only one.
                            for (int i = 0; i < users.size(); i++) {
                                ContactItem itemTemp = users.get(i);
                                if (itemTemp == null) {
                                    continue;
                                }
                                if (TextUtils.equals(friend.getUid(), itemTemp.getUid())) {
                                    users.remove(i);
                                    Logger.info("remove = " + friend.getUid());
                                    break;
                                }
                            }
                        }
                        Logger.info("insertAll onComplete end = " + users.size());
                    }

                    @Override
                    public void onError(Throwable ex) {

                    }
                });
                return null;
            }
        }).setCallback(new TaskCallback<Void>() {
            @Override
            public void onComplete(Void aVoid) {
                // The caller receives the same merged list that was passed in, not the list that
                // insertAll reported.
                if (callback != null) {
                    callback.onPostExecute(result);
                }
            }

            @Override
            public void onError(Throwable ex) {

            }
        });
    }

    /**
     * 加载多个数据,计数
     */
    static class LoadCounter {
        /**
         * Plain counters that all batches of one loadUsers call update through the static helpers
         * below.
         */
        private int totalCount = 0;
        private int finishedCount = 0;
        private List<ContactPersonInfo> loadedUsers = new ArrayList<>();

        LoadCounter() {
        }

        private static int getTotalCount(LoadCounter loadCounter) {
            return loadCounter.totalCount;
        }

        private static int incrementTotalCount(LoadCounter loadCounter) {
            // Post-increment returns the previous value, and no caller uses that value.
            return loadCounter.totalCount++;
        }

        private static int getFinishedCount(LoadCounter loadCounter) {
            return loadCounter.finishedCount;
        }

        private static int incrementFinishedCount(LoadCounter loadCounter) {
            return loadCounter.finishedCount++;
        }

        private static List getLoadedUsers(LoadCounter loadCounter) {
            return loadCounter.loadedUsers;
        }
    }

    /**
     * 加载用户的信息
     */
    public class ContactItem {

        /**
         * Set once when addMissingUsers creates the item, and used as the match key by
         * selectUsersToLoad's callers and by updateContactInfo.
         */
        private String uid;
        private int loadCount; // 已加载次数
        private long lastLoadTime; // 上次加载的时间
        private boolean loading; // 是否正在加载

        public ContactItem() {
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public int getLoadCount() {
            return loadCount;
        }

        public void setLoadCount(int loadCount) {
            this.loadCount = loadCount;
        }

        public boolean isLoading() {
            return loading;
        }

        public void setLoading(boolean loading) {
            this.loading = loading;
        }

        public long getLastLoadTime() {
            return lastLoadTime;
        }

        public void setLastLoadTime(long lastLoadTime) {
            this.lastLoadTime = lastLoadTime;
        }
    }

    /**
     * 查询用户的信息
     *
     * @param uid 用户id
     */
    public void findPerson(String uid, final ContactCallback callback) {
        if (TextUtils.isEmpty(uid) || callback == null) {
            return;
        }

        //从sql获取
        ContactPersonInfo personFromCache = ContactManager.getInstance(context).getPersonInfo(uid);
        // On a database hit, onFound is called and no network load is made.
        if (personFromCache != null) {
            callback.onFound(personFromCache);
            return;
        }

        //从网络获取
        List<String> uids = new ArrayList<>();
        uids.add(uid);
        // The load goes through the shared tracking list, so an id fetched less than a minute ago
        // is not sent again and the callback receives null, which leads to onNotFound.
        loadUsers(uids, new AsyncCallback() {
            @Override
            public void onPostExecute(Object o) {
                List<ContactPersonInfo> persons = (List) o;
                if (persons == null || persons.isEmpty()) {
                    callback.onNotFound();
                } else {
                    // The merged list may hold profiles for other pending ids picked up in the
                    // same load, so only a matching uid counts as found.
                    for (ContactPersonInfo person : persons) {
                        if (person != null && TextUtils.equals(uid, person.getUid())) {
                            callback.onFound(person);
                            return;
                        }
                    }
                    callback.onNotFound();
                }
            }
        });
    }

    /**
     * 按全拼音排序
     *
     * @param list
     * @param keyWord
     */
    public void sortPersons(List<ContactPersonInfo> list, final String keyWord) {
        // Any exception thrown by either sort is caught and only logged, and the list keeps
        // whatever order it had reached.
        try {
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

            // The first pass orders by full pinyin. Later ties in the second comparator keep this
            // order only if the sort is stable.
            Collections.sort(list, (a1, a2) -> StringUtil.nonNull(a1.getFullpinyin()).compareTo(StringUtil.nonNull(a2.getFullpinyin())));

            // With a keyword, entries are ranked in tiers: first by the name containing the
            // keyword, then by the name with spaces removed, then by the full pinyin with spaces
            // removed. Without a keyword, or when no tier separates two entries, full pinyin order
            // decides.
            Collections.sort(list, (a1, a2) -> {
                String nameText1 = StringUtil.nonNull(a1.getName()), nameText2 = StringUtil.nonNull(a2.getName());
                String pinyinText1 = StringUtil.nonNull(a1.getFullpinyin()), pinyinText2 = StringUtil.nonNull(a2.getFullpinyin());
                if (!TextUtils.isEmpty(keyWord)) {

                    // 按名称查找
                    if (nameText1.contains(keyWord) && nameText2.contains(keyWord)) {
                        // When both names contain the keyword, a name starting with it comes
                        // first. Next, a name equal to the keyword comes first. Otherwise the
                        // earlier match position wins.
                        int temp1 = nameText1.indexOf(keyWord);
                        int temp2 = nameText2.indexOf(keyWord);

                        if (temp1 != 0 && temp2 == 0) {
                            return 1;
                        } else if (temp1 == 0 && temp2 != 0) {
                            return -1;
                        } else if (TextUtils.equals(keyWord, nameText1) && !TextUtils.equals(keyWord, nameText2)) {
                            return -1;
                        } else if (!TextUtils.equals(keyWord, nameText1) && TextUtils.equals(keyWord, nameText2)) {
                            return 1;
                        }

                        // For example, with keyword "ming", name "xiaoming" (index 4) sorts before
                        // "aaaming" (index 3)? No: the lower index sorts first, so "aaaming" at 3
                        // comes before "xiaoming" at 4.
                        return nameText1.indexOf(keyWord) - nameText2.indexOf(keyWord);
                    } else if (nameText1.contains(keyWord) && !nameText2.contains(keyWord)) {
                        return -1;
                    } else if (!nameText1.contains(keyWord) && nameText2.contains(keyWord)) {
                        return 1;
                    }

                    // 名称中包含空格处理
                    String temp = keyWord.replace(" ", "");
                    // Same ranking as above, but spaces are removed from both the keyword and the
                    // names, so "li ming" matches the keyword "liming".
                    if (nameText1.replace(" ", "").contains(temp) && nameText2.replace(" ", "").contains(temp)) {
                        int temp1 = nameText1.replace(" ", "").indexOf(temp);
                        int temp2 = nameText2.replace(" ", "").indexOf(temp);
                        if (temp1 != 0 && temp2 == 0) {
                            return 1;
                        } else if (temp1 == 0 && temp2 != 0) {
                            return -1;
                        } else if (TextUtils.equals(keyWord, nameText1) && !TextUtils.equals(keyWord, nameText2)) {
                            return -1;
                        } else if (!TextUtils.equals(keyWord, nameText1) && TextUtils.equals(keyWord, nameText2)) {
                            return 1;
                        }

                        return nameText1.replace(" ", "").indexOf(temp) - nameText2.replace(" ", "").indexOf(temp);
                    } else if (nameText1.replace(" ", "").contains(temp) && !nameText2.replace(" ", "").contains(temp)) {
                        return -1;
                    } else if (!nameText1.replace(" ", "").contains(temp) && nameText2.replace(" ", "").contains(temp)) {
                        return 1;
                    }

                    // For example, keyword "wang" ranks pinyin "wang xiao" (stripped "wangxiao",
                    // index 0) ahead of "li wang" (stripped "liwang", index 2) because of the
                    // prefix rule.
                    if (pinyinText1.replace(" ", "").contains(temp) && pinyinText2.replace(" ", "").contains(temp)) {
                        int temp1 = pinyinText1.replace(" ", "").indexOf(temp);
                        int temp2 = pinyinText2.replace(" ", "").indexOf(temp);
                        if (temp1 != 0 && temp2 == 0) {
                            return 1;
                        } else if (temp1 == 0 && temp2 != 0) {
                            return -1;
                        }
                        // Next, compares which space-separated pinyin word first contains the
                        // keyword. If no single word contains it, for example when the match spans
                        // two words, the index stays 0 and the text holds the last word.
                        int index1 = 0, index2 = 0;
                        String text1 = "", text2 = "";
                        // The raw pinyin is split here instead of the null-guarded copy. This line
                        // is reached only when the guarded text contained the keyword.
                        String[] tempStr1 = a1.getFullpinyin().split(" ");
                        for (int i = 0; i < tempStr1.length; i++) {
                            text1 = tempStr1[i];
                            if (!TextUtils.isEmpty(text1) && text1.contains(temp)) {
                                index1 = i;
                                break;
                            }
                        }
                        String[] tempStr2 = a2.getFullpinyin().split(" ");
                        for (int i = 0; i < tempStr2.length; i++) {
                            text2 = tempStr2[i];
                            if (!TextUtils.isEmpty(text2) && text2.contains(temp)) {
                                index2 = i;
                                break;
                            }
                        }

                        // For example, keyword "wei" with "zhang wei" and "zhang weiguo" gives
                        // word index 1 for both. The first entry then wins below because its word
                        // equals the keyword exactly.
                        if (index1 < index2) {
                            return -1;
                        } else if (index1 > index2) {
                            return 1;
                        } else if (index1 == index2 && !TextUtils.equals(text1, text2)) {
                            if (TextUtils.equals(text1, temp) && !TextUtils.equals(text2, temp)) {
                                return -1;
                            } else if (!TextUtils.equals(text1, temp) && TextUtils.equals(text2, temp)) {
                                return 1;
                            }
                        }
                    } else if (pinyinText1.replace(" ", "").contains(temp) && !pinyinText2.replace(" ", "").contains(temp)) {
                        return -1;
                    } else if (!pinyinText1.replace(" ", "").contains(temp) && pinyinText2.replace(" ", "").contains(temp)) {
                        return 1;
                    }
                }

                // When no tier decides, including the cases where the pinyin block above returns
                // nothing, the order falls back to plain full pinyin comparison.
                return pinyinText1.compareTo(pinyinText2);
            });

        } catch (Exception e) {
            Logger.error("sortPerson error = " + e.toString());
        }
    }

    /**
     * getPersonInfo may call onNotFound and then later onFound for the same request. findPerson
     * calls exactly one of the two methods when it calls back, and nothing when the uid is empty.
     */
    public interface ContactCallback {
        void onFound(ContactPersonInfo personInfo);

        void onNotFound();
    }
}
