package app.main.ui.base;

import android.content.Context;

/** The base of the list helpers: the context they work in. */
public class BaseListAdapter {
    protected Context context;

    public BaseListAdapter(Context context) {
        this.context = context;
    }
}
