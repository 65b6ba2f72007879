package app.core.module.chat.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.style.ImageSpan;

/**
 * An emoji drawn in text, on the text line.
 */
public class SmileImageSpan extends ImageSpan {
    public SmileImageSpan(Context context, Bitmap bitmap) {
        super(context, bitmap, ALIGN_BOTTOM);
    }

    public SmileImageSpan(Context context, int resourceId) {
        super(context, resourceId, ALIGN_BOTTOM);
    }
}
