/*
 * Shows a dialog built in code: a white vertical layout with the name centred over a square image.
 * setProfile fills the name and renders the profile's QR text into a bitmap the same size as the
 * image view.
 */
package app.mine;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.group.UserProfile;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * The user's QR card: the name over the QR code of the profile.
 */
public class QrCodeDialog extends Dialog {
    /**
     * One pixel count serves as the image view's width and height and as the bitmap's edge, so the
     * code fills the view at 480 by 480.
     */
    private static final int SIZE = 480;
    public final TextView nameView;
    public final ImageView codeView;

    public QrCodeDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setBackgroundColor(Color.WHITE);
        nameView = new TextView(context);
        nameView.setGravity(Gravity.CENTER);
        codeView = new ImageView(context);
        layout.addView(nameView);
        layout.addView(codeView, new LinearLayout.LayoutParams(SIZE, SIZE));
        setContentView(layout);
    }

    public void setProfile(UserProfile profile) {
        nameView.setText(profile.getName());
        codeView.setImageBitmap(encode(profile.getQrcode()));
    }

    private static Bitmap encode(String text) {
        // No text gives a null bitmap, which leaves the image view empty.
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
            Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.RGB_565);
            // Each of the 480 × 480 = 230,400 cells is copied with one setPixel call, black where
            // the matrix is set and white elsewhere.
            for (int x = 0; x < SIZE; x++) {
                for (int y = 0; y < SIZE; y++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        } catch (WriterException e) {
            return null;
        }
    }
}
