/*
 * Feeds a ViewPager with record fragments and their tab titles, kept in two parallel lists where
 * index i of tabs names fragment i. setData replaces both lists and notifies the pager. clear
 * releases added fragments before emptying both lists, and updateTabs patches existing tabs by key
 * without touching the fragments.
 */
package mainpage.tabs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.elnoren.mobile.study.home.mainpage2.bean.MainPageTab;

import app.core.mobile.study.home.record.base.BaseRecordFragment;

import java.util.ArrayList;
import java.util.List;

public class MainPageTabAdapter extends FragmentStatePagerAdapter {

    public List<BaseRecordFragment> fragments = new ArrayList<>();
    public List<MainPageTab> tabs = new ArrayList<>();
    public MainPageTabAdapter(FragmentManager fm) {
        super(fm);
    }

    public MainPageTab getTab(int position) {
        if (tabs != null && position >= 0 && position < tabs.size()) {
            return tabs.get(position);
        }
        return null;
    }

    public void clear() {
        // Release failures are caught so both lists are still emptied and the pager notified.
        // Fragments that are null or not added are skipped.
        try {
            for (BaseRecordFragment fragment:fragments) {
                if (fragment != null && fragment.isAdded()) {
                    fragment.releaseResources();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        fragments.clear();
        tabs.clear();
        notifyDataSetChanged();
    }

    public boolean hasFragments() {
        return fragments != null && !fragments.isEmpty();
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        if (position >= 0 && position < fragments.size()) {
            return fragments.get(position);
        }
        return null;
    }

    /**
     * Returning POSITION_NONE for a fragment no longer in the list makes FragmentStatePagerAdapter
     * remove it on notifyDataSetChanged. A fragment still present reports its new index; for
     * example, one moved from index 2 to 0 returns 0.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        for (int i = 0;i < fragments.size();i ++) {
            if (fragments.get(i) == object) {
                return i;
            }
        }
        return POSITION_NONE;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        if (tabs != null && position >= 0 && position < tabs.size()) {
            return tabs.get(position).getName();
        }
        // Out-of-range positions get a two-space title instead of null.
        return "  ";
    }

    public void setData(List<BaseRecordFragment> fragments, List<MainPageTab> tabs) {
        this.fragments.clear();
        this.fragments.addAll(fragments);
        this.tabs.clear();
        this.tabs.addAll(tabs);
        notifyDataSetChanged();
    }

    /**
     * Changes the name and default-selected flag of existing tabs in place, matched by key. New
     * keys are not added and unmatched tabs are kept. If several new tabs share a key, the last
     * one wins. A null or empty list changes nothing.
     */
    public void updateTabs(List<MainPageTab> tabs) {
        if (tabs == null || tabs.isEmpty()) {
            return;
        }

        for (MainPageTab tab:this.tabs) {
            for (MainPageTab newTab:tabs) {
                if (tab.getKey().equals(newTab.getKey())) {
                    tab.setName(newTab.getName());
                    tab.setDefaultSelected(newTab.isDefaultSelected());
                }
            }
        }
    }
}
