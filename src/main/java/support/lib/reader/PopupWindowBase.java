package support.lib.reader;

import android.support.annotation.CallSuper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A reader popup whose content is popubView (contentView is the reader page it belongs to). Subclasses find their
 * views in initViews.
 */
public class PopupWindowBase extends PopupWindow {
    protected View mPopubView;

    public PopupWindowBase(View contentView, View popubView) {
        super(popubView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopubView = popubView;
    }

    /** 1: the popup is dismissed by a touch outside it. */
    public void setMode(int mode) {
        setOutsideTouchable(mode == 1);
    }

    @CallSuper
    public void initViews() {
    }
}
