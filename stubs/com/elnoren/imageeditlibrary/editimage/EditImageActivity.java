/* Stand-in for the image-editor library's screen (com.elnoren.imageeditlibrary.editimage.EditImageActivity):
   there is no editor here. start() sends the start intent the library sends (source and output paths);
   no activity answers it. */
package com.elnoren.imageeditlibrary.editimage;

import android.app.Activity;
import android.content.Intent;

public class EditImageActivity {
    public static void start(Activity context, int mode, String editImagePath, String outputPath, int requestCode) {
        Intent intent = new Intent().setClassName(context, EditImageActivity.class.getName());
        intent.putExtra("file_path", editImagePath);
        intent.putExtra("extra_output", outputPath);
        intent.putExtra("mode", mode);
        context.startActivityForResult(intent, requestCode);
    }
}
