/*
 * Feeds a RecyclerView with one header row, then the DynamicDataInfo items of the item source,
 * then one load-more footer. Each item's type code maps to a view type, holder and item view.
 * Positions are shifted by the header, so getItem, getItemCount and getItemViewType all work in
 * adapter positions that include it. Content rows forward clicks and long clicks to the
 * TabItemListener. addItems merges a further page, skipping entries that isSameItem finds already
 * held. footerView and listener come in through their setters.
 */
package com.elnoren.mobile.personalinfo.dynamic;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.note.widget.ShareDynamicChapterView;
import com.elnoren.mobile.note.widget.ShareDynamicItemView;
import com.elnoren.mobile.note.widget.ShareDynamicSubjectView;
import com.elnoren.study.mine.LoadMoreFooterView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import ui.list.ListItem;
import ui.list.ItemSource;
import ui.list.BaseItemAdapter;
import app.mine.MineViewHolder;
import shared.core.recycler.holder.EmptyViewHolder;
import app.core.common.log.Logger2;
import shared.core.app.tab.data.TabItemListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class NoteListAdapter extends BaseItemAdapter {

    public enum ViewType {
        DYNAMIC_NOTE, DYNAMIC_TOPIC, DYNAMIC_SUBJECT, DYNAMIC_CHAPTER, HEADER, LOAD_MORE_FOOTER
    }

    /**
     * Fixed at one each; the position arithmetic in getItem and getItemCount depends on them.
     */
    public int headerCount = 1;
    public int footerCount = 1;
    public TabItemListener listener;
    public LoadMoreFooterView footerView;
    /**
     * Holder hash codes already logged, so each holder is logged once however often it is rebound.
     */
    public List<Integer> hashCodes = new ArrayList<>();

    /**
     * Placeholder for position 0; its item type -1 is the marker getItemViewType maps to HEADER.
     */
    public DynamicDataInfo headerInfo = new DynamicDataInfo() {
        @Override
        public int getItemType() {
            return -1;
        }
    };
    /**
     * Placeholder returned for every position past the items; item type -2 maps to
     * LOAD_MORE_FOOTER.
     */
    public DynamicDataInfo footerInfo = new DynamicDataInfo() {
        @Override
        public int getItemType() {
            return -2;
        }
    };

    @Override
    public ItemSource getItemSource() {
        // Without a source, a new empty list is returned on every call, so items written into it
        // are not kept between calls.
        if (super.getItemSource() == null) {
            return new ItemSource() {
                @Override
                public List<? extends ListItem> getItems() {
                    return new ArrayList<>();
                }
            };
        }
        return super.getItemSource();
    }

    public DynamicDataInfo getItem(int position) {
        // With 3 items, position 0 is the header, positions 1 to 3 map to items 0 to 2, and 4
        // falls through to the footer.
        if (position < headerCount) {
            return headerInfo;
        }
        if (position < headerCount + getItemSource().getItems().size()) {
            return (DynamicDataInfo) getItemSource().getItems().get(position - headerCount);
        }
        return footerInfo;
    }

    @Override
    public int getItemCount() {
        int count = getItemSource().getItems().size();
        // An empty list shows only the header, with no footer; 3 items give 1 + 3 + 1 = 5 rows.
        return count == 0 ? headerCount : (count + headerCount + footerCount);
    }

    @Override
    public int getItemViewType(int position) {
        DynamicDataInfo info = getItem(position);
        // Content type codes are tested before the header and footer markers: 1 topic, 2 note, 3
        // subject, 4 chapter.
        int type = info.getType();
        if (type == 1) {
            return ViewType.DYNAMIC_TOPIC.ordinal();
        }
        if (type == 2) {
            return ViewType.DYNAMIC_NOTE.ordinal();
        }
        if (type == 3) {
            return ViewType.DYNAMIC_SUBJECT.ordinal();
        }
        if (type == 4) {
            return ViewType.DYNAMIC_CHAPTER.ordinal();
        }
        if (info.getItemType() == -1) {
            return ViewType.HEADER.ordinal();
        }
        if (info.getItemType() == -2) {
            return ViewType.LOAD_MORE_FOOTER.ordinal();
        }
        // No match returns -1, which is no ordinal, so onCreateViewHolder gives it a blank view.
        return -1;
    }

    public void clearItems() {
        // Clears the list held by the item source itself and redraws.
        getItemSource().getItems().clear();
        notifyDataSetChanged();
    }

    /**
     * 添加Items，用于加载更多
     * @return 添加的数量
     */
    public int addItems(List<DynamicDataInfo> items) {
        // Returns 0 for null or empty input without touching the held list.
        if (items == null || items.isEmpty()) {
            return 0;
        }
        // Duplicates are removed from the passed list in place, so it must allow removal, and the
        // caller sees the filtered list. Incoming items are compared only against items already
        // held, so repeats within the batch stay. Example: held [A, B] plus [B, C] leaves [C] in
        // the argument and [A, B, C] held.
        Iterator<DynamicDataInfo> iterator = items.iterator();
        while (iterator.hasNext()) {
            DynamicDataInfo info = iterator.next();
            for (DynamicDataInfo item : (List<DynamicDataInfo>) getItemSource().getItems()) {
                if (isSameItem(info, item)) {
                    iterator.remove();
                    break;
                }
            }
        }

        ((List<DynamicDataInfo>) getItemSource().getItems()).addAll(items);
        // Counts only the new items added; no change notification is sent here.
        return items.size();
    }

    public int getFooterCount() {
        return footerCount;
    }

    public LoadMoreFooterView getFooterView() {
        return footerView;
    }

    public int getHeaderCount() {
        return headerCount;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Logs each new holder once with its view type, which shows holder creation and reuse.
        int hashCode = holder.hashCode();
        if (!hashCodes.contains(hashCode)) {
            hashCodes.add(hashCode);
            Logger2.log("holder hashCode: " + hashCode + " viewType: " + holder.getItemViewType());
        }

        // Each branch reads the data at the holder's current adapter position, which includes the
        // header offset. Topic and note rows share ShareDynamicItemView and also receive the
        // listener.
        if (holder instanceof TopicViewHolder) {
            DynamicDataInfo dynamicDataInfo = getItem(holder.getAdapterPosition());
            ((ShareDynamicItemView) ((TopicViewHolder) holder).itemView).setDynamicDataInfo(dynamicDataInfo);
            ((ShareDynamicItemView) ((TopicViewHolder) holder).itemView).setContentItemListener(listener);
            ((ShareDynamicItemView) ((TopicViewHolder) holder).itemView).updateView();
        }
        else if (holder instanceof NoteViewHolder) {
            DynamicDataInfo dynamicDataInfo = getItem(holder.getAdapterPosition());
            ((ShareDynamicItemView) ((NoteViewHolder) holder).itemView).setDynamicDataInfo(dynamicDataInfo);
            ((ShareDynamicItemView) ((NoteViewHolder) holder).itemView).setContentItemListener(listener);
            ((ShareDynamicItemView) ((NoteViewHolder) holder).itemView).updateView();
        }
        else if (holder instanceof SubjectViewHolder) {
            DynamicDataInfo dynamicDataInfo = getItem(holder.getAdapterPosition());
            ((ShareDynamicSubjectView) ((SubjectViewHolder) holder).itemView).setDynamicRecommendInfo(dynamicDataInfo);
        }
        else if (holder instanceof ChapterViewHolder) {
            DynamicDataInfo dynamicDataInfo = getItem(holder.getAdapterPosition());
            ((ShareDynamicChapterView) ((ChapterViewHolder) holder).itemView).setDynamicRecommendInfo(dynamicDataInfo);
        }

        int itemViewType = getItemViewType(holder.getAdapterPosition());
        // Header and footer rows get no click handling.
        if (itemViewType != ViewType.HEADER.ordinal()
                && itemViewType != ViewType.LOAD_MORE_FOOTER.ordinal()) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // position is the value at bind time, counted with the header, so the first
                    // item reports 1.
                    listener.onItemClick(v, position);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    NBSActionInstrumentation.onLongClickEventEnter(v, this);
                    boolean handled = listener.onItemLongClick(v, position);
                    NBSActionInstrumentation.onLongClickEventExit();
                    return handled;
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 5dp converted to pixels for the current density, e.g. 10px at density 2.0, used as left
        // and right padding on every content view.
        int paddingHorizontal = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, parent.getContext().getResources().getDisplayMetrics());
        if (viewType == ViewType.DYNAMIC_TOPIC.ordinal()) {
            ShareDynamicItemView itemView = new ShareDynamicItemView(parent.getContext());
            itemView.setPaddingLeft(paddingHorizontal);
            itemView.setPaddingRight(paddingHorizontal);
            return new TopicViewHolder(itemView);
        } else if (viewType == ViewType.DYNAMIC_NOTE.ordinal()) {
            ShareDynamicItemView itemView = new ShareDynamicItemView(parent.getContext());
            itemView.setPaddingLeft(paddingHorizontal);
            itemView.setPaddingRight(paddingHorizontal);
            return new NoteViewHolder(itemView);
        } else if (viewType == ViewType.DYNAMIC_SUBJECT.ordinal()) {
            ShareDynamicSubjectView itemView = new ShareDynamicSubjectView(parent.getContext());
            itemView.setPaddingLeft(paddingHorizontal);
            itemView.setPaddingRight(paddingHorizontal);
            return new SubjectViewHolder(itemView);
        } else if (viewType == ViewType.DYNAMIC_CHAPTER.ordinal()) {
            ShareDynamicChapterView itemView = new ShareDynamicChapterView(parent.getContext());
            itemView.setPaddingLeft(paddingHorizontal);
            itemView.setPaddingRight(paddingHorizontal);
            return new ChapterViewHolder(itemView);
        } else if (viewType == ViewType.HEADER.ordinal()) {
            // Inflated against parent without attaching, so its layout params come from the
            // RecyclerView.
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.personal_info_header_tab_note, parent, false));
        } else if (viewType == ViewType.LOAD_MORE_FOOTER.ordinal()) {
            // Wraps the shared footerView, so setFooterView must have been called before the first
            // footer row is created.
            return new MineViewHolder(footerView);
        } else {
            // Any other view type, including -1 from getItemViewType, gets a blank view.
            return new EmptyViewHolder(new View(parent.getContext()));
        }
    }

    /**
     * 判断两个DynamicDataInfo所代表的Note或Topic是否是同一条数据
     * @param item1 第一条数据
     * @param item2 第二条数据
     * @return 是否为同一条数据
     */
    private boolean isSameItem(DynamicDataInfo item1, DynamicDataInfo item2) {
        //不同类型，直接返回false
        int type = item1.getType();
        if (item2.getType() != type) {
            return false;
        }

        // Topics compare by id with ==, while notes by cid and subjects by resUrl go through
        // Objects.equals, which treats two nulls as equal. Chapters (type 4) and other types never
        // match, so they are never filtered out as duplicates.
        if (type == 1) {
            //Topic
            return item1.getTopic().getId() == item2.getTopic().getId();
        } else if (type == 2) {
            //Note
            return Objects.equals(item1.getNote().getCid(), item2.getNote().getCid());
        } else if (type == 3) {
            //Subject
            return Objects.equals(item1.getData().getResUrl(), item2.getData().getResUrl());
        }

        return false;
    }

    public void setListener(TabItemListener listener) {
        this.listener = listener;
    }

    public void setFooterView(LoadMoreFooterView footerView) {
        this.footerView = footerView;
    }

    /**
     * Holder types only tag which item view is inside, so onBindViewHolder can choose the binding
     * by instanceof.
     */
    public static class TopicViewHolder extends RecyclerView.ViewHolder {

        public TopicViewHolder(ShareDynamicItemView itemView) {
            super(itemView);
        }
    }

    public static class NoteViewHolder extends RecyclerView.ViewHolder {

        public NoteViewHolder(ShareDynamicItemView itemView) {
            super(itemView);
        }
    }

    public static class SubjectViewHolder extends RecyclerView.ViewHolder {

        public SubjectViewHolder(ShareDynamicSubjectView itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ChapterViewHolder extends RecyclerView.ViewHolder {

        public ChapterViewHolder(ShareDynamicChapterView itemView) {
            super(itemView);
        }
    }

}
