/*
 * Pages through a list of images, one per page, starting at the given index. Both start methods
 * build the same intent through intent: one starts the viewer plainly, the other for a result.
 * onCreate reads the list back and gives it to an inline PagerAdapter. The adapter makes each
 * page's ImageView when asked and removes it when the pager drops it. Each page loads through
 * Glide from the local file when that path exists, else from the image URL.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.core.base.ui.BaseActivity;

/**
 * The image viewer: the images handed in ("images"), one a page, opened at "index"; each shows its local file when
 * that is there, else its URL. "source" and "extra" say where they come from (a chat, a group, with its message).
 */
public class TopicImageViewerActivity extends BaseActivity {
    /**
     * Set in onCreate from the "images" extra. It is null when that extra is missing, which the
     * adapter treats as zero pages.
     */
    public List<TopicImage> images;

    /** editable: whether the images may be changed here; the callers ask for a viewer only (false). */
    public static void start(Activity activity, ArrayList<TopicImage> images, int index, boolean editable, int source, String extra) {
        activity.startActivity(intent(activity, images, index, source, extra));
    }

    public static void startWithRequest(Activity activity, ArrayList<TopicImage> images, int index, boolean editable, int source,
                                        int requestCode, String extra) {
        activity.startActivityForResult(intent(activity, images, index, source, extra), requestCode);
    }

    /**
     * The ArrayList travels as a Serializable extra, so onCreate must read it back with
     * getSerializableExtra.
     */
    private static Intent intent(Activity activity, ArrayList<TopicImage> images, int index, int source, String extra) {
        return new Intent(activity, TopicImageViewerActivity.class).putExtra("images", images).putExtra("index", index)
                .putExtra("source", source).putExtra("extra", extra);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_image_viewer);
        images = (List<TopicImage>) getIntent().getSerializableExtra("images");
        ViewPager pager = findViewById(R.id.vp_images);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images == null ? 0 : images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page is its own key, since instantiateItem returns the view itself, so a
                // view matches an object only when they are the same instance.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView view = new ImageView(TopicImageViewerActivity.this);
                TopicImage image = images.get(position);
                // A path whose file no longer exists falls back to the URL.
                boolean local = image.getLocalPath() != null && new File(image.getLocalPath()).exists();
                Glide.with(TopicImageViewerActivity.this).load(local ? new File(image.getLocalPath()) : image.getImgUrl()).into(view);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // ViewPager clamps an index past the last page to the last one. Without an "index" extra
        // the first page shows.
        pager.setCurrentItem(getIntent().getIntExtra("index", 0));
    }
}
