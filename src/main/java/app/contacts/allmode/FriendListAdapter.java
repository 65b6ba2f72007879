/*
 * Binds a list of ContactPersonInfo to FriendItemView rows in one of three layouts: "contrast"
 * mode, multi-select mode with checkboxes, or the normal layout. In select mode each row's
 * checkbox drawable comes from comparing its puid with two caller-supplied lists,
 * secondarySelected checked first and then checkedPersons. The setters only assign fields and none
 * calls notifyDataSetChanged, so the caller must do that for changes to show. bindActionButtons
 * wires the add-friend button to OnFriendActionListener based on a relationship status.
 */
package app.contacts.allmode;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.widget.FriendItemView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.core.mobile.chat.ChatConstants;
import contact.sync.ContactsHelper;
import contacts.loader.FriendSelector;
import app.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表通用(个人和多选)
 */
public class FriendListAdapter extends BaseAdapter {
    /**
     * The primary selection list. setCheckedPersons stores the caller's list reference, so changes
     * the caller makes later are seen at the next bind.
     */
    public ArrayList<ContactPersonInfo> checkedPersons = new ArrayList<>();
    /**
     * Used to inflate rows and look up strings and colors.
     */
    public Context context;
    public List<ContactPersonInfo> persons;
    // 联系人操作辅助类
    public ContactsHelper contactsHelper;
    public String mode;
    public boolean selectMode = false;//是否多选模式
    /**
     * A puid found here gets the distinct drawable and takes precedence over checkedPersons.
     */
    public ArrayList<ContactPersonInfo> secondarySelected = new ArrayList<>();//次选择列表
    /**
     * Read once in the constructor, so an account switch is not reflected until a new adapter is
     * made.
     */
    public String myUid;
    public String myPuid;
    public FriendSelector selector;
    /**
     * Receives onAction from the buttons wired by bindActionButtons. Null is tolerated there.
     */
    public FriendListAdapter.OnFriendActionListener listener;
    public String keyword;
    /**
     * Set to ChatConstants.TARGET_ALL to hide the action button on every row.
     */
    public int targetType;

    public FriendListAdapter(Context ctx, List<ContactPersonInfo> persons) {
        // The account must be available at construction, because both ids are read from it here.
        context = ctx;
        contactsHelper = ContactsHelper.getInstance(ctx);
        this.persons = persons;
        myUid = AccountManager.getInstance().getAccount().getUid();
        myPuid = AccountManager.getInstance().getAccount().getPuid();
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getCount() {
        // A null list counts as zero rows. getItem has no such guard, so it must only be called
        // with positions below getCount.
        return persons == null ? 0 : persons.size();
    }

    public ContactPersonInfo getItem(int pos) {
        return persons.get(pos);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int pos, View convertView, ViewGroup parent) {
        // Reuses convertView only when it is already a FriendItemView and inflates a fresh row
        // otherwise.
        if (convertView == null || !(convertView instanceof FriendItemView)) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_myfriends_item, null);
        }
        FriendItemView friendItemView = (FriendItemView) convertView;
        final ContactPersonInfo person = getItem(pos);
        friendItemView.setPerson(person, false);
        // The "contrast" mode check comes first, so it wins over selectMode when both are set.
        if ("contrast".equals(mode)) {
            friendItemView.normalLayout.setVisibility(View.VISIBLE);
            friendItemView.checkLayout.setVisibility(View.GONE);
            friendItemView.checkBox.setVisibility(View.GONE);
            friendItemView.actionButton.setVisibility(View.VISIBLE);
            friendItemView.actionLayout.setVisibility(View.VISIBLE);
            if (myUid.equals(person.getUid()) || targetType == ChatConstants.TARGET_ALL) {
                friendItemView.actionButton.setVisibility(View.GONE);
            }
        } else if (selectMode) {
            friendItemView.normalLayout.setVisibility(View.GONE);
            friendItemView.checkLayout.setVisibility(View.VISIBLE);
            friendItemView.checkBox.setVisibility(View.VISIBLE);
            friendItemView.actionButton.setVisibility(View.GONE);
            friendItemView.actionLayout.setVisibility(View.GONE);
            // The secondary list is checked before checkedPersons, so a puid in both lists shows
            // the secondary drawable. Only the other two cases set the checked state explicitly.
            if (isPersonSelected(person.getPuid(), 1)) {
                friendItemView.checkBox.setButtonDrawable(R.drawable.group_member_mr_checked);
            } else if (isPersonSelected(person.getPuid(), 0)) {
                friendItemView.checkBox.setChecked(true);
                friendItemView.checkBox.setButtonDrawable(R.drawable.group_member_checked);
            } else {
                friendItemView.checkBox.setChecked(false);
                friendItemView.checkBox.setButtonDrawable(R.drawable.state_unchecked);
            }
        } else {
            friendItemView.normalLayout.setVisibility(View.VISIBLE);
            friendItemView.checkLayout.setVisibility(View.GONE);
            friendItemView.checkBox.setVisibility(View.GONE);
            friendItemView.actionButton.setVisibility(View.VISIBLE);
            friendItemView.actionLayout.setVisibility(View.VISIBLE);
            if (myUid.equals(person.getUid()) || targetType == ChatConstants.TARGET_ALL) {
                friendItemView.actionButton.setVisibility(View.GONE);
            }
        }
        // This runs after every branch, so each row ends with the action button and action layout
        // hidden whatever the mode set above.
        friendItemView.actionButton.setVisibility(View.GONE);
        friendItemView.actionLayout.setVisibility(View.GONE);
        friendItemView.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return convertView;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public void setSelector(FriendSelector selector) {
        this.selector = selector;
    }

    public void setCheckedPersons(ArrayList<ContactPersonInfo> checkedPersons) {
        this.checkedPersons = checkedPersons;
    }

    public void setPersons(List<ContactPersonInfo> persons) {
        this.persons = persons;
    }

    public void setListener(FriendListAdapter.OnFriendActionListener listener) {
        this.listener = listener;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setSecondarySelected(ArrayList<ContactPersonInfo> secondarySelected) {
        this.secondarySelected = secondarySelected;
    }

    public List<ContactPersonInfo> getPersons() {
        return persons;
    }

    private void bindActionButtons(FriendItemView friendViewHolder, final ContactPersonInfo person, int status) {
        // Status 2 or 3 gives an added label (text varies), grey styling and callbacks with isAdd
        // false. Any other status gives the add-friend label, blue styling and isAdd true. For
        // example, status 1 gets the add button and also shows statusView.
        if (status == 2 || status == 3) {
            if (status == 2) {
                friendViewHolder.actionButton.setText(context.getString(R.string.pcenter_message_addfirend_Added));
            } else {
                friendViewHolder.actionButton.setText(R.string.persioninfo_added_friend);
            }
            friendViewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    NBSActionInstrumentation.onClickEventEnter(arg0, this);
                    if (listener != null) {
                        listener.onAction(person, false);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // The whole action layout forwards the same callback as the button, so a tap anywhere
            // in it has the same effect.
            friendViewHolder.actionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (listener != null) {
                        listener.onAction(person, false);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            friendViewHolder.actionButton.setBackgroundResource(R.drawable.gray_btn_border_5);
            friendViewHolder.actionButton.setTextColor(context.getResources().getColor(R.color.account_gray));
        } else {
            friendViewHolder.actionButton.setText(context.getString(R.string.pcenter_message_addfirend_addFriend));
            friendViewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    NBSActionInstrumentation.onClickEventEnter(arg0, this);
                    if (listener != null) {
                        listener.onAction(person, true);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            friendViewHolder.actionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (listener != null) {
                        listener.onAction(person, true);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            friendViewHolder.actionButton.setBackgroundResource(R.drawable.blue_btn_border_5);
            friendViewHolder.actionButton.setTextColor(context.getResources().getColor(R.color.normal_blue));
        }
        if (status == 1) {
            friendViewHolder.statusView.setVisibility(View.VISIBLE);
        } else {
            friendViewHolder.statusView.setVisibility(View.GONE);
        }
    }

    public boolean isChecked(ContactPersonInfo info) {
        // A person counts as checked if either the uid or the puid matches an entry. The loop
        // stops at the first match.
        boolean flag = false;
        for (ContactPersonInfo p : checkedPersons) {
            if (StringUtils.isEqual(p.getUid(), info.getUid())
                    || StringUtils.isEqual(p.getPuid(), info.getPuid())) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * defaultFlag 0 searches checkedPersons, and any other value searches secondarySelected. Only
     * the puid is compared, and an empty or null puid, or a null list, gives false. For example,
     * puid "p1" with flag 1 is true only if secondarySelected has an entry whose puid is "p1".
     */
    public boolean isPersonSelected(String puid, int defaultFlag) {
        boolean isSelected = false;
        if (defaultFlag == 0) {
            if (TextUtils.isEmpty(puid))
                return isSelected;
            if (checkedPersons != null) {
                for (ContactPersonInfo member : checkedPersons) {
                    if (puid.equals(member.getPuid())) {
                        isSelected = true;
                        break;
                    }
                }
            }
        } else {
            if (TextUtils.isEmpty(puid))
                return isSelected;
            if (secondarySelected != null) {
                for (ContactPersonInfo member : secondarySelected) {
                    if (puid.equals(member.getPuid())) {
                        isSelected = true;
                        break;
                    }
                }
            }
        }
        return isSelected;
    }

    public interface OnFriendActionListener {
        /**
         * isAdd is true when the row offered the add-friend action and false when the person
         * already has an added status.
         */
        void onAction(ContactPersonInfo person, boolean isAdd);
    }

}
