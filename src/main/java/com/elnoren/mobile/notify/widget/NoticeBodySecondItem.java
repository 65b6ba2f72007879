/*
 * Builds the block under a notice body that summarises who liked the notice, offers a reply-order
 * button, a load-all control, an edit tip and a reply bar. Both constructors store the context and
 * inflate the layout at once, so every view field is set before any setter runs. setData fills the
 * like summary and the edit tip from a NoticeInfo. The reply-order and load-all clicks are passed
 * to the NoticeBodyListener given through setNoticeBodyListener. A click on the like area opens
 * NoticePraiseUserActivity for that notice.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.NoticePraiseUserActivity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import contact.sync.ContactsHelper;
import app.core.base.ui.BaseActivity;
import app.core.mobile.common.text.CountFormatter;
import app.base.util.StringUtils;

import java.util.List;

public class NoticeBodySecondItem extends LinearLayout {
    public Context context;
    public RelativeLayout praiseUserLayout;
    public ConstraintLayout praisePanel;
    public TextView praiseUsersText;
    public TextView praiseCountText;
    public Button replyOrderButton;
    public View loadAllView;
    public ImageView praiseBottomLine;
    public View replyBar;
    public TextView editTip;
    /**
     * Stays null until setNoticeBodyListener is called; the click handlers check for null, so
     * clicks before that do nothing.
     */
    public ViewNoticeBody.NoticeBodyListener listener;


    public NoticeBodySecondItem(Context context) {
        super(context);
        initContext(context);
    }

    public NoticeBodySecondItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    /**
     * Shared by both constructors; the context must be stored before initViews, because the
     * inflater and later string lookups read this field.
     */
    private void initContext(Context c) {
        context = c;
        initViews();
    }

    /**
     * The bottom line is made visible whatever the data; setPraiseUsers handles a null info
     * itself, and the edit tip shows only for a non-null info with non-empty update text.
     */
    public void setData(final NoticeInfo info) {
        setPraiseUsers(info);
        praiseBottomLine.setVisibility(VISIBLE);
        if (info!=null&&!StringUtils.isEmpty(info.getUpdateText())){
            editTip.setText(info.getUpdateText());
            editTip.setVisibility(VISIBLE);
        }else {
            editTip.setVisibility(GONE);
        }
    }

    public void setReplyOrderVisiable(int visiable) {
        replyOrderButton.setVisibility(visiable);
    }

    public void setReplyOrderEnable(boolean enable) {
        replyOrderButton.setEnabled(enable);
    }

    /**
     * Only 0 selects the ascending icon; any other value, negative included, selects the
     * descending one, placed in the button's left drawable slot.
     */
    public void setReplyOrder(int order) {
        if (order == 0) {
            replyOrderButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_topic_reply_order_asc), null, null, null);
        } else {
            replyOrderButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_topic_reply_order_desc), null, null, null);
        }
    }

    public void setLoadAllVisibility(int visibility) {
        if (loadAllView != null) {
            loadAllView.setVisibility(visibility);
        }
    }

    public void setRlPraiseUserVisibility(int visibility) {
        if (praiseUserLayout != null) {
            praiseUserLayout.setVisibility(visibility);
        }
    }

    public void setNoticeBodyListener(ViewNoticeBody.NoticeBodyListener noticeBodyListener) {
        this.listener = noticeBodyListener;
    }

    public void setPraisePanelVisiable(int visiable) {

        praisePanel.setVisibility(visiable);
    }

    /**
     * A null info or a null or empty user list clears both texts and hides the panel; otherwise
     * the panel shows up to three names and a count phrase.
     */
    public void setPraiseUsers(final NoticeInfo info) {

        if (info == null || info.getPraise_users() == null || info.getPraise_users().isEmpty()) {
            praiseUsersText.setText("");
            praiseCountText.setText("");
            praisePanel.setVisibility(GONE);
        } else { // 有人点赞
            // The listener is replaced on every call and captures this info, so a click uses the
            // latest data; the activity starts only when the context is a BaseActivity and the
            // like count is above zero.
            praiseUserLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    if (context instanceof BaseActivity) {
                        if (info.getPraise_count() > 0) {
                            Intent intent = new Intent(context, NoticePraiseUserActivity.class);
                            intent.putExtra("noticeId", info.getId());
                            intent.putExtra("praiseCount", info.getPraise_count());
                            view.getContext().startActivity(intent);
                        }
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            List<PraiseUser> users = info.getPraise_users();
            String displayNames = "";
            // Only the first three users are named, whatever the list size or like count.
            for (int i = 0; i < users.size() && i < 3; i++) {
                PraiseUser user = users.get(i);
                String name = ContactsHelper.getInstance(context).getDisplayName("" + user.getPuid(), user.getUname());
                if (name != null) {
                    // A separator follows a name unless it is the third or the list's last; for
                    // users A, B, C, D this gives "A、B、C", for A, B it gives "A、B".
                    if (i < 2 && i < users.size() - 1) {
                        displayNames += name + "、";
                    } else {
                        displayNames += name;
                    }
                }
            }
            // The trailing space keeps the names apart from the count text in the layout.
            displayNames += " ";
            // The count comes from the notice's like count, not the list size, so it can exceed
            // the three names shown.
            int count = info.getPraise_count();
            String praiseCountStr = CountFormatter.formatCount(count);
            String displayCountStr;
            // Counts up to three get the count plus the phrase, singular only for exactly 1; a
            // count of 0 with a non-empty list takes the plural branch. Above three, e.g. 12, the
            // text reads the "and" string, a space, the formatted 12, a space and the plural
            // phrase.
            if (count <= 3) {
                if (count == 1) {
                    displayCountStr = praiseCountStr + context.getString(R.string.pcenter_contents_peoplelikethis1);
                } else {
                    displayCountStr = praiseCountStr + context.getString(R.string.pcenter_contents_peoplelikethis);
                }
            } else {
                displayCountStr = context.getString(R.string.pcenter_contents_and) + " " + praiseCountStr + " " + context.getString(R.string.pcenter_contents_peoplelikethis);
            }
            praiseUsersText.setText(displayNames);
            praiseCountText.setText(displayCountStr);
            praisePanel.setVisibility(VISIBLE);
        }
    }

    /**
     * Inflates the layout with this view as parent, so its children are attached here, then caches
     * each child view and wires the two forwarding click handlers.
     */
    public void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_notice_body_new_header2, this);
        praiseUserLayout = findViewById(R.id.rlPraiseUser);
        praisePanel = findViewById(R.id.llPraiseUser);
        praiseUsersText = findViewById(R.id.tvPraiseUser);
        praiseCountText = findViewById(R.id.tvPraiseCount);
        replyOrderButton = findViewById(R.id.btnReplyOrder);
        loadAllView = findViewById(R.id.viewLoadAll);
        praiseBottomLine = findViewById(R.id.ivPraiseBottomLine);
        replyBar = findViewById(R.id.rlReplyBar);
        editTip = findViewById(R.id.tvEditTip);

        // Forwards the tap to the listener; the icon change is left to the caller through
        // setReplyOrder.
        replyOrderButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onReplyOrderClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        loadAllView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onLoadAllClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * 回复栏的显示
     */
    public void setReplyBarVisible(int visiable) {
        if (replyBar != null) {
            replyBar.setVisibility(visiable);
        }
    }
}
