/*
 * Feeds a RecyclerView from three lists that the screen owns and changes. Rows are laid out as
 * pinned topics, then folders, then regular topics, with one footer row at the end while a footer
 * is set and enabled. getItemViewType and getItem both map a position by subtracting each
 * section's size in turn. Binding passes every click, long press, selection query and folder right
 * to the Callback; the Callback and the AttachmentBinder must both be set before any row is bound.
 * The footer is a single shared view reused as its own row.
 */
package com.elnoren.mobile.group.branch;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.fanzhou.widget.ListFooter;

import java.util.ArrayList;
import java.util.List;

import lib.app.mobile.attach.AttachmentBinder;

/**
 * A group's topic list: the pinned topics, then the folders, then the topics page by page, and the footer that
 * loads the next page. A topic's row shows its attachments (a long press on one asks for its menu); a folder's row
 * offers renaming, moving and deleting it, as far as the user may. In choice mode every row has a check box; fixed
 * rows stay checked.
 */
public class TopicRootAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids. Pinned and regular topics share TYPE_TOPIC and the same holder, and are told
     * apart only by position at bind time.
     */
    private static final int TYPE_TOPIC = 0;
    private static final int TYPE_FOLDER = 1;
    private static final int TYPE_FOOTER = 2;

    /** What the list asks its screen and tells it. */
    public interface Callback {
        void onTopicItemClick(Topic topic, boolean readIc, View view);

        void onTopicContentClick(Topic topic, boolean readIc);

        boolean onTopicLongClick(View holder, View root, View anchor, Topic topic);

        void onFolderItemClick(TopicFolder folder, View view);

        boolean onFolderLongClick(View anchorView, TopicFolder folder);

        void onPraiseClick(Topic topic);

        void onReplyClick(Topic topic);

        void onForwardClick(Topic topic);

        void onMoreClick(Topic topic);

        void onAuthorClick(Topic topic);

        void onTargetClick(String target);

        void onAttachmentLongClick(View anchor, View holder, Topic topic, Attachment attachment);

        boolean isTopicSelected(Topic topic);

        boolean isFolderSelected(TopicFolder folder);

        boolean isFixed(Topic topic, TopicFolder folder);

        void onSelectChanged(Topic topic, TopicFolder folder, boolean checked);

        boolean canDeleteFolder();

        boolean canModifyFolder();

        void onDeleteFolderClick(TopicFolder folder);

        void onEditFolderClick(TopicFolder folder);

        void onMoveFolderClick(TopicFolder folder);

        CourseGroupClassItem getCourseClassItem();

        boolean isDeptGroup();
    }

    private final Context context;
    /**
     * The lists are kept by reference, not copied, so the screen changes them in place and must
     * notify the adapter afterwards.
     */
    private final List<Topic> pinnedTopics;
    private final List<TopicFolder> folders;
    private final List<Topic> topics;
    private final List<View> headers = new ArrayList<>();
    private AttachmentBinder attachmentBinder;
    private boolean choiceMode;
    private Callback callback;
    private ListFooter footer;
    /**
     * Together with a non-null footer, decides whether getItemCount adds the footer row; toggling
     * it changes the item count, so the adapter needs a notify call afterwards.
     */
    private boolean footerEnabled = true;

    public TopicRootAdapter(Context context, List<Topic> pinnedTopics, List<TopicFolder> folders, List<Topic> topics) {
        this.context = context;
        this.pinnedTopics = pinnedTopics;
        this.folders = folders;
        this.topics = topics;
    }

    public void setAttachmentBinder(AttachmentBinder attachmentBinder) {
        this.attachmentBinder = attachmentBinder;
    }

    public void setChoiceMode(boolean choiceMode) {
        this.choiceMode = choiceMode;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setFooter(ListFooter footer) {
        this.footer = footer;
    }

    public void setFooterEnabled(boolean footerEnabled) {
        this.footerEnabled = footerEnabled;
    }

    /** The header rows the adapter itself adds (none: the list's own headers are the recycler view's). */
    public List<View> getHeaders() {
        return headers;
    }

    private boolean hasFooter() {
        return footer != null && footerEnabled;
    }

    @Override
    public int getItemCount() {
        // With 2 pinned topics, 3 folders, 5 topics and the footer on, the count is 2 + 3 + 5 + 1
        // = 11.
        return pinnedTopics.size() + folders.size() + topics.size() + (hasFooter() ? 1 : 0);
    }

    /**
     * In that example, position 1 is a pinned topic. Position 4 becomes 2 after the pinned count
     * is subtracted, so it is the third folder. Position 10 becomes 5 after both subtractions,
     * which is past the topics, so it is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < pinnedTopics.size()) {
            return TYPE_TOPIC;
        }
        position -= pinnedTopics.size();
        if (position < folders.size()) {
            return TYPE_FOLDER;
        }
        position -= folders.size();
        return position < topics.size() ? TYPE_TOPIC : TYPE_FOOTER;
    }

    /**
     * Mirrors getItemViewType but has no footer branch; it is only called for topic and folder
     * rows, since the footer position would index past the topic list.
     */
    private Object getItem(int position) {
        if (position < pinnedTopics.size()) {
            return pinnedTopics.get(position);
        }
        position -= pinnedTopics.size();
        if (position < folders.size()) {
            return folders.get(position);
        }
        return topics.get(position - folders.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The footer is one view instance, and a view can have only one parent; adding one that
        // still has a parent throws, so it is detached from any earlier parent before the new
        // holder takes it.
        if (viewType == TYPE_FOOTER) {
            if (footer.getParent() != null) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
            // RecyclerView requires its own LayoutParams type on item views; this gives full width
            // and natural height.
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_FOLDER) {
            return new FolderHolder(inflater.inflate(R.layout.item_topic_root_folder, parent, false));
        }
        return new TopicHolder(inflater.inflate(R.layout.item_topic_root_topic, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TopicHolder) {
            // Positions below the pinned count are pinned topics, which show the top marker
            // whatever their own top flag says.
            bindTopic((TopicHolder) holder, (Topic) getItem(position), position < pinnedTopics.size());
        } else if (holder instanceof FolderHolder) {
            bindFolder((FolderHolder) holder, (TopicFolder) getItem(position));
        } else {
            footer.onShown();
        }
    }

    private void bindTopic(final TopicHolder holder, final Topic topic, boolean pinned) {
        holder.tvTitle.setText(topic.getTitle());
        // A null or empty title hides the title line instead of leaving a blank one.
        holder.tvTitle.setVisibility(topic.getTitle() == null || topic.getTitle().isEmpty() ? View.GONE : View.VISIBLE);
        holder.tvContent.setText(topic.getContent());
        holder.tvAuthor.setText(topic.getCreaterName());
        holder.tvTop.setVisibility(pinned || topic.getTop() == 1 ? View.VISIBLE : View.GONE);
        holder.tvChoice.setVisibility(topic.getChoice() == 1 ? View.VISIBLE : View.GONE);
        holder.vNew.setVisibility(topic.getAlreadlyRead() == 1 ? View.VISIBLE : View.GONE);
        holder.tvPraise.setText(String.valueOf(topic.getPraise_count()));
        holder.tvPraise.setSelected(topic.getIsPraise() == 1);
        holder.tvReply.setText(String.valueOf(topic.getReply_count()));
        // An attachment's long press hands the screen the pressed attachment view, the row's
        // vPressed view, the topic and the attachment.
        attachmentBinder.bind(holder.llAttachments, topic.getAttachment(),
                (view, attachment) -> callback.onAttachmentLongClick(view, holder.vPressed, topic, attachment));
        // The tag lets code that receives only the row view get back to its holder.
        holder.itemView.setTag(holder);
        bindCheck(holder.cbSelect, topic, null, callback.isTopicSelected(topic));
        // Listeners are set again on every bind because a recycled holder shows another topic, and
        // each lambda captures the topic of this bind. readIc is always false from this adapter.
        holder.itemView.setOnClickListener(v -> callback.onTopicItemClick(topic, false, v));
        holder.itemView.setOnLongClickListener(v -> callback.onTopicLongClick(v, holder.vPressed, holder.tvContent, topic));
        // In choice mode, a tap on the text acts like a tap on the row and passes the row view, so
        // selection behaves the same wherever the row is tapped; otherwise the text has its own
        // action.
        holder.tvContent.setOnClickListener(v -> {
            if (choiceMode) {
                callback.onTopicItemClick(topic, false, holder.itemView);
            } else {
                callback.onTopicContentClick(topic, false);
            }
        });
        holder.tvAuthor.setOnClickListener(v -> callback.onAuthorClick(topic));
        holder.tvPraise.setOnClickListener(v -> callback.onPraiseClick(topic));
        holder.tvReply.setOnClickListener(v -> callback.onReplyClick(topic));
    }

    private void bindFolder(final FolderHolder holder, final TopicFolder folder) {
        holder.tvName.setText(folder.getName());
        holder.tvCount.setText(String.valueOf(folder.getCount()));
        holder.vNew.setVisibility(folder.getUnReadCount() > 0 ? View.VISIBLE : View.GONE);
        holder.itemView.setTag(holder);
        bindCheck(holder.cbSelect, null, folder, callback.isFolderSelected(folder));
        holder.itemView.setOnClickListener(v -> callback.onFolderItemClick(folder, v));
        holder.itemView.setOnLongClickListener(v -> callback.onFolderLongClick(v, folder));
        // Rights are read once per bind and captured by the menu lambda, so a change in rights
        // shows only after the row is bound again.
        boolean modify = callback.canModifyFolder();
        boolean delete = callback.canDeleteFolder();
        // The more button appears only outside choice mode, never for the draft box (id -1), and
        // only when the user may modify or delete.
        holder.tvMore.setVisibility(!choiceMode && folder.getId() != -1 && (modify || delete) ? View.VISIBLE : View.GONE);
        holder.tvMore.setOnClickListener(v -> {
            PopupMenu menu = new PopupMenu(context, v);
            if (modify) {
                // String resource ids double as menu item ids, which the click handler compares
                // against. Modify rights bring both rename and move.
                menu.getMenu().add(0, R.string.group_folder_rename, 0, R.string.group_folder_rename);
                menu.getMenu().add(0, R.string.grouplist_Move, 0, R.string.grouplist_Move);
            }
            if (delete) {
                menu.getMenu().add(0, R.string.grouplist_Delete, 0, R.string.grouplist_Delete);
            }
            menu.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.string.group_folder_rename) {
                    callback.onEditFolderClick(folder);
                } else if (item.getItemId() == R.string.grouplist_Move) {
                    callback.onMoveFolderClick(folder);
                } else {
                    callback.onDeleteFolderClick(folder);
                }
                return true;
            });
            menu.show();
        });
    }

    /** Choice mode only; the draft box (-1) cannot be chosen, fixed items stay checked. */
    private void bindCheck(CheckBox box, final Topic topic, final TopicFolder folder, boolean selected) {
        // The old listener is removed first because this box may be a recycled one still wired to
        // another item, and setChecked below would otherwise report the change through it.
        box.setOnCheckedChangeListener(null);
        // Topic rows pass a null folder, so only a folder with id -1 counts as the draft box.
        boolean draftBox = folder != null && folder.getId() == -1;
        box.setVisibility(choiceMode && !draftBox ? View.VISIBLE : View.GONE);
        boolean fixed = callback.isFixed(topic, folder);
        // A fixed item is shown checked and disabled even if the screen did not mark it selected,
        // so it cannot be unchecked.
        box.setChecked(selected || fixed);
        box.setEnabled(!fixed);
        box.setOnCheckedChangeListener((button, checked) -> callback.onSelectChanged(topic, folder, checked));
    }

    public static class TopicHolder extends RecyclerView.ViewHolder {
        public final CheckBox cbSelect;
        public final TextView tvTitle;
        public final TextView tvContent;
        public final TextView tvAuthor;
        public final TextView tvTop;
        public final TextView tvChoice;
        public final TextView tvPraise;
        public final TextView tvReply;
        public final View vNew;
        public final View vPressed;
        public final ViewGroup llAttachments;

        /**
         * Views are looked up once per inflated row and reused on every bind after that.
         */
        TopicHolder(View view) {
            super(view);
            cbSelect = view.findViewById(R.id.cb_select);
            tvTitle = view.findViewById(R.id.tv_topic_title);
            tvContent = view.findViewById(R.id.tv_topic_content);
            tvAuthor = view.findViewById(R.id.tv_topic_author);
            tvTop = view.findViewById(R.id.tv_topic_top);
            tvChoice = view.findViewById(R.id.tv_topic_choice);
            tvPraise = view.findViewById(R.id.tv_topic_praise);
            tvReply = view.findViewById(R.id.tv_topic_reply);
            vNew = view.findViewById(R.id.v_new);
            vPressed = view.findViewById(R.id.v_pressed);
            llAttachments = view.findViewById(R.id.ll_topic_attachments);
        }
    }

    public static class FolderHolder extends RecyclerView.ViewHolder {
        public final CheckBox cbSelect;
        public final TextView tvName;
        public final TextView tvCount;
        public final TextView tvMore;
        public final View vNew;

        FolderHolder(View view) {
            super(view);
            cbSelect = view.findViewById(R.id.cb_select);
            tvName = view.findViewById(R.id.tv_folder_name);
            tvCount = view.findViewById(R.id.tv_folder_count);
            tvMore = view.findViewById(R.id.tv_folder_more);
            vNew = view.findViewById(R.id.v_new);
        }
    }
}
