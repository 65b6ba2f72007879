/*
 * Follows a note from the homepage's write button through the editor to the server and back into
 * the note list. setUp starts the stub server before signing in, because signing in talks to it.
 * The test opens MyInfoActivity, builds the editor from the intent it starts and tries to save
 * without a title, then with one. It then loads the list directly through NoteListViewModel and
 * checks that the new note is first.
 */
package com.elnoren.mobile.note.ui;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.personalinfo.dynamic.NoteListFragment;
import com.elnoren.mobile.personalinfo.dynamic.NoteListViewModel;
import com.elnoren.study.mine.MyInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import app.core.base.net.ApiResult;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Write note, from my homepage's button, saved on the server and listed among my notes. */
@RunWith(RobolectricTestRunner.class)
public class CreateNoteActivityTest {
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
    public void aTitledNoteIsSavedAndMyHomepageListsItFirst() throws Exception {
        MyInfoActivity home = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        home.findViewById(R.id.iv_write_note).performClick();
        // The homepage starts the editor asynchronously; the recorded intent is then used to build
        // CreateNoteActivity, which Robolectric does not start by itself.
        TestApp.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        CreateNoteActivity editor = Robolectric.buildActivity(CreateNoteActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        CToolbar toolbar = editor.findViewById(R.id.toolbar);

        toolbar.getRightAction().performClick();
        // Saving with an empty title is refused with a toast and the editor stays open.
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        editor.titleView.setText("期末复习");
        editor.contentView.setText("第三章的例题");
        toolbar.getRightAction().performClick();
        // The save goes to the server; the editor finishes only after it succeeds.
        TestApp.waitFor(editor::isFinishing);

        NoteListViewModel notes = new NoteListViewModel(RuntimeEnvironment.getApplication());
        // The view model is built and given its parameters by hand, without its fragment, to read
        // the list for "100001".
        notes.setParams(NoteListFragment.Params.create("100001"));
        LiveData<ApiResult<TDataDynamicList<DynamicDataInfo>>> page = notes.loadDynamicList();
        AtomicReference<TDataDynamicList<DynamicDataInfo>> first = new AtomicReference<>();
        // observeForever needs no lifecycle owner; loading emissions store null, so the wait below
        // ends only on a finished result with data.
        page.observeForever(result -> first.set(result.isLoading() ? null : result.getData()));
        TestApp.waitFor(() -> first.get() != null);
        // The newest note must head the list's first page.
        assertEquals("期末复习", first.get().getData().getList().get(0).getNote().getTitle());
    }
}
