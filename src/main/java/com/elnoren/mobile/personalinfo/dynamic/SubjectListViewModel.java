/*
 * Keeps one user's subjects across configuration changes and pages through them. loadSubjects asks
 * for the page after those already held. The caller hands each received page to addSubjects and
 * the total to setTotalCount, and hasMore compares the two. setParams must come first, because it
 * supplies the puid.
 */
package com.elnoren.mobile.personalinfo.dynamic;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.personalinfo.dynamic.module.Subject;

import java.util.ArrayList;
import java.util.List;

import app.core.base.net.ApiClient;
import app.core.base.net.ApiResult;
import app.platform.mobile.l2.web.WebLauncher;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * A user's subjects, loaded a page at a time, and how many there are in all.
 */
public class SubjectListViewModel extends AndroidViewModel {
    /**
     * Page length used both as the request size and to work out the next page number.
     */
    static final int PAGE_SIZE = 20;

    interface SubjectApi {
        @GET("apis/subject/getUserSubjects")
        LiveData<ApiResult<DataModel<List<Subject>>>> getSubjects(@Query("puid") String puid, @Query("page") int page,
                                                                  @Query("pageSize") int pageSize);
    }

    private SubjectListFragment.Params params;
    private final List<Subject> subjects = new ArrayList<>();
    /**
     * -1 means the server has not reported a total yet.
     */
    private int totalCount = -1;

    public SubjectListViewModel(@NonNull Application application) {
        super(application);
    }

    public void setParams(SubjectListFragment.Params params) {
        this.params = params;
    }

    /** The next page; without params nothing is loaded. */
    public LiveData<ApiResult<DataModel<List<Subject>>>> loadSubjects() {
        if (params == null) {
            // An empty LiveData that never emits, so an observer receives no result.
            return new MutableLiveData<>();
        }
        return ApiClient.withBaseUrl("https://group.api.example/").create(SubjectApi.class)
                .getSubjects(params.puid, subjects.size() / PAGE_SIZE + 1, PAGE_SIZE);
    }

    public List<Subject> getSubjectList() {
        return subjects;
    }

    public List<ui.list.ListItem> getSubjects() {
        // Returns a new list typed as ListItem, so changing it does not touch the held subjects.
        return new ArrayList<>(subjects);
    }

    public int addSubjects(List<Subject> page) {
        subjects.addAll(page);
        // Returns the number just added, not the new total.
        return page.size();
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /** Unknown totals count as more. */
    public boolean hasMore() {
        // With a total of 45 and 40 held this is true; once 45 are held it is false.
        return totalCount < 0 || subjects.size() < totalCount;
    }

    public void openSubject(Fragment fragment, Subject subject) {
        WebLauncher.open(fragment.getContext(), subject.getTitle(), subject.getUrl());
    }
}
