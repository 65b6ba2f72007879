/*
 * Holds the profile and flower count shown on the account page and routes its menu actions.
 * loadProfile and loadFlowers fetch data for the logged-in account into two MediatorLiveData
 * fields. Each is guarded by a loading flag so that overlapping calls are dropped, and both return
 * at once for a guest. Every open method sends a guest to login instead of opening its screen.
 * Otherwise it starts the screen and, except openSchedule, reports the click through
 * AppInitHelper. clearData posts nulls to both fields.
 */
package com.elnoren.study.mine;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.elnoren.bookshelf.BookshelfActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.bean.CloudParams;
import com.elnoren.mobile.group.HomeGroupContainerActivity;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.main.branch.AppSettingActivity;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.router.clouddisk.services.ICloudDiskService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.to.TMsg;

import app.core.base.net.ApiResult;
import app.core.base.nav.ActivityNavigator;
import app.core.base.util.ImageUrlUtils;
import app.core.mobile.flower.FlowerNavigator;
import app.core.mobile.flower.data.FlowerRepository;
import app.core.mobile.helper.AppInitHelper;
import app.core.mobile.message.ui.MessageCenter;
import app.core.mobile.page.fragment.MineSectionFragment;
import app.mine.MineRepository;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.List;

public class MineViewModel extends AndroidViewModel {

    /**
     * Appended as both the w and h query parameters to avatar URLs that fail the host check in
     * buildAvatarUrl.
     */
    public static final int IMAGE_SIZE = 320;

    public MediatorLiveData<UserProfile> profileData = new MediatorLiveData<>();
    public MediatorLiveData<UserFlowerData> flowerData = new MediatorLiveData<>();
    public MineRepository profileRepository;
    public FlowerRepository flowerRepository;
    public boolean loadingProfile;
    public boolean loadingFlowers;
    /**
     * Consecutive failed flower loads. Reset on success, or on an error while the account is a
     * guest.
     */
    public int retryCount;

    public MineViewModel(@NonNull Application application) {
        super(application);
        profileRepository = new MineRepository();
        flowerRepository = FlowerRepository.getInstance();
    }

    /**
     * Returns null for null. URLs that pass the host check go through ImageUrlUtils.resize with
     * 120. Others get size parameters, e.g. "a.jpg" becomes "a.jpg?w=320&h=320" and "a.jpg?v=1"
     * becomes "a.jpg?v=1&w=320&h=320".
     */
    public String buildAvatarUrl(String src) {
        if (src != null) {
            if (src.contains("photo.cdn.example")) {
                src = ImageUrlUtils.resize(src, 120);
            } else {
                src += (src.contains("?") ? "&" : "?") + String.format("w=%d&h=%d", IMAGE_SIZE, IMAGE_SIZE);
            }
        }
        return src;
    }

    /**
     * postValue lets this run off the main thread; observers receive the nulls later, on the main
     * thread.
     */
    public void clearData() {
        flowerData.postValue(null);
        profileData.postValue(null);
    }

    public MediatorLiveData<UserFlowerData> getFlowerData() {
        return flowerData;
    }

    public LiveData<UserProfile> getProfileData() {
        return profileData;
    }

    public String getDisplayName() {
        // Guests get the localized not-logged-in string; other users get the account name.
        return AccountManager.getInstance().isGuest() ? getApplication().getResources().getString(R.string.unlogin) : AccountManager.getInstance().getAccount().getName();
    }

    /**
     * The flag is set before the guest check and cleared on every exit path, so repeat calls
     * return early until the callback runs.
     */
    public void loadFlowers(LifecycleOwner lifecycleOwner) {
        if (loadingFlowers) {
            return;
        }
        loadingFlowers = true;

        if (AccountManager.getInstance().isGuest()) {
            loadingFlowers = false;
            return;
        }

        Account account = AccountManager.getInstance().getAccount();
        flowerRepository.getUserFlowers(lifecycleOwner, account.getPuid(), account.getPuid(), new FlowerRepository.Callback() {
            @Override
            public void onSuccess(List<UserFlower> flowers) {
                loadingFlowers = false;
                retryCount = 0;
                // Posts only the first entry's count. An empty or null list, or a logout during
                // the request, leaves the previous value in place.
                if (!AccountManager.getInstance().isGuest() && flowers != null && !flowers.isEmpty()) {
                    flowerData.postValue(flowers.get(0).getCount());
                }
            }

            @Override
            public void onError(String message) {
                loadingFlowers = false;
                if (AccountManager.getInstance().isGuest()) {
                    retryCount = 0;
                    return;
                }
                // The counter reaches 1 and 2 with a retry each time, then stops at 3, so one call
                // makes at most three requests. The counter is not reset when retries stop, so
                // after three failures a later call gets no automatic retry until a request
                // succeeds.
                retryCount++;
                if (retryCount < 3) {
                    loadFlowers(lifecycleOwner);
                }
            }
        });
    }

    /**
     * Guarded like loadFlowers: the flag is cleared for guests and again once the request
     * finishes.
     */
    public void loadProfile() {
        if (loadingProfile) {
            return;
        }
        loadingProfile = true;

        if (AccountManager.getInstance().isGuest()) {
            loadingProfile = false;
            return;
        }

        Account account = AccountManager.getInstance().getAccount();
        final LiveData<ApiResult<TMsg<UserProfile>>> userLiveData = profileRepository.getUser(account.getPuid(), account.getPuid(), account.getUid());
        // MediatorLiveData observes its sources only while it has active observers, so the result
        // arrives only while the profile data is being observed.
        profileData.addSource(userLiveData, new Observer<ApiResult<TMsg<UserProfile>>>() {
            @Override
            public void onChanged(@Nullable ApiResult<TMsg<UserProfile>> apiResult) {
                // Once the result stops loading, the source is removed and the flag is cleared, so
                // a later call adds a fresh source.
                if (!apiResult.isLoading()) {
                    loadingProfile = false;
                    profileData.removeSource(userLiveData);
                }
                if (apiResult.isSuccess()) {
                    TMsg<UserProfile> msg = apiResult.getData();
                    // Only a result code of 1 with a non-null profile updates the data; anything
                    // else keeps the old value.
                    if (msg != null && msg.getResult() == 1) {
                        UserProfile result = msg.getMsg();
                        if (result != null) {
                            profileData.postValue(result);
                        }
                    }
                }
            }
        });
    }

    public void openAppSetting(Activity activity) {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().toLogin();
        } else {
            AppInitHelper.onSettingsClicked();
            Intent intent = new Intent(activity, AppSettingActivity.class);
            Bundle bundle = new Bundle();
            // The invite code is added only if a profile has already loaded. The bundle goes under
            // the "args" extra either way.
            UserProfile profile = profileData.getValue();
            if (profile != null) {
                bundle.putString("myInviteCode", profile.getInviteCode());
            }
            intent.putExtra("args", bundle);
            activity.startActivity(intent);
        }
    }

    public void openFlowers(Activity activity) {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().toLogin();
        } else {
            FlowerNavigator.open(activity, 0);
            AppInitHelper.onFlowersClicked();
        }
    }

    public void openCloudDisk(Activity activity) {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().toLogin();
        } else {
            // Enables folders, disables title clicks and selects cloud type 0 before opening
            // through the routed service.
            CloudParams cloudParams = new CloudParams();
            cloudParams.setFolderEnable(1);
            cloudParams.setTitleClickAble(0);
            cloudParams.setCloudType(0);
            ARouter.getInstance().navigation(ICloudDiskService.class).openCloudDisk(activity, cloudParams);
            AppInitHelper.onCloudDiskClicked();
        }
    }

    public void openSchedule(Fragment fragment) {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().toLogin();
        } else {
            // Opens the message center with the fragment's context and reports no click.
            MessageCenter.open(fragment.getContext());
        }
    }

    public void openGroups(Activity activity) {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().toLogin();
        } else {
            activity.startActivity(new Intent(activity, HomeGroupContainerActivity.class));
            AppInitHelper.onGroupsClicked();
        }
    }

    public void openBookshelf(Activity activity) {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().toLogin();
        } else {
            BookshelfActivity.startBookshelf(activity, activity.getString(R.string.mine_bookshelf));
            AppInitHelper.onBookshelfClicked();
        }
    }

    public void openFlowerPage(Activity activity) {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().toLogin();
        } else {
            ActivityNavigator.startFragment(activity, MineSectionFragment.class, new Bundle());
            AppInitHelper.onMineSectionClicked();
        }
    }

    public void openMyInfoEdit(Activity activity) {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().toLogin();
        } else {
            activity.startActivity(new Intent(activity, MyInfoEditActivity.class));
            AppInitHelper.onMyInfoClicked();
        }
    }

}
