package com.elnoren.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.elnoren.files.FilesPickerTest.MediaStoreProvider;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.stream.Collectors;

import base.app.study.cache.TopicCache;
import shared.core.app.privacy.ConsentHelper;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start runner (not a test): runs the app in Robolectric with the server stand-in.
 * mvn -B -q test -Dtest=AppStart [-Daccount=A -Dpassword=P] [-Dactivity=CLASS] [-Dextras=k=v,k=v] [-Dfiles=PATH,PATH]
 * [-Dscript="type:et_account=...;click:btn_login"]
 * Extras are strings, or typed: int:3, bool:true, uris:NAME,NAME (files in external storage), json:CLASS:{...} (a
 * Parcelable or Serializable built from JSON); a key args/k puts k into the Bundle extra args.
 * Files are copied into external storage and listed in the device's media store (a stand-in here); PATH=FOLDER
 * copies one into that folder of the app's external files instead.
 * Script steps: click:ID (a list: its first row) or click:TEXT, longclick:ID or longclick:TEXT, swipe:ID or
 * swipe:TEXT (leftwards across it), type:ID=TEXT, dialog:positive, dialog:negative, tab:INDEX, scroll:ID,
 * grant:PERMISSION, file:PATH or file:PATH=FOLDER, wait:MS, back. Between steps the clock moves on; a screen that
 * finishes hands its result to the screen that started it, which is shown again. Declared services are bound as
 * the app asks, and a viewer app takes the VIEW intents. It prints the texts on the screen and the windows over it,
 * the pages that web views load, the intents for other apps (action, type, data) and the result of the launched
 * screen when it finishes, and writes target/screenshot.png.
 * With -Daccount and -Dpassword it signs in first, as a returning user. -Dcache=KEY=VALUE,... puts typed values
 * into TopicCache before the launch, as a screen's opener does (the course player's "CoursePlayer").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {AppStart.RealTabHost.class, AppStart.RealTabSpec.class})
public class AppStart {
    /** The screens started, the current one on top, each with the request code it was started for. */
    private final Deque<Screen> screens = new ArrayDeque<>();
    private Activity current;

    /** The real TabHost and TabSpec run: the tabs show in their bar and take taps (Robolectric's own stack them). */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // a declared service that the app binds is created and bound, as a device does
        System.setProperty("robolectric.bindRealServices", "true");
        // another app on the device views the files and pages that the app hands on, with or without a type
        ComponentName viewer = new ComponentName("org.viewer", "org.viewer.ViewActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        for (String type : new String[]{null, "*/*"}) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            Arrays.asList("content", "file", "http", "https").forEach(filter::addDataScheme);
            if (type != null) {
                filter.addDataType(type);
            }
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
        }
        try {
            if (!System.getProperty("account", "").isEmpty()) {
                ConsentHelper.grantConsent(RuntimeEnvironment.getApplication(), null);
                TestApp.signIn(System.getProperty("account"), System.getProperty("password"));
            }
            for (String file : System.getProperty("files", "").split(",")) {
                if (!file.isEmpty()) {
                    play("file:" + file);
                }
            }
            for (String entry : System.getProperty("cache", "").split(",(?=\\w+=)")) {
                if (entry.contains("=")) {
                    TopicCache.getInstance().put(entry.substring(0, entry.indexOf('=')), value(entry.substring(entry.indexOf('=') + 1)));
                }
            }
            Intent intent = new Intent(Intent.ACTION_MAIN);
            String activity = System.getProperty("activity", "");
            intent.setClassName("com.elnoren.mobile", activity.isEmpty()
                    ? "com.elnoren.mobile.study.account.LoginActivity" : activity);
            Bundle extras = new Bundle();
            for (String extra : System.getProperty("extras", "").split(",(?=[\\w./-]+=)")) {
                if (extra.contains("=")) {
                    put(extras, extra.substring(0, extra.indexOf('=')), value(extra.substring(extra.indexOf('=') + 1)));
                }
            }
            if (!extras.isEmpty()) {
                intent.putExtras(extras);
            }
            List<String> steps = new ArrayList<>(Arrays.asList(System.getProperty("script", "").split(";")));
            while (!steps.isEmpty() && steps.get(0).trim().startsWith("grant:")) {
                play(steps.remove(0).trim());
            }
            launch(intent, -1);
            for (String step : steps) {
                if (!step.trim().isEmpty()) {
                    play(step.trim());
                }
            }
            print();
            screenshot();
        } finally {
            System.clearProperty("robolectric.bindRealServices");
            server.stop();
        }
    }

    /** A typed extra value: int:, bool:, uris: (names in external storage), json:CLASS:JSON; else the text. */
    private static Object value(String text) throws Exception {
        String rest = text.substring(text.indexOf(':') + 1);
        if (text.startsWith("int:")) {
            return Integer.valueOf(rest);
        } else if (text.startsWith("bool:")) {
            return Boolean.valueOf(rest);
        } else if (text.startsWith("uris:")) {
            ArrayList<Uri> uris = new ArrayList<>();
            for (String name : rest.split(",")) {
                uris.add(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), name)));
            }
            return uris;
        } else if (text.startsWith("json:")) {
            int colon = rest.indexOf(':');
            return new Gson().fromJson(rest.substring(colon + 1), Class.forName(rest.substring(0, colon)));
        }
        return text;
    }

    private static void put(Bundle bundle, String key, Object value) {
        int slash = key.indexOf('/');
        if (slash > 0) {
            Bundle inner = bundle.getBundle(key.substring(0, slash));
            if (inner == null) {
                bundle.putBundle(key.substring(0, slash), inner = new Bundle());
            }
            put(inner, key.substring(slash + 1), value);
        } else if (value instanceof Parcelable) {
            bundle.putParcelable(key, (Parcelable) value);
        } else {
            bundle.putSerializable(key, (Serializable) value);
        }
    }

    private void launch(Intent intent, int requestCode) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        screens.push(new Screen(controller, requestCode));
        current = controller.get();
        settle();
    }

    private void play(String step) throws Exception {
        System.out.println("> " + step);
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        if (step.startsWith("click:")) {
            tap(find(arg));
        } else if (step.startsWith("longclick:")) {
            View view = find(arg);
            while (!view.isLongClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performLongClick();
        } else if (step.startsWith("swipe:")) {
            // a finger drawn leftwards across the view, from its right edge
            View view = find(arg);
            int[] at = new int[2];
            view.getLocationInWindow(at);
            int x = at[0] + view.getWidth() - 1, y = at[1] + view.getHeight() / 2;
            long time = SystemClock.uptimeMillis();
            for (int i = 0; i <= 11; i++) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, action, x - Math.min(i, 10) * x / 10, y, 0));
            }
        } else if (step.startsWith("type:")) {
            ((EditText) find(arg.substring(0, arg.indexOf('=')))).setText(arg.substring(arg.indexOf('=') + 1));
        } else if (step.startsWith("dialog:")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((AlertDialog) dialog).getButton(arg.equals("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        } else if (step.startsWith("tab:")) {
            ((TabHost) current.findViewById(android.R.id.tabhost)).setCurrentTab(Integer.parseInt(arg));
        } else if (step.startsWith("scroll:")) {
            View list = find(arg);
            if (list instanceof RecyclerView) {
                ((RecyclerView) list).smoothScrollToPosition(((RecyclerView) list).getAdapter().getItemCount() - 1);
            } else {
                ((AbsListView) list).smoothScrollToPosition(((AbsListView) list).getCount() - 1);
            }
        } else if (step.startsWith("grant:")) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(arg);
            // the user allows it in the request that the screen has open
            ShadowActivity.PermissionsRequest asked = current == null ? null : shadowOf(current).getLastRequestedPermission();
            if (asked != null && Arrays.asList(asked.requestedPermissions).contains(arg)) {
                int[] results = new int[asked.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    results[i] = current.checkSelfPermission(asked.requestedPermissions[i]);
                }
                current.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
            }
        } else if (step.startsWith("file:") && arg.contains("=")) {
            // into a folder of the app's own external files
            File file = new File(arg.substring(0, arg.indexOf('=')));
            File folder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), arg.substring(arg.indexOf('=') + 1));
            folder.mkdirs();
            Files.copy(file.toPath(), new File(folder, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } else if (step.startsWith("file:")) {
            File file = new File(arg), copy = new File(Environment.getExternalStorageDirectory(), file.getName());
            Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // the device's media store lists it, as its scanner would: the album and the picker's categories look there
            String type = String.valueOf(MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(copy.getName())));
            Uri table = type.startsWith("image/") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : type.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : type.startsWith("audio/") ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Files.getContentUri("external");
            MediaStoreProvider.rows.computeIfAbsent(table.getPath(), path -> new ArrayList<>()).add(copy);
        } else if (step.startsWith("signin:")) {
            // another user signs in, as -Daccount does, and opens the app again
            TestApp.signIn(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            launch(new Intent(Intent.ACTION_MAIN).setClassName("com.elnoren.mobile", "com.elnoren.mobile.study.account.LoginActivity"), -1);
        } else if (step.startsWith("wait:")) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(arg)));
        } else if (step.equals("back")) {
            current.onBackPressed();
        }
        if (current != null) {
            settle();
        }
    }

    /** The view with that id name, else the one showing that text, in the windows on top first. */
    private View find(String name) {
        int id = current.getResources().getIdentifier(name, "id", current.getPackageName());
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = id != 0 ? windows.get(i).findViewById(id) : null;
            view = view != null ? view : withText(windows.get(i), name);
            if (view != null) {
                return view;
            }
        }
        print();
        throw new IllegalArgumentException("no view " + name + " on " + current.getClass().getSimpleName());
    }

    /** The current screen's window and those shown over it: dialogs (also with no owner), popups, action sheets. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>(Collections.singletonList(current.getWindow().getDecorView()));
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            Context context = window.getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context == current) {
                windows.add(window);
            }
        }
        return windows;
    }

    private static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                || text.equals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Taps the view as a finger would: the nearest clickable view around it takes it, or the list row it is in; a list
     * is tapped on its first row.
     */
    private static void tap(View view) {
        if ((view instanceof AdapterView || view instanceof RecyclerView) && ((ViewGroup) view).getChildCount() > 0) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable()) {
                v.performClick();
                return;
            } else if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    /**
     * Lets the main thread, its clock and the HTTP calls run, and follows the activities that get started; a finished
     * screen hands its result to the one that started it, which is shown again.
     */
    private void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            ShadowActivity.IntentForResult next = shadowOf(current).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null) {
                if (current.isFinishing()) {
                    close();
                } else {
                    screens.peek().controller.pause().stop();
                }
                launch(next.intent, next.requestCode);
                return;
            } else if (next != null) {
                // for another app: a chooser's own intent is the one shown
                Intent other = next.intent.hasExtra(Intent.EXTRA_INTENT) ? next.intent.getParcelableExtra(Intent.EXTRA_INTENT) : next.intent;
                System.out.println("== intent: " + other.getAction() + " " + other.resolveType(current) + " " + other.getData());
            } else if (current.isFinishing() && screens.size() > 1) {
                close();
                screens.peek().controller.restart().resume();
                print();
                settle();
                return;
            }
            Thread.sleep(50);
        }
    }

    /** Destroys the finished screen on top and hands its result to the screen under it, if it asked for one. */
    private void close() {
        Screen done = screens.pop();
        done.controller.pause().stop().destroy();
        if (!screens.isEmpty()) {
            current = screens.peek().controller.get();
            if (done.requestCode >= 0) {
                shadowOf(current).callOnActivityResult(done.requestCode, shadowOf(done.controller.get()).getResultCode(),
                        shadowOf(done.controller.get()).getResultIntent());
            }
        }
    }

    private void print() {
        System.out.println("== " + current.getClass().getName());
        for (View window : windows()) {
            if (window != current.getWindow().getDecorView()) {
                System.out.println("== dialog");
            }
            printTexts(window);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (current.isFinishing()) {
            Intent data = shadowOf(current).getResultIntent();
            System.out.println("== finished: result " + shadowOf(current).getResultCode()
                    + (data == null || data.getExtras() == null ? "" : " " + data.getExtras().keySet().stream()
                    .map(key -> key + "=" + text(data.getExtras().get(key))).collect(Collectors.joining(", "))));
        }
    }

    /** A value as text: a string as it is, other values as JSON where they can be written so. */
    private static String text(Object value) {
        try {
            return value instanceof String ? (String) value : new Gson().toJson(value);
        } catch (RuntimeException e) {
            return String.valueOf(value);
        }
    }
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println("  page: " + shadowOf((WebView) view).getLastLoadedUrl());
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
