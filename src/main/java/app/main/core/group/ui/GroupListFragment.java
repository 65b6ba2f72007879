package app.main.core.group.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.viewmodel.GroupModel;

import java.util.ArrayList;
import java.util.List;

import app.config.ApiUrls;

/**
 * The group screens that show a list in activity_group_list (args: groupInfo, or group): the list loads each time
 * the screen shows; an input and a button for those that take them. The fragment screens extend it, and the
 * activity screens show it (GroupListActivity). Also the lists of names a group keeps (its labels, its delete
 * reasons): shown, added to, and deleted from by a tap.
 */
public abstract class GroupListFragment extends Fragment {
    public ListView listView;
    public EditText input;
    public Button submit;
    /** The names shown, for the screens that list names. */
    public final List<String> names = new ArrayList<>();
    protected Group group;
    private View view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // made here, so that an activity that shows the list has its views in its own onCreate
        view = LayoutInflater.from(getContext()).inflate(R.layout.activity_group_list, null);
        listView = view.findViewById(R.id.lv_group_list);
        input = view.findViewById(R.id.et_group_input);
        submit = view.findViewById(R.id.btn_group_submit);
        listView.setEmptyView(view.findViewById(R.id.tv_group_empty));
        listView.setOnItemClickListener((parent, item, position, id) -> onItemClick(position));
        Bundle args = getArguments();
        if (args != null) {
            group = args.getParcelable(args.containsKey("groupInfo") ? "groupInfo" : "group");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    protected abstract void load();

    protected void onItemClick(int position) {
    }

    /** Shows the button (and the input when it has a hint) with the action given. */
    public void showSubmit(@StringRes int text, @StringRes int hint, View.OnClickListener action) {
        submit.setText(text);
        submit.setVisibility(View.VISIBLE);
        submit.setOnClickListener(action);
        if (hint != 0) {
            input.setHint(hint);
            input.setVisibility(View.VISIBLE);
        }
    }

    /** Shows the group's list of names (list: "Labels" or "DelReasons"). */
    protected void loadNames(String list) {
        GroupModel.show(this, listView, GroupModel.api().getEntries(ApiUrls.groupApiUrl("get" + list), GroupModel.params("circleId", group.getId())),
                entry -> String.valueOf(entry.get("name")), entries -> {
                    names.clear();
                    for (int i = 0; i < entries.size(); i++) {
                        names.add(String.valueOf(entries.get(i).get("name")));
                    }
                });
    }

    /** Lets the input's text be added to the list, and a tapped name be deleted once confirmed. */
    protected void editNames(String list, @StringRes int hint) {
        showSubmit(R.string.group_add, hint, v -> GroupModel.send(this, getContext(), ApiUrls.groupApiUrl("add" + list),
                GroupModel.params("circleId", group.getId(), "name", input.getText().toString()), () -> {
                    input.setText("");
                    loadNames(list);
                }));
        listView.setOnItemClickListener((parent, item, position, id) -> new AlertDialog.Builder(getContext())
                .setTitle(names.get(position)).setMessage(R.string.common_delete_remind)
                .setPositiveButton(R.string.grouplist_Delete, (dialog, which) -> GroupModel.send(this, getContext(),
                        ApiUrls.groupApiUrl("delete" + list), GroupModel.params("circleId", group.getId(), "name", names.get(position)),
                        () -> loadNames(list)))
                .setNegativeButton(R.string.pcenter_contents_cancel, null).show());
    }
}
