package files.browse;

import android.content.Intent;
import android.support.v4.provider.DocumentFile;

import i.a.r0.f_2;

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
    @f_2
    Intent resolveIntent(@f_2 DocumentFile document);
}
