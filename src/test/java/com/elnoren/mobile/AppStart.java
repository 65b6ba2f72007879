package com.elnoren.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import shared.core.app.privacy.ConsentHelper;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start runner (not a test): runs the app in Robolectric with the server stand-in.
 * mvn -B -q test -Dtest=AppStart [-Daccount=A -Dpassword=P] [-Dactivity=CLASS] [-Dextras=k=v,k=v] [-Dscript="type:et_account=...;click:btn_login"]
 * Script steps: click:ID, type:ID=TEXT, dialog:positive, dialog:negative, tab:INDEX, back. It prints the texts on the
 * screen and writes target/screenshot.png. With -Daccount and -Dpassword it signs in first, as a returning user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private Activity current;

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start();
        try {
            if (!System.getProperty("account", "").isEmpty()) {
                ConsentHelper.grantConsent(RuntimeEnvironment.getApplication(), null);
                TestApp.signIn(System.getProperty("account"), System.getProperty("password"));
            }
            Intent intent = new Intent(Intent.ACTION_MAIN);
            String activity = System.getProperty("activity", "");
            intent.setClassName("com.elnoren.mobile", activity.isEmpty()
                    ? "com.elnoren.mobile.study.account.LoginActivity" : activity);
            for (String extra : System.getProperty("extras", "").split(",")) {
                if (extra.contains("=")) {
                    intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
                }
            }
            launch(intent);
            for (String step : System.getProperty("script", "").split(";")) {
                if (!step.trim().isEmpty()) {
                    play(step.trim());
                }
            }
            print();
            screenshot();
        } finally {
            server.stop();
        }
    }

    private void launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        current = Robolectric.buildActivity(type, intent).setup().get();
        settle();
    }

    private void play(String step) throws Exception {
        System.out.println("> " + step);
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        if (step.startsWith("click:")) {
            find(arg).performClick();
        } else if (step.startsWith("type:")) {
            ((EditText) find(arg.substring(0, arg.indexOf('=')))).setText(arg.substring(arg.indexOf('=') + 1));
        } else if (step.startsWith("dialog:")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((AlertDialog) dialog).getButton(arg.equals("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        } else if (step.startsWith("tab:")) {
            ((android.widget.TabHost) current.findViewById(android.R.id.tabhost)).setCurrentTab(Integer.parseInt(arg));
        } else if (step.equals("back")) {
            current.onBackPressed();
        }
        settle();
    }

    private View find(String idName) {
        int id = current.getResources().getIdentifier(idName, "id", current.getPackageName());
        View view = current.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + current.getClass().getSimpleName());
        }
        return view;
    }

    /** Lets the main thread and the HTTP calls run, and follows the activities that get started. */
    private void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                launch(next);
                return;
            }
            Thread.sleep(50);
        }
    }

    private void print() {
        System.out.println("== " + current.getClass().getName());
        printTexts(current.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == current) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence shown = text.length() > 0 ? text : ((TextView) view).getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void screenshot() throws Exception {
        View root = current.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png");
    }
}
