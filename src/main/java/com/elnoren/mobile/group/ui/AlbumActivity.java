/*
 * Lets the user pick one device image and returns it to the caller. onCreate queries MediaStore
 * once for file paths, newest first, into paths, shows them in a grid whose adapter builds image
 * tiles loaded with Glide, and a tap packs the chosen path into the result and finishes. A single
 * image is returned each time, even though it travels inside a list.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.fanzhou.common.AlbumItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.core.base.ui.BaseActivity;

/**
 * The album: the device's pictures, newest first. The one the user taps is handed back under "selectedBmp" (a list
 * of AlbumItem) and, when the caller asks to "crop", its path under "cutImagePath".
 */
public class AlbumActivity extends BaseActivity {
    /**
     * Filled once in onCreate, in query order; both the adapter and the click listener index it by
     * grid position.
     */
    public final List<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        setTitle(R.string.choose_local_image);
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the grid empty rather than failing.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            // Closed once read, since every path is already copied into paths.
            cursor.close();
        }
        // Tile height is a third of the screen width, e.g. 1080 px wide gives 360 px, so tiles
        // come out square when the grid lays out three columns.
        int size = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = findViewById(R.id.gv_album);
        // The layout resource 0 is never inflated because getView is overridden and builds its own
        // views.
        grid.setAdapter(new ArrayAdapter<String>(this, 0, paths) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // A recycled view is reused when the grid offers one; its size and scale type are
                // set again each time.
                ImageView view = convertView != null ? (ImageView) convertView : new ImageView(AlbumActivity.this);
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(AlbumActivity.this).load(new File(paths.get(position))).into(view);
                return view;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            AlbumItem item = new AlbumItem();
            item.setMediaPath(paths.get(position));
            ArrayList<AlbumItem> items = new ArrayList<>();
            items.add(item);
            Intent data = new Intent().putExtra("selectedBmp", items);
            // The path is also put under cutImagePath only when the caller passed crop as true.
            if (getIntent().getBooleanExtra("crop", false)) {
                data.putExtra("cutImagePath", paths.get(position));
            }
            setResult(RESULT_OK, data);
            finish();
        });
    }
}
