/*
 * Binds a list of ChatMessageItem to one row layout. Every row fills in a time header, a tip line,
 * a sender and a body, and hides the parts it does not use. An item becomes a tip row when it has
 * no message or when its message carries the LocalTipSender tip attribute.
 */
package app.core.mobile.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import app.core.mobile.chat.helper.LocalTipSender;
import contact.sync.ContactCache;
import contact.sync.ContactManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The rows of a conversation: time header, new-message line, tip, sender (by name when the contacts know them) and
 * text (emoji codes drawn as images).
 */
public class ChatAdapter extends BaseAdapter {
    private final Context context;
    private final List<ChatMessageItem> items;
    /**
     * May be null; setEmptyVisible then does nothing.
     */
    private final View emptyView;

    public ChatAdapter(Context context, List<ChatMessageItem> items, View emptyView) {
        this.context = context;
        this.items = items;
        this.emptyView = emptyView;
    }

    public void setEmptyVisible(boolean visible) {
        if (emptyView != null) {
            emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ChatMessageItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep the state of the earlier item, so every view below is set on each
        // call, including the hidden ones.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_chat_message, parent, false);
        ChatMessageItem item = getItem(position);
        TextView time = view.findViewById(R.id.tv_time);
        TextView tip = view.findViewById(R.id.tv_tip);
        TextView from = view.findViewById(R.id.tv_from);
        TextView content = view.findViewById(R.id.tv_content);
        time.setVisibility(item.showTime ? View.VISIBLE : View.GONE);
        // The text is set even when the header is hidden. Day-start items show the month and day
        // before the hours and minutes; other items show only the time.
        time.setText(new SimpleDateFormat(item.isDayStart ? "MM-dd HH:mm" : "HH:mm", Locale.getDefault()).format(new Date(item.time)));
        EMMessage message = item.message;
        // A new-message tip takes the place of the item's own tip text.
        String tipText = item.newMessageTip != null ? item.newMessageTip : item.tipText;
        // A message with the tip attribute is shown as its tip text alone. Setting message to null
        // hides the sender and the body below.
        if (message != null && message.getStringAttribute(LocalTipSender.ATTR_TIP, null) != null) {
            tipText = message.getStringAttribute(LocalTipSender.ATTR_TIP, null);
            message = null;
        }
        tip.setVisibility(TextUtils.isEmpty(tipText) ? View.GONE : View.VISIBLE);
        tip.setText(tipText);
        from.setVisibility(message != null ? View.VISIBLE : View.GONE);
        content.setVisibility(message != null ? View.VISIBLE : View.GONE);
        if (message != null) {
            // The contact cache is tried first, then ContactManager. When neither knows the
            // sender, the raw sender id is shown.
            ContactPersonInfo person = ContactCache.getInstance().getPersonInfo(message.getFrom());
            if (person == null) {
                person = ContactManager.getInstance(context).getPersonInfo(message.getFrom());
            }
            // Messages the user sent show the "me" label and are aligned to the end; received
            // messages are aligned to the start.
            from.setText(message.direct() == EMMessage.Direct.SEND ? context.getString(R.string.chat_me)
                    : person != null ? person.getName() : message.getFrom());
            from.setGravity(message.direct() == EMMessage.Direct.SEND ? android.view.Gravity.END : android.view.Gravity.START);
            // The body takes the sender's alignment, so both sit on the same side.
            content.setGravity(from.getGravity());
            // Text bodies pass through SmileUtils so that emoji codes become images. Images show a
            // fixed label, and any other type shows its type name in the unsupported-message text.
            if (message.getBody() instanceof EMTextMessageBody) {
                content.setText(SmileUtils.getSmiledText(context, ((EMTextMessageBody) message.getBody()).getMessage()));
            } else if (message.getType() == EMMessage.Type.IMAGE) {
                content.setText(R.string.chat_image);
            } else {
                content.setText(context.getString(R.string.chat_unsupported, message.getType().name()));
            }
        }
        return view;
    }
}
