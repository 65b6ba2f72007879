/*
 * Shows a popup of five color buttons for picking a note color and reports the choice to the
 * hosting context, which the constructor casts to ReaderButtonListener, so that context must
 * implement it. initViews looks up the buttons and the background by resource name and gives all
 * five buttons one shared click listener. It then applies the day or night background from
 * mReadMode and paints each button with its solid color. A click resets the buttons, outlines the
 * clicked one, reports a half-transparent ARGB color with EnumReaderButton.NoteColor and dismisses
 * the popup.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.elnoren.reader.bookreader.EnumReaderButton;
import com.fanzhou.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import support.lib.reader.PopupWindowBase;
import support.lib.reader.listener.ReaderButtonListener;
import support.lib.util.ResUtils;

public class NoteColorPopupWindow extends PopupWindowBase {

	public Context mContext;
	public LinearLayout mLayoutNoteColorWinBack;
	public ImageButton ibtnRed;
	public ImageButton ibtnYel;
	public ImageButton ibtnBlu;
	public ImageButton ibtnGrn;
	public ImageButton ibtnBlk;

	/**
	 * 1 selects the night background; any other value, including the default 0, selects the day
	 * one.
	 */
	public int mReadMode = 0;

	public ReaderButtonListener actionListener;

	public NoteColorPopupWindow(Context context, View contentView, View popubView) {
		super(contentView, popubView);
		mContext = context;
		// The cast throws ClassCastException if the context does not implement
		// ReaderButtonListener; every click is reported through this reference.
		actionListener = (ReaderButtonListener)mContext;

		setMode(1);
	}
	
	private void adjustViews() {
		if (mReadMode == 1) {
			mLayoutNoteColorWinBack.setBackgroundResource(ResUtils.getResId(
					mContext , "drawable", "epub_lum_back_nightmode"));
		} else {
			mLayoutNoteColorWinBack.setBackgroundResource(ResUtils.getResId(
					mContext , "drawable", "epub_lum_back"));
		}
	}

	private void injectViews() {
		// Ids are resolved by name at run time, so the layout behind mPopubView must define each
		// of these names; findViewById yields null for an absent view.
		mLayoutNoteColorWinBack = (LinearLayout) mPopubView.findViewById(ResUtils.getResId(mContext, "id", "note_color_win_back"));
		ibtnRed = (ImageButton) mPopubView.findViewById(ResUtils.getResId(mContext, "id", "mNoteColorDlgToRed"));
		ibtnYel = (ImageButton) mPopubView.findViewById(ResUtils.getResId(mContext, "id", "mNoteColorDlgToYel"));
		ibtnBlu = (ImageButton) mPopubView.findViewById(ResUtils.getResId(mContext, "id", "mNoteColorDlgToBlu"));
		ibtnGrn = (ImageButton) mPopubView.findViewById(ResUtils.getResId(mContext, "id", "mNoteColorDlgToGrn"));
		ibtnBlk = (ImageButton) mPopubView.findViewById(ResUtils.getResId(mContext, "id", "mNoteColorDlgToBlk"));
	}

	/**
	 * Paints each button with its solid, fully opaque color (alpha 0xFF), replacing any outlined
	 * drawable that a previous click left.
	 */
	private void setColorDefaultBgP() {
		ibtnBlk.setBackgroundColor(0xFF000000);
		ibtnRed.setBackgroundColor(0xFFFF0000);
		ibtnYel.setBackgroundColor(0xFFFFFF00);
		ibtnGrn.setBackgroundColor(0xFF00FF00);
		ibtnBlu.setBackgroundColor(0xFF0000FF);
	}

	@Override
	public void initViews() {
		super.initViews();

		// Views must be found before the listeners and backgrounds below are applied, or those
		// calls would hit null fields.
		injectViews();

		// One listener instance serves all five buttons and tells them apart by view id.
		NoteColorBtnListener noteColorBtnListener = new NoteColorBtnListener();
		ibtnRed.setOnClickListener(noteColorBtnListener);
		ibtnBlk.setOnClickListener(noteColorBtnListener);
		ibtnBlu.setOnClickListener(noteColorBtnListener);
		ibtnGrn.setOnClickListener(noteColorBtnListener);
		ibtnYel.setOnClickListener(noteColorBtnListener);
		
		adjustViews();

		setColorDefaultBgP();
	}

	@NBSInstrumented
	public class NoteColorBtnListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v, this);
			int id = v.getId();

			// Clear the previous selection first, so only the clicked button ends up showing its
			// outlined drawable.
			setColorDefaultBgP();

			// Red is also the color reported when no known button matches
			int iRetCol = 0x80FF0000;

			// Each branch resolves an id by name and compares it with the clicked one. A match
			// gets its outlined drawable and, except for red, overrides iRetCol. Values are ARGB
			// with alpha 0x80, about half opacity; green reports 0x8035FF43, which is not the RGB
			// of its solid button color.
			if (ResUtils.getResId(mContext,"id",  "mNoteColorDlgToRed") == id) {
				ibtnRed.setBackgroundResource(ResUtils.getResId(mContext, "drawable", "stocke_red_bg_xml"));
			} else if (ResUtils.getResId(mContext,"id", "mNoteColorDlgToGrn") == id) {
				ibtnGrn.setBackgroundResource(ResUtils.getResId(mContext, "drawable", "stocke_grn_bg_xml"));
				iRetCol = 0x8035FF43;
			} else if (ResUtils.getResId(mContext,"id", "mNoteColorDlgToBlu") == id) {
				ibtnBlu.setBackgroundResource(ResUtils.getResId(mContext, "drawable", "stocke_blue_bg_xml"));
				iRetCol = 0x800000FF;
			} else if (ResUtils.getResId(mContext,"id", "mNoteColorDlgToBlk") == id) {
				ibtnBlk.setBackgroundResource(ResUtils.getResId(mContext, "drawable", "stocke_blk_bg_xml"));
				iRetCol = 0x80000000;
			} else if (ResUtils.getResId(mContext,"id", "mNoteColorDlgToYel") == id) {
				ibtnYel.setBackgroundResource(ResUtils.getResId(mContext, "drawable", "stocke_yel_bg_xml"));
				iRetCol = 0x80FFFF00;
			}

			// The chosen color goes to the listener as the third argument; the popup is dismissed
			// after every click, matched or not.
			actionListener.onClickButton(EnumReaderButton.NoteColor, v, iRetCol);

			dismiss();
			NBSActionInstrumentation.onClickEventExit();
		}
	}
	
	/**
	 * Only stores the mode. adjustViews reads it during initViews, so a change made after that
	 * call does not repaint the background until initViews runs again.
	 */
	public void setReadMode(int readMode) {
		mReadMode = readMode;
	}
}
