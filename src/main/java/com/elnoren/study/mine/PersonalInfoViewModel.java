/*
 * Backs a person-profile screen by keeping the viewed user's profile and its side data (units,
 * unit classes, remark, flower, follower and following counts, statistics, attention state,
 * signature) in MediatorLiveData fields that the UI observes. Each load method asks MineRepository
 * for a LiveData, adds it as a source of the matching mediator, posts the unwrapped payload when
 * the ApiResult succeeds, and removes the source once the result stops loading. Most accessors and
 * loaders read profile.getValue(), so the profile must be set before they give useful results, and
 * several loaders dereference it without a check. Permission helpers combine that profile with the
 * account from AccountManager and the current role from ContactEventListener to decide what is
 * shown, such as whether the puid appears and which unit is described.
 */
package com.elnoren.study.mine;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.group.DeptDesc;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.main.Model.CurrentUserAuth;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.model.Unit;
import com.elnoren.mobile.main.branch.model.UserUnit;
import com.elnoren.mobile.main.branch.model.UserUnitItem;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.UnitConfigInfo;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.bean.TContactDataList;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TMsg;

import app.util.ClipboardUtil;
import app.mine.MineRepository;
import app.tab.UnitUtils;
import app.core.mobile.chat.card.ChatCardSender;
import app.core.mobile.chat.card.ContactCardSender;
import app.data.contact.ContactManager;
import app.core.base.net.ApiResult;
import app.base.util.StringUtils;
import app.core.base.util.ImageUrlUtils;
import app.common.util.ToastUtils;
import app.core.mobile.chat.ChatConstants;
import app.core.mobile.person.share.ContactShareHelper;
import app.core.mobile.contacts.event.ContactEventListener;
import app.core.mobile.message.ChatNavigator;
import common.async.AsyncCallback;
import lib.task.LoadCallback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class PersonalInfoViewModel extends AndroidViewModel {

    /**
     * Data source for every load and fetch method; each call returns a new LiveData that this
     * class attaches to one of the mediators below or hands back to the caller.
     */
    public MineRepository repository = new MineRepository();

    /**
     * The viewed user's profile, read by nearly every accessor here; fetchProfile does not write
     * to it, so it has to be set from outside this class.
     */
    public MediatorLiveData<UserProfile> profile = new MediatorLiveData<>();

    /**
     * Filled by loadUserUnit with null lists replaced by empty ones, so filterUnitIds,
     * hasMultipleUnits and getUnitDescription can iterate its lists.
     */
    public MediatorLiveData<UserUnit> userUnit = new MediatorLiveData<>();

    public MediatorLiveData<List<UserUnitClass>> unitClasses = new MediatorLiveData<>();

    /**
     * Holds the cached remark text first and then the server text, both set by loadRemark.
     */
    public MediatorLiveData<String> remark = new MediatorLiveData<>();

    /**
     * Holds the first flower entry from loadFlower, or null when the server list is empty.
     */
    public MediatorLiveData<UserFlower> flower = new MediatorLiveData<>();

    /**
     * Count that loadContactCounts fills when called with type 1.
     */
    public MediatorLiveData<Integer> followerCount = new MediatorLiveData<>();

    /**
     * Count that loadContactCounts fills when called with type 0; it is exposed through
     * getFollowerCountData.
     */
    public MediatorLiveData<Integer> followingCount = new MediatorLiveData<>();

    /**
     * Source of the num16 and num17 values that formatFollowingCount and formatFanCount render.
     */
    public MediatorLiveData<UserStatistic> userStatistic = new MediatorLiveData<>();

    /**
     * Set by loadStatistic and read by formatPraiseCount.
     */
    public MediatorLiveData<StatisticCount> praiseStatistic = new MediatorLiveData<>();

    /**
     * Read by hasUnitAccess and openFollowDialog; it stays null until observeAttention posts a
     * non-null state.
     */
    public MediatorLiveData<AttentionState> attentionState = new MediatorLiveData<>();

    /**
     * Set by loadSignature from the repository's local data for targetPuid.
     */
    public MediatorLiveData<String> signature = new MediatorLiveData<>();

    /**
     * Request key used by fetchProfile and loadSignature, and by getCurrentPuid before a profile
     * exists.
     */
    public String targetPuid;

    public String targetUid;

    /**
     * Set by handleAction while a contact card is being sent and cleared in that send's
     * onPostExecute, so repeated taps do not start a second send.
     */
    public boolean personInfoRequesting;

    /**
     * Each of the four flags below guards one loader against a second concurrent request: the
     * loader returns early while its flag is set, and its observer clears the flag once the
     * response is no longer loading.
     */
    public boolean countLoading;

    public boolean unitLoading;

    public boolean statisticLoading;

    public boolean unitClassLoading;

    /**
     * True only when the profile's fid parses to a positive int; a missing profile, or an empty,
     * non-numeric or "0" fid, gives false because selfFid stays 0.
     */
    public boolean hasFid() {
        UserProfile user = profile.getValue();
        if (user == null) {
            return false;
        }
        int selfFid = 0;
        try {
            if (!StringUtils.isEmpty(user.getFid())) {
                selfFid = Integer.parseInt(user.getFid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selfFid > 0;
    }

    /**
     * A status of -1 counts as disabled; the result is false while no profile is loaded.
     */
    public boolean isDisabled() {
        UserProfile userProfile = profile.getValue();
        return userProfile != null && userProfile.getStatus() == -1;
    }

    /**
     * Role codes 1, 2 and 5 count as manager, and a missing auth object counts as not manager;
     * getDisplayName checks the same set inline.
     */
    public boolean isManager() {
        CurrentUserAuth curAuth = ContactEventListener.getInstance().getCurrentAuth();
        if (curAuth == null) {
            return false;
        }
        int auth = curAuth.getRole();
        return auth == 1 || auth == 2 || auth == 5;
    }

    /**
     * The checks run in this order and the first one that passes returns true: a guest account
     * (account fid "0") is refused outright, then smart service, manager role, attention state,
     * and finally whether any of the user's unit ids is among the account's configured units.
     */
    public boolean hasUnitAccess() {
        boolean isGuest = Objects.equals(AccountManager.getInstance().getAccount().getFid(), "0");
        if (isGuest) {
            return false;
        }
        if (hasSmartService()) {
            return true;
        }
        boolean isManager = isManager();
        if (isManager) {
            return true;
        }

        boolean oneSideFollowed = false;
        AttentionState attentionState = this.attentionState.getValue();
        // This check passes only when isFollower and isFollowed are both true.
        if (attentionState != null && attentionState.isFollower() && attentionState.isFollowed()) {
            oneSideFollowed = true;
        }
        if (oneSideFollowed) {
            return true;
        }

        UserUnit myUnit = userUnit.getValue();
        if (myUnit == null) {
            return false;
        }
        // Requires a non-null fidList; loadUserUnit replaces a null list with an empty one before
        // posting.
        List<Integer> fidList = filterUnitIds(myUnit.getFidList());
        return !fidList.isEmpty();
    }

    /**
     * Managers count every unit in fidDetailList and others only the units
     * UnitUtils.filterConfigUnits keeps. In both cases more than one unit is needed, and a null
     * list gives false.
     */
    public boolean hasMultipleUnits() {
        boolean isManager = isManager();
        if (isManager) {
            List<Unit> units = userUnit.getValue() == null ? null : userUnit.getValue().getFidDetailList();
            return units != null && units.size() > 1;
        } else {
            List<UserUnitItem> units = UnitUtils.filterConfigUnits(userUnit.getValue());
            return units != null && units.size() > 1;
        }
    }

    /**
     * Goes through getProfileData, which returns the same profile field, so the result is false
     * until a profile is loaded.
     */
    public boolean hasSmartService() {
        LiveData<UserProfile> live = getProfileData();
        if (live != null && live.getValue() != null) {
            UserProfile userProfile = live.getValue();
            return userProfile.isSmartService();
        }
        return false;
    }

    /**
     * Appends the puid in full-width parentheses when the build is DEBUG or the current role is a
     * manager role; for example, name "A" and puid "123" give "A（123）". A null name becomes "".
     * For other builds and roles puid stays "", so the name comes back unchanged.
     */
    public String getDisplayName() {
        UserProfile userProfile = profile.getValue();
        if (userProfile == null) {
            return null;
        }
        String name = getName();
        if (name == null) {
            name = "";
        }

        String puid = "";
        if (StudyBuildConfig.DEBUG) {
            puid = userProfile.getPuid();
        }

        CurrentUserAuth curAuth = ContactEventListener.getInstance().getCurrentAuth();
        if (curAuth != null) {
            int auth = curAuth.getRole();
            if (auth == 1 || auth == 2 || auth == 5) {
                puid = userProfile.getPuid();
            }
        }
        if (!StringUtils.isEmpty(puid)) {
            name += "（" + puid + "）";
        } else {
            name += puid;
        }
        return name;
    }

    public MediatorLiveData<UserFlower> getFlowerData() {
        return flower;
    }

    public MediatorLiveData<UserProfile> getProfileData() {
        return profile;
    }

    public String getPhone() {
        UserProfile value = profile.getValue();
        return value != null ? value.getPhone() : null;
    }

    public String getPuid() {
        UserProfile value = profile.getValue();
        return value != null ? value.getPuid() : null;
    }

    public MediatorLiveData<String> getSignatureData() {
        return signature;
    }

    /**
     * Returns -1 when no profile is loaded.
     */
    public int getSex() {
        UserProfile value = profile.getValue();
        return value != null ? value.getSex() : -1;
    }

    public MediatorLiveData<StatisticCount> getPraiseStatisticData() {
        return praiseStatistic;
    }

    /**
     * Returns a puid only in DEBUG builds or for managers, and null otherwise. Before a profile is
     * loaded it falls back to targetPuid under the same rule.
     */
    public String getCurrentPuid() {
        UserProfile userProfile = profile.getValue();
        String curPuid = null;
        if (userProfile != null) {
            if (StudyBuildConfig.DEBUG) {
                curPuid = userProfile.getPuid();
            } else {
                if (isManager()) {
                    curPuid = userProfile.getPuid();
                }
            }
        } else {
            if (StudyBuildConfig.DEBUG) {
                curPuid = getTargetPuid();
            } else {
                if (isManager()) {
                    curPuid = getTargetPuid();
                }
            }
        }
        return curPuid;
    }

    public MediatorLiveData<List<UserUnitClass>> getUnitClassData() {
        return unitClasses;
    }

    public MediatorLiveData<UserUnit> getUserUnitData() {
        return userUnit;
    }

    /**
     * Chooses one unit and returns its name, followed by " | " and the department description when
     * the profile has one for that unit's fid. Non-managers choose from the configured units and
     * managers from fidDetailList. In both cases the unit whose fid equals selfFid wins, and
     * otherwise the one with the smallest fid is used; with no usable unit the result is null.
     */
    public String getUnitDescription() {
        UserProfile userProfile = profile.getValue();
        if (userProfile == null) {
            return null;
        }
        boolean isManager = isManager();
        List<UserUnitItem> units = null;
        if (!isManager) {
            // Only non-managers get a list here; for managers units stays null, so the first
            // selection block is skipped and the manager block below runs instead.
            units = UnitUtils.filterConfigUnits(userUnit.getValue());
        }
        // The profile's fid is tried first; a null or non-numeric value leaves selfFid at 0, which
        // sends the code to the account fallback.
        int selfFid = 0;
        try {
            if (profile.getValue().getFid() != null) {
                selfFid = Integer.parseInt(profile.getValue().getFid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (selfFid == 0 && AccountManager.getInstance().getAccount().getFid() != null) { // 获取当前登录用户fid
            try {
                selfFid = Integer.parseInt(AccountManager.getInstance().getAccount().getFid());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        UserUnitItem selectUnitItem = null;
        if (units != null && !units.isEmpty()) {
            for (UserUnitItem unit : units) {
                if (unit.getFid() == selfFid) {
                    selectUnitItem = unit;
                    break;
                }
            }
            if (selectUnitItem == null) { // 按fid从小到大排序单位列表，取第一个
                // Sorts the list in place by ascending fid. For example, fids 30 and 12 with
                // selfFid 7 unmatched are reordered to 12, 30, and unit 12 is chosen.
                Collections.sort(units, new Comparator<UserUnitItem>() {
                    @Override
                    public int compare(UserUnitItem o1, UserUnitItem o2) {
                        return o1.getFid() - o2.getFid();
                    }
                });
                selectUnitItem = units.get(0);
            }
            // A chosen unit with an empty name is dropped, which leaves unitName null for
            // non-managers.
            if (selectUnitItem != null && StringUtils.isEmpty(selectUnitItem.getName())) {
                selectUnitItem = null;
            }
        }

        Unit selectUnit = null;
        // Runs only for managers, whose units list was never built above.
        if (selectUnitItem == null && isManager() && userUnit.getValue() != null) {
            List<Unit> units1 = userUnit.getValue().getFidDetailList();
            if (units1 != null && !units1.isEmpty()) {
                // A selfFid of 0 means no fid could be parsed, so the match loop is skipped and
                // the smallest fid is taken.
                if (selfFid != 0) {
                    for (Unit unit1 : units1) {
                        if (unit1.getFid() == selfFid) {
                            selectUnit = unit1;
                            break;
                        }
                    }
                }
                if (selectUnit == null) {
                    // Sorts units1 in place by ascending fid before the first element is taken.
                    Collections.sort(units1, new Comparator<Unit>() {
                        @Override
                        public int compare(Unit o1, Unit o2) {
                            return o1.getFid() - o2.getFid();
                        }
                    });
                    selectUnit = units1.get(0);
                }
            }
        }

        String unitName = null;

        if (selectUnitItem != null) {
            List<DeptDesc> descs = userProfile.getDeptDesc();
            if (descs == null) {
                descs = new ArrayList<>();
            }
            // Department descriptions are keyed by fid as a string, so the int fid is turned into
            // text before the lookup. For example, a unit named "North" with description "Math"
            // gives "North | Math", and without a description gives "North".
            DeptDesc deptDesc = findDeptDesc("" + selectUnitItem.getFid(), descs);
            unitName = (!StringUtils.isEmpty(selectUnitItem.getName()) ? selectUnitItem.getName() : "");
            unitName += (deptDesc != null && !StringUtils.isEmpty(deptDesc.getDeptDesc()) ? (" | " + deptDesc.getDeptDesc()) : "");
        }

        // The manager fallback uses the school name and is reached only when the first block
        // produced no name.
        if (unitName == null && selectUnit != null) {
            List<DeptDesc> descs = userProfile.getDeptDesc();
            if (descs == null) {
                descs = new ArrayList<>();
            }
            DeptDesc deptDesc = findDeptDesc("" + selectUnit.getFid(), descs);
            unitName = (!StringUtils.isEmpty(selectUnit.getSchoolname()) ? selectUnit.getSchoolname() : "");
            unitName += (deptDesc != null && !StringUtils.isEmpty(deptDesc.getDeptDesc()) ? (" | " + deptDesc.getDeptDesc()) : "");

        }
        return unitName;
    }

    /**
     * Returns the first entry whose fid string equals unitId, or null. descList must be non-null,
     * and both callers in getUnitDescription make sure it is.
     */
    public DeptDesc findDeptDesc(String unitId, List<DeptDesc> descList) {
        DeptDesc desc = null;
        for (DeptDesc item : descList) {
            if (Objects.equals(item.getFid(), unitId)) {
                desc = item;
                break;
            }
        }
        return desc;
    }

    public MediatorLiveData<UserStatistic> getUserStatisticData() {
        return userStatistic;
    }

    public boolean isSignBanned() {
        UserProfile user = profile.getValue();
        return user != null && user.getSign_ban() == 1;
    }

    public boolean isShielded() {
        UserProfile user = profile.getValue();
        return user != null && user.getIsShield() == 1;
    }

    public boolean isPhoneVisible() {
        UserProfile user = profile.getValue();
        return user != null && user.getHiddenPhone() != 1;
    }

    public String getName() {
        UserProfile value = profile.getValue();
        return value != null ? value.getName() : null;
    }

    public String getTargetPuid() {
        return targetPuid;
    }

    public String getTargetUid() {
        return targetUid;
    }

    public MediatorLiveData<Integer> getFollowerCountLive() {
        return followerCount;
    }

    /**
     * The following count reads num16 and the fan count reads num17; both show 0 until a statistic
     * has loaded.
     */
    public String formatFollowingCount() {
        UserStatistic value = userStatistic.getValue();
        return formatCount(value != null ? value.getNum16() : 0);
    }

    public String formatFanCount() {
        UserStatistic value = userStatistic.getValue();
        return formatCount(value != null ? value.getNum17() : 0);
    }

    /**
     * Counts below 10000 print as plain integers. From 10000 up, the value is scaled down by 10^4,
     * cut to one decimal and given the 万 suffix. For example, 123456 becomes 12.3456, then 12.3,
     * giving "12.3万", while 9999 stays "9999".
     */
    private String formatCount(long num16) {
        String text = num16 + "";
        if (num16 >= 10000) {
            BigDecimal bigDecimal = BigDecimal.valueOf(num16, 4);
            // ROUND_DOWN truncates toward zero.
            float v = bigDecimal.setScale(1, BigDecimal.ROUND_DOWN).floatValue();
            // Float.toString always prints at least one decimal, so 10000 gives "1.0万".
            text = v + "万";
        }
        return text;
    }

    /**
     * Reads the total praise count filled by loadStatistic, and shows 0 until it arrives.
     */
    public String formatPraiseCount() {
        StatisticCount statisticCount = praiseStatistic.getValue();
        return formatCount(statisticCount != null ? statisticCount.getTotalPraiseCount() : 0);
    }

    public MediatorLiveData<String> getRemarkData() {
        return remark;
    }

    public PersonalInfoViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Returns followingCount, the value loadContactCounts fills for type 0, not followerCount.
     */
    public MediatorLiveData<Integer> getFollowerCountData() {
        return followingCount;
    }

    public MediatorLiveData<AttentionState> getAttentionStateData() {
        return attentionState;
    }

    public String getDept() {
        UserProfile userProfile = profile.getValue();
        return userProfile != null ? userProfile.getDept() : null;
    }

    public void setTargetPuid(String targetPuid) {
        this.targetPuid = targetPuid;
    }

    public void setTargetUid(String targetUid) {
        this.targetUid = targetUid;
    }

    /**
     * Wraps the user's identity and contact fields in a one-element person list, with the fid
     * stored as deptID.
     */
    public static SelPersonInfo toSelPersonInfo(UserProfile targetUser) {
        SelPersonInfo selPerson = new SelPersonInfo();
        ContactPersonInfo contact = new ContactPersonInfo();
        List<ContactPersonInfo> contacts = new ArrayList<>();
        contact.setUid(targetUser.getUid());
        contact.setPuid(targetUser.getPuid());
        contact.setName(targetUser.getName());
        contact.setDeptID(targetUser.getFid());
        contact.setDept(targetUser.getDept());
        contact.setPhone(targetUser.getPhone());
        contact.setEmail(targetUser.getEmail());
        contacts.add(contact);
        selPerson.addPersonList(contacts);
        return selPerson;
    }

    /**
     * A null course does nothing. A non-null course needs a loaded profile, because the uid and
     * puid are read from it.
     */
    public void sendCourseCard(ChatCourseInfo chatCourseInfo) {
        UserProfile userProfile = profile.getValue();
        if (chatCourseInfo != null) {
            final ChatCardSender sender = ChatCardSender.getInstance(getApplication());
            sender.send(userProfile.getUid(), userProfile.getPuid(), chatCourseInfo);
        }
    }

    public void openContactPage(Fragment fragment) {
        UserProfile target = profile.getValue();
        if (target == null) {
            return;
        }
        ContactShareHelper.shareContact(fragment, toSelPersonInfo(target));
    }

    public void openChatPage(Fragment fragment) {
        UserProfile targetPerson = profile.getValue();
        if (targetPerson != null) {
            ChatNavigator.getInstance().open(fragment.getContext(), targetPerson);
        }
    }

    /**
     * Builds a card that carries only email, phone, name and type 2, and requires a loaded
     * profile. The callback goes to ContactCardSender, and handleAction uses it to clear
     * personInfoRequesting.
     */
    public void sendContactCard(Context context, LoadCallback loadCallback) {
        UserProfile targetUser = profile.getValue();
        SelPersonInfo selPerson = new SelPersonInfo();
        ContactPersonInfo contact = new ContactPersonInfo();
        contact.setEmail(targetUser.getEmail());
        contact.setPhone(targetUser.getPhone());
        contact.setName(targetUser.getName());
        contact.setType(2);
        selPerson.list_person.add(contact);
        final ContactCardSender cardSender = new ContactCardSender(context, selPerson, loadCallback);
        cardSender.send();
    }

    /**
     * Keeps, in input order, each id that matches some configured unit fid of the account.
     * Duplicates in units are kept, a null config list gives an empty result, and units itself
     * must be non-null.
     */
    public List<Integer> filterUnitIds(List<Integer> units) {
        List<Integer> unitIds = new ArrayList<>();
        List<UnitConfigInfo> configs = AccountManager.getInstance().getAccount().getUnitConfigInfos();
        if (configs == null) {
            return unitIds;
        }
        for (Integer unitId : units) {
            for (UnitConfigInfo unitConfig : configs) {
                if (Objects.equals(Integer.valueOf(unitConfig.getFid()), unitId)) {
                    unitIds.add(unitId);
                    break;
                }
            }
        }
        return unitIds;
    }

    /**
     * Returns the raw url, which may be null, when it is empty or either dimension is not
     * positive; otherwise the url is resized.
     */
    public String getPicUrl(int width, int height) {
        UserProfile userProfile = profile.getValue();
        String url = userProfile != null ? userProfile.getPic() : null;
        boolean invalid = StringUtils.isEmpty(url) || (width <= 0 || height <= 0);
        if (invalid) {
            return url;
        }
        return resizePicUrl(url, width, height);
    }

    /**
     * URLs whose text contains the marker host are resized with a fixed 120 regardless of the
     * width and height passed in. Other URLs get the w/h query parameters appended.
     */
    public String resizePicUrl(String imgUrl, int width, int height) {
        if (imgUrl != null) {
            if (imgUrl.contains("images.example")) {
                imgUrl = ImageUrlUtils.resize(imgUrl, 120);
            } else {
                // For example, "a.png" with 100 and 80 becomes "a.png?w=100&h=80", while
                // "a.png?k=1" becomes "a.png?k=1&w=100&h=80".
                imgUrl += (imgUrl.contains("?") ? "&" : "?") + String.format("w=%d&h=%d", width, height);
            }
            return imgUrl;
        }
        return imgUrl;
    }

    /**
     * Requires a loaded profile. Type 1 fills followerCount and type 0 fills followingCount with
     * the response's allCount; any other type attaches no observer.
     */
    public void loadContactCounts(int type) {
        UserProfile targetUser = profile.getValue();
        final LiveData<ApiResult<TContactDataList<ContactPersonInfo>>> live = repository.getFollowers(targetUser.getPuid(), targetUser.getUid(), type, -1, 1, 20);
        if (type == 1) {
            followerCount.addSource(live, new Observer<ApiResult<TContactDataList<ContactPersonInfo>>>() {
                @Override
                public void onChanged(@Nullable ApiResult<TContactDataList<ContactPersonInfo>> response) {
                    // The source is removed once the response leaves the loading state, so later
                    // emissions from this request are ignored; each call adds its own new source.
                    if (!response.isLoading()) {
                        followerCount.removeSource(live);
                    }
                    if (response.isSuccess()) {
                        TContactDataList<ContactPersonInfo> data = response.getData();
                        // Only a result of 1 is accepted, and a missing inner data object posts 0.
                        if (data.getResult() == 1) {
                            int count = data.getData() != null ? data.getData().getAllCount() : 0;
                            followerCount.postValue(count);
                        }
                    }
                }
            });
        } else if (type == 0) {
            followingCount.addSource(live, new Observer<ApiResult<TContactDataList<ContactPersonInfo>>>() {
                @Override
                public void onChanged(@Nullable ApiResult<TContactDataList<ContactPersonInfo>> response) {
                    if (!response.isLoading()) {
                        followingCount.removeSource(live);
                    }
                    if (response.isSuccess()) {
                        TContactDataList<ContactPersonInfo> data = response.getData();
                        if (data.getResult() == 1) {
                            int count = data.getData() != null ? data.getData().getAllCount() : 0;
                            followingCount.postValue(count);
                        }
                    }
                }
            });
        }

    }

    /**
     * Requires a loaded profile. It posts a state only when the outer result is 1 and the data is
     * non-null, so a failed request keeps the previous state.
     */
    public void observeAttention() {
        final UserProfile userProfile = profile.getValue();
        final LiveData<ApiResult<ResponseResult<AttentionState>>> live = repository.isFollower(
                userProfile.getPuid(), userProfile.getUid());
        attentionState.addSource(live, new Observer<ApiResult<ResponseResult<AttentionState>>>() {
            @Override
            public void onChanged(@Nullable ApiResult<ResponseResult<AttentionState>> response) {
                if (!response.isLoading()) {
                    attentionState.removeSource(live);
                }
                if (response.isSuccess()) {
                    ResponseResult<AttentionState> result = response.getData();
                    if (result != null && result.getResult() == 1) {
                        AttentionState data = result.getData();
                        if (data != null) {
                            attentionState.postValue(data);
                        }
                    }
                }
            }
        });
    }

    /**
     * Requires a loaded profile. It sends the account puid, the target puid and followerType, then
     * returns the repository LiveData for the caller to observe; attentionState is not updated
     * here.
     */
    public LiveData<ApiResult<ResponseResult<String>>> fetchFollowStatus(int followerType) {
        String curPuid = AccountManager.getInstance().getAccount().getPuid();
        String targetPuid = profile.getValue().getPuid();
        LiveData<ApiResult<ResponseResult<String>>> live = repository.updateAuthUser(curPuid, targetPuid, followerType);
        return live;
    }

    /**
     * Does nothing until both the profile and the attention state are loaded, and passes the
     * opposite of the current isFollower flag.
     */
    public void openFollowDialog(Fragment fragment, int type) {
        UserProfile targetUser = profile.getValue();
        AttentionState state = attentionState.getValue();
        if (targetUser == null || state == null) {
            return;
        }
        ContactShareHelper.setAttention(fragment, targetUser, !state.isFollower(), type);
    }

    /**
     * CODE_FINISH closes the hosting activity. Otherwise a target with a uid gets a chat, preceded
     * by a course card when methodCode is CODE_SEND_COURSE. A target without a uid gets a contact
     * card, guarded by personInfoRequesting so that only one send runs at a time.
     */
    public void handleAction(Fragment fragment, int action, int methodCode, ChatCourseInfo chatCourseInfo) {
        UserProfile targetUser = profile.getValue();
        if (targetUser == null) {
            return;
        }

        if (action == ChatConstants.CODE_FINISH) {
            fragment.getActivity().finish();
        } else {
            if (!StringUtils.isEmpty(targetUser.getUid())) {
                if (methodCode == ChatConstants.CODE_SEND_COURSE) {
                    sendCourseCard(chatCourseInfo);
                }
                ContactShareHelper.startChat(fragment.getContext(), targetUser);
            } else if (!personInfoRequesting) {
                personInfoRequesting = true;
                sendContactCard(fragment.getContext(), new AsyncCallback() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onPostExecute(Object response) {
                        personInfoRequesting = false;
                    }
                });
            }
        }
    }

    /**
     * Requires a loaded profile. The caller observes the returned LiveData; the profile's shield
     * flag is not changed here.
     */
    public LiveData<ApiResult<TMsg<String>>> fetchStatusMsg(int status) {
        Account account = AccountManager.getInstance().getAccount();
        UserProfile userProfile = profile.getValue();
        LiveData<ApiResult<TMsg<String>>> live = repository.updateShieldingUser(account.getPuid(), userProfile.getPuid(), status);
        return live;
    }

    /**
     * Copies the number and shows the toast only when the profile has a non-empty phone.
     */
    public void copyPhone(Fragment fragment) {
        UserProfile userProfile = profile.getValue();
        String phone = userProfile != null ? userProfile.getPhone() : null;
        if (!StringUtils.isEmpty(phone)) {
            ClipboardUtil.copyToClipboard(getApplication(), phone);
            ToastUtils.showRes(fragment.getContext(), R.string.copy_success);
        }
    }

    /**
     * Returns early when no profile is loaded or a request is already in flight. A failed response
     * posts nothing and leaves the previous statistic in place.
     */
    public void loadUserStatistic() {

        UserProfile userProfile = profile.getValue();
        if (userProfile == null) {
            return;
        }
        if (statisticLoading) {
            return;
        }
        statisticLoading = true;
        String puid = profile.getValue().getPuid();
        final LiveData<ApiResult<UserStatistic>> live = repository.getUserStatistic(puid);
        userStatistic.addSource(live, new Observer<ApiResult<UserStatistic>>() {
            @Override
            public void onChanged(@Nullable ApiResult<UserStatistic> response) {
                if (!response.isLoading()) {
                    statisticLoading = false;
                    userStatistic.removeSource(live);
                }
                if (response.isSuccess()) {
                    UserStatistic statistic = response.getData();
                    userStatistic.postValue(statistic);
                }
            }
        });
    }

    /**
     * Keyed by targetPuid, so it can run before the profile loads. The source is removed after its
     * first emission, and that value is posted even when it is null.
     */
    public void loadSignature() {
        final LiveData<String> live = repository.getLocalDataAsync(getApplication(), targetPuid);
        signature.addSource(live, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String text) {
                signature.removeSource(live);
                signature.postValue(text);
            }
        });
    }

    /**
     * Keyed by both the account's puid and the target's puid. It posts only when the result is 1
     * and the data is non-null.
     */
    public void loadStatistic() {
        UserProfile userProfile = profile.getValue();
        if (userProfile == null) {
            return;
        }
        if (countLoading) {
            return;
        }
        countLoading = true;
        Account account = AccountManager.getInstance().getAccount();
        final LiveData<ApiResult<TData<StatisticCount>>> live = repository.getStatisticCount(account.getPuid(), profile.getValue().getPuid());
        praiseStatistic.addSource(live, new Observer<ApiResult<TData<StatisticCount>>>() {
            @Override
            public void onChanged(@Nullable ApiResult<TData<StatisticCount>> response) {
                if (!response.isLoading()) {
                    countLoading = false;
                    praiseStatistic.removeSource(live);
                }

                if (response.isSuccess()) {
                    TData<StatisticCount> result = response.getData();

                    if (result.getResult() == 1 && result.getData() != null) {
                        praiseStatistic.postValue(result.getData());
                    }
                }
            }
        });
    }

    /**
     * Requires a loaded profile, since there is no null check here. Success is judged by isStatus
     * rather than a result code, and a null list is posted as an empty list, so observers receive
     * a list rather than null.
     */
    public void loadUnitClasses() {
        if (unitClassLoading) {
            return;
        }
        unitClassLoading = true;
        final LiveData<ApiResult<ResponseResult<List<UserUnitClass>>>> live = repository.getPersonByUserId(profile.getValue().getPuid());
        unitClasses.addSource(live, new Observer<ApiResult<ResponseResult<List<UserUnitClass>>>>() {
            @Override
            public void onChanged(@Nullable ApiResult<ResponseResult<List<UserUnitClass>>> response) {
                if (!response.isLoading()) {
                    unitClassLoading = false;
                    unitClasses.removeSource(live);
                }
                if (response.isSuccess()) {
                    ResponseResult<List<UserUnitClass>> data = response.getData();
                    if (data != null && data.isStatus()) {
                        List<UserUnitClass> userUnitClasses = data.getData();
                        if (userUnitClasses == null) {
                            userUnitClasses = new ArrayList<>();
                        }
                        unitClasses.postValue(userUnitClasses);
                    }
                }
            }
        });
    }

    /**
     * Returns early without a profile or while a request is in flight, and sends the account puid
     * and the target puid.
     */
    public void loadUserUnit() {

        UserProfile userProfile = profile.getValue();
        if (userProfile == null) {
            return;
        }

        if (unitLoading) {
            return;
        }
        unitLoading = true;
        Account account = AccountManager.getInstance().getAccount();
        final LiveData<ApiResult<ResponseResult<UserUnit>>> live = repository.getUserSchoolPrivacyConfig(account.getPuid(), userProfile.getPuid());
        userUnit.addSource(live, new Observer<ApiResult<ResponseResult<UserUnit>>>() {
            @Override
            public void onChanged(@Nullable ApiResult<ResponseResult<UserUnit>> response) {
                if (!response.isLoading()) {
                    // Only the loading flag is reset here.
                    unitLoading = false;
                }
                if (response.isSuccess()) {
                    ResponseResult<UserUnit> result = response.getData();
                    if (result != null && result.getResult() == 1) {
                        UserUnit unit = result.getData();
                        // Null parts are replaced with an empty object and empty lists before
                        // posting, so readers such as filterUnitIds and hasMultipleUnits always
                        // get non-null lists.
                        if (unit == null) {
                            unit = new UserUnit();
                        }
                        if (unit.getFidList() == null) {
                            unit.setFidList(new ArrayList<Integer>());
                        }
                        if (unit.getConfigList() == null) {
                            unit.setConfigList(new ArrayList<>());
                        }

                        if (unit.getFidDetailList() == null) {
                            unit.setFidDetailList(new ArrayList<Unit>());
                        }
                        userUnit.postValue(unit);
                    }
                }
            }
        });
    }

    /**
     * Requires a loaded profile. Only the first flower entry is kept, and an empty or missing list
     * posts null, which clears any earlier value.
     */
    public void loadFlower() {
        Account account = AccountManager.getInstance().getAccount();
        final LiveData<ApiResult<TDataList<UserFlower>>> live = repository.getUserTong(account.getPuid(), profile.getValue().getPuid());
        flower.addSource(live, new Observer<ApiResult<TDataList<UserFlower>>>() {
            @Override
            public void onChanged(@Nullable ApiResult<TDataList<UserFlower>> response) {
                if (!response.isLoading()) {
                    flower.removeSource(live);
                }

                if (response.isSuccess()) {
                    TDataList<UserFlower> result = response.getData();
                    if (result.getResult() == 1) {
                        List<UserFlower> flowerList = result.getData();
                        if (flowerList == null || flowerList.isEmpty()) {
                            flower.postValue(null);
                        } else {
                            flower.postValue(flowerList.get(0));
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the cached remark at once with setValue, so this must run on the main thread. It then
     * fetches fresh text and, on result 1, writes it to the cache and posts it. Requires a loaded
     * profile.
     */
    public void loadRemark() {
        UserProfile userProfile = profile.getValue();
        String remarkInfo = repository.getCache(getApplication(), userProfile.getPuid());
        remark.setValue(remarkInfo);
        final LiveData<ApiResult<Result<String>>> live = repository.getBanner(userProfile.getPuid());
        remark.addSource(live, new Observer<ApiResult<Result<String>>>() {
            @Override
            public void onChanged(@Nullable ApiResult<Result<String>> response) {
                if (!response.isLoading()) {
                    remark.removeSource(live);
                }

                if (response.isSuccess()) {
                    Result<String> result = response.getData();
                    if (result.getResult() == 1) {
                        String remarkText = result.getData();
                        repository.putCache(getApplication(), userProfile.getPuid(), remarkText);
                        remark.postValue(remarkText);
                    }
                }
            }
        });
    }

    /**
     * Each call creates its own mediator, keyed by the account puid, targetPuid and targetUid. On
     * result 1 with a non-null profile, ContactManager caches that profile on a new background
     * thread; this method never sets the profile field.
     */
    public LiveData<ApiResult<TMsg<UserProfile>>> fetchProfile() {
        final MediatorLiveData<ApiResult<TMsg<UserProfile>>> msgLive = new MediatorLiveData<>();
        final LiveData<ApiResult<TMsg<UserProfile>>> source = repository.getUser(AccountManager.getInstance().getAccount().getPuid(), targetPuid, targetUid);
        msgLive.addSource(source, new Observer<ApiResult<TMsg<UserProfile>>>() {
            @Override
            public void onChanged(@Nullable ApiResult<TMsg<UserProfile>> response) {
                if (!response.isLoading()) {
                    msgLive.removeSource(source);
                }

                if (response.isSuccess()) {
                    TMsg<UserProfile> result = response.getData();
                    if (result != null && result.getResult() == 1) {
                        final UserProfile msg = result.getMsg();
                        if (msg != null) {
                            final ContactManager contactManager = ContactManager.getInstance(getApplication());
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    contactManager.cacheUserProfile(msg);
                                }
                            }).start();
                        }
                    }
                }
                // Every response is forwarded, including ones that are still loading or have
                // failed, and only after any caching thread has started.
                msgLive.setValue(response);
            }
        });
        return msgLive;
    }
}
