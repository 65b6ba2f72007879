/*
 * Builds the main tab host from two parallel arrays, one tab per fragment class, and tags each tab
 * with its class name. Tab changes are posted on the default EventBus with the new tab index.
 * onBackPressed first offers the press to the current tab's fragment if that fragment implements
 * BackNavigable. getInsetsModel finds the home host fragment through the same name tag.
 */
package com.elnoren.mobile.main.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.client.mobile.main.event.MainTabChangeEvent;
import com.elnoren.mobile.study.home.mainpage2.active.CourseStateManager;
import com.fanzhou.widget.FragmentTabHost;

import org.greenrobot.eventbus.EventBus;

import app.contacts.allmode.AllContactModeFragment;
import app.core.BaseContainerFragment;
import app.core.base.ui.BaseActivity;
import app.fragment.BackNavigable;
import app.mine.MineFragment;
import app.util.insets.InsetsProvider;
import app.util.insets.WindowInsetsHost;
import home.mainpage.MainPageHostFragment;

/**
 * The main screen after sign-in: one tab per tab fragment of the app. The home tab's container takes the screens
 * that the home page opens over itself; a back press closes them first.
 */
public class MainTabActivity extends BaseActivity implements InsetsProvider, WindowInsetsHost {
    /** Tab titles and their fragments, in tab order. */
    private static final int[] TAB_TITLES = {R.string.main_tab_home, R.string.main_tab_contacts, R.string.main_tab_me};
    /**
     * Must match TAB_TITLES in length and order, because the loop indexes both arrays with the
     * same i.
     */
    private static final Class<?>[] TAB_FRAGMENTS = {MainPageHostFragment.class, AllContactModeFragment.class, MineFragment.class};

    public FragmentTabHost tabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        tabHost = findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.real_tab_content);
        for (int i = 0; i < TAB_FRAGMENTS.length; i++) {
            // Inflated against the tab widget for its layout params but not attached; setting it
            // as the indicator places it in the tab.
            View indicator = LayoutInflater.from(this).inflate(R.layout.item_main_tab, tabHost.getTabWidget(), false);
            ((TextView) indicator.findViewById(R.id.tv_tab_title)).setText(TAB_TITLES[i]);
            // The class name as tag lets getInsetsModel and onBackPressed find a tab's fragment
            // through the fragment manager.
            String tag = TAB_FRAGMENTS[i].getName();
            tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator), TAB_FRAGMENTS[i].asSubclass(Fragment.class), null);
        }
        tabHost.setOnTabChangedListener(tabId -> EventBus.getDefault().post(new MainTabChangeEvent(tabHost.getCurrentTab())));
        CourseStateManager.getInstance().start();
    }

    @Override
    public BaseContainerFragment getInsetsModel() {
        // Returns null until the home tab's fragment has been added.
        return (BaseContainerFragment) getSupportFragmentManager().findFragmentByTag(MainPageHostFragment.class.getName());
    }

    @Override
    public void onBackPressed() {
        Fragment tab = getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
        // The default back handling runs only when the tab is not BackNavigable or its handler
        // returns false.
        if (!(tab instanceof BackNavigable) || !((BackNavigable) tab).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
