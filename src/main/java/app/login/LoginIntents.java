/*
 * Creates explicit intents that start the login activity, with or without login parameters
 * attached.
 */
package app.login;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.account.LoginParams;
import com.elnoren.mobile.study.account.LoginActivity;

public class LoginIntents {
    public static final String PARAMS_KEY = "params";

    public static Intent createLoginIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    public static Intent createLoginIntentWithParams(Context context, LoginParams params) {
        Intent intent = new Intent(context, LoginActivity.class);
        // The parameters go under PARAMS_KEY, which is the key the receiving activity must read
        // them with.
        intent.putExtra(PARAMS_KEY, params);
        return intent;
    }
}
