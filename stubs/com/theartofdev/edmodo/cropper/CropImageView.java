/* Stand-in for Android-Image-Cropper's view class (com.theartofdev.edmodo.cropper.CropImageView): its CropResult. */
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public class CropImageView {
    public static class CropResult {
        private final Uri uri;

        CropResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
