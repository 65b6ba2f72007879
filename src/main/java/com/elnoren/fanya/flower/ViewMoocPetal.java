/*
 * Draws a three-petal flower image into an ImageView. drawPetalsAsync composes the bitmap on a new
 * background thread and posts it back through the Handler created with the view, which then
 * displays it. Composition decodes one drawable per petal, chosen by type and scaled by the
 * matching scale, and draws each above the center while the canvas turns 120 degrees between
 * petals. petalSize is the side of the square result; it comes from 30dp or the styled attribute,
 * and the resize methods overwrite it before drawing.
 */
package com.elnoren.fanya.flower;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.common.util.DensityUtils;

@NBSInstrumented
public class ViewMoocPetal extends ImageView {
    public int petalCount = 3;
    /**
     * Handler() binds to the looper of the thread that constructs the view, so composed bitmaps
     * are applied on that thread.
     */
    public Handler handler = new Handler();
    /**
     * Field initializers run after the ImageView constructor returns, so getContext() is already
     * set here.
     */
    public int petalSize = DensityUtils.dp2px(getContext(), 30.0F);

    public ViewMoocPetal(Context context) {
        this(context, null);
    }

    public ViewMoocPetal(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewMoocPetal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.userPetal);
            // Index 0 is the first attribute of the userPetal styleable; if the attribute is
            // absent, the 30dp default stays.
            petalSize = typedArray.getDimensionPixelSize(0, petalSize);
            typedArray.recycle();
        }
    }

    public void drawPetals(final float[] scales, final int[] types) {
        drawPetalsAsync(petalSize, scales, types);
    }

    /**
     * Unlike drawPetals, both resize methods store the new size, so later drawPetals calls reuse
     * it.
     */
    public void resizePxAndDraw(int sizePx, float[] scales, int[] types) {
        petalSize = sizePx;
        drawPetalsAsync(petalSize, scales, types);
    }

    public void resizeDpAndDraw(int sizeDp, float[] scales, int[] types) {
        int sizePx = DensityUtils.dp2px(getContext(), (float) sizeDp);
        petalSize = sizePx;
        drawPetalsAsync(petalSize, scales, types);
    }

    /**
     * Each call starts its own thread and nothing orders them, so when calls overlap, the bitmap
     * whose composition finishes last is the one shown.
     */
    public void drawPetalsAsync(final int size, final float[] scales, final int[] types) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                final Bitmap bitmap = composePetals(size, scales, types);

                if (bitmap != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null && !bitmap.isRecycled()) {
                                setImageBitmap(bitmap);
                            }
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * 绘制花瓣
     *
     * @param size   所绘制的用户图标的大小
     * @param scales 每个花瓣的缩放比例
     */
    private Bitmap composePetals(int size, float[] scales, int[] types) {
        // scales and types must each hold at least three entries, read at indexes 0 to 2.
        Bitmap flower = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(flower);
        canvas.drawColor(Color.TRANSPARENT);//擦除画布,只保留花瓣
        Bitmap nullFold = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.mooc_flower_null);

        //第一个花瓣
        Bitmap first = decodeSampledBitmap(getContext(), getPetalResource(types[0]), null);
        drawPetal(first, scales[0], canvas, size, nullFold);

        // 绘制第二个花瓣
        canvas.rotate(360 / petalCount, size / 2, size / 2);
        // The canvas has just turned by 360 / petalCount, which is integer division and gives 120
        // for three petals; rotations accumulate, so this petal sits at 120 degrees and the next
        // at 240. The previous petal is passed as the reuse candidate.
        Bitmap second = decodeSampledBitmap(getContext(), getPetalResource(types[1]), first);
        drawPetal(second, scales[1], canvas, size, nullFold);

        // 绘制第三个花瓣
        canvas.rotate(360 / petalCount, size / 2, size / 2);
        Bitmap third = decodeSampledBitmap(getContext(), getPetalResource(types[2]), second);
        drawPetal(third, scales[2], canvas, size, nullFold);

        third.recycle();
        return flower;
    }

    /**
     * 绘制单个花瓣
     *
     * @param bitmap 用来绘制的位图
     * @param scale  要绘制的花瓣的缩放比例
     * @param can    用来绘制的画布
     * @param size   要绘制的区域的大小
     */
    private void drawPetal(Bitmap bitmap, float scale, Canvas can, int size, Bitmap nullFold) {
        // A scale of zero or below draws the empty-petal image at half size in place of the petal.
        if (scale <= 0) {
            Matrix matrix = new Matrix();
            matrix.postScale(0.5f, 0.5f);
            bitmap = Bitmap.createBitmap(nullFold, 0, 0, nullFold.getWidth(), nullFold.getHeight(), matrix, true);
            // The bitmap is centered horizontally with its bottom edge 0.5 px above the center.
            // Example: size 90 and a 30x40 bitmap give x = 30 and y = 45 - 40 - 0.5 = 4.5.
            can.drawBitmap(bitmap, (float) (size - bitmap.getWidth()) / 2,
                    size / 2f - bitmap.getHeight() - 0.5f, null);
            bitmap.recycle();
            return;
        }
        // Scales between 0 and 1 shrink the petal; 1 or more draws it at decoded size without
        // enlarging.
        if (scale < 1) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            can.drawBitmap(bitmap, (float) (size - bitmap.getWidth()) / 2, size / 2f - bitmap.getHeight() - 0.5f,
                    null);
            bitmap.recycle();
            return;
        }
        can.drawBitmap(bitmap, (float) (size - bitmap.getWidth()) / 2, size / 2f - bitmap.getHeight() - 0.5f, null);
    }

    /**
     * The first pass, with inJustDecodeBounds, fills outWidth and outHeight without allocating
     * pixels so the candidate can be compared. inMutable lets the result pass the mutability test
     * when it becomes the next call's candidate.
     */
    public static Bitmap decodeSampledBitmap(Context context, int resId, Bitmap inBitmap) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;

        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), resId, options);
        // inBitmap is set only on API 11 or later, and only when the candidate passes
        // canReuseBitmap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && canReuseBitmap(inBitmap, options)) {
            options.inBitmap = inBitmap;
        }
        options.inJustDecodeBounds = false;

        return NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), resId, options);
    }

    /**
     * Accepts the candidate only if it is non-null, not recycled and mutable, the options ask for
     * sample size 1, and its width and height equal the bounds read into the options.
     */
    public static boolean canReuseBitmap(Bitmap candidate, BitmapFactory.Options targetOptions) {
        if (candidate == null || candidate.isRecycled() || !candidate.isMutable()) {
            return false;
        }
        if (targetOptions.inSampleSize != 1) {
            return false;
        }
        final int width = (targetOptions.inSampleSize == 0) ? targetOptions.outWidth :
                targetOptions.outWidth / targetOptions.inSampleSize;
        final int height = (targetOptions.inSampleSize == 0) ? targetOptions.outHeight :
                targetOptions.outHeight / targetOptions.inSampleSize;

        return candidate.getWidth() == width && candidate.getHeight() == height;
    }

    /**
     * 花瓣的资源文件
     */
    private int getPetalResource(int type) {
        // Types 1 to 6 map to the first petal image and 7 to 9 to the second, third and fourth; 0,
        // negatives and anything above 9 give the empty-petal image.
        int resource = R.drawable.mooc_flower_null;
        if (type < 6 && type > 0) {
            resource = R.drawable.dialog_mooc_flower_first;
        } else if (type == 6) {
            resource = R.drawable.dialog_mooc_flower_first;
        } else if (type == 7) {
            resource = R.drawable.dialog_mooc_flower_second;
        } else if (type == 8) {
            resource = R.drawable.dialog_mooc_flower_third;
        } else if (type == 9) {
            resource = R.drawable.dialog_mooc_flower_forth;
        }
        return resource;
    }

}
