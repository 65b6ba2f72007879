/*
 * Holds the current user's home background for the edit screen. The constructor posts the value
 * read from AvatarStore and then fetches the banner from the repository. A result of 1 is written
 * to the repository cache and posted. saveHomeBackground lets the screen set a chosen path
 * directly.
 */
package com.elnoren.study.mine;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import app.core.base.net.ApiResult;
import app.mine.AvatarStore;
import app.mine.MineRepository;

public class PersonalInfoEditViewModel extends AndroidViewModel {

    public MineRepository repository;
    public MediatorLiveData<String> homeBackground;

    public PersonalInfoEditViewModel(@NonNull Application application) {
        super(application);
        repository = new MineRepository();
        homeBackground = new MediatorLiveData<>();

        String puid = AccountManager.getInstance().getAccount().getPuid();
        // The stored value is posted first so the UI has something before loadHomeBackground returns.
        String banner = AvatarStore.get(getApplication(), puid);
        homeBackground.postValue(banner);

        // The stored value above goes through postValue, while addSource in loadHomeBackground
        // still expects the main thread.
        loadHomeBackground();
    }

    public static MineRepository getRepository(PersonalInfoEditViewModel model) {
        return model.repository;
    }

    public static MediatorLiveData getHomeBackgroundLiveData(PersonalInfoEditViewModel model) {
        return model.homeBackground;
    }

    public MediatorLiveData<String> getHomeBackground() {
        return homeBackground;
    }

    public void loadHomeBackground() {
        // This source is never removed, so each later emission keeps updating the cache and the
        // LiveData.
        LiveData<ApiResult<Result<String>>> source = repository.getBanner(AccountManager.getInstance().getAccount().getPuid());

        homeBackground.addSource(source, new Observer<ApiResult<Result<String>>>() {
            @Override
            public void onChanged(@Nullable ApiResult<Result<String>> stringApiResult) {
                if (stringApiResult.hasValue()) {
                    Result<String> bannerResult = stringApiResult.getData();
                    // A result other than 1 posts nothing, so the AvatarStore value posted by the
                    // constructor stays visible.
                    if (bannerResult.getResult() == 1) {
                        String banner = bannerResult.getData();
                        repository.putCache(getApplication(), AccountManager.getInstance().getAccount().getPuid(), banner);
                        getHomeBackgroundLiveData(PersonalInfoEditViewModel.this).postValue(banner);
                    }
                }
            }
        });

    }

    /**
     * Stores the background in the repository cache and the LiveData only. setValue requires the
     * main thread.
     */
    public void saveHomeBackground(String path) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        repository.putCache(getApplication(), puid, path);
        homeBackground.setValue(path);
    }
}
