/*
 * Inflates its layout into itself and builds the agreement sentence as one spannable text: a
 * prefix, a clickable user-agreement link, a joining word, and a clickable privacy-policy link.
 * Taps on the links go to the listener given to setOnPrivacyClickListener. isAgreementChecked
 * reads the checkbox.
 */
package com.elnoren.mobile.study.account.privacy;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The agreement box under the sign-in form, with links to the user agreement and the privacy policy.
 */
public class UserPrivacyView extends LinearLayout {
    private final CheckBox checkBox;
    private PrivacyClickListener listener;

    public interface PrivacyClickListener {
        void onPrivacyPolicyClick();

        void onUserAgreementClick();
    }

    public UserPrivacyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_user_privacy, this, true);
        checkBox = findViewById(R.id.cb_agreement);
        TextView textView = findViewById(R.id.tv_agreement);
        SpannableStringBuilder text = new SpannableStringBuilder(context.getString(R.string.login_agreement_prefix));
        // A listener must be set before either link can be tapped, because these lambdas call it
        // without a null check.
        append(text, context.getString(R.string.login_user_agreement), () -> listener.onUserAgreementClick());
        text.append(context.getString(R.string.login_agreement_and));
        append(text, context.getString(R.string.login_privacy_policy), () -> listener.onPrivacyPolicyClick());
        textView.setText(text);
        // Without LinkMovementMethod, the TextView does not pass taps on to ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static void append(SpannableStringBuilder text, String link, Runnable onClick) {
        // The span covers only the text just appended. For example, a 10-character prefix and a
        // 4-character link give the range 10 to 14. EXCLUSIVE_EXCLUSIVE keeps text appended later
        // at either edge, such as the joining word, outside the link.
        int start = text.length();
        text.append(link);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onClick.run();
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void setOnPrivacyClickListener(PrivacyClickListener listener) {
        this.listener = listener;
    }

    public boolean isAgreementChecked() {
        return checkBox.isChecked();
    }
}
