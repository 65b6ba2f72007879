/*
 * A PopupWindow that rebuilds its rows from LoginCacheStore on each show. Tapping an account
 * reports its account and password and closes the popup. The cross removes that entry from the
 * store and the list and reports it. Removing the last row reports that all are deleted and closes
 * the popup. Every callback calls listener without a null check, so setListener must come before
 * any show or dismiss.
 */
package shared.core.app.login.account.cache;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.account.cache.LoginCache;

/**
 * Lists the saved sign-ins under the account field: a tap fills the fields, the cross deletes one.
 */
public class AccountPopup extends PopupWindow {
    private final Context context;
    private final LinearLayout list;
    private AccountPopupListener listener;

    public interface AccountPopupListener {
        void onAccountSelected(String account, String password);

        void onDismiss();

        void onShow();

        void onAccountDeleted(String account);

        void onAllAccountsDeleted();
    }

    public AccountPopup(Context context) {
        super(context);
        this.context = context;
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundResource(R.color.login_popup_background);
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and touchable outside lets an outside tap or back press dismiss the
        // popup, and that still reaches onDismiss.
        setOutsideTouchable(true);
        setFocusable(true);
        setOnDismissListener(() -> listener.onDismiss());
    }

    public void setListener(AccountPopupListener listener) {
        this.listener = listener;
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // The popup is sized to the anchor's current width on every show.
        setWidth(anchor.getWidth());
        // Rows from the previous show are cleared first, or they would be listed twice.
        list.removeAllViews();
        // The store seeds its list in its constructor, so getValue is not null here.
        for (LoginCache cache : LoginCacheStore.getInstance().getCaches().getValue()) {
            View item = LayoutInflater.from(context).inflate(R.layout.item_login_cache, list, false);
            TextView accountView = item.findViewById(R.id.tv_cache_account);
            accountView.setText(cache.getAccount());
            // Each row captures its own cache, so a tap uses the account and password read at show
            // time.
            accountView.setOnClickListener(v -> {
                listener.onAccountSelected(cache.getAccount(), cache.getPassword());
                dismiss();
            });
            // The row's own view is passed along so that only that row is removed from the list.
            item.findViewById(R.id.iv_cache_delete).setOnClickListener(v -> delete(cache.getAccount(), item));
            list.addView(item);
        }
        // The rows are added before showing so the popup measures the full list.
        super.showAsDropDown(anchor, xoff, yoff);
        listener.onShow();
    }

    private void delete(String account, View item) {
        LoginCacheStore.getInstance().remove(account);
        list.removeView(item);
        listener.onAccountDeleted(account);
        // onAllAccountsDeleted fires before dismiss, so the listener sees it ahead of onDismiss.
        if (list.getChildCount() == 0) {
            listener.onAllAccountsDeleted();
            dismiss();
        }
    }
}
