/*
 * Turns file, document and media-store Uris into FileItem snapshots on a background task and
 * delivers them through LiveData. Both load methods create an empty MediatorLiveData, start a
 * TaskExecutor task that calls resolveFileItem with the application context, and post the result
 * when it is ready. The LiveData is returned before the work finishes. resolveFileItem picks a
 * reader by Uri kind: document and file Uris go through DocumentFile, media Uris through a
 * MediaColumns query, and any other Uri throws.
 */
package app.file;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.support.annotation.NonNull;
import android.support.v4.provider.DocumentFile;

import com.elnoren.android.provider.columns.MediaColumns;

import app.common.core.util.MediaQueries;

import common.task.TaskExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DefaultFileItemLoader implements FileItem.FileItemLoader {

    private @NonNull
    FileItem resolveFileItem(@NonNull Context context, @NonNull Uri fileUri) {
        FileItem fileItem;
        // The outer test admits document and file Uris, and the inner chain picks the DocumentFile
        // factory. Tree Uris (checked only on API 24+, where isTreeUri exists) use fromTreeUri,
        // single documents use fromSingleUri, and plain file Uris use a File built from the Uri's
        // path.
        if (DocumentFile.isDocumentUri(context, fileUri) || MediaQueries.isFileUri(fileUri)) {
            DocumentFile documentFile;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && DocumentsContract.isTreeUri(fileUri)) {
                documentFile = DocumentFile.fromTreeUri(context, fileUri);
            } else if (DocumentFile.isDocumentUri(context, fileUri)) {
                documentFile = DocumentFile.fromSingleUri(context, fileUri);
            } else {
                documentFile = DocumentFile.fromFile(new File(fileUri.getPath()));
            }
            fileItem = new FileItem.Builder().fromDocumentFile(documentFile);
        } else if (MediaQueries.isMediaUri(fileUri)) {
            MediaColumns mediaColumns = MediaQueries.queryMediaColumns(context, fileUri, MediaColumns.SIMPLE_PROJECTION);
            fileItem = new FileItem.Builder().fromMediaColumns(mediaColumns);
        } else {
            // The message is just the Uri text. Because this runs inside the task, postValue is
            // skipped and the LiveData gets no value for that call.
            throw new RuntimeException("" + fileUri);
        }
        return fileItem;
    }

    @Override
    public @NonNull
    LiveData<FileItem> loadFileItem(@NonNull Context context, @NonNull Uri fileUri) {
        // Only the application context is captured, so the task keeps no reference to the Context
        // the caller passed in.
        Context appContext = context.getApplicationContext();
        MediatorLiveData<FileItem> liveData = new MediatorLiveData<>();
        TaskExecutor.newInstance().setCallable(() -> {
            FileItem fileItem = resolveFileItem(appContext, fileUri);
            // postValue is needed because this runs on a worker thread; setValue may only be
            // called on the main thread.
            liveData.postValue(fileItem);
            return fileItem;
        }).execute();
        return liveData;
    }

    @Override
    public @NonNull LiveData<ArrayList<FileItem>> loadFileItems(@NonNull Context context, @NonNull List<Uri> list) {
        Context appContext = context.getApplicationContext();
        MediatorLiveData<ArrayList<FileItem>> liveData = new MediatorLiveData<>();
        TaskExecutor.newInstance().setCallable(() -> {
            ArrayList<FileItem> fileItems = new ArrayList<>();
            // A single Uri of an unsupported kind throws and ends the loop, so no list at all is
            // posted for that call.
            for (Uri fileUri : list) {
                FileItem fileItem = resolveFileItem(appContext, fileUri);
                fileItems.add(fileItem);
            }
            liveData.postValue(fileItems);
            return fileItems;
        }).execute();
        return liveData;
    }
}
