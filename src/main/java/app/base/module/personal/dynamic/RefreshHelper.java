package app.base.module.personal.dynamic;

import android.support.v4.app.Fragment;
import android.view.View;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.personalinfo.dynamic.NoteListAdapter;

import app.platform.mobile.l2.web.WebLauncher;
import shared.core.app.tab.data.TabItemListener;

/**
 * Handles the rows of a user's note list: a click opens a shared subject or chapter's page. The
 * callback shows the loading view and reloads the list from its first page.
 */
public class RefreshHelper implements TabItemListener {
    public interface Callback {
        void onVisibilityChanged(int visibility);

        void onRefresh();
    }

    private final Fragment fragment;
    private final Callback callback;
    private final NoteListAdapter adapter;

    public RefreshHelper(Fragment fragment, Callback callback, NoteListAdapter adapter) {
        this.fragment = fragment;
        this.callback = callback;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(View view, int position) {
        DynamicDataInfo item = adapter.getItem(position);
        if (item.getData() != null && item.getData().getResUrl() != null) {
            WebLauncher.open(fragment.getContext(), item.getData().getTitle(), item.getData().getResUrl());
        }
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        return false;
    }
}
