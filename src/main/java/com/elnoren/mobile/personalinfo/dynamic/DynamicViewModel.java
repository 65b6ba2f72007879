/*
 * Holds the profile params and the tab counter for DynamicFragment, and resolves tab titles from
 * application resources. loadTabCounter asks TabRepository for counts between the signed-in
 * account's puid and the viewed puid. It republishes the first result through counters, which the
 * fragment observes. setParams must be called before loadTabCounter.
 */
package com.elnoren.mobile.personalinfo.dynamic;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;

import shared.core.app.tab.data.TabRepository;

public class DynamicViewModel extends AndroidViewModel {

    public TabRepository repository = new TabRepository();
    public MediatorLiveData<TabDataCounter> counters = new MediatorLiveData<>();

    public DynamicFragment.Params params;

    public DynamicViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<TabDataCounter> getTabCounter() {
        return counters;
    }

    public String getNoteTitle() {
        return getApplication().getString(R.string.personal_info_public_note);
    }

    public String getSubjectTitle() {
        return getApplication().getString(R.string.personal_info_subject);
    }

    public String getZhiVideoTitle() {
        return getApplication().getString(R.string.personal_info_zhi_video);
    }

    public DynamicFragment.Params getParams() {
        return params;
    }

    public void setParams(DynamicFragment.Params params) {
        this.params = params;
    }

    public void loadTabCounter() {
        LiveData<TabDataCounter> source = repository.loadTabCounter(AccountManager.getInstance().getAccount().getPuid(), params.puid);
        // Takes only the first emission: the source is removed before posting, so later changes
        // from it are ignored, and each new call adds a fresh source. postValue hands the value to
        // the main thread.
        counters.addSource(source, new Observer<TabDataCounter>() {
            @Override
            public void onChanged(@Nullable TabDataCounter tabDataCounter) {
                counters.removeSource(source);
                counters.postValue(tabDataCounter);
            }
        });
    }
}
