/*
 * Shows a popup list of note line sizes, using an adapter supplied by the caller, and reports the
 * tapped row to the hosting context, which the constructor casts to ReaderButtonListener.
 * initViews finds the list and the background by resource name and attaches the adapter and an
 * item-click listener. It also picks the day or night background from mReadMode, where 1 means
 * night. A tap sends EnumReaderButton.NoteLineSize with the row position and dismisses the popup.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elnoren.reader.bookreader.EnumReaderButton;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import support.lib.reader.PopupWindowBase;
import support.lib.reader.adapter.NoteLineSizeAdapter;
import support.lib.reader.listener.ReaderButtonListener;
import support.lib.util.ResUtils;

public class NoteLineSizePopupWindow extends PopupWindowBase {

	public ListView lvNoteLineSizeList;
	public NoteLineSizeAdapter mAdapter;
	public Context mContext;
	
	public RelativeLayout mLayoutNoteLineSizeWinBack;
	public int mReadMode = 0;

	public ReaderButtonListener actionListener;

	public NoteLineSizePopupWindow(Context context, View contentView,
			View popubView) {
		super(contentView, popubView);
		mContext = context;
		actionListener = (ReaderButtonListener)mContext;

		setMode(1);
	}
	
	private void adjustViews() {
		if (mReadMode == 1) {
			mLayoutNoteLineSizeWinBack.setBackgroundResource(ResUtils.getResId(
					mContext , "drawable", "epub_lum_back_nightmode"));
		} else {
			mLayoutNoteLineSizeWinBack.setBackgroundResource(ResUtils.getResId(
					mContext , "drawable", "epub_lum_back"));
		}
	}

	private void injectViews() {
		mLayoutNoteLineSizeWinBack = (RelativeLayout) mPopubView.findViewById(ResUtils.getResId(mContext, "id", "win_back"));
		lvNoteLineSizeList = (ListView) mPopubView.findViewById(ResUtils.getResId(mContext,"id", "note_line_size_list"));
	}

	@Override
	public void initViews() {
		super.initViews();

		injectViews();
		// mAdapter is read here, so setNoteLineSizeAdapter must be called before initViews; a
		// later call never reaches the list.
		lvNoteLineSizeList.setAdapter(mAdapter);
		lvNoteLineSizeList.setOnItemClickListener(new NoteLineSizeItemClickListener());
		
		adjustViews();
	}

	public void setNoteLineSizeAdapter(NoteLineSizeAdapter adapter) {
		mAdapter = adapter;
	}

	@NBSInstrumented
	public class NoteLineSizeItemClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			NBSActionInstrumentation.onItemClickEnter(view, position, this);
			// The zero-based row position is passed as the value, not the row id; tapping the
			// third row reports 2.
			actionListener.onClickButton(EnumReaderButton.NoteLineSize, view, position);
			dismiss();
			NBSActionInstrumentation.onItemClickExit();
		}

	}
	
	/**
	 * Takes effect only on the next initViews, where adjustViews reads it.
	 */
	public void setReadMode(int readMode) {
		mReadMode = readMode;
	}

}
