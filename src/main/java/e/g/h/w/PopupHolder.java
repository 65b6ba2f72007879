package e.g.h.w;

import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * The popups on screen, so they can all be closed at once.
 */
public class PopupHolder {
    private static final PopupHolder INSTANCE = new PopupHolder();
    private final List<PopupWindow> popups = new ArrayList<>();

    public static PopupHolder getInstance() {
        return INSTANCE;
    }

    public void add(PopupWindow popup) {
        popups.remove(popup);
        popups.add(popup);
    }

    public void remove(PopupWindow popup) {
        popups.remove(popup);
    }

}
