package app.core.mobile.study.home.record.base;

import android.support.v4.app.Fragment;

/**
 * A page of the home pager. onLazyLoad runs once the page is first resumed while it is the pager's
 * current page, and again after its view is recreated.
 */
public class BaseRecordFragment extends Fragment {
    private boolean lazyLoaded;

    /** Loads the page's data; called when the page first shows. */
    public void onLazyLoad() {
        loadData();
    }

    /** The page's first load, unless onLazyLoad is overridden. */
    public void loadData() {
    }

    /** Called when a shown page is refreshed, before it loads again. */
    public void onRefreshVisible() {
    }

    /** True while the page is resumed and is the pager's current page. */
    public boolean isFragmentVisible() {
        return isResumed() && getUserVisibleHint() && !isHidden();
    }

    /** A page can be refreshed once its view exists. */
    public boolean canRefresh() {
        return isAdded() && getView() != null;
    }

    public void refresh() {
        onRefreshVisible();
        onLazyLoad();
    }

    /** Called when the pager drops the page. */
    public void releaseResources() {
    }

    private void lazyLoadIfVisible() {
        if (!lazyLoaded && isFragmentVisible()) {
            lazyLoaded = true;
            onLazyLoad();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        lazyLoadIfVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        lazyLoadIfVisible();
    }

    @Override
    public void onDestroyView() {
        lazyLoaded = false;
        super.onDestroyView();
    }
}
