/*
 * Shows the signed-in user's statistic counts as tabs. onCreate finds the views and installs the
 * tab listener, then asks FlowerRepository for the data, passing the user's puid as both
 * arguments. On success it adds one unselected tab per count item of the first returned entry,
 * then selects the tab whose index came in the intent extra "tab" (default 0). That selection
 * fires the listener, which writes the item's count into countView. On error the message is shown
 * as a toast.
 */
package com.elnoren.mobile.resource.flower;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;

import java.util.List;

import app.common.util.ToastUtils;
import app.core.base.ui.BaseActivity;
import app.core.mobile.flower.data.FlowerRepository;

/**
 * The signed-in user's statistics (FlowerRepository), one tab each, opened at the tab "tab" that FlowerNavigator hands
 * in; the selected tab's count shows below the tabs.
 */
public class FlowerActivity extends BaseActivity {
    public TabLayout tabLayout;
    public TextView countView;
    /**
     * Set only in onSuccess; the tab listener indexes it by tab position, so tab order must match
     * this list's order.
     */
    public List<UserFlowerData.Item> items;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flower);
        setTitle(R.string.mine_course);
        tabLayout = findViewById(R.id.tab_flower);
        countView = findViewById(R.id.tv_flower_count);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // For example, selecting tab 1 shows items.get(1).getCount().
                countView.setText(String.valueOf(items.get(tab.getPosition()).getCount()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        String puid = AccountManager.getInstance().getAccount().getPuid();
        FlowerRepository.getInstance().getUserFlowers(this, puid, puid, new FlowerRepository.Callback() {
            @Override
            public void onSuccess(List<UserFlower> flowers) {
                // Only the first entry of the returned list is used.
                items = flowers.get(0).getCount().getItems();
                for (UserFlowerData.Item item : items) {
                    // Passing false keeps each added tab unselected, so the only selection is the
                    // requested tab below.
                    tabLayout.addTab(tabLayout.newTab().setText(item.getName()), false);
                }
                // No tab is selected before this, so select() fires onTabSelected, which fills
                // countView.
                tabLayout.getTabAt(getIntent().getIntExtra("tab", 0)).select();
            }

            @Override
            public void onError(String message) {
                ToastUtils.show(FlowerActivity.this, message);
            }
        });
    }
}
