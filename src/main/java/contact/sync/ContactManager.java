/*
 * Copies a user's contact directory from the server into local stores: units, departments, persons
 * and person-to-department links, all keyed by the account puid. The sync entry points lead to
 * initUnitAndDeptData, which runs one background task. That task loads custom departments, fetches
 * the unit list, replaces the local unit table, prunes data of units no longer listed and then
 * calls loadContactsByFid for each unit fid. loadContactsByFid pages department data, then does
 * either a full person and link load or an incremental update, chosen by a per-unit preference
 * flag, and rebuilds the search index. Sync progress lives in preferences keyed by puid and fid.
 * The static syncing flag and the syncStatus LiveData guard and report the sync.
 */
package contact.sync;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.text.TextUtils;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ListContactsDepartmentInfo;
import com.elnoren.study.contacts.MultipleUnitsInfo;
import com.elnoren.study.contacts.PersonsDeptsInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.bean.CataPersons;
import com.elnoren.study.contacts.bean.IncrementalUpdatePerson;
import com.elnoren.study.contacts.bean.UserUnitInfo;
import com.fanzhou.loader.OffsetDataList;
import com.fanzhou.to.DeptPh;
import com.fanzhou.to.DeptUnit;
import com.fanzhou.to.TMsg;
import com.fanzhou.to.TMsgList;
import com.fanzhou.to.TMsgList2;
import com.fanzhou.to.TMsg_New;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import app.config.ApiUrls;
import common.util.PreferenceUtils;
import app.base.HttpParams;
import common.task.BackgroundTask;
import common.task.TaskCallback;
import common.task.TaskExecutor;
import app.core.common.log.Logger2;
import app.base.net.http.HttpClient2;
import app.base.util.StringUtils;
import lib.json.GsonProvider;
import lib.task.LoadCallback;
import lib.log.ContactLogStore;
import com.google.gson.reflect.TypeToken;
import contact.sync.dao.ContactCacheStore;
import contact.sync.dao.ContactDeptDbHelper;
import contact.sync.dao.ContactPersonDao;
import contact.sync.dao.MultipleUnitsDao;
import contacts.loader.SearchIndexManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人管理
 *
 */
@NBSInstrumented
public class ContactManager {

    /**
     * Shared instance built by getInstance; it is rebuilt whenever the current account's puid
     * differs from the one it holds.
     */
    public static ContactManager instance;
    public Context context;
    /**
     * Prefix of every preference key written here, so two accounts on one device keep separate
     * sync cursors and flags.
     */
    public String puid;
    public ContactCacheStore deptDao;
    public ContactPersonDao contactPersonDao;
    public MultipleUnitsDao multipleUnitsDao;
    /**
     * Static, so it survives getInstance swapping the instance for another puid.
     * initUnitAndDeptData sets it before queuing its task and clears it when the task ends.
     * loadContactData, checkContactData and refreshSyncStatus reach that method and are gated by
     * it, while loadTeamData and loadMultipleUnitsIfNeeded only read it to skip work.
     */
    public static boolean syncing = false;
    /**
     * Posted from the worker thread. It is true only when the unit list request returned result 1,
     * and false when refreshSyncStatus finds no network or the unit request fails.
     */
    public MutableLiveData<Boolean> syncStatus = new MutableLiveData<>();
    public ContactDeptDbHelper personsDeptsDao;

    /**
     * Stored under puid + "_" + this key; it holds the last mcode of the custom department list,
     * which is sent back with the first page request.
     */
    public final static String TEAM_DEPT_MD5_KEY = "sp_key_teamDept_md5";
    /**
     * Appended straight after the fid with no separator, giving keys such as puid + "_" + "10" +
     * this suffix for unit 10.
     */
    public final static String UNITS_DEPT_MD5_KEY = "sp_key_unitsDept_md5";
    /**
     * Boolean under puid + "_" + this key. It becomes true only after a first-flag sync in which
     * every unit loaded; while it is false, syncContactData keeps running a full sync.
     */
    public final static String THIRD_SYNC_CONTACT_KEY = "third_syncContact";

    /**
     * Page size for department pages and for the first person-department page.
     */
    public final static int PAGE_SIZE = 1000;
    /**
     * Page size of every incremental update request, including follow-up pages.
     */
    public final static int INCREMENTAL_PAGE_SIZE = 300;
    /**
     * Page size for the follow-up person-department pages after the first.
     */
    public final static int LOAD_PAGE_SIZE = 1000;

    /**
     * getInstance passes the application context, so the long-lived singleton does not keep an
     * activity context.
     */
    public ContactManager(Context context, String puid) {
        this.context = context;
        this.puid = puid;
        deptDao = ContactCacheStore.getInstance(context);
        contactPersonDao = ContactPersonDao.getInstance(context);
        multipleUnitsDao = MultipleUnitsDao.getInstance(context);
        personsDeptsDao = ContactDeptDbHelper.getInstance(context);
    }

    /**
     * Without network the callback gets onPostExecute(null) and never onPreExecute. If a sync is
     * already running, initUnitAndDeptData returns before touching the callback, so neither
     * callback method is called.
     */
    public void loadContactData(final LoadCallback callback) {
        Logger2.print("loadContactData...");
        if (!StringUtils.isNetworkAvailable(context)) {
            if (callback != null) {
                callback.onPostExecute(null);
            }
            return;
        }
        logMessage("------------loadContactData------------");
        startInitUnitAndDeptData(callback);
    }

    /**
     * 加载多机构和内部联系人数据
     *
     * @param callback
     */
    public void loadMultipleUnitsIfNeeded(final LoadCallback callback) {
        // Skips the unit reload while a full sync runs, reporting a null result instead, because
        // that sync rewrites the same unit table.
        if (syncing) {
            if (callback != null) {
                callback.onPostExecute(null);
            }
            return;
        }
        loadMultipleUnits(false, callback);
    }

    /**
     * Always returns the same LiveData. Offline it posts false at once. Online with no sync
     * running, it starts one whose task posts the result when done. If a sync is already running,
     * nothing is posted now and the running task posts its own result.
     */
    public LiveData<Boolean> refreshSyncStatus() {
        if (!StringUtils.isNetworkAvailable(context)) {
            syncStatus.postValue(false);
        } else if (!syncing) {
            startInitUnitAndDeptData(null);
        }
        return syncStatus;
    }

    /**
     * 对应用状态变化的监听
     *
     * @param lifecycleOwner 生命周期的所有者
     * @param observer       监听的回调
     */
    public void observeSyncStatus(LifecycleOwner lifecycleOwner, Observer<Boolean> observer) {
        // A null owner or observer is ignored. Otherwise the observer is registered first, so it
        // receives the value that refreshSyncStatus posts or triggers.
        if (lifecycleOwner == null || observer == null) {
            return;
        }
        syncStatus.observe(lifecycleOwner, observer);
        refreshSyncStatus();
    }

    /**
     * 第三方集成接口，同步联系人数据
     */
    public void syncContactData() {
        logMessage("------------syncContactData------------");
        if (!StringUtils.isNetworkAvailable(context)) {
            return;
        }

        // Guest accounts have no directory to sync, so they return before the preference is read.
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        // Reads the flag as a Boolean, with false when the key has never been written.
        boolean firstFlag = (Boolean) PreferenceUtils.get(context, puid + "_" + THIRD_SYNC_CONTACT_KEY, false);
        logMessage("------------syncContactData------------firstFlag===" + firstFlag);
        // While the flag is false, a first-flag sync runs: it clears every unit's local flags and
        // records whether all units loaded.
        if (!firstFlag) {
            initUnitAndDeptData(null, true);
        }
    }

    /**
     * Normal sync path: no per-unit flags are cleared, so units that already have a full load take
     * the incremental path.
     */
    private void startInitUnitAndDeptData(LoadCallback callback) {
        initUnitAndDeptData(callback, false);
    }

    /**
     * 获取通讯录数据
     */
    public void checkContactData() {
        // Offline it returns silently, with no status posted.
        if (!StringUtils.isNetworkAvailable(context)) {
            return;
        }
        logMessage("------------checkContactData------------");
        startInitUnitAndDeptData(null);
    }

    /**
     * 初始化机构和部门数据
     *
     * @param callback
     */
    private void initUnitAndDeptData(final LoadCallback callback, boolean firstFlag) {
        Logger2.print("initUnitAndDeptData...firstFlag = " + firstFlag);
        // A second call during a sync returns here without calling the callback, so callers can
        // wait on a callback that is never fired.
        if (syncing) {
            Logger2.print("initUnitAndDeptData...firstFlag = " + firstFlag + "--同步状态：" + syncing);
            return;
        }
        // Set on the calling thread before the task is queued, so a call arriving before the
        // worker starts already sees the sync as running.
        syncing = true;
        logMessage("------------initUnitAndDeptData------------firstFlag====" + firstFlag);
        if (callback != null) {
            callback.onPreExecute();
        }

        // All network and database work below runs on the executor. The returned TMsg, or null,
        // reaches the callback through onComplete.
        TaskExecutor.getInstance().execute(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                // The flag is set before the task is queued and again here on the worker thread.
                // It is cleared at the end of this method and again in onComplete and onError.
                syncing = true;
                // 获取自定义通讯录部门数据
                loadCustomDepts();

                // 获取多机构信息
                TMsgListLoader<MultipleUnitsInfo> loader = new TMsgListLoader<>(context);
                // Unit list request; custom departments are loaded first, above, so they are
                // stored before any unit is processed.
                String url = ApiUrls.getMultipleUnitsUrl();
                logMessage("------------initUnitAndDeptData------------url_mu====" + url);
                TMsgList<MultipleUnitsInfo> tMsgList = loader.load(url, MultipleUnitsInfo.class);
                Gson gson = GsonProvider.getGson();
                // The response object is serialized only so it can be written to the contact log.
                String tMsgListJson = gson instanceof Gson ? NBSGsonInstrumentation.toJson(gson, tMsgList) : gson.toJson(tMsgList);
                logJson("------------initUnitAndDeptData------------tMsgList_mu===" + tMsgListJson);
                TMsg<Integer> tMsg = null;
                // tMsg stays null unless the unit request returned result 1. A null tMsg is what
                // the callback receives and what makes the posted status false.
                if (tMsgList != null && tMsgList.getResult() == 1) {
                    tMsg = new TMsg<>();
                    tMsg.setResult(1);
                    List<MultipleUnitsInfo> msgList = tMsgList.getMsg();
                    List<MultipleUnitsInfo> listDept = new ArrayList<>();
                    if (msgList != null) {
                        listDept.addAll(msgList);
                    }
                    // A non-empty unit list replaces the local unit table. An empty list goes to
                    // refreshLocalData, which wipes per-unit state instead.
                    if (listDept.size() > 0) {
                        // 清空本地多机构信息
                        int deleteCount = multipleUnitsDao.deleteAll();
                        Logger2.print("multipUnitsDao.deleteAll = " + deleteCount);
                        // 插入多机构信息
                        boolean insertMul = multipleUnitsDao.insertAll(listDept);
                        Logger2.print("multipUnitsDao.deleteAll = " + insertMul + "; size = " + listDept.size());
                        // 标记公开机构
                        markOpenUnits();
                        // 创建自定义通讯录未分配部门数据
                        MultipleUnitsInfo defUnitsDept = new MultipleUnitsInfo();
                        defUnitsDept.setName("");
                        defUnitsDept.setFid("-1");
                        listDept.add(defUnitsDept);
                        // 清空不需要的数据
                        cleanupUnitData(listDept);

                        // On a first-flag sync, clearing each fid's flags removes its md5 code and
                        // success flag. loadContactsByFid then sends no code and does a full
                        // person load.
                        if (firstFlag) {
                            // 人为清除本地标识
                            for (int i = 0; i < listDept.size(); i++) {
                                String fid = listDept.get(i).getFid();
                                if (!TextUtils.isEmpty(fid)) {
                                    clearLocalFlags(fid);
                                }
                            }
                        }

                        // 获取联系人和部门
                        boolean isSuccess = true;
                        for (int i = 0; i < listDept.size(); i++) {
                            String fid = listDept.get(i).getFid();
                            if (!TextUtils.isEmpty(fid)) {
                                boolean result = loadContactsByFid(fid);
                                isSuccess = isSuccess && result;
                            }
                        }

                        logMessage("------------initUnitAndDeptData------------firstFlag====" + firstFlag + "------isSuccess====" + isSuccess);
                        // The third-party flag is written only on first-flag syncs. Writing false
                        // keeps syncContactData retrying on its next call.
                        if (firstFlag) {
                            if (isSuccess) {
                                PreferenceUtils.put(context, puid + "_" + THIRD_SYNC_CONTACT_KEY, true);
                            } else {
                                PreferenceUtils.put(context, puid + "_" + THIRD_SYNC_CONTACT_KEY, false);
                            }
                        }
                    } else {
                        refreshLocalData();
                    }
                }

                // Cleared before the status is posted, so an observer reacting to the post can
                // start a new sync right away.
                syncing = false;
                boolean status = false;
                // The status reflects only the unit list request. Example: if the unit list
                // returns result 1 but one unit's contacts fail, the status is still true.
                if (tMsg != null && tMsg.getResult() == 1) {
                    status = true;
                }
                syncStatus.postValue(status);
                return tMsg;
            }
        }).setCallback(new TaskCallback<Object>() {
            @Override
            public void onComplete(Object o) {
                if (callback != null) {
                    callback.onPostExecute(o);
                }
                syncing = false;
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onPostExecute(null);
                }
                syncing = false;
            }
        });
    }

    /**
     * 刷新本地数据
     */
    private void refreshLocalData() {
        // Runs when the server returns an empty unit list. It clears the flags of every stored
        // unit and empties the unit table. Then, if custom departments exist locally, it removes
        // their links and drops persons left without links. With no custom departments, the
        // department, link and person tables are emptied.
        List<MultipleUnitsInfo> multipleUnitsList = multipleUnitsDao.getAll();
        if (multipleUnitsList != null && multipleUnitsList.size() > 0) {
            // 机构
            for (int i = 0; i < multipleUnitsList.size(); i++) {
                String fuid = multipleUnitsList.get(i).getFid();
                if (!TextUtils.isEmpty(fuid)) {
                    // 清除本地标识
                    clearLocalFlags(fuid);
                }
            }
        }

        if (multipleUnitsDao != null) {
            // 清空多机构信息
            multipleUnitsDao.deleteAll();
        }

        // 获取自定义通讯录原始部门数据
        List<ContactsDepartmentInfo> departmentInfoList = deptDao.getDepts(false);
        if (departmentInfoList != null && !departmentInfoList.isEmpty()) {
            // 更新数据库删除数据时间
            if (deptDao != null) {
                deptDao.updateDeleteTime();
            }
            if (contactPersonDao != null) {
                contactPersonDao.updateDeleteTime();
            }
            if (personsDeptsDao != null) {
                // Links are read before they are deleted, so their uids can be checked for
                // remaining links once the deletion is done.
                List<PersonsDeptsInfo> personsDeptsInfoList = personsDeptsDao.getByDepts(departmentInfoList);
                personsDeptsDao.deleteByDepts(departmentInfoList);

                if (personsDeptsInfoList != null && !personsDeptsInfoList.isEmpty()) {
                    for (PersonsDeptsInfo info : personsDeptsInfoList) {
                        String uid = info.getUid();
                        if (!TextUtils.isEmpty(uid)) {
                            // A person is removed from the custom directory "-1" only when
                            // countByUid reports no remaining links. Example: a uid linked to two
                            // deleted custom departments is removed, while one still counted
                            // elsewhere is kept.
                            int count = personsDeptsDao.countByUid(uid);
                            if (count == 0) {
                                contactPersonDao.removePerson(uid, "-1");
                                Logger2.print("deleteTeamPerson -1 uid = " + uid);
                            }
                        }
                    }
                }
            }
        } else {
            if (deptDao != null) {
                deptDao.deleteAll();
            }
            if (personsDeptsDao != null) {
                personsDeptsDao.deleteAll();
            }
            if (contactPersonDao != null) {
                contactPersonDao.deleteAll();
            }
        }
    }

    /**
     * 加载团队部门联系人数据
     *
     * @param callback
     */
    public void loadTeamData(final LoadCallback callback) {
        // Unlike initUnitAndDeptData, this does not set syncing, so the flag stays false while
        // this load runs.
        Logger2.print("loadContactTeamData ...");
        if (syncing) {
            if (callback != null) {
                callback.onPostExecute(null);
            }
            return;
        }
        // 清空数据标识
        PreferenceUtils.remove(context, puid + "_" + TEAM_DEPT_MD5_KEY);
        loadDeptsInBackground(false, callback);
    }

    /**
     * 加载部门通讯录
     *
     * @param forceLoad
     * @param callback
     */
    private void loadDeptsInBackground(boolean forceLoad, final LoadCallback callback) {
        // Loads the team department pages, then replaces the unit table. The callback always
        // receives a TMsg with result 1 when no exception occurs.
        if (callback != null) {
            callback.onPreExecute();
        }

        TaskExecutor.getInstance().execute(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                List<ContactsDepartmentInfo> listDept = new ArrayList<>();
                int pageCount = 1;
                int pageNum = 0;
                // pageNum is read only from page 1. If page 1 fails or carries no page info, it
                // stays 0 and the loop ends after one request. Example: pageNum 3 requests pages
                // 1, 2 and 3.
                while (true) {
                    TMsgList2<ListContactsDepartmentInfo> tMsgList = new JsonRequestHelper<ListContactsDepartmentInfo>(context).load(ApiUrls.getTeamDeptUrl(puid, pageCount, PAGE_SIZE), ListContactsDepartmentInfo.class);
                    if (tMsgList != null && tMsgList.getResult() == 1) {
                        String mCode = "";
                        if (tMsgList.getData() != null) {
                            mCode = tMsgList.getData().getMcode();
                        }
                        if (!TextUtils.isEmpty(mCode)) {
                        }
                        // 机构信息
                        DeptUnit deptUnit = tMsgList.getData().getUnit();
                        // 清空数据
                        deptDao.deleteStairSelfDept();
                        // 部门
                        List<ContactsDepartmentInfo> newDepts = tMsgList.getData().getDepts();
                        DeptPh dpeptPh = null;
                        if (pageCount == 1) {
                            dpeptPh = tMsgList.getData().getPh();
                            if (dpeptPh != null) {
                                pageNum = dpeptPh.getPageNum();
                            }
                        }
                        if (newDepts != null) {
                            // 插入自定义通讯录机构到部门数据
                            if (deptUnit != null) {
                                for (int i = 0; i < newDepts.size(); i++) {
                                    newDepts.get(i).setUnit(deptUnit.getName());
                                }
                            }
                            listDept.addAll(newDepts);
                        }

                        // 插入数据库
                        deptDao.insertAll(listDept);
                    }
                    pageCount++;
                    if (pageCount > pageNum) {
                        break;
                    }
                }
                // 获取多机构信息
                TMsg<Integer> tMsg = new TMsg<>();
                tMsg.setResult(1);
                TMsgListLoader<MultipleUnitsInfo> loader = new TMsgListLoader<>(context);
                TMsgList<MultipleUnitsInfo> tMsgList = loader.load(ApiUrls.getMultipleUnitsUrl(), MultipleUnitsInfo.class);
                if (tMsgList != null && tMsgList.getResult() == 1) {
                    List<MultipleUnitsInfo> msgList = tMsgList.getMsg();
                    List<MultipleUnitsInfo> unitsList = new ArrayList<>();
                    if (msgList != null) {
                        unitsList.addAll(msgList);
                    }
                    // 清空多机构信息
                    multipleUnitsDao.deleteAll();

                    if (unitsList.size() > 0) {
                        multipleUnitsDao.insertAll(unitsList);
                        // 标记公开机构
                        markOpenUnits();
                    }
                }

                return tMsg;
            }
        }).setCallback(new TaskCallback<Object>() {
            @Override
            public void onComplete(Object o) {
                if (callback != null) {
                    callback.onPostExecute(o);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onPostExecute(null);
                }
            }
        });
    }

    /**
     * 获取自定义通讯录部门数据
     */
    private void loadCustomDepts() {
        // Loads the custom directory's departments page by page, stores them and saves the
        // returned code. When every page had departments, it replaces their person links and drops
        // persons left unlinked.
        Logger2.print("getCustomDept... ");
        logMessage("------------getCustomDept------------");
        String spFlag = PreferenceUtils.getString(context, puid + "_" + TEAM_DEPT_MD5_KEY, "");
        int pageNum = 0;
        int pageCount = 1;
        boolean isSuccess = true;
        List<ContactsDepartmentInfo> listDept = new ArrayList<>();
        while (true) {
            JsonRequestHelper<ListContactsDepartmentInfo> requestHelper = new JsonRequestHelper<>(context);
            // The stored code goes only with page 1; later pages send an empty string.
            String url = ApiUrls.getCustomDeptUrl(puid, pageCount == 1 ? spFlag : "", pageCount, PAGE_SIZE);
            logMessage("------------getCustomDept------------url_t===" + url);
            TMsgList2<ListContactsDepartmentInfo> tMsgList_team = requestHelper.load(url, ListContactsDepartmentInfo.class);
            Gson gson = GsonProvider.getGson();
            String teamJson = gson instanceof Gson ? NBSGsonInstrumentation.toJson(gson, tMsgList_team) : gson.toJson(tMsgList_team);
            logJson("------------getCustomDept------------tMsgList_team===" + teamJson);
            if (tMsgList_team != null && tMsgList_team.getResult() == 1 && tMsgList_team.getData() != null) {
                List<ContactsDepartmentInfo> newDepts = tMsgList_team.getData().getDepts();
                DeptPh dpeptPh = null;
                if (pageCount == 1) {
                    dpeptPh = tMsgList_team.getData().getPh();
                    if (dpeptPh != null) {
                        pageNum = dpeptPh.getPageNum();
                    }
                }
                DeptUnit deptUnit = tMsgList_team.getData().getUnit();
                // An empty or missing department list on any page marks the load as failed, which
                // skips the link cleanup after the loop.
                if (newDepts != null && !newDepts.isEmpty()) {
                    Logger2.print("deleteStairSelfDept = " + deptDao.deleteStairSelfDept());
                    // 插入自定义通讯录机构到部门数据
                    if (deptUnit != null) {
                        for (int i = 0; i < newDepts.size(); i++) {
                            newDepts.get(i).setUnit(deptUnit.getName());
                        }
                    }
                    listDept.addAll(newDepts);
                    // 插入自定义部门数据
                    boolean insertBln = deptDao.insertAll(listDept);
                    Logger2.print("getCustomDept insertAll = " + insertBln + "; size = " + listDept.size());
                } else {
                    isSuccess = false;
                }
                // The code is saved whenever a page carries one, even if that page had no
                // departments, so the next request can send it.
                String mCode = tMsgList_team.getData().getMcode();
                if (!TextUtils.isEmpty(mCode)) {
                    Logger2.print("getCustomDept... put Mcode");
                    PreferenceUtils.putString(context, puid + "_" + TEAM_DEPT_MD5_KEY, mCode);
                }
            } else {
                if (tMsgList_team != null) {
                    tMsgList_team.getResult();
                }
                isSuccess = false;
            }
            pageCount++;
            // Same paging rule as above: only page 1 sets pageNum, and a missing value ends the
            // loop after the first request.
            if (pageCount > pageNum) {
                break;
            }
        }
        // 如果加载成功，删除部门下的人员关联
        if (isSuccess) {
            // 获取删除部门下用户
            List<PersonsDeptsInfo> oldPersonsDepts = personsDeptsDao.getByDepts(listDept);
            // 删除部门下用户
            personsDeptsDao.deleteByDepts(listDept);
            if (oldPersonsDepts != null && !oldPersonsDepts.isEmpty()) {
                for (PersonsDeptsInfo deptsInfo : oldPersonsDepts) {
                    String uid = deptsInfo.getUid();
                    if (!TextUtils.isEmpty(uid)) {
                        // As in refreshLocalData, a uid is dropped from "-1" only when no link
                        // remains for it.
                        int count = personsDeptsDao.countByUid(uid);
                        if (count == 0) {
                            contactPersonDao.removePerson(uid, "-1");
                            Logger2.print("deleteTeamPerson -1 uid = " + uid);
                        }
                    }
                }
            }
        }
    }

    /**
     * 更新多机构和内部联系人数据
     *
     * @param forceLoad
     * @param callback
     */
    private void loadMultipleUnits(boolean forceLoad, final LoadCallback callback) {
        // Replaces only the unit table: it neither marks open units nor touches syncing,
        // departments or persons. The callback receives a TMsg with result 1, or null when the
        // result is not 1.
        if (callback != null) {
            callback.onPreExecute();
        }

        TaskExecutor.getInstance().execute(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                TMsgListLoader<MultipleUnitsInfo> loader = new TMsgListLoader<>(context);
                TMsgList<MultipleUnitsInfo> tMsgList = loader.load(ApiUrls.getMultipleUnitsUrl(), MultipleUnitsInfo.class);
                TMsg<Integer> tMsg = null;
                if (tMsgList.getResult() == 1) {
                    tMsg = new TMsg<>();
                    tMsg.setResult(1);
                    List<MultipleUnitsInfo> msgList = tMsgList.getMsg();
                    List<MultipleUnitsInfo> listDept = new ArrayList<>();
                    if (msgList != null) {
                        listDept.addAll(msgList);
                    }
                    // 删除所有多机构信息
                    multipleUnitsDao.deleteAll();
                    if (listDept.size() > 0) {
                        multipleUnitsDao.insertAll(listDept);
                    }
                }

                return tMsg;
            }
        }).setCallback(new TaskCallback<Object>() {
            @Override
            public void onComplete(Object o) {
                if (callback != null) {
                    callback.onPostExecute(o);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onPostExecute(null);
                }
            }
        });
    }

    /**
     * 本地联系人
     */
    public ContactPersonInfo getPersonInfo(String uid) {
        // Reads only the local store; no request is made.
        return contactPersonDao.getPerson(uid);
    }

    /** The local contacts among the uids, by uid. */
    public Map<String, ContactPersonInfo> getPersonInfos(List<String> uids) {
        // Uids with no local person are left out of the map, and a repeated uid keeps a single
        // entry.
        Map<String, ContactPersonInfo> persons = new HashMap<>();
        for (String uid : uids) {
            ContactPersonInfo person = getPersonInfo(uid);
            if (person != null) {
                persons.put(uid, person);
            }
        }
        return persons;
    }

    public void saveContact(ContactPersonInfo person) {
        // Stores the person with an empty fid and the person's own cata value.
        contactPersonDao.insertOrUpdate(person, "", person.getCata());
    }

    /**
     * Runs synchronously on the calling thread and passes the same list to onComplete after every
     * person is stored.
     */
    public void insertAll(List<ContactPersonInfo> persons, TaskCallback<List<ContactPersonInfo>> callback) {
        for (ContactPersonInfo person : persons) {
            contactPersonDao.insertOrUpdate(person, "", person.getCata());
        }
        callback.onComplete(persons);
    }

    /**
     * 重置实例
     */
    public static void resetInstance() {
        // The next getInstance call builds a fresh instance for the current account.
        ContactManager.instance = null;
    }

    public static ContactManager getInstance(Context context) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // Compares puids, so an account switch yields a new instance with its own preference keys.
        // A repeated call for the same account returns the cached one.
        if (instance == null || !TextUtils.equals(instance.puid, puid)) {
            instance = new ContactManager(context.getApplicationContext(), puid);
        }
        return instance;
    }

    /**
     * 对应机构下的内部联系人数据
     *
     * @param callback
     * @param fid
     * @param needReload
     */
    public void loadContactInterior(LoadCallback callback, String fid, boolean needReload) {
        // Loads one unit's contacts without checking syncing, so it can run alongside a full sync.
        loadContactInteriorAsync(false, callback, fid, needReload);
    }

    /**
     * 获取机构下的内部联系人数据
     *
     * @param forceLoad
     * @param callback
     * @param fid
     * @param needReload
     */
    private void loadContactInteriorAsync(boolean forceLoad, final LoadCallback callback, final String fid, final boolean needReload) {
        Logger2.print("loadContactInteriorData needReload = " + needReload);
        if (callback != null) {
            callback.onPreExecute();
        }

        TaskExecutor.getInstance().execute(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                // These checks run on the worker thread. Offline or with an empty fid, the
                // callback receives null after onPreExecute.
                if (!StringUtils.isNetworkAvailable(context) || TextUtils.isEmpty(fid)) {
                    return null;
                }
                // 需要重新加载时先清除本地标识
                if (needReload) {
                    clearLocalFlags(fid);
                }
                boolean result = loadContactsByFid(fid);
                if (result) {
                    TMsg<Integer> tMsg = new TMsg<>();
                    tMsg.setResult(1);
                    return tMsg;
                } else {
                    return null;
                }
            }
        }).setCallback(new TaskCallback<Object>() {
            @Override
            public void onComplete(Object o) {
                if (callback != null) {
                    callback.onPostExecute(o);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onPostExecute(null);
                }
            }
        });
    }

    /**
     * 获取机构下联系人、部门数据
     *
     * @param fid
     * @return
     */
    private boolean loadContactsByFid(String fid) {
        // Three phases: pages of the unit's departments, then persons (a full load, or incremental
        // once a full load has succeeded), then the search index for real units. Returns true only
        // when the chosen person phase reports success and the account has not changed.
        Logger2.print("getContactByFid unitFid = " + fid);
        logMessage("------------getContactByFid------------unitFid====" + fid);
        boolean isSuccess = true;
        // Per-unit code from the last department response, sent only with the first page.
        String spFlag = PreferenceUtils.getString(context, puid + "_" + fid + UNITS_DEPT_MD5_KEY, "");
        int pageNum = 0;
        int pageCount = 1;
        List<ContactsDepartmentInfo> listDept = new ArrayList<>();
        while (true) {
            JsonRequestHelper<ListContactsDepartmentInfo> requestHelper = new JsonRequestHelper<>(context);
            String url;
            // fid "-1" asks for the custom directory type; every other fid asks for unit
            // departments.
            if (TextUtils.equals("-1", fid)) {
                url = ApiUrls.getUnitDeptUrl(puid, "custom", fid, pageCount, PAGE_SIZE, pageCount == 1 ? spFlag : "");
            } else {
                url = ApiUrls.getUnitDeptUrl(puid, "unit", fid, pageCount, PAGE_SIZE, pageCount == 1 ? spFlag : "");
            }
            logMessage("------------getContactByFid------------url====" + url);
            TMsgList2<ListContactsDepartmentInfo> tMsgList = requestHelper.load(url, ListContactsDepartmentInfo.class);
            Gson gson = GsonProvider.getGson();
            String mgListJson = gson instanceof Gson ? NBSGsonInstrumentation.toJson(gson, tMsgList) : gson.toJson(tMsgList);
            logJson("------------getContactByFid------------tMsgList====" + mgListJson);
            if (tMsgList != null && tMsgList.getResult() == 1 && tMsgList.getData() != null) {
                // 部门
                List<ContactsDepartmentInfo> newDepts = tMsgList.getData().getDepts();
                DeptPh dpeptPh = null;
                if (pageCount == 1) {
                    dpeptPh = tMsgList.getData().getPh();
                    if (dpeptPh != null) {
                        pageNum = dpeptPh.getPageNum();
                    }
                }
                // 机构信息
                DeptUnit deptUnit = tMsgList.getData().getUnit();

                // 插入自定义通讯录机构到部门数据
                if (newDepts != null) {
                    for (int i = 0; i < newDepts.size(); i++) {
                        if (deptUnit != null) {
                            // Each department gets the unit name, or an empty string when the name
                            // is empty; with no unit object the names are left as they are.
                            newDepts.get(i).setUnit(TextUtils.isEmpty(deptUnit.getName()) ? "" : deptUnit.getName());
                        }
                    }
                    listDept.addAll(newDepts);
                }

                // 非自定义通讯录机构
                if (!TextUtils.equals("-1", fid)) {
                    // 插入数据库
                    int deleteBln = deptDao.deleteUnitDept(fid);
                    Logger2.print("deleteUnitDept = " + deleteBln);
                    if (listDept.size() > 0) {
                        boolean insertBln = deptDao.insertAll(listDept);
                        Logger2.print("insertAll = " + insertBln + "; listDept.size = " + listDept.size());
                    }

                    // 判断是否能够增量获取标识
                    long getFlag = tMsgList.getData().getLastUpdateTime();
                    // Stored under puid_fid_flag only when positive.
                    if (getFlag > 0) {
                        String key = puid + "_" + fid + "_flag";
                        PreferenceUtils.putString(context, key, String.valueOf(getFlag));
                    }
                }

                // The code is saved for both custom and real units, so the next first-page request
                // can send it.
                String mCode = tMsgList.getData().getMcode();
                if (!TextUtils.isEmpty(mCode)) {
                    Logger2.print("getContactByFid put Mcode");
                    PreferenceUtils.putString(context, puid + "_" + fid + UNITS_DEPT_MD5_KEY, mCode);
                }
            }
            pageCount++;
            if (pageCount > pageNum) {
                break;
            }
        }

        // 获取机构下的用户
        int getAllSuccess = PreferenceUtils.getInt(context, puid + "_" + fid + "_getAllContactSuccess", 0);
        // A value of 1 means a full load has already succeeded for this unit, so only changes
        // since the saved cursor are fetched. isSuccess is forced true because the incremental
        // update returns nothing.
        if (getAllSuccess == 1) {
            // 判断用户增量更新标识
            long lastGetTime = (Long) PreferenceUtils.get(context, puid + "_" + fid + "_lastGetTime", 0L);
            String lastAuxValue = PreferenceUtils.getString(context, puid + "_" + fid + "_lastAuxValue", "");
            incrementalUpdateByUnit(fid, INCREMENTAL_PAGE_SIZE, lastGetTime, lastAuxValue, true);
            isSuccess = true;
        } else {
            // 加载并且插入用户
            boolean result = loadUnitPersonPage("", fid, "", "");
            // 清空对应用户数据
            personsDeptsDao.deleteByUnitFid(Integer.parseInt(fid));
            // 获取用户对应部门
            boolean getDeptsRslt = loadPersonsDeptsPage(fid, PAGE_SIZE, 0, "") & result;
            Logger2.print("getPersonsDeptsData = " + getDeptsRslt);
            isSuccess = getDeptsRslt;
            logMessage("------------getContactByFid------------isSuccess====" + isSuccess);
            // loadPersonsDeptsPage may already have written 1 on its last page. This write settles
            // the value, so a failed person load still leaves the flag at 0.
            if (isSuccess) {
                PreferenceUtils.putInt(context, puid + "_" + fid + "_getAllContactSuccess", 1);
                Logger2.print("_getAllContactSuccess = 1");
            } else {
                PreferenceUtils.putInt(context, puid + "_" + fid + "_getAllContactSuccess", 0);
                Logger2.print("_getAllContactSuccess = 0");
            }
            logMessage("------------getContactByFid------------retValue====" + isSuccess);
        }

        // 更新索引
        if (!TextUtils.equals("-1", fid)) {
            // If the account changed during the load, it returns false before indexing this
            // instance's data. Custom directory "-1" is never indexed.
            if (!TextUtils.equals(puid, AccountManager.getInstance().getAccount().getPuid())) {
                return false;
            }
            updateSearchIndex(fid);
        }

        return isSuccess;
    }

    /**
     * 更新搜索索引表
     *
     * @param fid 机构Id
     */
    private void updateSearchIndex(final String fid) {
        // Rebuilds the search index for one unit from the stored uid-to-department map; an empty
        // fid is ignored.
        if (TextUtils.isEmpty(fid)) {
            return;
        }
        Map<String, Integer> usersDeptIds = personsDeptsDao.getUserDeptIds(fid);
        SearchIndexManager.getInstance(context).updateIndex(fid, usersDeptIds, true);
    }

    /**
     * 分页加载机构下的联系人
     *
     * @param md5Code
     * @param fid
     * @param offsetValue
     * @param offsetAuxValue
     * @return
     */
    private boolean loadUnitPersonPage(String md5Code, String fid, String offsetValue, String offsetAuxValue) {
        // Fetches one page of a unit's persons and recurses with the returned cursor until the
        // last page. Returns true only if every page was parsed and stored.
        Logger2.print("unitOnePersonForPage unitFid = " + fid);
        logMessage("------------unitOnePersonForPage------------md5Code====" + md5Code + "-----fid===" + fid + "----offsetValue===" + offsetValue
                + "----offsetAuxValue_t==" + offsetAuxValue);
        String url;
        // The custom directory uses both offset values; units send only the main offset and an
        // empty aux value.
        if (TextUtils.equals("-1", fid)) {
            url = ApiUrls.getUnitPersonsUrl(puid, "bycustom", null, null, md5Code, fid, null, "1000", offsetValue, offsetAuxValue);
        } else {
            url = ApiUrls.getUnitPersonsUrl(puid, "byunit", null, null, md5Code, fid, null, "1000", offsetValue, "");
        }
        logMessage("------------unitOnePersonForPage------------url2_byunit====" + url);
        TMsg_New<CataPersons> tMsgNew;
        try {
            String response = HttpClient2.get(url);
            logJson("------------unitOnePersonForPage------------result====" + response);
            if (!TextUtils.isEmpty(response)) {
                Gson gson = GsonProvider.getGson();
                Type type = new TypeToken<TMsg_New<CataPersons>>() {
                }.getType();
                tMsgNew = gson instanceof Gson ? NBSGsonInstrumentation.fromJson(gson, response, type) : gson.fromJson(response, type);
            } else {
                tMsgNew = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            RequestErrorRecorder.getInstance().record(url, "" + e.getMessage());
            return false;
        }
        if (tMsgNew == null) {
            // An empty response leaves tMsgNew null. An error result is built with the JSON-syntax
            // message, its return value is discarded, and false is returned.
            TMsg_New.generateErrorResult(context, null, context.getString(R.string.exception_json_syntax));
            return false;
        }
        boolean isLoadSuccess = true;
        if (tMsgNew.getResult() == 1) {
            CataPersons cataPersons = tMsgNew.getMsg();
            if (cataPersons != null) {
                // cata 2 marks custom directory persons and cata 1 marks unit persons; the same
                // value filters the delete and tags the insert.
                int cata = TextUtils.equals(fid, "-1") ? 2 : 1;
                // Only the first page, with an empty offset, deletes the unit's existing persons,
                // so later pages add to what page 1 stored.
                if (TextUtils.isEmpty(offsetValue)) {
                    Logger2.print("deleteUnitContactPersonByUnitFid = " + contactPersonDao.deleteUnitContactPersonByUnitFid(fid, cata));
                }
                cataPersons.updateCata(fid);
                List<ContactPersonInfo> allUserList = cataPersons.getAllUserList();
                boolean flag = contactPersonDao.insertAll(allUserList, fid, cata);
                Logger2.print("deleteUnitContactPersonByUnitFid flag = " + flag);
                logMessage("------------unitOnePersonForPage------------flag====" + flag);
                if (flag) {
                    // 首页保存增量更新时间
                    if (TextUtils.isEmpty(offsetValue)) {
                        long lastGetTime = tMsgNew.getLastGetTime();
                        if (lastGetTime > 0) {
                            Logger2.print("_lastGetTime = " + lastGetTime);
                            PreferenceUtils.put(context, puid + "_" + fid + "_lastGetTime", lastGetTime);
                        }
                    }
                    if (tMsgNew.getPagesOffset() != null) {
                        String lastValue = "" + tMsgNew.getPagesOffset().getLastValue();
                        String lastAuxValue = "" + tMsgNew.getPagesOffset().getLastAuxValue();
                        // The next page is fetched unless this is the last page or this page was
                        // empty, and its result is ANDed in. Example: page 1 with 1000 users and
                        // lastPage 0 recurses with its lastValue and lastAuxValue.
                        if (tMsgNew.getPagesOffset().getLastPage() != 1 && !allUserList.isEmpty()) {
                            // Stops paging with false once the account has changed, so the old
                            // account's pages are not stored.
                            if (!TextUtils.equals(puid, AccountManager.getInstance().getAccount().getPuid())) {
                                return false;
                            }
                            isLoadSuccess &= loadUnitPersonPage(md5Code, fid, lastValue, lastAuxValue);
                        }
                    }
                    logMessage("------------unitOnePersonForPage------------isLoadSuccess====" + isLoadSuccess);
                    // Reached only when the insert succeeded. A failed insert, or a null persons
                    // object, falls through to false.
                    return isLoadSuccess;
                }
            }
        } else {
            // A result other than 1 is recorded with the server's error message, or an empty one.
            String errorMsg = !TextUtils.isEmpty(tMsgNew.getErrorMsg()) ? tMsgNew.getErrorMsg() : "";
            RequestErrorRecorder.getInstance().record(url, "" + errorMsg);
        }
        return false;
    }

    /**
     * 分页加载用户对应的部门
     *
     * @param fid
     * @param pageSize
     * @param lastTime
     * @param lastAuxValue
     * @return
     */
    private boolean loadPersonsDeptsPage(String fid, int pageSize, long lastTime, String lastAuxValue) {
        // Loads one page of person-department links for a unit and follows the cursor until the
        // last page, writing the unit's success flag on that page. Returns true when every page
        // stored a non-empty list.
        Logger2.print("getPersonsDeptsData.. fid = " + fid);
        String apiUrl = ApiUrls.getPersonsDeptsUrl(puid, fid, pageSize, lastTime, lastAuxValue);
        logMessage("------------getPersonsDeptsData------------apiUrl===" + apiUrl);
        String response;
        try {
            response = HttpClient2.get(apiUrl);
            logJson("------------getPersonsDeptsData------------response===" + response);
        } catch (Exception e) {
            e.printStackTrace();
            RequestErrorRecorder.getInstance().record(apiUrl, "" + e.getMessage());
            return false;
        }
        if (TextUtils.isEmpty(response)) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            int result = jsonObject.optInt("result");
            boolean isSuccess = true;
            if (result == 1) {
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    // The string cursor comes from lastAuxValue and the numeric one from
                    // lastValue; both are sent with the next page.
                    int lastPage = data.optInt("lastPage");
                    String lastValue = data.optString("lastAuxValue");
                    long lastValueLong = data.optLong("lastValue");
                    JSONArray jsonArray = data.optJSONArray("list");
                    boolean isInsertSucceed;
                    if (jsonArray != null) {
                        List<PersonsDeptsInfo> personsDepts = new ArrayList<>();
                        Gson gson = GsonProvider.getGson();
                        String listJson = jsonArray instanceof JSONArray ? NBSJSONArrayInstrumentation.toString(jsonArray) : jsonArray.toString();
                        Type type = new TypeToken<List<PersonsDeptsInfo>>() {
                        }.getType();
                        personsDepts = gson instanceof Gson ? NBSGsonInstrumentation.fromJson(gson, listJson, type) : gson.fromJson(listJson, type);
                        // An empty list counts as a failed insert, so a page with no links returns
                        // false.
                        if (personsDepts != null && !personsDepts.isEmpty()) {
                            isInsertSucceed = personsDeptsDao.insertAll(personsDepts, fid, true);
                            Logger2.print("personsDeptsDao.insertAll = " + isInsertSucceed + "; size = " + personsDepts.size());
                        } else {
                            isInsertSucceed = false;
                        }
                    } else {
                        isInsertSucceed = false;
                    }
                    logMessage("------------getPersonsDeptsData------------isInserSucceed===" + isInsertSucceed);
                    if (isInsertSucceed) {
                        // On the last page the unit's full-load flag is set to 1. A middle page
                        // recurses only when both cursors are present; otherwise it returns true
                        // without setting the flag.
                        if (lastPage == 1) {
                            Logger2.print("put _getAllContactSuccess ");
                            PreferenceUtils.putInt(context, puid + "_" + fid + "_getAllContactSuccess", 1);
                        } else if (!TextUtils.isEmpty(lastValue) && lastValueLong > 0) {
                            isSuccess &= loadPersonsDeptsPage(fid, LOAD_PAGE_SIZE, lastValueLong, lastValue);
                        }
                        logMessage("------------getPersonsDeptsData------------isSuccess===" + isSuccess);
                        return isSuccess;
                    }
                }
            } else {
                // Result codes other than 1 are recorded. A JSON parse error is only printed, and
                // both cases return false.
                String errorMsg = jsonObject.optString("errorMsg", "");
                RequestErrorRecorder.getInstance().record(apiUrl, errorMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 增量更新人员信息
     *
     * @param unitFid
     * @param pageSize
     * @param lastTime
     * @param lastAuxValue
     * @param isSaveTime
     */
    private void incrementalUpdateByUnit(final String unitFid, final int pageSize, long lastTime, String lastAuxValue, boolean isSaveTime) {
        // Applies one page of changes, then follows the cursor for the next pages. It returns
        // nothing, so a failure only keeps the saved cursor from advancing.
        Logger2.print("incrementalUpdateByUnit unitFid = " + unitFid);
        boolean isSuccess = true;
        String apiUlr = ApiUrls.getIncrementalUpdateUrl(puid, unitFid, pageSize, lastTime, lastAuxValue);
        logMessage("------------incrementalUpdateByUnit------------apiUrl====" + apiUlr);

        String response = null;
        try {
            // Request exceptions are printed only. The empty response then ends the update without
            // a record.
            response = HttpClient2.get(apiUlr);
            logJson("------------incrementalUpdateByUnit------------response====" + response);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(response)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            int result = jsonObject.optInt("result");
            if (result == 1) {
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    int lastPage = data.optInt("lastPage");
                    String lastValue = data.optString("lastAuxValue");
                    long lastValueLong = data.optLong("lastValue");
                    JSONArray jsonArray = data.optJSONArray("list");
                    if (jsonArray != null) {
                        List<IncrementalUpdatePerson> users = new ArrayList<>();
                        Gson gson = GsonProvider.getGson();
                        String listJson = jsonArray instanceof JSONArray ? NBSJSONArrayInstrumentation.toString(jsonArray) : jsonArray.toString();
                        Type type = new TypeToken<List<IncrementalUpdatePerson>>() {
                        }.getType();
                        users = gson instanceof Gson ? NBSGsonInstrumentation.fromJson(gson, listJson, type) : gson.fromJson(listJson, type);
                        // Entries of type "1" upsert a person and link, and type "2" moves people
                        // between departments; other types are ignored. After the first failure,
                        // later entries on this page are skipped.
                        if (users != null && users.size() > 0) {
                            // 一旦失败就不再处理后续人员
                            for (IncrementalUpdatePerson person : users) {
                                if (person != null) {
                                    if (TextUtils.equals(person.getType(), "1")) {
                                        if (isSuccess) {
                                            boolean ret = applyPersonUpdate(person, unitFid);
                                            isSuccess = ret;
                                        }
                                    } else if (TextUtils.equals(person.getType(), "2")) {
                                        if (isSuccess) {
                                            boolean ret = applyPersonDeptUpdate(person, unitFid);
                                            isSuccess = ret;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    logMessage("------------incrementalUpdateByUnit------------isSuccess===" + isSuccess + "====isSaveTime===" + isSaveTime + "====unitFid===" + unitFid);
                    Logger2.printWithTag(ContactManager.class.getSimpleName(), "----incrementalUpdateByUnit----isSuccess===" + isSuccess + "====isSaveTime===" + isSaveTime + "====unitFid===" + unitFid);
                    // The cursor is saved only when every entry on this page applied and no
                    // earlier page failed. Example: if page 1 fails, page 2 is still applied but
                    // its cursor is not saved, so the next sync resumes from the old cursor.
                    if (isSuccess && isSaveTime) {
                        if (lastValueLong > 0) {
                            PreferenceUtils.put(context, puid + "_" + unitFid + "_lastGetTime", lastValueLong);
                        }
                        if (!TextUtils.isEmpty(lastValue)) {
                            PreferenceUtils.putString(context, puid + "_" + unitFid + "_lastAuxValue", lastValue);
                        }
                    }
                    // Once false, isSaveTime is passed on as false, so no later page saves the
                    // cursor.
                    isSaveTime = isSuccess && isSaveTime ? true : false;

                    if (lastPage != 1 && !TextUtils.isEmpty(lastValue) && lastValueLong > 0) {
                        // The next page is requested only while the same account is active.
                        if (!TextUtils.equals(puid, AccountManager.getInstance().getAccount().getPuid())) {
                            return;
                        }
                        incrementalUpdateByUnit(unitFid, pageSize, lastValueLong, lastValue, isSaveTime);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 应用人员信息更新
     *
     * @param person
     * @param fid
     * @return
     */
    private boolean applyPersonUpdate(IncrementalUpdatePerson person, String fid) {
        // An entry that is null or has no uid counts as success and writes nothing.
        if (person == null) {
            return true;
        }
        if (TextUtils.isEmpty(person.getUid())) {
            return true;
        }
        boolean isSuccess = true;
        ContactPersonInfo userInfo = person.getUser();
        if (userInfo != null) {
            int cata = TextUtils.equals(fid, "-1") ? 2 : 1;
            // Custom directory persons are tagged with cata 2 both on the object and in the insert
            // call.
            if (TextUtils.equals(fid, "-1")) {
                userInfo.setCata(2);
            }
            boolean succ = contactPersonDao.insertOrUpdate(userInfo, fid, cata);
            // The link is built from the entry's own fid, uid and department fields; ppath is set
            // only when non-empty.
            PersonsDeptsInfo deptsInfo = new PersonsDeptsInfo();
            deptsInfo.setFid(person.getFid());
            deptsInfo.setUid(person.getUid());
            deptsInfo.setDeptid(person.getDeptid());
            deptsInfo.setRootDeptid(person.getRootDeptid());
            if (!TextUtils.isEmpty(person.getPpath())) {
                deptsInfo.setPpath(person.getPpath());
            }
            // The && skips the link upsert when the person upsert failed.
            succ = succ && personsDeptsDao.insertOrUpdate(deptsInfo, fid);
            isSuccess = isSuccess && succ;
        } else {
            // An entry without a user object counts as success, with no link written.
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 应用人员部门信息变更
     *
     * @param person
     * @param unitFid
     * @return
     */
    private boolean applyPersonDeptUpdate(IncrementalUpdatePerson person, String unitFid) {
        // Handles a department move for a comma-separated uid list, or a single uid when the list
        // is empty. Returns the result of the last uid processed, so with "a,b", a failure on "a"
        // and success on "b" gives true.
        if (person == null) {
            return true;
        }
        boolean isSuccess = true;
        String uids = person.getUids();
        String uid = person.getUid();
        // Integer.parseInt(unitFid) throws NumberFormatException for a non-numeric fid.
        // JSONException handlers do not catch it.
        if (uids != null && !TextUtils.isEmpty(uids)) {
            String[] uidList = uids.split(",");
            if (uidList != null && uidList.length > 0) {
                for (String uid2 : uidList) {
                    if (!TextUtils.isEmpty(uid2)) {
                        // 以最后一个人员的结果为准
                        isSuccess = updatePersonUnit(uid2, Integer.parseInt(unitFid), person.getDeptid());
                    }
                }
            }
        } else {
            if (uid != null && !TextUtils.isEmpty(uid)) {
                isSuccess = updatePersonUnit(uid, Integer.parseInt(unitFid), person.getDeptid());
            }
        }
        return isSuccess;
    }

    /**
     * 机构内用户迁移
     *
     * @param personUid 人员Uid
     * @param unitFid   机构Id
     * @param deptId    部门Id
     */
    private boolean updatePersonUnit(String personUid, int unitFid, int deptId) {
        // Moves a link to deptId only when exists reports one for this uid, deptId and unit;
        // otherwise it counts as success. Afterwards, a person with no links left in the unit is
        // removed from it.
        if (TextUtils.isEmpty(personUid)) {
            return true;
        }
        boolean isSuccess = false;
        PersonsDeptsInfo deptsInfo = new PersonsDeptsInfo();
        deptsInfo.setUnitFid("" + unitFid);
        deptsInfo.setUid(personUid);
        deptsInfo.setDeptid(deptId);
        boolean isExist = personsDeptsDao.exists(personUid, deptId, unitFid);
        if (isExist) {
            isSuccess = personsDeptsDao.updateUnitDept(deptsInfo, unitFid);
        } else {
            isSuccess = true;
        }
        // 更新用户
        List<PersonsDeptsInfo> personsDeptsInfos = personsDeptsDao.getByUidAndFid(personUid, unitFid);
        if (personsDeptsInfos == null
                || personsDeptsInfos.isEmpty()) {
            String oldUnit = contactPersonDao.existsInUnit(personUid, unitFid + "") ? unitFid + "" : "";
            if (!TextUtils.isEmpty(oldUnit)) {
                // The && skips the delete when the link update already failed.
                isSuccess = isSuccess && contactPersonDao.deleteFromUnit(personUid, unitFid);
            }
        }
        return isSuccess;
    }

    /**
     * 清除本地标识
     *
     * @param unitFid
     */
    public void clearLocalFlags(String unitFid) {
        // Removing these four keys makes the next loadContactsByFid send no department code and do
        // a full person load, because the success flag then reads as 0. The team code and the
        // puid_fid_flag key are left alone.
        Logger2.print("clearLocalFlags fid = " + unitFid);
        logMessage("------------clearLocalFlags------------fid====" + unitFid);
        PreferenceUtils.remove(context, puid + "_" + unitFid + "_lastGetTime");
        PreferenceUtils.remove(context, puid + "_" + unitFid + "_lastAuxValue");
        PreferenceUtils.remove(context, puid + "_" + unitFid + "_getAllContactSuccess");
        PreferenceUtils.remove(context, puid + "_" + unitFid + UNITS_DEPT_MD5_KEY);
    }

    /**
     * 获取机构内的联系人id
     */
    private String getUidsByFid(String fid) {
        // Builds the unit's uids with a trailing comma, such as "a,b,"; an empty unit gives "".
        StringBuilder uids = new StringBuilder();
        List<PersonsDeptsInfo> allUserList = personsDeptsDao.findPersons("", fid);
        if (allUserList != null && allUserList.size() > 0) {
            for (int i = 0; i < allUserList.size(); i++) {
                uids.append(allUserList.get(i).getUid() + ",");
            }
        }
        return uids.toString();
    }

    /**
     * 获取部门内的联系人id，以逗号分隔
     */
    private String getUidsByDepts(List<ContactsDepartmentInfo> depts) {
        // Joins the linked uids of every department with a non-empty id, keeping duplicates. The
        // trailing comma is removed, so "a,b," becomes "a,b".
        StringBuilder uids = new StringBuilder();
        for (int i = 0; i < depts.size(); i++) {
            ContactsDepartmentInfo deptInfo = depts.get(i);
            if (deptInfo != null && !TextUtils.isEmpty(deptInfo.getId())) {
                if (personsDeptsDao != null) {
                    List<PersonsDeptsInfo> personsDepts = personsDeptsDao.getByDeptId(deptInfo.getId());
                    if (personsDepts != null && personsDepts.size() > 0) {
                        for (int j = 0; j < personsDepts.size(); j++) {
                            uids.append(personsDepts.get(j).getUid() + ",");
                        }
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(uids.toString())
                && uids.substring(uids.length() - 1, uids.length()).equals(",")) {
            uids.deleteCharAt(uids.length() - 1);
        }
        return uids.toString();
    }

    /**
     * 按机构内的联系人id更新人员
     */
    private void updatePersonsByFid(String fid) {
        // Strips the trailing comma left by getUidsByFid, then updates those persons; nothing
        // happens for a unit with no links.
        StringBuffer uidsBuffer = new StringBuffer();
        uidsBuffer.append(getUidsByFid(fid));
        if (!TextUtils.isEmpty(uidsBuffer.toString())) {
            if (uidsBuffer.substring(uidsBuffer.length() - 1, uidsBuffer.length()).equals(",")) {
                uidsBuffer.deleteCharAt(uidsBuffer.length() - 1);
            }
            if (contactPersonDao != null) {
                contactPersonDao.updateByUids(uidsBuffer.toString());
            }
        }
    }

    /**
     * 本地机构删除了一些数据，其Id不存在服务器端。删除这些数据
     *
     * @param listDept
     */
    private void cleanupUnitData(List<MultipleUnitsInfo> listDept) {
        // Joins every fid with a trailing comma; units 10 and 20 plus "-1" give "10,20,-1,". The
        // same string is passed to all three stores, which drop rows of any other unit.
        StringBuffer fidsBuffer = new StringBuffer();
        // 拼接所有机构id
        for (int i = 0; i < listDept.size(); i++) {
            fidsBuffer.append(listDept.get(i).getFid());
            fidsBuffer.append(",");
        }
        // 删除不属于这些机构的部门
        deptDao.deleteOtherUnits(fidsBuffer.toString());
        // 删除人员关联部门
        personsDeptsDao.deleteOtherUnits(fidsBuffer.toString());
        // 删除人员
        contactPersonDao.deleteOtherUnits(fidsBuffer.toString());
    }

    /**
     * Each message goes to the console log and is also saved to the persistent contact log under
     * the "contact" tag.
     */
    public void logMessage(String msg) {
        Logger2.printWithTag("contact", msg);
        ContactLogStore.save(context, msg, "contact");
    }

    public void logJson(String jsonStr) {
        Logger2.printWithTag("contact", jsonStr);
        ContactLogStore.saveJson(context, jsonStr, "contact");
    }

    /**
     * Relies on ContactsDepartmentInfo.equals through contains, checking each remote department
     * against the whole local list.
     */
    private List<ContactsDepartmentInfo> getNewDepts(List<ContactsDepartmentInfo> localDept,
                                                     List<ContactsDepartmentInfo> remoteDepts) {
        List<ContactsDepartmentInfo> added = new ArrayList<>();
        for (ContactsDepartmentInfo deptInfo : remoteDepts) {
            if (!localDept.contains(deptInfo)) {
                added.add(deptInfo);
            }
        }
        return added;
    }

    /**
     * 获取用户个人的公开单位。
     */
    private void markOpenUnits() {
        // Runs as its own task, so the caller does not wait for it. When the request succeeds,
        // units whose fid appears in the returned list are marked open and updated. Units not
        // listed are not reset, and errors are ignored.
        TaskExecutor.getInstance().execute(new BackgroundTask<OffsetDataList<UserUnitInfo>>() {
            @Override
            public OffsetDataList<UserUnitInfo> doInBackground() {
                // puid is the only query parameter of this request.
                String apiUrl = String.format("https://privacy.example/apis/school/getSchoolPrivacyConfig?puid=%s", puid);
                String received = null;
                OffsetDataList<UserUnitInfo> offDataList = null;
                try {
                    received = HttpClient2.getWithParams(apiUrl, new HttpParams().build());
                    Gson gson = GsonProvider.getGson();
                    Type type = new TypeToken<OffsetDataList<UserUnitInfo>>() {
                    }.getType();
                    // Any request or parse exception leaves the result null, and onComplete then
                    // does nothing.
                    offDataList = gson instanceof Gson ? NBSGsonInstrumentation.fromJson(gson, received, type) : gson.fromJson(received, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return offDataList;
            }
        }).setCallback(new TaskCallback<OffsetDataList<UserUnitInfo>>() {
            @Override
            public void onComplete(OffsetDataList<UserUnitInfo> offsetDataList) {
                if (offsetDataList != null && offsetDataList.getResult() == 1) {
                    List<UserUnitInfo> shareUnits = offsetDataList.getData().getList();
                    final List<MultipleUnitsInfo> multipleUnitsList = multipleUnitsDao.getAll();
                    // The unit table is read when the response arrives, so a table emptied in the
                    // meantime ends the marking.
                    if (multipleUnitsList == null || multipleUnitsList.isEmpty()) return;
                    for (int i = 0; i < multipleUnitsList.size(); ++i) {
                        MultipleUnitsInfo unitsInfo = multipleUnitsList.get(i);
                        // Both fids are compared as strings, so numeric and text fids match when
                        // their text is equal.
                        String fid = "" + multipleUnitsList.get(i).getFid();
                        for (int j = 0; j < shareUnits.size(); ++j) {
                            // The inner loop stops at the first match, so each unit is updated at
                            // most once.
                            if (TextUtils.equals(fid, "" + shareUnits.get(j).getFid())) {
                                unitsInfo.setIsOpenUnit("1");
                                multipleUnitsDao.update(unitsInfo);
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }
}
