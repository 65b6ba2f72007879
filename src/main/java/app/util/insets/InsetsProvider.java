package app.util.insets;

import app.core.BaseContainerFragment;

public interface InsetsProvider {

    @i.a.r0.e_2
    BaseContainerFragment getInsetsModel();

}
