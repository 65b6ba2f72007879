/*
 * Wraps the contact, department and person endpoints of ContactService in LiveData. Each
 * asynchronous method builds a Retrofit service through ApiClient against one of several fixed
 * base URLs, enqueues the call, and at once returns a MediatorLiveData. The callback later fills
 * that LiveData with the response body through postValue. Several methods build the query map
 * themselves from the current account in AccountManager (puid, uid or fid), so an account must be
 * present before they run. fetchPersonsSync is the one method that blocks: it runs the request on
 * the calling thread and returns the raw Response.
 */
package app.contacts.remote;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.text.TextUtils;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ListContactsDepartmentInfo;
import com.elnoren.study.contacts.bean.CreateDeptData;
import com.fanzhou.to.TData;
import com.fanzhou.to.TList;
import com.fanzhou.to.TMsg;
import com.fanzhou.to.TMsgList;
import com.fanzhou.to.TMsgList2;

import app.main.contacts.data.api.ContactService;
import app.core.base.net.ApiClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps no state besides the singleton reference. Every call starts a fresh request and returns a
 * new LiveData, so two identical calls make two network requests and give two independent results.
 */
public class ContactRepository {
    /**
     * Stays null until the first getInstance call and is assigned at most once through that
     * method.
     */
    public static ContactRepository instance;

    /**
     * Double-checked locking. The outer null test skips the lock once the object exists. The inner
     * test, run under the class lock, stops two threads that both saw null from each creating an
     * instance.
     */
    public static ContactRepository getInstance() {
        if (instance == null) {
            synchronized (ContactRepository.class) {
                if (instance == null) {
                    instance = new ContactRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Passes the three strings unchanged to getStringMsg. The LiveData gets a value only for an
     * HTTP response with a 2xx code. A non-2xx code or a transport failure leaves it without any
     * value.
     */
    public LiveData<TMsg<String>> fetchStringMsg(String url, String url2, String params) {
        MediatorLiveData<TMsg<String>> liveData = new MediatorLiveData<>();
        ApiClient.withBaseUrl("https://learn.service.example/")
                .create(ContactService.class)
                .getStringMsg(url, url2, params)
                .enqueue(new Callback<TMsg<String>>() {
                    @Override
                    public void onResponse(Call<TMsg<String>> call, Response<TMsg<String>> response) {
                        // isSuccessful is true only for codes 200 to 299, so error bodies such as
                        // a 404 page never reach observers.
                        if (response.isSuccessful()) {
                            // postValue queues the body for delivery on the main thread. If
                            // several posts land before it runs, observers see only the latest
                            // one.
                            liveData.postValue(response.body());
                        }
                    }

                    // A network or conversion failure posts nothing, so an observer gets no signal
                    // and cannot tell this case apart from a call still in flight.
                    @Override
                    public void onFailure(Call<TMsg<String>> call, Throwable throwable) {
                    }
                });
        return liveData;

    }

    /**
     * Same flow as fetchStringMsg, here for getDeptConfig keyed by deptId. Failures leave the
     * LiveData empty.
     */
    public LiveData<TData<CreateDeptData.Deptconfig>> fetchDeptConfig(String deptId) {
        MediatorLiveData<TData<CreateDeptData.Deptconfig>> liveData = new MediatorLiveData<>();
        ApiClient.withBaseUrl("https://learn.service.example/")
                .create(ContactService.class)
                .getDeptConfig(deptId)
                .enqueue(new Callback<TData<CreateDeptData.Deptconfig>>() {
                    @Override
                    public void onResponse(Call<TData<CreateDeptData.Deptconfig>> call, Response<TData<CreateDeptData.Deptconfig>> response) {
                        if (response.isSuccessful()) {
                            liveData.postValue(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<TData<CreateDeptData.Deptconfig>> call, Throwable throwable) {
                    }
                });
        return liveData;

    }

    /**
     * Same result type and same success-only posting as fetchDeptConfig, but it goes through the
     * getDeptConfigData endpoint with the given id.
     */
    public LiveData<TData<CreateDeptData.Deptconfig>> fetchDeptConfigData(String id) {
        MediatorLiveData<TData<CreateDeptData.Deptconfig>> liveData = new MediatorLiveData<>();
        ApiClient.withBaseUrl("https://learn.service.example/")
                .create(ContactService.class)
                .getDeptConfigData(id)
                .enqueue(new Callback<TData<CreateDeptData.Deptconfig>>() {
                    @Override
                    public void onResponse(Call<TData<CreateDeptData.Deptconfig>> call, Response<TData<CreateDeptData.Deptconfig>> response) {
                        if (response.isSuccessful()) {
                            liveData.postValue(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<TData<CreateDeptData.Deptconfig>> call, Throwable throwable) {
                    }
                });
        return liveData;

    }

    /**
     * Single-argument form of the string-message request. It calls getStringMsgById and posts only
     * 2xx bodies.
     */
    public LiveData<TMsg<String>> fetchStringMsgById(String id) {
        MediatorLiveData<TMsg<String>> liveData = new MediatorLiveData<>();
        ApiClient.withBaseUrl("https://learn.service.example/")
                .create(ContactService.class)
                .getStringMsgById(id)
                .enqueue(new Callback<TMsg<String>>() {
                    @Override
                    public void onResponse(Call<TMsg<String>> call, Response<TMsg<String>> response) {
                        if (response.isSuccessful()) {
                            liveData.postValue(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<TMsg<String>> call, Throwable throwable) {
                    }
                });
        return liveData;

    }

    /**
     * Forwards suffix and the caller's map as given to getStringMsgWithParams. No keys are added
     * here, unlike the methods below that build their own query.
     */
    public LiveData<TMsg<String>> fetchStringMsgWithParams(String suffix, Map<String, String> params) {
        MediatorLiveData<TMsg<String>> liveData = new MediatorLiveData<>();
        ApiClient.withBaseUrl("https://learn.service.example/")
                .create(ContactService.class)
                .getStringMsgWithParams(suffix, params)
                .enqueue(new Callback<TMsg<String>>() {
                    @Override
                    public void onResponse(Call<TMsg<String>> call, Response<TMsg<String>> response) {
                        if (response.isSuccessful()) {
                            liveData.postValue(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<TMsg<String>> call, Throwable throwable) {
                    }
                });
        return liveData;

    }

    /**
     * Builds the whole department query here. Type is fixed to custom, open to 2, and it asks for
     * page 1 with pageSize 9999, so one request is expected to cover the list. nodePath is sent
     * under pid and parentDepartmentId under level. Unlike the methods above, a failure posts
     * null.
     */
    public LiveData<TMsgList2<ListContactsDepartmentInfo>> fetchDepartments(String nodePath, int parentDepartmentId) {
        // Reads the puid of whichever account is current at call time. Two calls made across an
        // account switch therefore query for different users.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Map<String, String> params = new HashMap<>();
        params.put("type", "custom");
        // Appending an empty string turns a null value into the text null instead of dropping the
        // key. The same holds for every value built this way in this file.
        params.put("puid", puid + "");
        params.put("pid", nodePath + "");
        params.put("level", parentDepartmentId + "");
        params.put("cpage", "1");
        params.put("pageSize", "9999");
        params.put("open", "2");

        MediatorLiveData<TMsgList2<ListContactsDepartmentInfo>> liveData = new MediatorLiveData<>();
        // Department lists come from a different base URL than the string-message and config
        // calls.
        ApiClient.withBaseUrl("https://contacts.service.example/")
                .create(ContactService.class)
                .getDepartments(params)
                .enqueue(new Callback<TMsgList2<ListContactsDepartmentInfo>>() {
                    @Override
                    public void onResponse(Call<TMsgList2<ListContactsDepartmentInfo>> call, Response<TMsgList2<ListContactsDepartmentInfo>> response) {
                        if (response.isSuccessful()) {
                            liveData.postValue(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<TMsgList2<ListContactsDepartmentInfo>> call, Throwable throwable) {
                        // Posting null lets observers detect a transport failure. A non-2xx
                        // response still posts nothing, so observers must treat both null and
                        // silence as failure.
                        liveData.postValue(null);
                    }
                });
        return liveData;

    }

    /**
     * Queries getPersons with type byuid. It sends the account uid, parentId as deptid and pp as
     * name, in a single page of 9999. Failures post nothing.
     */
    public LiveData<TMsgList<ContactPersonInfo>> fetchPersonsByUid(String parentId, String pp) {
        String uid = AccountManager.getInstance().getAccount().getUid();
        Map<String, String> params = new HashMap<>();
        params.put("type", "byuid");
        params.put("deptid", parentId + "");
        params.put("name", pp + "");
        params.put("uid", uid + "");
        params.put("cpage", "1");
        params.put("pageSize", "9999");

        MediatorLiveData<TMsgList<ContactPersonInfo>> liveData = new MediatorLiveData<>();
        ApiClient.withBaseUrl("https://learn.service.example/")
                .create(ContactService.class)
                .getPersons(params)
                .enqueue(new Callback<TMsgList<ContactPersonInfo>>() {
                    @Override
                    public void onResponse(Call<TMsgList<ContactPersonInfo>> call, Response<TMsgList<ContactPersonInfo>> response) {
                        if (response.isSuccessful()) {
                            liveData.postValue(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<TMsgList<ContactPersonInfo>> call, Throwable throwable) {
                    }
                });
        return liveData;

    }

    /**
     * Uses the same getPersons endpoint as fetchPersonsByUid but sends no type key and an empty
     * uid. The argument called type goes out as deptid.
     */
    public LiveData<TMsgList<ContactPersonInfo>> fetchPersonsByName(String fid, String type, String pp) {
        String accountFid = AccountManager.getInstance().getAccount().getFid();
        Map<String, String> params = new HashMap<>();
        // TextUtils.isEmpty is true for both null and zero-length text. In either case the
        // account's fid is sent instead of the argument.
        if (!TextUtils.isEmpty(fid)) {
            params.put("fid", fid + "");
        } else {
            params.put("fid", accountFid + "");
        }
        params.put("deptid", type + "");
        params.put("name", pp + "");
        // The uid key is present with an empty value rather than left out of the query.
        params.put("uid", "");
        params.put("cpage", "1");
        params.put("pageSize", "9999");

        MediatorLiveData<TMsgList<ContactPersonInfo>> liveData = new MediatorLiveData<>();
        ApiClient.withBaseUrl("https://learn.service.example/")
                .create(ContactService.class)
                .getPersons(params)
                .enqueue(new Callback<TMsgList<ContactPersonInfo>>() {
                    @Override
                    public void onResponse(Call<TMsgList<ContactPersonInfo>> call, Response<TMsgList<ContactPersonInfo>> response) {
                        if (response.isSuccessful()) {
                            liveData.postValue(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<TMsgList<ContactPersonInfo>> call, Throwable throwable) {
                    }
                });
        return liveData;

    }

    /**
     * Blocking variant. execute runs the request on the calling thread, so it must not be called
     * from the Android main thread, where network access throws NetworkOnMainThreadException. It
     * returns the raw Response, including non-2xx ones, or null after an IOException.
     */
    public Response<TMsgList<ContactPersonInfo>> fetchPersonsSync(String type, String parentId, String pp, int id) {
        String accountFid = AccountManager.getInstance().getAccount().getFid();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Map<String, String> params = new HashMap<>();
        // Here the argument named type decides the fid key. A null or empty value falls back to
        // the account's fid.
        if (!TextUtils.isEmpty(type)) {
            params.put("fid", type + "");
        } else {
            params.put("fid", accountFid + "");
        }
        params.put("type", "byuid");
        params.put("deptid", parentId + "");
        params.put("name", pp + "");
        params.put("puid", puid + "");
        // id selects the page, with 1000 entries per page. For example, id 3 sends cpage 3 with
        // pageSize 1000.
        params.put("cpage", id + "");
        params.put("pageSize", "1000");


        MediatorLiveData<Response<TMsgList<ContactPersonInfo>>> liveData = new MediatorLiveData<>();
        Response<TMsgList<ContactPersonInfo>> personResp = null;
        // Only IOException is caught. It is printed and leaves personResp null, so callers must
        // check for null before reading the response.
        try {
            personResp = ApiClient.withBaseUrl("https://contacts.service.example/")
                    .create(ContactService.class)
                    .getContactPersons(params)
                    .execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return personResp;

    }

    /**
     * Paged department query. curPage and pageSize go straight into cpage and pageSize, schoolId
     * is sent as serviceId, and parentDepartmentId is sent as pid. A failure posts null.
     */
    public LiveData<TMsgList<ContactsDepartmentInfo>> fetchSubDepartments(String fid, String parentDepartmentId, int curPage, int pageSize, String schoolId) {


        String puid = AccountManager.getInstance().getAccount().getPuid();

        Map<String, String> params = new HashMap<>();
        params.put("puid", puid + "");
        params.put("fid", fid + "");
        params.put("pid", parentDepartmentId + "");
        params.put("serviceId", schoolId + "");
        params.put("cpage", curPage + "");
        params.put("pageSize", pageSize + "");


        MediatorLiveData<TMsgList<ContactsDepartmentInfo>> liveData = new MediatorLiveData<>();
        ApiClient.withBaseUrl("https://structure.service.example/")
                .create(ContactService.class)
                .getSubDepartments(params)
                .enqueue(new Callback<TMsgList<ContactsDepartmentInfo>>() {
                    @Override
                    public void onResponse(Call<TMsgList<ContactsDepartmentInfo>> call, Response<TMsgList<ContactsDepartmentInfo>> response) {
                        if (response.isSuccessful()) {
                            liveData.postValue(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<TMsgList<ContactsDepartmentInfo>> call, Throwable throwable) {
                        liveData.postValue(null);
                    }
                });
        return liveData;

    }

    /**
     * Sends bizAttr as deptId with includeSub fixed to 0, paged by curPage and pageSize. The puid
     * comes from the current account. A failure posts null.
     */
    public LiveData<TMsgList2<TList<ContactPersonInfo>>> fetchPersonsByDept(String bizAttr, int curPage, int pageSize) {

        String puid = AccountManager.getInstance().getAccount().getPuid();

        Map<String, String> params = new HashMap<>();
        params.put("deptId", bizAttr + "");
        params.put("includeSub", "0");
        params.put("puid", puid + "");
        params.put("cpage", curPage + "");
        params.put("pageSize", pageSize + "");

        MediatorLiveData<TMsgList2<TList<ContactPersonInfo>>> liveData = new MediatorLiveData<>();
        ApiClient.withBaseUrl("https://structure.service.example/")
                .create(ContactService.class)
                .getPersonsByDept(params)
                .enqueue(new Callback<TMsgList2<TList<ContactPersonInfo>>>() {
                    @Override
                    public void onResponse(Call<TMsgList2<TList<ContactPersonInfo>>> call, Response<TMsgList2<TList<ContactPersonInfo>>> response) {
                        if (response.isSuccessful()) {
                            liveData.postValue(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<TMsgList2<TList<ContactPersonInfo>>> call, Throwable throwable) {
                        liveData.postValue(null);
                    }
                });
        return liveData;

    }

    /**
     * Unlike the other paged calls, this one uses the key page instead of cpage. schoolId fills
     * deptId, and serviceId is passed separately. A failure posts null.
     */
    public LiveData<TMsgList2<TList<ContactPersonInfo>>> fetchPersonsByKeyword(String fid, String schoolId, String keyword, int curPage, int pageSize, String serviceId) {

        String puid = AccountManager.getInstance().getAccount().getPuid();
        Map<String, String> params = new HashMap<>();
        // The fid key is left out entirely when fid is null or empty. There is no account fallback
        // in this method.
        if (!TextUtils.isEmpty(fid)) {
            params.put("fid", fid + "");
        }
        params.put("serviceId", serviceId + "");
        params.put("puid", puid + "");
        params.put("deptId", schoolId + "");
        params.put("keyword", keyword + "");
        params.put("page", curPage + "");
        params.put("pageSize", pageSize + "");
        MediatorLiveData<TMsgList2<TList<ContactPersonInfo>>> liveData = new MediatorLiveData<>();
        ApiClient.withBaseUrl("https://structure.service.example/")
                .create(ContactService.class)
                .getPersonsByKeyword(params)
                .enqueue(new Callback<TMsgList2<TList<ContactPersonInfo>>>() {
                    @Override
                    public void onResponse(Call<TMsgList2<TList<ContactPersonInfo>>> call, Response<TMsgList2<TList<ContactPersonInfo>>> response) {
                        if (response.isSuccessful()) {
                            liveData.postValue(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<TMsgList2<TList<ContactPersonInfo>>> call, Throwable throwable) {
                        liveData.postValue(null);
                    }
                });
        return liveData;

    }

}
