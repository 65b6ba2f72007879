/*
 * Declares the Retrofit endpoints for the contacts features: person groups and their members for a
 * cfid, experts, lookups of persons by ids, filter, post or user, and departments and their
 * people. Paths are relative, so the host comes from the base URL of the Retrofit instance that
 * creates this service. Methods that return LiveData of ApiResult go through a call adapter. Those
 * that return Call must be executed or enqueued by the caller.
 */
package app.main.contacts.data.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ListContactsDepartmentInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.bean.CreateDeptData;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TDataListNew;
import com.fanzhou.to.TList;
import com.fanzhou.to.TMsg;
import com.fanzhou.to.TMsgList;
import com.fanzhou.to.TMsgList2;

import java.util.Map;

import app.core.base.net.ApiResult;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The contacts endpoints: groups and persons of a course or unit (learn host), person lookup (user host),
 * the contacts book (contacts host) and the unit structure (structure host).
 */
public interface ContactService {

    /**
     * Retrofit leaves a null String query value out of the URL, but the int parameters are always
     * sent, so 0 goes out rather than being omitted.
     */
    @GET("apis/contacts/getPersonGroups")
    LiveData<ApiResult<TDataList<PersonGroup>>> getPersonGroups(@Query("cfid") String cfid, @Query("type") String type, @Query("isAdmin") int isAdmin, @Query("deleteUid") int deleteUid);

    /**
     * Takes the same parameters as getPersonGroups except the last, which is sent as deleteFid
     * instead of deleteUid.
     */
    @GET("apis/contacts/getGroupPersons")
    LiveData<ApiResult<TDataList<ContactPersonInfo>>> getGroupPersons(@Query("cfid") String cfid, @Query("type") String type, @Query("isAdmin") int isAdmin, @Query("deleteFid") int deleteFid);

    /**
     * A form-encoded POST: the four fields travel in the request body, and a null field is left
     * out rather than sent empty.
     */
    @FormUrlEncoded
    @POST("apis/contacts/addExpert")
    LiveData<ApiResult<TData<String>>> addExpert(@Field("cfid") String cfid, @Field("expertid") String expertid, @Field("selectuid") String selectuid, @Field("fname") String fname);

    /**
     * teacherids and studyids are sent exactly as the caller builds them; this interface does no
     * joining or splitting.
     */
    @GET("apis/contacts/getPersonsByIds")
    LiveData<ApiResult<TDataList<ContactPersonInfo>>> getPersonsByIds(@Query("cfid") String cfid, @Query("type") String type, @Query("teacherids") String teacherids, @Query("studyids") String studyids, @Query("creator") String creator);

    @FormUrlEncoded
    @POST("apis/contacts/deleteExpert")
    LiveData<ApiResult<TData<String>>> deleteExpert(@Field("cfid") String cfid, @Field("expertid") String expertid, @Field("selectuid") String selectuid, @Field("fname") String fname);

    @GET("apis/user/getPersonInfo")
    LiveData<ApiResult<TMsg<ContactPersonInfo>>> getPersonInfo(@Query("uid") String uid, @Query("touid") String touid, @Query("puid") String puid);

    @GET("apis/contacts/getPersonGroup")
    LiveData<ApiResult<TData<PersonGroup>>> getPersonGroup(@Query("cfid") String cfid, @Query("puid") String puid, @Query("uid") String uid);

    @GET("apis/contacts/getMemberIdList")
    LiveData<ApiResult<TDataList<String>>> getMemberIdList(@Query("cfid") String cfid, @Query("ptopicids") String ptopicids, @Query("groupids") String groupids, @Query("studyids") String studyids, @Query("puid") String puid);

    /**
     * Uses the same path as getActivePersonsWithFlag, but this one sends no flag parameter.
     */
    @GET("apis/contacts/getActivePersons")
    LiveData<ApiResult<TDataList<ContactPersonInfo>>> getActivePersons(@Query("active") int active, @Query("fid") int fid, @Query("cfid") int cfid, @Query("groupId") int groupId);

    @GET("apis/contacts/getActivePersons")
    LiveData<ApiResult<TDataList<ContactPersonInfo>>> getActivePersonsWithFlag(@Query("active") int active, @Query("fid") int fid, @Query("cfid") int cfid, @Query("groupId") int groupId, @Query("flag") int flag);

    @FormUrlEncoded
    @POST("apis/contacts/updateGroup")
    LiveData<ApiResult<TData<String>>> updateGroup(@Field("cfid") String cfid, @Field("pid") String pid, @Field("type") String type);

    @GET("apis/contacts/getPersonsByFilter")
    LiveData<ApiResult<TDataList<ContactPersonInfo>>> getPersonsByFilter(@Query("cfid") String cfid, @Query("groupIds") String groupIds, @Query("tagIds") String tagIds, @Query("studyId") String studyId, @Query("names") String names, @Query("topicIds") String topicIds);

    @FormUrlEncoded
    @POST("apis/contacts/addPersons")
    LiveData<ApiResult<TData<String>>> addPersons(@Field("ids") String ids, @Field("names") String names, @Field("cfid") String cfid, @Field("puid") String puid, @Field("contactInfo") String contactInfo, @Field("fname") String fname);

    @FormUrlEncoded
    @POST("apis/contacts/addGroup")
    LiveData<ApiResult<TData<String>>> addGroup(@Field("name") String name, @Field("cfid") String cfid, @Field("puid") String puid, @Field("jid") String jid);

    /**
     * Unlike the other person lookups, this one is a form POST, and its result is wrapped in
     * TDataListNew.
     */
    @FormUrlEncoded
    @POST("apis/user/getPersonsByPost")
    LiveData<ApiResult<TDataListNew<ContactPersonInfo>>> getPersonsByPost(@Field("puid") String puid, @Field("select") String select, @Field("treeview") String treeview);

    @GET("apis/contacts/getPersonsByUser")
    LiveData<ApiResult<TMsgList<ContactPersonInfo>>> getPersonsByUser(@Query("puid") String puid, @Query("userId") String userId);

    /**
     * Retrofit URL-encodes both path parts, so getStringMsg("a", "b", "x") requests
     * apis/contacts/a/b?params=x, while a slash inside url becomes %2F and cannot add a path
     * level.
     */
    @GET("apis/contacts/{url}/{url2}")
    Call<TMsg<String>> getStringMsg(@Path("url") String url, @Path("url2") String url2, @Query("params") String params);

    @GET("apis/contacts/getDeptConfig")
    Call<TData<CreateDeptData.Deptconfig>> getDeptConfig(@Query("deptId") String deptId);

    @GET("apis/contacts/getDeptConfigData")
    Call<TData<CreateDeptData.Deptconfig>> getDeptConfigData(@Query("id") String id);

    @GET("apis/contacts/getStringMsgById")
    Call<TMsg<String>> getStringMsgById(@Query("id") String id);

    /**
     * Each map entry becomes one query parameter; Retrofit throws on a null key or value in the
     * map rather than skipping it.
     */
    @GET("apis/contacts/{suffix}")
    Call<TMsg<String>> getStringMsgWithParams(@Path("suffix") String suffix, @QueryMap Map<String, String> params);

    /**
     * Lives under apis/book, like getContactPersons, rather than under apis/contacts.
     */
    @GET("apis/book/getDepts")
    Call<TMsgList2<ListContactsDepartmentInfo>> getDepartments(@QueryMap Map<String, String> params);

    /**
     * Shares the apis/contacts prefix with the LiveData calls but returns a Call, so the caller
     * runs it directly.
     */
    @GET("apis/contacts/getPersons")
    Call<TMsgList<ContactPersonInfo>> getPersons(@QueryMap Map<String, String> params);

    @GET("apis/book/getPersons")
    Call<TMsgList<ContactPersonInfo>> getContactPersons(@QueryMap Map<String, String> params);

    /**
     * The apis/dept calls return differently wrapped results: TMsgList for sub-departments, and
     * TMsgList2 of TList for persons and keyword search.
     */
    @GET("apis/dept/getSubDepts")
    Call<TMsgList<ContactsDepartmentInfo>> getSubDepartments(@QueryMap Map<String, String> params);

    @GET("apis/dept/getPersons")
    Call<TMsgList2<TList<ContactPersonInfo>>> getPersonsByDept(@QueryMap Map<String, String> params);

    /** The classes of the courses that the signed-in user studies. */
    @GET("apis/contacts/getMyCourses")
    LiveData<ApiResult<TDataList<com.elnoren.fanya.common.model.Clazz>>> getMyCourses();

    @GET("apis/dept/searchPersons")
    Call<TMsgList2<TList<ContactPersonInfo>>> getPersonsByKeyword(@QueryMap Map<String, String> params);
}
