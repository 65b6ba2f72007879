/*
 * Serves fragments and titles to a ViewPager from two lists that setData replaces together, and
 * tracks which list fragment the pager currently shows. Because getItemPosition returns
 * POSITION_NONE, the pager drops and re-adds every page after notifyDataSetChanged.
 */
package app.core.mobile.study.home.mainpage.active.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveListFragment;
import com.elnoren.mobile.study.home.mainpage2.active.bean.MainActiveTab;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity feed's pages, one list fragment per category tab; each setData replaces all pages.
 */
public class ActivePagerAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    /**
     * Indexed in step with fragments: getPageTitle reads tabs at the fragment's position, so
     * setData needs at least as many tabs as fragments.
     */
    private final List<MainActiveTab> tabs = new ArrayList<>();
    private MainPageActiveListFragment currentFragment;

    public ActivePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void setData(List<Fragment> fragments, List<MainActiveTab> tabs) {
        this.fragments.clear();
        this.fragments.addAll(fragments);
        this.tabs.clear();
        this.tabs.addAll(tabs);
        // The old current page belongs to the replaced set. The field stays null until the pager
        // calls setPrimaryItem for a new page.
        currentFragment = null;
        notifyDataSetChanged();
    }

    public void clear() {
        // Empty lists give a count of 0, so the pager removes all its pages.
        setData(new ArrayList<>(), new ArrayList<>());
    }

    public MainPageActiveListFragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getName();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Pages are rebuilt on every setData, so no old page keeps its place.
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        // Null when the pager's primary page is any other kind of fragment.
        currentFragment = object instanceof MainPageActiveListFragment ? (MainPageActiveListFragment) object : null;
    }
}
