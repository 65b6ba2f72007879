/*
 * Backs the user's own profile page: the constructor creates five MediatorLiveData holders and
 * starts a request for each of them. Each load method attaches a repository LiveData as a source,
 * and its observer posts the parsed value. The statistic, profile, flower and banner observers
 * also detach their source once a result is no longer loading. Text helpers read the current
 * values and the AccountManager account to build labels, counts and picture URLs, and return "-"
 * or null until data arrives. The constructor calls addSource and setValue, so the ViewModel has
 * to be created on the main thread.
 */
package com.elnoren.study.mine;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.group.DeptDesc;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.main.Model.CurrentUserAuth;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TMsg;

import app.core.base.net.ApiResult;
import common.task.BackgroundTask;
import common.task.TaskCallback;
import common.task.TaskExecutor;
import app.core.base.util.ImageUrlUtils;
import app.base.util.StringUtils;
import app.core.mobile.contacts.event.ContactEventListener;
import app.core.mobile.note.NoteBookLoader;
import app.data.contact.ContactManager;
import app.mine.MineRepository;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MyInfoViewModel extends AndroidViewModel {

    public MineRepository repository;
    /**
     * Guard flags for loadUserStatistic and loadStatisticCount. Each is true while its request is
     * in flight, so a repeated call returns early instead of adding a second source. The observers
     * clear them once loading ends.
     */
    public boolean userStatisticLoaded;
    public boolean statisticCountLoaded;
    public MediatorLiveData<UserProfile> userProfile;
    public MediatorLiveData<String> homeBackground;
    public MediatorLiveData<UserFlower> flower;
    public MediatorLiveData<UserStatistic> userStatistic;
    public MediatorLiveData<StatisticCount> statisticCount;

    public MyInfoViewModel(@NonNull Application application) {
        super(application);
        repository = new MineRepository();
        userProfile = new MediatorLiveData<>();
        homeBackground = new MediatorLiveData<>();
        flower = new MediatorLiveData<>();
        userStatistic = new MediatorLiveData<>();
        statisticCount = new MediatorLiveData<>();

        // Each load call returns right after attaching its source, and values arrive later through
        // the observers. The one exception is the cached banner, which loadHomeBackground sets at
        // once.
        loadUserProfile();
        loadHomeBackground();
        loadFlower();

        loadUserStatistic();
        loadStatisticCount();
    }

    /**
     * These static accessors return the raw MediatorLiveData. The anonymous observers below use
     * them to post into the owning instance.
     */
    public static MediatorLiveData getUserProfileLiveData(MyInfoViewModel model) {
        return model.userProfile;
    }

    public static MediatorLiveData getHomeBackgroundLiveData(MyInfoViewModel model) {
        return model.homeBackground;
    }

    public static MineRepository getRepository(MyInfoViewModel model) {
        return model.repository;
    }

    public static MediatorLiveData getFlowerLiveData(MyInfoViewModel model) {
        return model.flower;
    }

    public static MediatorLiveData getUserStatisticLiveData(MyInfoViewModel model) {
        return model.userStatistic;
    }

    public static MediatorLiveData getStatisticCountLiveData(MyInfoViewModel model) {
        return model.statisticCount;
    }

    /**
     * Sets the flag and returns the argument, so the call can be used inside an expression.
     */
    public static boolean setUserStatisticLoaded(MyInfoViewModel model, boolean loaded) {
        model.userStatisticLoaded = loaded;
        return loaded;
    }

    public static boolean setStatisticCountLoaded(MyInfoViewModel model, boolean loaded) {
        model.statisticCountLoaded = loaded;
        return loaded;
    }

    public MediatorLiveData<StatisticCount> getStatisticCount() {
        return statisticCount;
    }

    public MediatorLiveData<String> getHomeBackground() {
        return homeBackground;
    }

    public MediatorLiveData<UserFlower> getFlower() {
        return flower;
    }

    public MediatorLiveData<UserStatistic> getUserStatistic() {
        return userStatistic;
    }

    public MediatorLiveData<UserProfile> getUserProfile() {
        return userProfile;
    }

    /**
     * Returns the account puid in debug builds, or when the current auth role is 1, 2 or 5.
     * Otherwise it returns null, including when no auth is available outside a debug build.
     */
    public String getCurrentPuid() {
        String puid = null;
        if (StudyBuildConfig.DEBUG)
            puid = AccountManager.getInstance().getAccount().getPuid();

        CurrentUserAuth auth = ContactEventListener.getInstance().getCurrentAuth();
        if (auth != null) {
            int role = auth.getRole();
            if (role == 1 || role == 2 ||  role == 5)
                puid = AccountManager.getInstance().getAccount().getPuid();
        }

        return puid;
    }

    /**
     * Linear search by fid using Objects.equals, so a null fid matches a dept whose fid is also
     * null. Returns the first match or null. The list must not be null.
     */
    public DeptDesc findDept(String fid, List<DeptDesc> deptDescList) {
        for (DeptDesc dept : deptDescList) {
            if (Objects.equals(dept.getFid(), fid))
                return dept;
        }

        return null;
    }

    /**
     * Joins the account school name with the description of the dept whose fid matches the profile
     * fid; for example, school "A" and dept "B" give "A | B". Returns null until both a school
     * name and a loaded profile exist. With no matching dept, or an empty description, only the
     * school name is returned.
     */
    public String getSchoolDeptLabel() {
        String schoolName = AccountManager.getInstance().getAccount().getSchoolname();
        if (StringUtils.isEmpty(schoolName))
            return null;

        UserProfile userProfile = getUserProfile().getValue();
        if (userProfile == null)
            return null;

        // A missing dept list is treated as empty, so findDept returns null and only the school
        // name is shown.
        List<DeptDesc> deptDescList = getUserProfile().getValue().getDeptDesc();
        if (deptDescList == null)
            deptDescList = new ArrayList<>();

        DeptDesc currentDept = findDept(userProfile.getFid(), deptDescList);
        String deptLabel = currentDept != null && !StringUtils.isEmpty(currentDept.getDeptDesc()) ? " | " + currentDept.getDeptDesc() : "";

        return schoolName + deptLabel;
    }

    /**
     * Appends the puid in full-width parentheses under the same debug-or-role rule as
     * getCurrentPuid; for example, name "N" and puid "123" give "N（123）".
     */
    public String getDisplayName(boolean withPuid) {
        Account account = AccountManager.getInstance().getAccount();
        String displayName = account.getName();
        if (withPuid) {
            String puid = "";
            if (StudyBuildConfig.DEBUG)
                puid = account.getPuid();

            CurrentUserAuth auth = ContactEventListener.getInstance().getCurrentAuth();
            if (auth != null) {
                int role = auth.getRole();
                if (role == 1 || role == 2 || role == 5)
                    puid = account.getPuid();
            }
            displayName = displayName + (!StringUtils.isEmpty(puid) ? "（" + puid + "）" : puid);
        }
        return displayName;
    }

    /**
     * Each count text shows "-" until the first result has been posted to its LiveData.
     */
    public String getPraiseCountText() {
        StatisticCount statisticCount = this.statisticCount.getValue();
        if (statisticCount == null)
            return "-";

        return formatCount(statisticCount.getTotalPraiseCount());
    }

    public String getFollowingCountText() {
        UserStatistic userStatistic = this.userStatistic.getValue();
        if (userStatistic == null)
            return "-";

        // Following count comes from num16 and fan count from num17, both passed through
        // formatCount.
        return formatCount(userStatistic.getNum16());
    }

    public String getFanCountText() {
        UserStatistic userStatistic = this.userStatistic.getValue();
        if (userStatistic == null)
            return "-";

        return formatCount(userStatistic.getNum17());
    }

    // Counts of 10000 and above are shown in units of 万 with one decimal, truncated
    private String formatCount(long count) {
        String text = "" + count;
        if (count >= 10_000) {
            // valueOf(count, 4) divides by 10^4 exactly, and ROUND_DOWN then truncates to one
            // decimal. So 123456 becomes 12.3456, then 12.3, and is shown as "12.3万", while 10000
            // is shown as "1.0万".
            BigDecimal one = BigDecimal.valueOf(count, 4);
            float f1 = one.setScale(1, BigDecimal.ROUND_DOWN).floatValue();
            text = f1 + "万";

        }
        return text;
    }

    /**
     * Runs NoteBookLoader in a background task and returns a new LiveData that gets the notebook
     * through postValue when the task completes. The callback is registered against owner. On
     * error nothing is posted, so observers never receive a value.
     */
    public LiveData<NoteBook> loadNoteBook(LifecycleOwner owner) {
        MediatorLiveData<NoteBook> liveData = new MediatorLiveData<>();
        TaskExecutor.getInstance()
            .execute(new BackgroundTask<NoteBook>() {
                @Override
                public NoteBook doInBackground() {
                    return new NoteBookLoader(getApplication()).load();
                }
            }).observe(owner, new TaskCallback<NoteBook>() {
                @Override
                public void onComplete(NoteBook noteBook) {
                    liveData.postValue(noteBook);
                }

                @Override
                public void onError(Throwable e) {
                }
            });

        return liveData;
    }

    /**
     * True only when the account fid parses to a positive int. "123" gives true, while an empty
     * fid, "0", or non-numeric text such as "abc" (whose exception is caught and printed) gives
     * false.
     */
    public boolean hasDept() {
        Account account = AccountManager.getInstance().getAccount();
        int fid = 0;
        if (!StringUtils.isEmpty(account.getFid())) {
            try {
                fid = Integer.parseInt(account.getFid());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return fid > 0;
    }

    /**
     * Returns null when AccountManager.getInstance().isGuest() is true or the account has no picture.
     */
    public String getPicUrl(int width, int height) {
        String pic = null;
        if (!AccountManager.getInstance().isGuest()) {
            Account account = AccountManager.getInstance().getAccount();
            pic = account.getPic();
        }

        return resizePicUrl(pic, width, height);
    }

    /**
     * URLs on the photo host named in the check are resized through ImageUrlUtils with a fixed
     * 120, and width and height are ignored. Any other URL gets w and h query parameters, joined
     * with "&" if it already has a query; for example, "a.png?x=1" at 80 by 60 becomes
     * "a.png?x=1&w=80&h=60".
     */
    private String resizePicUrl(String pic, int width, int height) {
        if (pic == null)
            return null;

        if (pic.contains("photo.elnoren.com")) {
            pic = ImageUrlUtils.resize(pic, 120);
        } else {
            pic += (pic.contains("?") ? "&" : "?") + String.format("w=%d&h=%d", width, height);
        }

        return pic;
    }

    /**
     * Fetches statistics for the account puid, with the guard flag blocking overlapping requests.
     * Once a non-loading result arrives, the flag is cleared and the source removed, so a later
     * call starts a fresh request. A value is posted only when the result carries one; otherwise
     * the previous statistics stay in place.
     */
    public void loadUserStatistic() {
        if (userStatisticLoaded)
            return;

        userStatisticLoaded = true;
        String puid = AccountManager.getInstance().getAccount().getPuid();
        LiveData<ApiResult<UserStatistic>> source = repository.getUserStatistic(puid);
        userStatistic.addSource(source, new Observer<ApiResult<UserStatistic>>() {
            @Override
            public void onChanged(@Nullable ApiResult<UserStatistic> apiResult) {
                if (!apiResult.isLoading()) {
                    userStatisticLoaded = false;
                    userStatistic.removeSource(source);
                }

                if (apiResult.hasValue()) {
                    UserStatistic userStatistic = apiResult.getData();
                    getUserStatisticLiveData(MyInfoViewModel.this).postValue(userStatistic);
                }
            }
        });
    }

    /**
     * Follows the same guard-and-detach pattern as loadUserStatistic, passing null as the
     * repository's second argument. The count is posted only when the envelope result is 1 and its
     * data is non-null.
     */
    public void loadStatisticCount() {
        if (statisticCountLoaded)
            return;

        statisticCountLoaded = true;
        String puid = AccountManager.getInstance().getAccount().getPuid();
        LiveData<ApiResult<TData<StatisticCount>>> source = repository.getStatisticCount(puid, null);
        statisticCount.addSource(source, new Observer<ApiResult<TData<StatisticCount>>>() {
            @Override
            public void onChanged(@Nullable ApiResult<TData<StatisticCount>> apiResult) {
                if (!apiResult.isLoading()) {
                    statisticCountLoaded = false;
                    statisticCount.removeSource(source);
                }

                if (apiResult.hasValue()) {
                    TData<StatisticCount> statisticCountData = apiResult.getData();
                    if (statisticCountData.getResult() == 1 && statisticCountData.getData() != null) {
                        getStatisticCountLiveData(MyInfoViewModel.this).postValue(statisticCountData.getData());
                    }
                }
            }
        });
    }

    /**
     * Unlike the statistic loaders, this has no in-flight guard. When the envelope result is 1 and
     * a profile is present, ContactManager caches the profile on a separate thread. The profile is
     * posted without waiting for that cache write.
     */
    public void loadUserProfile() {
        Account account = AccountManager.getInstance().getAccount();
        LiveData<ApiResult<TMsg<UserProfile>>> source = repository.getUser(account.getPuid(),
                account.getPuid(), account.getUid());

        userProfile.addSource(source, new Observer<ApiResult<TMsg<UserProfile>>>() {
            @Override
            public void onChanged(@Nullable ApiResult<TMsg<UserProfile>> apiResult) {
                // The source is detached on the first non-loading result, whether that result
                // succeeded or failed.
                if (!apiResult.isLoading())
                    userProfile.removeSource(source);
                if (apiResult.hasValue()) {
                    TMsg<UserProfile> userProfileData = apiResult.getData();
                    if (userProfileData != null) {
                        if (userProfileData.getResult() == 1) {
                            UserProfile user = userProfileData.getMsg();
                            if (user != null) {
                                ContactManager contactManager = ContactManager.getInstance(getApplication());
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        contactManager.cacheUserProfile(user);
                                    }
                                }).start();
                                getUserProfileLiveData(MyInfoViewModel.this).postValue(user);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Guests get null posted without any request. Otherwise the first flower in the list is
     * posted, or null if the list is empty or missing. A result other than 1 leaves the current
     * value unchanged.
     */
    public void loadFlower() {
        if (AccountManager.getInstance().isGuest()) {
            flower.postValue(null);
            return;
        }

        String puid = AccountManager.getInstance().getAccount().getPuid();
        LiveData<ApiResult<TDataList<UserFlower>>> source = repository.getUserTong(puid, puid);

        flower.addSource(source, new Observer<ApiResult<TDataList<UserFlower>>>() {
            @Override
            public void onChanged(@Nullable ApiResult<TDataList<UserFlower>> tDataListApiResult) {
                if (!tDataListApiResult.isLoading())
                    getFlowerLiveData(MyInfoViewModel.this).removeSource(source);
                if (tDataListApiResult.hasValue()) {
                    TDataList<UserFlower> flowerResult = tDataListApiResult.getData();
                    if (flowerResult.getResult() == 1) {
                        List<UserFlower> flowers = flowerResult.getData();
                        if (flowers != null && !flowers.isEmpty()) {
                            getFlowerLiveData(MyInfoViewModel.this).postValue(flowers.get(0));
                        } else {
                            getFlowerLiveData(MyInfoViewModel.this).postValue(null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Must run on the main thread because of the setValue below; the constructor calls it.
     */
    public void loadHomeBackground() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String cache = repository.getCache(getApplication(), puid);
        // setValue shows the cached background at once and needs the main thread. The fetched value
        // later replaces it and refreshes the cache.
        homeBackground.setValue(cache);

        LiveData<ApiResult<Result<String>>> source = repository.getBanner(puid);

        homeBackground.addSource(source, new Observer<ApiResult<Result<String>>>() {
            @Override
            public void onChanged(@Nullable ApiResult<Result<String>> stringApiResult) {
                if (!stringApiResult.isLoading())
                    getHomeBackgroundLiveData(MyInfoViewModel.this).removeSource(source);
                if (stringApiResult.hasValue()) {
                    Result<String> bannerResult = stringApiResult.getData();
                    // Only a result of 1 updates the cache and the LiveData, so a failed fetch
                    // keeps the cached banner on screen.
                    if (bannerResult.getResult() == 1) {
                        String banner = bannerResult.getData();
                        getRepository(MyInfoViewModel.this).putCache(getApplication(), puid, banner);
                        getHomeBackgroundLiveData(MyInfoViewModel.this).postValue(banner);
                    }
                }
            }
        });

    }
}
