/*
 * Builds a view intent for a document file by turning its path into a content URI from the app's
 * file provider and granting read access to it. Extensions in one extension group also get a
 * new-task flag. It returns null when no installed activity can handle the intent.
 */
package app.fileopen;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v4.provider.DocumentFile;

import files.browse.IntentResolver;
import app.file.ExtensionGroups;
import app.file.FileUtils;

import java.io.File;

public class FileIntentFactory implements IntentResolver {
    public Application application;

    public FileIntentFactory(Application application) {
        this.application = application;
    }

    @Override
    public Intent resolveIntent(DocumentFile documentFile) {
        // The authority is the package name with ".appFileProvider" appended, and it must match
        // the provider declared for the app.
        Uri path = FileProvider.getUriForFile(application,
                application.getPackageName() + ".appFileProvider",
                new File(documentFile.getUri().getPath()));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(path);

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // - 必须打开一个新的task
        String extension = FileUtils.extractExtension(documentFile.getName());
        if (ExtensionGroups.isInGroupF(extension)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (intent.resolveActivity(application.getPackageManager()) == null) {
            return null;
        }

        return intent;
    }

}
