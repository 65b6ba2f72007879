package files.browse;

import android.content.Intent;
import android.support.v4.provider.DocumentFile;

import io.reactivex.annotations.NonNull;

/**
 * A null result makes FileAdapter hide the arrow and leave the row unclickable.
 */
public interface IntentResolver {
    /**
     * Resolve an intent to open the document.
     * The intent will be used to launch another activity.
     *
     * @return a resolved intent or null
     */
    @NonNull
    Intent resolveIntent(@NonNull DocumentFile document);
}
