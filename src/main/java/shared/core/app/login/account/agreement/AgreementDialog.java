/*
 * Shows the given tips in a padded text popup above an anchor view. init must run before showAt or
 * getPopup, because popup stays null until then.
 */
package shared.core.app.login.account.agreement;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.List;

/**
 * A tip above the agreement box that asks the user to tick it.
 */
public class AgreementDialog {
    private PopupWindow popup;

    public void init(Context context, List<String> tips) {
        TextView tipView = new TextView(context);
        tipView.setBackgroundResource(R.color.login_tip_background);
        tipView.setTextColor(context.getResources().getColor(R.color.login_tip_text));
        // This converts 8 dp to pixels; at density 2.0 the padding is 16 px on each side.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        tipView.setPadding(padding, padding, padding, padding);
        // The tips are joined one per line.
        tipView.setText(TextUtils.join("\n", tips));
        popup = new PopupWindow(tipView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void showAt(View anchor) {
        // A drop-down sits just below the anchor, and a y offset of minus twice the height lifts
        // it. With a 48 px anchor, its top lands 48 px above the anchor's top.
        popup.showAsDropDown(anchor, 0, -2 * anchor.getHeight());
    }

    public PopupWindow getPopup() {
        return popup;
    }
}
