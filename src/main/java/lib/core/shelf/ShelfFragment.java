/*
 * Builds the bookshelf list each time the view is created. It reads every book from a new
 * BookStore on the calling thread and turns each book into one display name. It shows the names
 * with a plain one-line ArrayAdapter and a separate empty view. It also applies an optional title
 * from the arguments and wires the toolbar's left action to the activity's back handling.
 */
package lib.core.shelf;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.document.Book;
import com.elnoren.library.widget.CToolbar;
import com.fanzhou.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.storage.BookStore;

/**
 * The bookshelf page: the title given under "title" over the books of the local book store, each by the name of
 * its file (its ssid while it has none).
 */
public class ShelfFragment extends Fragment {
    public CToolbar toolbar;
    public TextView emptyView;
    public ListView listView;

    /**
     * The args may be null; onCreateView then keeps the layout's own title.
     */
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
        listView = view.findViewById(R.id.lv_books);
        List<String> names = new ArrayList<>();
        // Names follow the order the store returns, and the whole list is rebuilt whenever the
        // view is recreated.
        for (Book book : new BookStore(getContext()).getBooks()) {
            // getName keeps only the last path segment, so "/books/a.epub" shows as "a.epub".
            names.add(book.getBookPath() == null ? book.getSsid() : new File(book.getBookPath()).getName());
        }
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        // The ListView hides itself and shows emptyView while the adapter has no names.
        listView.setEmptyView(emptyView);
        String title = getArguments() != null ? getArguments().getString("title") : null;
        if (title != null) {
            toolbar.setTitle(title);
        }
        // Only the left action is handled; clicks on any other action do nothing.
        toolbar.setOnActionClickListener((bar, action) -> {
            if (action == bar.getLeftAction()) {
                getActivity().onBackPressed();
            }
        });
        return view;
    }
}
