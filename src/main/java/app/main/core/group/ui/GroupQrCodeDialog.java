/*
 * A dialog whose whole content is one image view showing a group's QR code; tapping outside closes
 * it.
 */
package app.main.core.group.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.group.Group;

/**
 * Shows a group's QR code image, which others scan to join it.
 */
public class GroupQrCodeDialog extends Dialog {
    private final ImageView codeView;

    public GroupQrCodeDialog(Context context) {
        super(context);
        codeView = new ImageView(context);
        setContentView(codeView);
        setCanceledOnTouchOutside(true);
    }

    public void setGroup(Group group) {
        // Glide fetches the image from the group's QR code address asynchronously and sets it on
        // the view when it is ready.
        Glide.with(getContext()).load(group.getQrcode_img()).into(codeView);
    }
}
