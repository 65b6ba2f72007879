package shared.core.app.login.account;

import android.content.Context;
import android.net.Uri;

import app.platform.mobile.l2.web.WebLauncher;

/**
 * Sends an account that the server wants verified to the passport's verification page.
 */
public class LoginNavigator {
    public static final String VERIFY_URL = "https://passport.example/m/verify";

    public static void navigate(Context context, String account, String phone) {
        String url = Uri.parse(VERIFY_URL).buildUpon()
                .appendQueryParameter("account", account)
                .appendQueryParameter("phone", phone)
                .build().toString();
        WebLauncher.open(context, null, url);
    }
}
