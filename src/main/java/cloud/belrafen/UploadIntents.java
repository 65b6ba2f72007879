/*
 * Packs a list of file URIs and every field of UploadParams into extras for the upload list
 * activity. The extra keys are the contract the receiving activity reads by name.
 */
package cloud.belrafen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elnoren.mobile.clouddisk.UploadParams;
import com.elnoren.mobile.clouddisk.ui.UploadListActivity;

import java.util.ArrayList;

public class UploadIntents {

    /**
     * uploadParams must be non-null because each of its getters is called without a check. files
     * may be null, in which case "selectFile" is stored as null.
     */
    public static Intent createUploadIntent(Context context, ArrayList<Uri> files, UploadParams uploadParams) {
        Intent intent = new Intent(context, UploadListActivity.class);
        intent.putParcelableArrayListExtra("selectFile", files);
        intent.putExtra("mode", uploadParams.getMode());
        intent.putExtra("destination", uploadParams.getDestination());
        intent.putExtra("uploadConfig", uploadParams.getUploadConfig());
        intent.putExtra("uploadParams", uploadParams.getUploadParams());
        intent.putExtra("folderId", uploadParams.getFolderId());
        intent.putExtra("shareId", uploadParams.getShareId());
        intent.putExtra("fid", uploadParams.getFid());
        intent.putExtra("yunPanType", uploadParams.getYunPanType());
        intent.putExtra("mirrorConfig", uploadParams.getMirrorConfig());
        return intent;
    }
}
