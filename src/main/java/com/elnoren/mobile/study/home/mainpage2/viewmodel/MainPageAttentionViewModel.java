/*
 * Builds the note-group list for the attention page: fixed default groups followed by one entry
 * per contact person group. initDefaultGroups clears and refills the shared noteGroups list, so
 * each load or update rebuilds it from scratch instead of appending. loadNoteGroups uses the
 * locally held contact groups. loadPersonGroups only fetches groups over the network and never
 * touches noteGroups; updateGroups rebuilds the list from whatever group list it is given.
 */
package com.elnoren.mobile.study.home.mainpage2.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.mobile.study.bean.ServiceAppConfig;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.PersonGroup;
import com.fanzhou.to.TDataList;

import lib.core.common.net.ApiClient;
import lib.core.common.net.ApiResult;
import contact.sync.ContactsHelper;
import lib.core.contact.sync.api.ContactService;
import lib.core.mobile.unit.config.FidConstants;

import java.util.ArrayList;
import java.util.List;

public class MainPageAttentionViewModel extends AndroidViewModel {

    /**
     * Observers and getNoteGroups receive this same list instance, so a later rebuild changes the
     * contents they already hold.
     */
    public List<NoteGroup> noteGroups = new ArrayList<>();

    public MainPageAttentionViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<List<NoteGroup>> loadNoteGroups() {
        MutableLiveData<List<NoteGroup>> mutableLiveData = new MutableLiveData<>();
        initDefaultGroups();
        // getPersonGroups must not return null, because isEmpty is called on its result directly.
        List<PersonGroup> groups = ContactsHelper.getPersonGroups();
        if (!groups.isEmpty()) {
            noteGroups.addAll(convertToNoteGroups(groups));
        }
        // Each call returns a new LiveData that carries the shared list instance.
        mutableLiveData.postValue(noteGroups);
        return mutableLiveData;
    }

    public LiveData<List<PersonGroup>> loadPersonGroups() {
        MediatorLiveData<List<PersonGroup>> mediatorLiveData = new MediatorLiveData<>();
        Account account = AccountManager.getInstance().getAccount();
        LiveData<ApiResult<TDataList<PersonGroup>>> tempLiveData =
                ApiClient.withBaseUrl("https://learn.portal.example/").create(ContactService.class).getGroupList(account.getUid(), account.getPuid(), 1, 9999);
        mediatorLiveData.addSource(tempLiveData, result->{
            if (result.isLoading()) {
                return;
            }
            // Loading states are skipped and the source is dropped on the first final result, so
            // this LiveData emits at most once. An error, a null body, a result code other than 1
            // or missing data produce no emission.
            mediatorLiveData.removeSource(tempLiveData);
            if (result.isSuccess()) {
                if (result.data != null && result.data.getResult() ==1 && result.data.getData() != null) {
                    mediatorLiveData.postValue(result.data.getData().getList());
                }
            }
        });
        return mediatorLiveData;
    }

    public List<NoteGroup> getNoteGroups() {
        return noteGroups;
    }

    public void initDefaultGroups() {
        noteGroups.clear();
        NoteGroup allNotes = new NoteGroup(1, "全部");
        allNotes.setPuid(AccountManager.getInstance().getAccount().getPuid());
        noteGroups.add(allNotes);
        String fid = AccountManager.getInstance().getAccount().getFid();
        // The same-unit group is added only when the account's fid matches none of the three
        // special fids and the current config's getNoNoteUnit is 0.
        if (!TextUtils.equals(fid, FidConstants.PUBLIC_FID)
                && !TextUtils.equals(fid, FidConstants.PERSONAL_FID)
                && !TextUtils.equals(fid, FidConstants.GUEST_FID)
                && ServiceAppConfig.getCurConfig().getNoNoteUnit() == 0) {
            NoteGroup noteGroup = new NoteGroup(13, getApplication().getString(R.string.pcenter_notes_same_unit));
            noteGroup.setPuid(AccountManager.getInstance().getAccount().getPuid());
            noteGroups.add(noteGroup);
        }
    }

    private List<NoteGroup> convertToNoteGroups(List<PersonGroup> groups) {
        List<NoteGroup> noteGroups = new ArrayList<>();
        if (groups != null) {
            for (PersonGroup group : groups) {
                noteGroups.add(toNoteGroup(group));
            }
        }
        return noteGroups;
    }

    public boolean updateGroups(List<PersonGroup> groups) {
        // A null list returns false and leaves the groups as they were. An empty list resets them
        // to just the defaults and returns true.
        if (groups != null) {
            initDefaultGroups();
            noteGroups.addAll(convertToNoteGroups(groups));
            return true;
        }
        return false;
    }

    private NoteGroup toNoteGroup(PersonGroup group) {
        NoteGroup noteGroup = new NoteGroup();
        noteGroup.setGroupId(group.getId()+"");
        noteGroup.setName(group.getName());
        // Every contact-derived group gets id 3, while the defaults use 1 and 13. The contact's
        // own id is kept in groupId as a string.
        noteGroup.setId(3);
        noteGroup.setPuid(AccountManager.getInstance().getAccount().getPuid());
        return noteGroup;
    }
}
