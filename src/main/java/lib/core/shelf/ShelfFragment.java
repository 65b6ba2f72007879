package lib.core.shelf;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.fanzhou.R;

/**
 * The bookshelf page: the title given under "title" over the shelf.
 */
public class ShelfFragment extends Fragment {
    public CToolbar toolbar;
    public TextView emptyView;

    public static ShelfFragment newInstance(Bundle args) {
        ShelfFragment fragment = new ShelfFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shelf, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        emptyView = view.findViewById(R.id.tv_shelf_empty);
        String title = getArguments() != null ? getArguments().getString("title") : null;
        if (title != null) {
            toolbar.setTitle(title);
        }
        toolbar.setOnActionClickListener((bar, action) -> {
            if (action == bar.getLeftAction()) {
                getActivity().onBackPressed();
            }
        });
        return view;
    }
}
