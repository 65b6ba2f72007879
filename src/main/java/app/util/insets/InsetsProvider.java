/*
 * Gives callers the fragment that serves as their insets model.
 */
package app.util.insets;

import app.core.BaseContainerFragment;

public interface InsetsProvider {

    @io.reactivex.annotations.NonNull
    BaseContainerFragment getInsetsModel();

}
