/*
 * Reads and writes the signed-in account's locally stored recent-use records and hands each result
 * back through LiveData. Every public method except getInstance and getRecordsSync starts a new
 * Thread. It queries or updates the record DAO or RecentRecordManager by the current account's
 * uid, then posts the outcome with postValue so observers get it on the main thread. Three loaders
 * put app records whose top sign is 2 first and keep the rest in DAO order, and some then add
 * micro records. After that, filterRecords drops invalid entries and duplicates by cataid and key,
 * and attaches each kept record's parsed Resource.
 */
package recent.records;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import common.json.JsonUtils;
import app.resource.db.RecentRecordDao;
import app.recent.RecentRecordManager;
import app.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class RecentRecordRepository {
    public static RecentRecordRepository instance;

    /**
     * Creates the shared instance on first use, checking again under the class lock so two first
     * callers do not each build one.
     */
    public static RecentRecordRepository getInstance() {
        if (instance == null) {
            synchronized (RecentRecordRepository.class) {
                if (instance == null) {
                    instance = new RecentRecordRepository();
                }
            }
        }
        return instance;
    }

    /**
     * 加载全部最近使用记录
     */
    public LiveData<List<ResourceLog>> loadRecentRecords(Context context, int limit) {
        // Only the application context reaches the worker thread, so a short-lived caller context
        // such as an Activity is not held by it.
        Context appContext = context.getApplicationContext();
        MutableLiveData<List<ResourceLog>> liveData = new MutableLiveData<>();
        new Thread(() -> {
            RecentRecordDao.getInstance(appContext).prepare();
            List<ResourceLog> ret = new ArrayList<>();
            String uid = AccountManager.getInstance().getAccount().getUid();
            List<ResourceLog> logList = RecentRecordDao.getInstance(appContext).queryAppRecords(uid, -1);
            List<ResourceLog> topLogs = new ArrayList<>();
            // Pinned pass: records with top sign exactly 2 move from logList into topLogs in their
            // original order, and removal goes through the iterator to avoid
            // ConcurrentModificationException. E.g. signs [0,2,1,2] give topLogs [second, fourth]
            // and leave logList [first, third], so ret becomes second, fourth, first, third; sign
            // 1 is not pulled forward.
            ListIterator<ResourceLog> iterator = logList.listIterator();
            while (iterator.hasNext()) {
                ResourceLog l = iterator.next();
                if (l.getTopSign() == 2) {
                    topLogs.add(l);
                    iterator.remove();
                }
            }
            ret.addAll(topLogs);
            ret.addAll(logList);
            // A limit of 0 skips micro records entirely; any other value goes to queryMicroRecords
            // unchanged.
            if (limit != 0) {
                ret.addAll(RecentRecordDao.getInstance(appContext).queryMicroRecords(uid, limit));
            }
            // Filtering runs after the merge, so when a cataid and key pair appears twice the
            // earlier copy in ret survives: pinned beats unpinned, and app records beat micro
            // records.
            filterRecords(ret);
            liveData.postValue(ret);
        }).start();
        return liveData;
    }

    /**
     * 移除使用记录
     */
    public LiveData<Boolean> removeRecord(Context context, ResourceLog log) {
        // Deletes the current account's rows that match the record's cataid and key, and posts
        // true only when at least one row was removed.
        MediatorLiveData<Boolean> liveData = new MediatorLiveData<>();
        Context c = context.getApplicationContext();
        // The account is read on the calling thread when the method is called, not later inside
        // the worker.
        Account account = AccountManager.getInstance().getAccount();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int count = new RecentRecordDao(c).deleteRecord(account.getUid(),
                        log.getCataid(), log.getKey());
                liveData.postValue(count > 0);
            }
        }).start();
        return liveData;
    }

    /**
     * 加载最近使用记录
     */
    public List<ResourceLog> getRecordsSync(Context context) {
        // Blocks the calling thread on the DAO query. Unlike the async loaders it neither pulls
        // pinned records forward nor appends micro records.
        RecentRecordDao dao = RecentRecordDao.getInstance(context.getApplicationContext());
        dao.prepare();
        List<ResourceLog> ret = dao.queryAppRecords(AccountManager.getInstance().getAccount().getUid(), -1);
        filterRecords(ret);
        return ret;
    }

    /**
     * Loads only micro records, passing limit straight to the DAO, then filters them; no pinned
     * ordering is applied.
     */
    public LiveData<List<ResourceLog>> loadPagedRecords(Context context, int limit) {
        final Context appContext = context.getApplicationContext();
        MutableLiveData<List<ResourceLog>> liveData = new MutableLiveData<>();
        new Thread(() -> {
            String uid = AccountManager.getInstance().getAccount().getUid();
            List<ResourceLog> logList = RecentRecordDao.getInstance(appContext).queryMicroRecords(uid, limit);
            // Copied because filterRecords rewrites its argument in place, so the list the DAO
            // returned is left untouched.
            List<ResourceLog> resourceList = new ArrayList<>(logList);
            filterRecords(resourceList);
            liveData.postValue(resourceList);
        }).start();
        return liveData;
    }

    /**
     * 过滤无效记录，过滤重复记录
     */
    private void filterRecords(List<ResourceLog> logList) {
        // Survivors are collected in ret, then logList is cleared and refilled, so callers keep
        // the same list reference with the filtered content.
        List<ResourceLog> ret = new ArrayList<>();
        for (ResourceLog log : logList) {
            // A null record, or one with an empty cataid, key or resource JSON, is skipped before
            // any parsing.
            if (log == null || StringUtils.isEmpty(log.getCataid())
                    || StringUtils.isEmpty(log.getKey())
                    || StringUtils.isEmpty(log.getResourceJson())) {
                continue;
            }
            // The stored JSON is parsed into a Resource. The record is also dropped if parsing
            // gives null, if the Resource has an empty cataid or content, or if its cataid is the
            // one excluded value.
            Resource resource = JsonUtils.fromJson(log.getResourceJson(), Resource.class);
            if (resource == null || StringUtils.isEmpty(resource.getCataid())
                    || StringUtils.isEmpty(resource.getContent())
                    || "100000017".equals(resource.getCataid())) {
                continue;
            }
            // Duplicates are found by a linear scan of the already kept records on cataid and key,
            // so the first occurrence wins and later ones are discarded.
            boolean found = false;
            for (ResourceLog l : ret) {
                if (StringUtils.isEqual(l.getCataid(), log.getCataid())
                        && StringUtils.isEqual(l.getKey(), log.getKey())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                // Only kept records get the parsed Resource attached, so later code can call
                // getResource() without parsing again.
                log.setResource(resource);
                ret.add(log);
            }
        }
        logList.clear();
        logList.addAll(ret);
    }

    /**
     * Passes state to RecentRecordManager.setTopSign for the record's cataid and key, and posts
     * the boolean it returns.
     */
    public LiveData<Boolean> updateRecordState(Context context, ResourceLog log, int state) {
        Context c = context.getApplicationContext();
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean update = RecentRecordManager.getInstance().setTopSign(c, log.getCataid(),
                        log.getKey(), state);
                liveData.postValue(update);
            }
        }).start();
        return liveData;
    }

    /**
     * Rewrites the account's stored order: all rows are cleared, then pinned records are
     * reinserted in list order, followed by the unpinned ones.
     */
    public LiveData<Boolean> saveRecordOrder(Context c, List<ResourceLog> records) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        Account account = AccountManager.getInstance().getAccount();
        new Thread(new Runnable() {
            @Override
            public void run() {
                RecentRecordDao dao = new RecentRecordDao(c);
                // If clearRecords reports no removed rows, nothing is inserted and false is
                // posted, so this only saves when at least one row was already stored.
                int count = dao.clearRecords(account.getUid());
                if (count > 0) {
                    List<ResourceLog> topRecords = new ArrayList<>();
                    List<ResourceLog> recentRecords = new ArrayList<>();
                    for (ResourceLog log : records) {
                        // Any top sign above 0 counts as pinned here, while the loaders only pull
                        // sign 2 forward.
                        if (log.getTopSign() > 0) {
                            topRecords.add(log);
                        } else {
                            recentRecords.add(log);
                        }
                    }
                    // Only pinned records get fresh order numbers. E.g. pinned A and B with
                    // unpinned C give A=0 and B=1, and C keeps its existing order number and is
                    // inserted after B.
                    for (int i = 0; i < topRecords.size(); i++) {
                        topRecords.get(i).setOrderNumber(i);
                    }
                    topRecords.addAll(recentRecords);
                    dao.insertRecords(topRecords);
                    liveData.postValue(true);
                } else {
                    liveData.postValue(false);
                }
            }
        }).start();
        return liveData;
    }

    /**
     * Hands the whole list to the DAO's saveRecords for the current uid and posts true once that
     * call returns.
     */
    public LiveData<Boolean> saveRecords(Context context, List<ResourceLog> records) {
        MediatorLiveData<Boolean> liveData = new MediatorLiveData<>();
        Context c = context.getApplicationContext();
        Account account = AccountManager.getInstance().getAccount();
        new Thread(new Runnable() {
            @Override
            public void run() {
                new RecentRecordDao(c).saveRecords(account.getUid(), records);
                liveData.postValue(true);
            }
        }).start();
        return liveData;
    }

    /**
     * Same result as loadRecentRecords with limit 0: pinned app records first, then the other app
     * records, then filtering, with no micro records.
     */
    public LiveData<List<ResourceLog>> loadRecords(Context context) {
        MutableLiveData<List<ResourceLog>> liveData = new MutableLiveData<>();
        Context appContext = context.getApplicationContext();
        new Thread(() -> {
            RecentRecordDao dao = RecentRecordDao.getInstance(appContext);
            dao.prepare();
            List<ResourceLog> ret = new ArrayList<>();
            List<ResourceLog> logList = dao.queryAppRecords(AccountManager.getInstance().getAccount().getUid(), -1);
            List<ResourceLog> topLogs = new ArrayList<>();
            ListIterator<ResourceLog> iterator = logList.listIterator();
            while (iterator.hasNext()) {
                ResourceLog l = iterator.next();
                if (l.getTopSign() == 2) {
                    topLogs.add(l);
                    iterator.remove();
                }
            }
            ret.addAll(topLogs);
            ret.addAll(logList);
            filterRecords(ret);
            liveData.postValue(ret);
        }).start();
        return liveData;
    }

    /**
     * Posts true when the DAO counts at least one record for the current uid.
     */
    public LiveData<Boolean> hasRecords(Context context) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        final Context appContext = context.getApplicationContext();
        new Thread(() -> {
            Boolean ret = RecentRecordDao.getInstance(appContext).countRecords(AccountManager.getInstance().getAccount().getUid()) > 0;
            liveData.postValue(ret);
        }).start();
        return liveData;
    }

    /**
     * Asks the manager to pin the record and posts the int it returns; a null log or any Throwable
     * from the manager leaves the posted value at 0.
     */
    public LiveData<Integer> getRecordOrder(Context context, ResourceLog log) {
        final Context appContext = context.getApplicationContext();
        MutableLiveData<Integer> liveData = new MutableLiveData<>();
        new Thread(() -> {
            int order = 0;
            try {
                if (log != null) {
                    order = RecentRecordManager.getInstance().setTopRecord(appContext, log);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            liveData.postValue(order);
        }).start();
        return liveData;
    }

    /**
     * The context is passed to addNewRecord as given, and its result is posted.
     */
    public LiveData<Boolean> checkRecord(Context context, ResourceLog log) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        new Thread(() -> {
            Boolean ret = RecentRecordManager.getInstance().addNewRecord(context, log);
            liveData.postValue(ret);
        }).start();
        return liveData;
    }

    /**
     * Posts the result of setTopSignIfChanged for the dragged record and the target order.
     */
    public LiveData<Boolean> moveRecord(Context context, ResourceLog dragLog, int order) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        new Thread(() -> {
            Boolean ret = RecentRecordManager.getInstance().setTopSignIfChanged(context, dragLog, order);
            liveData.postValue(ret);
        }).start();
        return liveData;
    }

    /**
     * Pages both sources at once: appOffset goes to the app query and microOffset to the micro
     * query. Sign-2 app records are moved ahead of the other app records, micro records come last,
     * and the merged list is filtered.
     */
    public LiveData<List<ResourceLog>> loadMergedRecords(Context context, int appOffset, int microOffset) {
        MutableLiveData<List<ResourceLog>> liveData = new MutableLiveData<>();
        Context appContext = context.getApplicationContext();
        new Thread(() -> {
            RecentRecordDao dao = RecentRecordDao.getInstance(appContext);
            dao.prepare();
            List<ResourceLog> ret = new ArrayList<>();
            String uid = AccountManager.getInstance().getAccount().getUid();
            List<ResourceLog> logList = dao.queryAppRecords(uid, appOffset);
            // Both queries finish before reordering; a pair found in both sources is kept as the
            // app record, because filterRecords keeps the first copy.
            List<ResourceLog> microRecords = dao.queryMicroRecords(uid, microOffset);
            List<ResourceLog> topLogs = new ArrayList<>();
            ListIterator<ResourceLog> iterator = logList.listIterator();
            while (iterator.hasNext()) {
                ResourceLog l = iterator.next();
                if (l.getTopSign() == 2) {
                    topLogs.add(l);
                    iterator.remove();
                }
            }
            ret.addAll(topLogs);
            ret.addAll(logList);
            ret.addAll(microRecords);
            filterRecords(ret);
            liveData.postValue(ret);
        }).start();
        return liveData;
    }

}
