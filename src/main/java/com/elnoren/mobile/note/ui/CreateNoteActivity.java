package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteBook;

import app.common.util.ToastUtils;
import app.core.base.net.ApiClient;
import app.core.base.ui.BaseActivity;
import e.g.v.l2.homeapi.HomeApi;

/**
 * Writes a new note into the notebook handed in ("noteBook"; the user's root notebook when none is). The home page's
 * and my homepage's write-note buttons open it, and CreateNoteLauncher, which may attach a web page
 * ("attachmentTitle", "attachmentUrl"): the page's title and address start the note. Save sends the note to the note
 * server, and my homepage lists it among my notes.
 */
public class CreateNoteActivity extends BaseActivity implements CToolbar.OnActionClickListener {
    public EditText titleView;
    public EditText contentView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_note);
        CToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.note_create_title);
        toolbar.getRightAction().setText(R.string.note_save);
        toolbar.setOnActionClickListener(this);
        titleView = findViewById(R.id.et_note_title);
        contentView = findViewById(R.id.et_note_content);
        titleView.setText(getIntent().getStringExtra("attachmentTitle"));
        contentView.setText(getIntent().getStringExtra("attachmentUrl"));
    }

    private void save() {
        String title = titleView.getText().toString().trim();
        if (title.isEmpty()) {
            ToastUtils.showRes(this, R.string.note_title_empty);
            return;
        }
        NoteBook noteBook = getIntent().getParcelableExtra("noteBook");
        String cid = noteBook != null ? noteBook.getCid() : NoteBook.ROOT_CID;
        ApiClient.withBaseUrl(HomeApi.NOTE_URL).create(HomeApi.class)
                .createNote(cid, title, contentView.getText().toString())
                .observe(this, result -> {
                    if (result.isLoading()) {
                        return;
                    }
                    if (result.isSuccess() && result.getData().getResult() == 1) {
                        ToastUtils.showRes(this, R.string.note_saved);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtils.show(this, result.isSuccess() ? result.getData().getErrorMsg() : result.getMessage());
                    }
                });
    }

    @Override
    public void onActionClick(CToolbar toolbar, View action) {
        if (action == toolbar.getLeftAction()) {
            onBackPressed();
        } else if (action == toolbar.getRightAction()) {
            save();
        }
    }
}
