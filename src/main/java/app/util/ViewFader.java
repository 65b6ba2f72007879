/*
 * Fades a view in from fully transparent to opaque over the platform's medium animation duration.
 */
package app.util;

import android.view.View;

public class ViewFader {

    public static void fadeIn(View view) {
        view.setAlpha(0f);
        view.animate()
                .alpha(1f)
                .setDuration(view.getResources().getInteger(android.R.integer.config_mediumAnimTime))
                .start();
    }

}
