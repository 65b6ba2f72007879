/*
 * Shows the contacts of the local store in a list, under a title, a search entry and a create-team
 * button whose clicks arrive at onClick. Arguments are read once in onCreate and views are bound
 * in onCreateView. Data flows refreshContacts, then DataLoader (server sync into the store), then
 * onDepartmentsLoaded with the teams, then refreshHeaders, which rereads the store into persons
 * and tells the adapter. Methods with empty or minimal bodies are hooks for subclasses, which also
 * get onPersonsLoaded and onTabChanged.
 */
package app.contacts.allmode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.mine.PersonalInfoActivity;

import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;
import common.async.AsyncCallback;
import contact.sync.ContactManager;
import contact.sync.dao.ContactCacheStore;
import contact.sync.dao.ContactPersonDao;
import lib.task.LoadCallback;

/**
 * The contacts list: a title bar, a search entry and the user's contacts from the local contacts store, which
 * dataLoader fills from the server (contact.sync.ContactManager). Subclasses add header and footer rows.
 * Arguments: from, showOrgTab, showTeamTab, pageType, addMember, topTitle.
 */
public class ContactPersonFragment extends Fragment implements View.OnClickListener {
    public static final String PAGE_TAG = "contacts";

    /**
     * Null until onCreateView; refreshHeaders returns early while it is null, and the inner
     * helpers pass it to the stores.
     */
    public Activity activity;
    public int from;
    public int showOrgTab;
    public int showTeamTab;
    public int pageType;
    public int selectedTabIndex;
    /**
     * Size of persons after the last refreshHeaders.
     */
    public int personCount;
    public boolean isAddMemberMode;
    /**
     * Becomes true after the first refreshHeaders and is never reset in this class;
     * refreshCreateTeamState passes its negation to updateTeamButton.
     */
    public boolean hasLoadedData;
    public boolean hasTeamLoaded;
    public boolean shouldRefreshOnResume;
    public TextView titleView;
    public TextView createTeamButton;
    public View searchView;
    public View progressView;
    public View emptyView;
    public View emptyIconView;
    public TextView emptyTextView;
    public ListView listView;
    public FriendListAdapter adapter;
    /**
     * The adapter's backing list: it is changed in place and never replaced, so
     * notifyDataSetChanged after each change is enough.
     */
    public final List<ContactPersonInfo> persons = new ArrayList<>();
    public final TeamManager teamManager = new TeamManager();
    public final TeamDataHelper teamDataHelper = new TeamDataHelper();
    /**
     * The inner (non-static) helpers read activity and call back into this fragment.
     */
    public final DataLoader dataLoader = new DataLoader();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments yield 0 for each int and false for addMember.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        from = args.getInt("from");
        showOrgTab = args.getInt("showOrgTab");
        showTeamTab = args.getInt("showTeamTab");
        pageType = args.getInt("pageType");
        isAddMemberMode = args.getBoolean("addMember");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_contact_person, container, false);
        titleView = view.findViewById(R.id.tvTitle);
        createTeamButton = view.findViewById(R.id.btnRight);
        searchView = view.findViewById(R.id.tv_search);
        progressView = view.findViewById(R.id.pb_loading);
        emptyView = view.findViewById(R.id.view_empty);
        emptyIconView = view.findViewById(R.id.iv_empty);
        emptyTextView = view.findViewById(R.id.tv_empty);
        listView = view.findViewById(R.id.lv_contacts);
        createTeamButton.setOnClickListener(this);
        searchView.setOnClickListener(this);
        // The adapter gets the persons list itself, so later edits to it show after
        // notifyDataSetChanged.
        adapter = new FriendListAdapter(activity, persons);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, item, position, id) -> {
            // getItemAtPosition accounts for any header rows a subclass adds, and the type check
            // skips rows that are not people.
            Object person = parent.getItemAtPosition(position);
            if (person instanceof ContactPersonInfo) {
                openPerson((ContactPersonInfo) person);
            }
        });
        // Runs after titleView is bound; without a topTitle argument the layout's own title stays.
        refreshTitle();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /** Opens the person's profile. */
    private void openPerson(ContactPersonInfo person) {
        Intent intent = new Intent(activity, PersonalInfoActivity.class);
        intent.putExtra("puid", person.getPuid());
        intent.putExtra("uid", person.getUid());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
    }

    public void refreshTitle() {
        if (getArguments() != null && getArguments().getString("topTitle") != null) {
            titleView.setText(getArguments().getString("topTitle"));
        }
    }

    /**
     * Returns an empty string while the fragment is not attached, where getString would throw.
     */
    public String getStringSafely(int resId) {
        return isAdded() ? getString(resId) : "";
    }

    /**
     * Empties the list and the view; personCount and hasLoadedData keep their values.
     */
    public void onDataReset() {
        persons.clear();
        adapter.notifyDataSetChanged();
    }

    /** Loads the contacts from the server again, then shows them. */
    public void refreshContacts(boolean force) {
        // The result arrives through DataLoader, which drops it when the fragment has been
        // detached.
        dataLoader.load(new AsyncCallback() {
            @Override
            public void onPostExecute(Object result) {
                // The store is read afresh after the sync, so the list shows what the sync wrote.
                refreshHeaders(1);
            }
        });
    }

    /** Shows the contacts of the local store. */
    public void refreshHeaders(int flag) {
        // Before onCreateView there is no activity to open the store with, so nothing changes.
        if (activity == null) {
            return;
        }
        // Read synchronously on the calling thread.
        List<ContactPersonInfo> loaded = ContactPersonDao.getInstance(activity).getPersons();
        persons.clear();
        persons.addAll(loaded);
        personCount = persons.size();
        hasLoadedData = true;
        adapter.notifyDataSetChanged();
        // Subclasses get the list as read from the store, not the persons list itself.
        onPersonsLoaded(loaded);
    }

    public void refreshCreateTeamState() {
        // Passes true until the first load has finished, false after.
        updateTeamButton(!hasLoadedData);
    }

    public void onTabChanged(int tabIndex) {
        selectedTabIndex = tabIndex;
    }

    public void onDepartmentsLoaded(List<ContactsDepartmentInfo> result) {
        hasTeamLoaded = true;
    }

    public void onDepartmentsRefreshed(List<ContactsDepartmentInfo> result) {
        hasTeamLoaded = true;
    }

    public void onPersonsLoaded(List<ContactPersonInfo> result) {
    }

    public void updateTeamButton(boolean status) {
    }

    /** Whether the user may create teams. */
    public static class TeamManager {
        public void setTeamEnabled(boolean enabled) {
            // Writes the app-wide AppConfig flag, so every screen that reads it sees the change.
            AppConfig.isTeamEnabled = enabled;
        }
    }

    /** The teams: the departments of the user's own contacts book. */
    public class TeamDataHelper {
        public List<ContactsDepartmentInfo> getTeams(boolean includeUnits) {
            // includeUnits is passed straight to the contact cache store; activity must already be
            // set.
            return ContactCacheStore.getInstance(activity).getDepts(includeUnits);
        }
    }

    /** Syncs the user's contacts from the server into the local store, then reports the teams and the result. */
    public class DataLoader {
        public void load(final AsyncCallback callback) {
            // The sync itself is done by ContactManager; only its completion is handled here.
            ContactManager.getInstance(activity).loadContactData(new LoadCallback() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onPostExecute(Object result) {
                    // A result that arrives after the fragment left its activity is dropped, and
                    // the caller's callback is not called.
                    if (!isAdded()) {
                        return;
                    }
                    // The teams are reported before the callback, so subclasses have them by the
                    // time the list is refreshed.
                    onDepartmentsLoaded(teamDataHelper.getTeams(false));
                    callback.onPostExecute(result);
                }
            });
        }
    }
}
