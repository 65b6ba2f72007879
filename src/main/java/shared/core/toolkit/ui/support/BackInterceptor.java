package shared.core.toolkit.ui.support;

public interface BackInterceptor {
    /** True when the screen handles back itself. */
    boolean shouldIntercept();
}
