/*
 * Shows the file categories as a vertical list and opens a category's files when a row is tapped.
 * Counts come from the CategoryFiles singleton, which reloads media on every resume, and go into
 * CategoryViewModel.updateCounts. The view model's category list is then observed and pushed into
 * the CategoryAdapter. A tap builds a CategoryFileFragment for that category and pushes it onto
 * the parent HubFragment.
 */
package files.browse;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.fragment.HubFragment;
import app.util.insets.WindowInsetsSource;
import ui.list.ViewHolderClickListener;
import lib.common.base.fragment.BaseFragment;
import com.elnoren.files.Category;
import com.elnoren.files.CategoryFileFragment;
import com.elnoren.files.CategoryFiles;
import com.elnoren.files.CategoryViewModel;
import com.elnoren.files.FilesActivity;
import com.elnoren.files.FilesViewModel;
import com.elnoren.files.R;

public class CategoryFragment extends BaseFragment {
    RecyclerView recyclerView;
    CategoryAdapter adapter;
    CategoryViewModel viewModel;

    private ViewHolderClickListener itemListener = new ViewHolderClickListener() {
        @Override
        public void onClick(RecyclerView.ViewHolder holder) {
            // getAdapterPosition gives the holder's current index in the adapter. The cast below
            // requires this fragment to be hosted by a HubFragment.
            Category category = getAdapter().getItem(holder.getAdapterPosition());
            CategoryFileFragment fragment = CategoryFileFragment.newInstance(
                    CategoryFileFragment.Params.create(category));
            ((HubFragment) getParentFragment()).pushFragment(fragment);

            // Pushing a fragment changes the navigation depth, so a FilesActivity host is told to
            // refresh its back icon; any other host is left alone.
            if (getActivity() instanceof FilesActivity) {
                ((FilesActivity) getActivity()).updateBackIcon();
            }
        }
    };

    public static CategoryFragment newInstance() {
        return new CategoryFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This view model is scoped to the activity and shared across its fragments. The factory
        // below passes it into a CategoryViewModel scoped to this fragment, because the default
        // provider only supplies the Application as a constructor argument.
        FilesViewModel filesViewModel = ViewModelProviders.of(requireActivity()).get(FilesViewModel.class);
        ViewModelProvider.Factory factory = new ViewModelProvider.Factory() {
            @SuppressWarnings("unchecked")
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new CategoryViewModel(requireActivity().getApplication(), filesViewModel);
            }
        };
        viewModel = ViewModelProviders.of(this, factory).get(CategoryViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cx_files_fragment_category, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // load the media
        CategoryFiles.getInstance(getActivity()).loadMedia();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters here: observeCategories writes into adapter, and setupRecyclerView is what
        // creates it.
        setupRecyclerView();
        setupObservers();
    }

    private void setupObservers() {
        applyBottomInset();

        observeCategories();
        observeFiles();
    }

    private void observeFiles() {
        CategoryFiles categoryFiles = CategoryFiles.getInstance(requireActivity());
        categoryFiles.getCounts().observe(this, counts -> {
            viewModel.updateCounts(counts);
        });
    }

    private void observeCategories() {
        viewModel.getCategoryList().observe(this, categories -> {
            adapter.setCategories(categories);
            adapter.notifyDataSetChanged();
        });
    }

    private void setupRecyclerView() {
        recyclerView = getView().findViewById(R.id.rv_categories);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new CategoryAdapter();
        adapter.setListener(itemListener);
        recyclerView.setAdapter(adapter);
    }

    private void applyBottomInset() {
        // fix padding bottom inset
        final int initialPadding = getView().getPaddingBottom();
        if (getActivity() instanceof WindowInsetsSource) {
            WindowInsetsSource windowInsetsSource = (WindowInsetsSource) getActivity();
            windowInsetsSource.getInsetsData().observe(this, windowAppliedInsets -> {
                getView().setPadding(getView().getPaddingLeft(), getView().getPaddingTop(), getView().getPaddingRight(),
                        initialPadding + windowAppliedInsets.rect.bottom);
            });
        }
    }

    private CategoryAdapter getAdapter() {
        return adapter;
    }
}
