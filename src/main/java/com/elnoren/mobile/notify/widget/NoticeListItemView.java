/*
 * Draws a TextView's text together with a round grey badge holding a count when the count is above
 * 1. onMeasure doubles the height when single-line text leaves too little room for the badge, and
 * onDraw then puts the badge below the text. With two or more lines only the first two are drawn,
 * and the second is cut with an ellipsis when the badge would not fit after it. For counts of 0 or
 * 1 the view measures and draws as a plain TextView.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;

import app.core.common.log.Logger2;
import app.common.util.DensityUtils;

public class NoticeListItemView extends AppCompatTextView {
    /**
     * Badge count; values of 1 or less mean no badge.
     */
    public int num =0;
    public NoticeListItemView(Context context) {
        super(context);
    }

    public NoticeListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNum(int num) {
        this.num = num;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(getText()==null||num<=1){
            return;
        }
        int width = getMeasuredWidth();
        int height =getMeasuredHeight();
        // Width of the whole text laid out on one line, used to tell whether it fits beside the
        // badge.
        float singleWidth = StaticLayout.getDesiredWidth(getText(), getPaint());
        if(width>singleWidth){
            float width3 = width-singleWidth;
            // Room the badge needs: a 7 dp radius circle (14 dp across) plus a 2 dp gap. At
            // density 2 that is 32 px; a 300 px wide view holding 290 px of text has 10 px left,
            // so the height is doubled. Text wider than the view wraps and skips this check.
            float width2 = DensityUtils.dp2px(getContext(),7.0F)*2+DensityUtils.dp2px(getContext(),2.0F);
            if(width3<width2){
                setMeasuredDimension(width,height*2);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        Logger2.log("NoticeListItemView","num===="+num+"         getText()====="+getText().toString());
        if(num<=1) {
            super.onDraw(canvas);
            return;
        }
        String originTxt = getText().toString();
        android.text.TextPaint paint = getPaint();
        // The paint is set to 16 dp text; that size is used as the first line's baseline and as
        // the reference for centring the badge.
        paint.setTextSize(DensityUtils.dp2px(getContext(),16.f));
        float size = paint.getTextSize();
        // White 10 dp paint for the number inside the badge.
        Paint paint2 = new Paint();
        paint2.setColor(Color.WHITE);
        paint2.setTextSize(DensityUtils.dp2px(getContext(),10.f));
        Layout layout = getLayout();
        int lines = layout.getLineCount();
        float txtMarginLeft = getPaddingLeft();
        String dots = "...";
        float dotsWidth = StaticLayout.getDesiredWidth(dots,getPaint());
        // lines is at most 1 here, so lineNum is always 0; a layout with no lines draws nothing.
        if(lines<=1) {
            int lineNum = layout.getLineCount() > 1 ? 1 : 0;
            Paint paint1 = new Paint();
            paint1.setColor(Color.parseColor( "#cccccc"));
            paint1.setAntiAlias(true);
            float r = DensityUtils.dp2px(getContext(),7.0F);
            float width = layout.getLineRight(lineNum);
            float width2 = layout.getLineWidth(lineNum);
            // Free width to the right of the single line, compared with the badge's 2r plus gap.
            float width3 = getWidth() - width2;
            if (lines==1) {
                canvas.drawText(originTxt, txtMarginLeft, size, paint);
                // With no room beside the text, the badge goes under it at the left edge, centred
                // half a text size below the layout's height, inside the space onMeasure added.
                if (width3 < (r * 2 + DensityUtils.dp2px(getContext(), 2.0F))) {
                    canvas.drawCircle(r, getLayout().getHeight() + size / 2, r, paint1);
                    // The number's x offset shrinks as it grows: one digit, 10 to 19, then 20 and
                    // up, so wider numbers stay roughly centred in the circle.
                    if (num < 10) {
                        canvas.drawText("" + num, r - DensityUtils.dp2px(getContext(), 2.0F) - (size - 2 * r) / 2, getLayout().getHeight() + size - r / 2 - (size - 2 * r) / 2, paint2);
                    } else if (num < 20) {
                        canvas.drawText("" + num, (size - 2 * r) / 2, getLayout().getHeight() + size - r / 2 - (size - 2 * r) / 2, paint2);
                    } else {
                        canvas.drawText("" + num, r / 4, getLayout().getHeight() + size - r / 2 - (size - 2 * r) / 2, paint2);
                    }
                } else {
                    // Otherwise the circle sits 2 dp after the line's right edge.
                    canvas.drawCircle(width + DensityUtils.dp2px(getContext(), 2.0F) + r, size / 2 + (size - 2 * r), r, paint1);
                    if (num < 10) {
                        canvas.drawText("" + num, width - DensityUtils.dp2px(getContext(), 2.0F) + r + (size - 2 * r) / 2, size - (size - 2 * r), paint2);
                    } else if (num < 20) {
                        canvas.drawText("" + num, width + DensityUtils.dp2px(getContext(), 2.0F) + (size - 2 * r) / 2, size - r / 4 - (size - 2 * r) / 2, paint2);
                    } else {
                        canvas.drawText("" + num, width + DensityUtils.dp2px(getContext(), 2.0F) + r / 4, size - (size - 2 * r), paint2);
                    }
                }
            }
        }else if (lines>1){
            // Only the first line's characters are drawn here, by hand, with the same paint and
            // baseline as the single-line case.
            String showTxt = originTxt.substring(layout.getLineStart(0), layout.getLineEnd(0));
            canvas.drawText(showTxt, txtMarginLeft, size, paint);
            float width = layout.getLineWidth(1);
            float width2 = getWidth() - width;
            Paint paint1 = new Paint();
            paint1.setColor(Color.parseColor( "#cccccc"));
            paint1.setAntiAlias(true);
            float r = DensityUtils.dp2px(getContext(),7.0F);
            String payEmpty = originTxt.substring(layout.getLineStart(1), layout.getLineEnd(1));
            // Exactly two lines with room after the second line: the badge follows that line
            // directly and no ellipsis is needed.
            if (lines==2 && width2 > (r*2+DensityUtils.dp2px(getContext(),2.0F))){
                canvas.drawCircle(layout.getLineRight(1)+DensityUtils.dp2px(getContext(),2.0F)+r,layout.getLineTop(1)+size/2+r/2-(( size - 2*r)/2),r,paint1);
                canvas.drawText(payEmpty,txtMarginLeft,layout.getLineTop(1)+size,paint);
                if (num<10){
                    canvas.drawText(""+num,layout.getLineRight(1)-DensityUtils.dp2px(getContext(),2.0F)/2+r,layout.getLineTop(1)+size-(size - 2*r),paint2);
                }else if (num<20){
                    canvas.drawText(""+num,layout.getLineRight(1)-DensityUtils.dp2px(getContext(),2.0F)/2+r/2,layout.getLineTop(1)+size-(size - 2*r),paint2);
                }else {
                    canvas.drawText(""+num,layout.getLineRight(1)+r/2,layout.getLineTop(1)+size-(size - 2*r),paint2);
                }
            }else {
                // Three or more lines, or no room on line two: the second line is trimmed so that
                // it, the ellipsis and the badge fit.
                float lineRight = layout.getLineRight(1);
                // Widest the trimmed text may be: view width minus the circle, the gap and the
                // ellipsis. At 300 px with r 14, gap 4 and ellipsis 20 this is 248 px.
                float width3 = getWidth() - (r * 2) - DensityUtils.dp2px(getContext(), 2.0F) - dotsWidth;
                if (width3 < lineRight) {
                    // 逐字截断第二行，直到省略号和圆点能放下
                    while (width3 < lineRight) {
                        payEmpty = payEmpty.substring(0, payEmpty.length() - 1);
                        lineRight = StaticLayout.getDesiredWidth(payEmpty, getPaint());
                    }
                }
                // The badge is placed after the trimmed text plus the ellipsis, at the same height
                // as in the two-line case.
                canvas.drawCircle(lineRight+dotsWidth+ DensityUtils.dp2px(getContext(),2.0F)+r,layout.getLineTop(1)+size/2+r/2-(( size - 2*r)/2),r,paint1);
                canvas.drawText(payEmpty+dots,txtMarginLeft,layout.getLineTop(1)+size,paint);
                if (num<10){
                    canvas.drawText(""+num,lineRight+dotsWidth-DensityUtils.dp2px(getContext(),2.0F)/2+r,layout.getLineTop(1)+size-(size - 2*r),paint2);
                }else if (num<20){
                    canvas.drawText(""+num,lineRight+dotsWidth-DensityUtils.dp2px(getContext(),2.0F)/2+r/2,layout.getLineTop(1)+size-(size - 2*r),paint2);
                }else {
                    canvas.drawText(""+num,lineRight+dotsWidth+r/2,layout.getLineTop(1)+size-(size - 2*r),paint2);
                }
            }
        }
    }
}
