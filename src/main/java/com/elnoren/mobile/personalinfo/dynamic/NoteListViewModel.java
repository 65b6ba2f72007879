/*
 * Holds the state behind NoteListFragment: the target Params, the paging cursor, a repository and
 * the list the adapter reads. The fragment sets the params, calls loadDynamicList for each page
 * and writes back the cursor from every response. Because it is obtained through
 * ViewModelProviders, this state outlives the fragment's view across configuration changes.
 */
package com.elnoren.mobile.personalinfo.dynamic;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.study.account.AccountManager;

import app.mine.MineRepository;
import app.core.base.net.ApiResult;

import java.util.ArrayList;
import java.util.List;

public class NoteListViewModel extends AndroidViewModel {
    public NoteListFragment.Params params;
    public long indexUpdateTime;
    public int indexId;
    public MineRepository repository = new MineRepository();
    public List<DynamicDataInfo> dynamicList;

    public NoteListViewModel(@NonNull Application application) {
        super(application);
        // -1 for both cursor values is the starting state before any page.
        this.indexUpdateTime = -1;
        this.indexId = -1;
        this.dynamicList = new ArrayList<>();
    }

    public void setParams(NoteListFragment.Params params) {
        this.params = params;
    }

    /**
     * Without params it returns a LiveData that never emits; otherwise it asks for notes for the
     * signed-in user's puid and the target puid, passing the fixed arguments as they stand plus
     * the current cursor.
     */
    public LiveData<ApiResult<TDataDynamicList<DynamicDataInfo>>> loadDynamicList () {
        if (params == null) {
            return new MutableLiveData<>();
        }

        String puid = AccountManager.getInstance().getAccount().getPuid();
        String dstUid = params.getPuid();

        return repository.getNewestNotes(puid, dstUid, 1, 0, 720, indexUpdateTime, indexId, 20);
    }

    public List<DynamicDataInfo> getDynamicList() {
        return dynamicList;
    }

    public void setIndexUpdateTime(long updateTime) {
        this.indexUpdateTime = updateTime;
    }

    public void setIndexId(int indexId) {
        this.indexId = indexId;
    }

    public long getIndexUpdateTime() {
        return indexUpdateTime;
    }
}
