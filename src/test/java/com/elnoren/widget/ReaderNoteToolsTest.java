/*
 * Checks that the reader's note tools hand each pick to their listeners. The colour and line-size
 * popups call the ReaderButtonListener that is passed to them as their context. The note panel
 * hands each tapped tool view to its note listener. Reader records every call as button and hex
 * value, so the order and the values can be compared as one string.
 */
package com.elnoren.widget;

import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;
import com.elnoren.reader.bookreader.EnumReaderButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import support.lib.reader.adapter.NoteLineSizeAdapter;
import support.lib.reader.listener.ReaderButtonListener;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ReaderNoteToolsTest {
    /** The reader screen: it hears the picked values. */
    static class Reader extends ContextWrapper implements ReaderButtonListener {
        final List<String> picks = new ArrayList<>();

        /**
         * Wraps the test Application so the popups can use this object as their context, which is
         * also how their picks reach onClickButton.
         */
        Reader() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onClickButton(EnumReaderButton button, View view, int value) {
            // Integer.toHexString prints a negative int as unsigned two's complement, so a value
            // with the top bit set shows as eight hex digits.
            picks.add(button + ":" + Integer.toHexString(value));
        }
    }

    @Test
    public void pickedColourLineSizeAndPanelToolReachTheListeners() {
        Reader reader = new Reader();
        View page = new FrameLayout(reader);
        LayoutInflater inflater = LayoutInflater.from(reader);
        NoteColorPopupWindow colours = new NoteColorPopupWindow(reader, page, inflater.inflate(R.layout.note_color_popup, null));
        colours.initViews();
        colours.ibtnGrn.performClick();
        colours.ibtnRed.performClick();

        NoteLineSizePopupWindow sizes = new NoteLineSizePopupWindow(reader, page, inflater.inflate(R.layout.note_line_size_popup, null));
        sizes.setNoteLineSizeAdapter(new NoteLineSizeAdapter(reader, new int[]{2, 4, 6}));
        sizes.initViews();
        // The value reported is 2, the clicked position, while the adapter's entry at that
        // position is 6.
        sizes.lvNoteLineSizeList.performItemClick(null, 2, 2);
        assertEquals("[NoteColor:8035ff43, NoteColor:80ff0000, NoteLineSize:2]", reader.picks.toString());

        NotePanel panel = (NotePanel) inflater.inflate(R.layout.note_panel, null);
        List<View> tools = new ArrayList<>();
        // The listener adds views in click order, so undo comes first and highlight second.
        panel.setNoteListener(tools::add);
        panel.mNoteUndoBtn.performClick();
        panel.mNoteHighLtBtn.performClick();
        assertEquals(R.id.mNoteUndoBtn, tools.get(0).getId());
        assertEquals(R.id.mNoteHighLt, tools.get(1).getId());
    }
}
