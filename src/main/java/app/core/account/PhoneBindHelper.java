package app.core.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.login.personalInfo.PersonEmailPhoneEditActivity;
import com.elnoren.study.account.AccountManager;

/**
 * Asks an account without a phone number to bind one before it posts, in the phone editor.
 */
public class PhoneBindHelper {
    public static void showBindPhone(Context context) {
        Bundle args = new Bundle();
        args.putParcelable("userInfo", AccountManager.getInstance().getAccount());
        Intent intent = new Intent(context, PersonEmailPhoneEditActivity.class).putExtra("args", args);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
