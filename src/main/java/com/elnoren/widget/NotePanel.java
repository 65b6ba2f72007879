/*
 * Builds a slide-out note tool panel on top of Panel, with buttons for tag, line, highlight,
 * rectangle, free line, link, undo and close. After inflation, onFinishInflate fills the button
 * fields through ViewInjector and sets an elastic easing. A click listener stored before then is
 * attached at once; otherwise setNoteListener attaches it later, and all eight buttons share that
 * one listener. setBgAndIcon swaps the panel, handle and button images between the day (0) and
 * night (1) themes. setBtnsDefaultBg resets the six tool buttons to the unselected background of a
 * theme.
 */
package com.elnoren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import support.lib.util.ResUtils;
import support.lib.util.annotation.ViewIdRef;
import support.lib.util.inject.ViewInjector;

public class NotePanel extends Panel {

	public NotePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NotePanel(Context context) {
		super(context);
	}

	@ViewIdRef("mNoteTag")
	public ImageButton mNoteTagBtn;
	@ViewIdRef("mNoteLine")
	public ImageButton mNoteLineBtn;
	@ViewIdRef("mNoteHighLt")
	public ImageButton mNoteHighLtBtn;
	@ViewIdRef("mNoteRect")
	public ImageButton mNoteRectBtn;
	@ViewIdRef("mNoteLiberalLine")
	public ImageButton mNoteLiberalBtn;
	@ViewIdRef("mNoteLink")
	public ImageButton mNoteLinkBtn;
	public ImageButton mNoteUndoBtn;
	public ImageButton mNoteCloseBtn;

	public View.OnClickListener mNoteListener;

	/**
	 * Gives all eight buttons the same listener, so the button fields must already be filled.
	 * onFinishInflate calls this only when a listener is set; setNoteListener calls it every time.
	 */
	private void setListener() {
		mNoteCloseBtn.setOnClickListener(mNoteListener);
		mNoteLineBtn.setOnClickListener(mNoteListener);
		mNoteHighLtBtn.setOnClickListener(mNoteListener);
		mNoteRectBtn.setOnClickListener(mNoteListener);
		mNoteTagBtn.setOnClickListener(mNoteListener);
		mNoteLiberalBtn.setOnClickListener(mNoteListener);
		mNoteUndoBtn.setOnClickListener(mNoteListener);
		mNoteLinkBtn.setOnClickListener(mNoteListener);

	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// Injection comes before setListener so the buttons exist when their listeners are
		// attached.
		ViewInjector.inject(this, getContext());

		// A null listener is skipped here; setNoteListener can attach one afterwards.
		if (mNoteListener != null)
			setListener();

		// Sets the panel animation to an elastic ease-out curve.
		setInterpolator(new ElasticInterpolator(EasingType.Type.OUT, 1.0f, 0.3f));
		setChangeHandle(false);
	}

	public void setBgAndIcon(int readMode) {
		// Without content there is nothing to theme, so it returns before touching the handle or
		// any button.
		if (this.getContent() == null)
			return;

		// 0 selects the day drawables and 1 the night ones; any other mode leaves every image
		// unchanged.
		if (readMode == 0) {
			this.getContent().setBackgroundResource(ResUtils.getDrawableId(getContext(), "reader_toolbar_bottom_bg"));
			this.getHandle().setBackgroundResource(ResUtils.getDrawableId(getContext(), "note_panel_handle"));
			mNoteCloseBtn.setImageResource(ResUtils.getDrawableId(getContext(), "note_retn"));
			mNoteTagBtn.setImageResource(ResUtils.getDrawableId(getContext(), "note_tag_xml"));
			mNoteLineBtn.setImageResource(ResUtils.getDrawableId(getContext(), "note_line_xml"));
			mNoteLiberalBtn.setImageResource(ResUtils.getDrawableId(getContext(), "note_freeline_xml"));
			mNoteHighLtBtn.setImageResource(ResUtils.getDrawableId(getContext(), "note_highlt_xml"));
			mNoteRectBtn.setImageResource(ResUtils.getDrawableId(getContext(), "note_rect_xml"));
			mNoteLinkBtn.setImageResource(ResUtils.getDrawableId(getContext(), "note_link_xml"));
			mNoteUndoBtn.setImageResource(ResUtils.getDrawableId(getContext(), "note_undo"));
		} else if (readMode == 1) {
			this.getContent().setBackgroundResource(ResUtils.getDrawableId(getContext(), "reader_toolbar_bottom_bg_night"));
			this.getHandle().setBackgroundResource(ResUtils.getDrawableId(getContext(), "note_panel_handle_night"));
			mNoteCloseBtn.setImageResource(ResUtils.getDrawableId(getContext(), "note_retn_night"));
			mNoteTagBtn.setImageResource(ResUtils.getDrawableId(getContext(), "note_tag_night_xml"));
			mNoteLineBtn.setImageResource(ResUtils.getDrawableId(getContext(), "note_line_night_xml"));
			mNoteLiberalBtn.setImageResource(ResUtils.getDrawableId(getContext(), "note_freeline_night_xml"));
			mNoteHighLtBtn.setImageResource(ResUtils.getDrawableId(getContext(), "note_highlt_night_xml"));
			mNoteRectBtn.setImageResource(ResUtils.getDrawableId(getContext(), "note_rect_night_xml"));
			mNoteLinkBtn.setImageResource(ResUtils.getDrawableId(getContext(), "note_link_night_xml"));
			mNoteUndoBtn.setImageResource(ResUtils.getDrawableId(getContext(), "note_undo_night"));
		}
	}

	/**
	 * Only the six tool buttons get a background here; undo and close keep theirs. A mode other
	 * than 0 or 1 changes no background but still clears the selection below.
	 */
	public void setBtnsDefaultBg(int readMode) {
		if (readMode == 0) {
			mNoteLineBtn.setBackgroundResource(ResUtils.getDrawableId(getContext(), "note_item_bg_xml"));
			mNoteHighLtBtn.setBackgroundResource(ResUtils.getDrawableId(getContext(), "note_item_bg_xml"));
			mNoteRectBtn.setBackgroundResource(ResUtils.getDrawableId(getContext(), "note_item_bg_xml"));
			mNoteTagBtn.setBackgroundResource(ResUtils.getDrawableId(getContext(), "note_item_bg_xml"));
			mNoteLiberalBtn.setBackgroundResource(ResUtils.getDrawableId(getContext(), "note_item_bg_xml"));
			mNoteLinkBtn.setBackgroundResource(ResUtils.getDrawableId(getContext(), "note_item_bg_xml"));
		} else if (readMode == 1) {
			mNoteLineBtn.setBackgroundResource(ResUtils.getDrawableId(getContext(), "note_item_bg_night_xml"));
			mNoteHighLtBtn.setBackgroundResource(ResUtils.getDrawableId(getContext(), "note_item_bg_night_xml"));
			mNoteRectBtn.setBackgroundResource(ResUtils.getDrawableId(getContext(), "note_item_bg_night_xml"));
			mNoteTagBtn.setBackgroundResource(ResUtils.getDrawableId(getContext(), "note_item_bg_night_xml"));
			mNoteLiberalBtn.setBackgroundResource(ResUtils.getDrawableId(getContext(), "note_item_bg_night_xml"));
			mNoteLinkBtn.setBackgroundResource(ResUtils.getDrawableId(getContext(), "note_item_bg_night_xml"));
		}

		// Whatever the mode, clearing the selected state leaves every tool button shown as
		// unselected.
		mNoteLineBtn.setSelected(false);
		mNoteHighLtBtn.setSelected(false);
		mNoteRectBtn.setSelected(false);
		mNoteTagBtn.setSelected(false);
		mNoteLiberalBtn.setSelected(false);
		mNoteLinkBtn.setSelected(false);
	}

	/**
	 * Unlike onFinishInflate, this attaches the listener with no null check, so call it after
	 * inflation, once the buttons have been found.
	 */
	public void setNoteListener(View.OnClickListener noteListener) {
		mNoteListener = noteListener;

		this.setListener();
	}

}
