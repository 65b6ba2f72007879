/*
 * Static helpers for contact, group and expert requests. Each builds ContactService against a
 * fixed base URL and calls a method that returns a LiveData of ApiResult. It then attaches an
 * observer with observeForever that relays every emitted value to the caller's listener. No
 * lifecycle owner is involved, so values are relayed whatever the state of the calling screen, and
 * the relaying observer stays attached. Parameters pass through unchanged, except that
 * loadPersonsByPost reads the puid from the current account and loadActivePersonsWithFlag adds a
 * constant flag.
 */
package app.contacts.remote;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TDataListNew;
import com.fanzhou.to.TMsg;
import com.fanzhou.to.TMsgList;

import app.main.contacts.data.api.ContactService;
import app.core.common.log.Logger2;
import app.core.base.net.ApiClient;
import app.core.base.net.ApiResult;

/**
 * 联系人请求
 */

public class ContactRequests {

    /**
     * Forwards cfid, type, isAdmin and deleteUid to getPersonGroups. Because observeForever stays
     * attached, the listener receives every value the LiveData emits, not just the first.
     */
    public static void loadPersonGroups(String cfid, String type, int isAdmin, int deleteUid, Observer<ApiResult<TDataList<PersonGroup>>> listener) {
        ApiClient.withBaseUrl("https://learn.service.example/")
                .create(ContactService.class)
                .getPersonGroups(cfid, type, isAdmin, deleteUid)
                .observeForever(new Observer<ApiResult<TDataList<PersonGroup>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResult<TDataList<PersonGroup>> tListResult) {
                        // The null check runs on each emission, so passing a null listener simply
                        // discards results. The value itself may be null, as its Nullable
                        // annotation allows, and is forwarded as is.
                        if (listener != null)
                            listener.onChanged(tListResult);
                    }
                });

    }

    /**
     * Same relay pattern as loadPersonGroups, for getGroupPersons. The fourth int goes out as
     * deleteFid.
     */
    public static void loadGroupPersons(String cfid, String type, int isAdmin, int deleteFid, Observer<ApiResult<TDataList<ContactPersonInfo>>> listener) {

        ApiClient.withBaseUrl("https://learn.service.example/")
                .create(ContactService.class)
                .getGroupPersons(cfid, type, isAdmin, deleteFid)
                .observeForever(new Observer<ApiResult<TDataList<ContactPersonInfo>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResult<TDataList<ContactPersonInfo>> data) {
                        if (listener != null)
                            listener.onChanged(data);
                    }
                });
    }

    /**
     * Write request that sends expertid, selectuid and fname for cfid to addExpert. The reply is a
     * TData of String inside ApiResult.
     */
    public static void addExpert(String cfid, String expertid, String selectuid, String fname, Observer<ApiResult<TData<String>>> listener) {
        ApiClient.withBaseUrl("https://learn.service.example/")
                .create(ContactService.class)
                .addExpert(cfid, expertid, selectuid, fname)
                .observeForever(new Observer<ApiResult<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResult<TData<String>> data) {
                        if (listener != null)
                            listener.onChanged(data);
                    }
                });
    }


    /**
     * The teacherids and tudyids lists are forwarded as single strings, with no splitting or
     * joining here. type and creator pass through as well.
     */
    public static void loadPersonsByIds(String cfid, String type, String teacherids, String tudyids, String creator, Observer<ApiResult<TDataList<ContactPersonInfo>>> listener) {
        ApiClient.withBaseUrl("https://learn.service.example/")
                .create(ContactService.class)
                .getPersonsByIds(cfid, type, teacherids, tudyids, creator)
                .observeForever(new Observer<ApiResult<TDataList<ContactPersonInfo>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResult<TDataList<ContactPersonInfo>> data) {
                        if (listener != null)
                            listener.onChanged(data);
                    }
                });

    }

    /**
     * Takes the same four arguments in the same order as addExpert, but calls deleteExpert.
     */
    public static void deleteExpert(String cfid, String expertid, String selectuid, String fname, Observer<ApiResult<TData<String>>> listener) {
        ApiClient.withBaseUrl("https://learn.service.example/")
                .create(ContactService.class)
                .deleteExpert(cfid, expertid, selectuid, fname)
                .observeForever(new Observer<ApiResult<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResult<TData<String>> data) {
                        if (listener != null)
                            listener.onChanged(data);
                    }
                });

    }

    /**
     * Single-person lookup on a separate user base URL. Its result is wrapped in TMsg rather than
     * TData.
     */
    public static void loadPersonInfo(String cfid, String type, String puid, Observer<ApiResult<TMsg<ContactPersonInfo>>> listener) {
        ApiClient.withBaseUrl("https://user.service.example/")
                .create(ContactService.class)
                .getPersonInfo(cfid, type, puid)
                .observeForever(new Observer<ApiResult<TMsg<ContactPersonInfo>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResult<TMsg<ContactPersonInfo>> data) {
                        if (listener != null)
                            listener.onChanged(data);
                    }
                });

    }

    /**
     * Looks up one PersonGroup for cfid, puid and uid. The listener gets a TData holding a single
     * group, not a list.
     */
    public static void loadPersonGroup(String cfid, String puid, String uid, Observer<ApiResult<TData<PersonGroup>>> listener) {
        ApiClient.withBaseUrl("https://learn.service.example/")
                .create(ContactService.class)
                .getPersonGroup(cfid, puid, uid)
                .observeForever(new Observer<ApiResult<TData<PersonGroup>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResult<TData<PersonGroup>> data) {
                        if (listener != null)
                            listener.onChanged(data);
                    }
                });

    }

    /**
     * Passes four id strings plus puid to getMemberIdList. The result is a list of plain strings
     * rather than person objects.
     */
    public static void loadMemberIdList(String cfid, String ptopicids, String droupids, String tudyids, String puid, Observer<ApiResult<TDataList<String>>> listener) {
        ApiClient.withBaseUrl("https://learn.service.example/")
                .create(ContactService.class)
                .getMemberIdList(cfid, ptopicids, droupids, tudyids, puid)
                .observeForever(new Observer<ApiResult<TDataList<String>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResult<TDataList<String>> data) {
                        if (listener != null)
                            listener.onChanged(data);
                    }
                });
    }

    /**
     * Unlike most helpers here, fid, cfid and groupId are ints, so they are forwarded as ints.
     */
    public static void loadActivePersons(int active, int fid, int cfid, int groupId, Observer<ApiResult<TDataList<ContactPersonInfo>>> listener) {
        ApiClient.withBaseUrl("https://learn.service.example/")
                .create(ContactService.class)
                .getActivePersons(active, fid, cfid, groupId)
                .observeForever(new Observer<ApiResult<TDataList<ContactPersonInfo>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResult<TDataList<ContactPersonInfo>> data) {
                        if (listener != null)
                            listener.onChanged(data);
                    }
                });
    }

    /**
     * Calls updateGroup with cfid, pid and type. The listener only receives the string result.
     */
    public static void updateGroup(String cfid, String pid, String type, Observer<ApiResult<TData<String>>> listener) {
        ApiClient.withBaseUrl("https://learn.service.example/")
                .create(ContactService.class)
                .updateGroup(cfid, pid, type).observeForever(new Observer<ApiResult<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResult<TData<String>> data) {
                        if (listener != null)
                            listener.onChanged(data);
                    }
                });
    }

    /**
     * Each filter string is forwarded unchanged, in the same order as the parameters, to
     * getPersonsByFilter.
     */
    public static void loadPersonsByFilter(String cfid, String groudpIds, String tagIds, String studyID, String names, String topicIds, Observer<ApiResult<TDataList<ContactPersonInfo>>> listener) {
        ApiClient.withBaseUrl("https://learn.service.example/")
                .create(ContactService.class)
                .getPersonsByFilter(cfid, groudpIds, tagIds, studyID, names, topicIds)
                .observeForever(new Observer<ApiResult<TDataList<ContactPersonInfo>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResult<TDataList<ContactPersonInfo>> data) {
                        if (listener != null)
                            listener.onChanged(data);
                    }
                });

    }

    /**
     * Write request that sends ids, names, contactInfo and fname for cfid and puid to addPersons
     * in one call.
     */
    public static void addPersons(String ids, String names, String cfid, String puid, String contactInfo, String fname, Observer<ApiResult<TData<String>>> listener) {
        ApiClient.withBaseUrl("https://learn.service.example/")
                .create(ContactService.class)
                .addPersons(ids, names, cfid, puid, contactInfo, fname)
                .observeForever(new Observer<ApiResult<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResult<TData<String>> data) {
                        if (listener != null)
                            listener.onChanged(data);
                    }
                });

    }

    /**
     * Creates a group named name for cfid and puid, also passing jid. The string result is
     * relayed.
     */
    public static void addGroup(String name, String cfid, String puid, String jid, Observer<ApiResult<TData<String>>> listener) {
        ApiClient.withBaseUrl("https://learn.service.example/")
                .create(ContactService.class)
                .addGroup(name, cfid, puid, jid)
                .observeForever(new Observer<ApiResult<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResult<TData<String>> data) {
                        if (listener != null)
                            listener.onChanged(data);
                    }
                });

    }

    /**
     * Same arguments as loadActivePersons, but calls getActivePersonsWithFlag with a fifth
     * argument fixed at 1 that callers cannot change.
     */
    public static void loadActivePersonsWithFlag(int active, int fid, int cfid, int groupId, Observer<ApiResult<TDataList<ContactPersonInfo>>> listener) {
        ApiClient.withBaseUrl("https://learn.service.example/")
                .create(ContactService.class)
                .getActivePersonsWithFlag(active, fid, cfid, groupId, 1)
                .observeForever(new Observer<ApiResult<TDataList<ContactPersonInfo>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResult<TDataList<ContactPersonInfo>> data) {
                        if (listener != null)
                            listener.onChanged(data);
                    }
                });
    }

    public static void loadPersonsByPost(String select, String treeview, Observer<ApiResult<TDataListNew<ContactPersonInfo>>> listener) {
        // Logs the request name before the call, so the log entry appears even if the request
        // never completes.
        Logger2.log("getPersonsByPost");
        // The puid comes from the current account, not from the caller, so the query follows
        // whichever account is current at call time.
        String puid = AccountManager.getInstance().getAccount().getPuid();

        // Uses a lambda observer that behaves like the anonymous observers elsewhere, including
        // the null-listener check.
        ApiClient.withBaseUrl("https://user.service.example/")
                .create(ContactService.class)
                .getPersonsByPost(puid, select, treeview)
                .observeForever(data -> {
                    if (listener != null) listener.onChanged(data);
                });
    }

    /**
     * Unlike loadPersonsByPost, puid here comes from the caller. The result is a TMsgList of
     * persons.
     */
    public static void loadPersonsByUser(String puid, String userId, Observer<ApiResult<TMsgList<ContactPersonInfo>>> listener) {
        ApiClient.withBaseUrl("https://learn.service.example/")
                .create(ContactService.class)
                .getPersonsByUser(puid, userId)
                .observeForever(new Observer<ApiResult<TMsgList<ContactPersonInfo>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResult<TMsgList<ContactPersonInfo>> data) {
                        if (listener != null)
                            listener.onChanged(data);
                    }
                });

    }

}
