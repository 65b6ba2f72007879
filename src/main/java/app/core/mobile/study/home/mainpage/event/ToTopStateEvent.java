package app.core.mobile.study.home.mainpage.event;

/**
 * Posted by a home page tab when its to-top button should show or hide.
 */
public class ToTopStateEvent {
    public boolean showToTop;

    public ToTopStateEvent(boolean showToTop) {
        this.showToTop = showToTop;
    }
}
