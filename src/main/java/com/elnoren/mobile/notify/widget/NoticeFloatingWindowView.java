/*
 * Displays a notice as a small floating header with a name, content text and images, and turns raw
 * touches into gestures. A vertical drag of more than 25 px in either direction dismisses the
 * window through FloatingWindowManager. A tap that moves under 5 px on both axes calls the
 * listener stored by setOnClickListener. Every touch event is consumed, so the standard click
 * dispatch is not used.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.makeramen.roundedimageview.RoundedImageView;

import app.core.mobile.notice.window.FloatingWindowManager;
import app.base.util.ActivityUtils;

public class NoticeFloatingWindowView extends LinearLayout{

    public View root;
    /**
     * Touch positions in the view's own coordinates, recorded on down and overwritten on move and
     * up; only down and the final up values decide the gesture.
     */
    public int downX,downY;
    public int moveY,moveX;
    public OnClickListener clickListener;

    public TextView nameText;
    public TextView contentText;
    public ImageView bigImage;
    public RoundedImageView smallImage;

    public NoticeFloatingWindowView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this as parent returns this view itself, so show and hide toggle the
        // whole floating view.
        root = LayoutInflater.from(context).inflate(R.layout.header_notice_toast,this);
        nameText = findViewById(R.id.header_toast_name);
        contentText = findViewById(R.id.header_toast_content);
        bigImage = findViewById(R.id.header_toast_bigimg);
        smallImage = findViewById(R.id.header_toast_smallimg);
    }

    public void show(){
        root.setVisibility(View.VISIBLE);
    }

    public void hide(){
        root.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:

                downX = (int) event.getX(); //以当前控件左上角为(0,0)原点  到事件点的偏移量
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getX();
                moveY = (int) event.getY();
                break;
            // Example: down at y 100, up at y 130 gives a delta of 30, which is over 25, so the
            // window is dismissed; an up at y 110 moves 10, which neither dismisses nor counts as
            // a tap.
            case MotionEvent.ACTION_UP:
                moveX = (int) event.getX();
                moveY = (int) event.getY();

                if (moveY - downY > 0 && (Math.abs(moveY - downY)) > 25){
                    FloatingWindowManager.getInstance(getContext()).dismiss();
                }else if (moveY - downY < 0 && (Math.abs(moveY - downY)) > 25){
                    FloatingWindowManager.getInstance(getContext()).dismiss();
                }
                // Both deltas must be under 5 px in size for the stored listener to be called with
                // this view.
                if ((Math.abs(moveX-downX) < 5 && (Math.abs(moveY - downY) < 5))){
                    if (clickListener != null){
                        clickListener.onClick(this);
                    }
                }
                break;
        }
        // Returning true for every action keeps the later move and up events coming to this view.
        return true;
    }

    public void setIcon(String imageUrl){
        ActivityUtils.loadImage(getContext(),imageUrl,smallImage,R.drawable.ic_launcher
        );
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    public void setContent(String name, String content){
        nameText.setText(name);
        contentText.setText(content);
    }
}
