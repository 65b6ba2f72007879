/*
 * Checks the micro-read screen and its channel view model. Started by an intent, the screen shows
 * a title, the server's channels as tabs, and the items of the selected channel, reloading them
 * when another tab is picked. The view model's channels are also checked in three cases: when kept
 * from an earlier load, when the server fails, and when two lists are merged. The ids helper waits
 * for a newly posted list before reading it.
 */
package com.elnoren.mobile.study.home.mainpage2.microread;

import android.arch.lifecycle.LiveData;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;
import com.elnoren.mobile.study.home.mainpage2.viewmodel.MainPageMicroReadViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MicroReadTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        TestApp.signIn("13800000001", "study123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startedByIntentShowsTitleServerChannelsAsTabsAndTheSelectedChannelsItems() throws Exception {
        MicroReadActivity activity = Robolectric.buildActivity(MicroReadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MicroReadActivity.class)).setup().get();
        CToolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar's child at index 1 holds the title text.
        assertEquals("推荐", ((TextView) toolbar.getChildAt(1)).getText().toString());
        TabLayout tabs = activity.findViewById(R.id.tab_channel);
        // The server's list gives four tabs once the "-1" entry is dropped, and the first tab
        // starts selected.
        TestApp.waitFor(() -> tabs.getTabCount() == 4);
        // the "-1" entry is dropped and channel 0 gets the fixed title
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("推荐", "历史", "文学", "教育"), titles);
        assertEquals(0, tabs.getSelectedTabPosition());

        ListView items = activity.findViewById(R.id.lv_channel_items);
        // The first channel has two items; selecting tab 1 replaces them with that channel's three
        // items.
        TestApp.waitFor(() -> items.getAdapter().getCount() == 2);
        assertEquals("今日推荐：读书的方法", items.getAdapter().getItem(0));
        tabs.getTabAt(1).select();
        TestApp.waitFor(() -> items.getAdapter().getCount() == 3);
        assertEquals("丝绸之路的兴衰", items.getAdapter().getItem(0));
    }

    @Test
    public void cacheKeepsLoadedChannelsServerFailureGivesDefaultMergeOrder() throws Exception {
        MainPageMicroReadViewModel loader = new MainPageMicroReadViewModel(RuntimeEnvironment.getApplication());
        loader.loadChannels();
        assertEquals(Arrays.asList(0, 12, 14, 15), ids(loader.getChannels()));

        // A second view model loads the subscribed channels and gets the same four ids, even
        // though this instance has loaded nothing itself.
        MainPageMicroReadViewModel next = new MainPageMicroReadViewModel(RuntimeEnvironment.getApplication());
        next.loadSubscribedChannels();
        assertEquals(Arrays.asList(0, 12, 14, 15), ids(next.getSubscribedChannels()));

        // From here on, the channel-list route throws, so loadChannels falls back to the single
        // channel 0, titled "推荐".
        server.route("rec.example", "/api/v1/recommend/channel/list", params -> {
            throw new IllegalStateException("down");
        });
        next.loadChannels();
        assertEquals(Arrays.asList(0), ids(next.getChannels()));
        assertEquals("推荐", next.getChannels().getValue().get(0).getChannel());

        // Worked case: merging [1, 2, 3] with [2, 5] gives [1, 3, 2, 5]. The items found only in
        // the first list keep their order, and the second list follows in its own order.
        next.mergeChannels(Arrays.asList(new ChannelItem(1, "a"), new ChannelItem(2, "b"), new ChannelItem(3, "c")),
                Arrays.asList(new ChannelItem(2, "b"), new ChannelItem(5, "e")));
        assertEquals(Arrays.asList(1, 3, 2, 5), ids(next.getChannels()));
    }

    /** Observes the list until a new value arrives and returns its ids. */
    private static List<Integer> ids(LiveData<List<ChannelItem>> liveData) throws Exception {
        List<List<ChannelItem>> values = new ArrayList<>();
        liveData.observeForever(values::add);
        // The value held before is saved because observeForever at once delivers any value already
        // set. Comparing by reference makes the wait end only on a newly posted list.
        List<ChannelItem> old = liveData.getValue();
        TestApp.waitFor(() -> !values.isEmpty() && values.get(values.size() - 1) != old);
        List<Integer> ids = new ArrayList<>();
        for (ChannelItem item : liveData.getValue()) {
            ids.add(item.getId());
        }
        return ids;
    }
}
