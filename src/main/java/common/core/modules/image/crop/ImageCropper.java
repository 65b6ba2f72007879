package common.core.modules.image.crop;

import android.app.Activity;
import android.net.Uri;

import com.theartofdev.edmodo.cropper.CropImage;

/**
 * Opens the crop screen on an image at a fixed aspect ratio; its result comes back under requestCode.
 * fitScreenWidth is taken for the crop screens that size their frame to the screen; this one does not.
 */
public class ImageCropper {
    public static void startCrop(Activity activity, String uri, int aspectX, int aspectY, boolean fitScreenWidth, int requestCode) {
        activity.startActivityForResult(CropImage.activity(Uri.parse(uri)).setAspectRatio(aspectX, aspectY)
                .getIntent(activity), requestCode);
    }

    /** As startCrop, with the result no larger than maxWidth x maxHeight. */
    public static void startCropWithMaxSize(Activity activity, String uri, int aspectX, int aspectY, int maxWidth, int maxHeight,
                                            boolean fitScreenWidth, int requestCode) {
        activity.startActivityForResult(CropImage.activity(Uri.parse(uri)).setAspectRatio(aspectX, aspectY)
                .setMaxCropResultSize(maxWidth, maxHeight).getIntent(activity), requestCode);
    }
}
