/*
 * Asks SettingViewModel for the latest release of this application id and compares it with the
 * build's version name. checkVersion reports the start and the result to the listener, while
 * loadLatestVersion only records the version name. The context must be a LifecycleOwner, since
 * each result is observed with it as owner.
 */
package app.core.mobile.upgrade.checker;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;

import com.elnoren.document.Global;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.main.branch.viewmodel.SettingViewModel;

/**
 * Checks the app server for a newer release of this app. The latest version name goes to Global.verName.
 */
public class VersionChecker {
    public interface VersionListener {
        void onCheckStart();

        void onCheckFinish(boolean haveNew, String versionNumber);
    }

    private final Context context;
    private VersionListener listener;
    /**
     * Set by setPaused, this only suppresses the listener call; a result that arrives while paused
     * is not kept for later.
     */
    private boolean paused;

    public VersionChecker(Context context) {
        this.context = context;
    }

    public void setListener(VersionListener listener) {
        this.listener = listener;
    }

    /** While paused, a finished check is not reported. */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public String getCurrentVersion() {
        return StudyBuildConfig.VERSION_NAME;
    }

    public void checkVersion() {
        if (listener != null) {
            listener.onCheckStart();
        }
        load(true);
    }

    public void loadLatestVersion() {
        load(false);
    }

    private void load(boolean report) {
        // A server result of 1 counts as found, and its msg is the version name. Global.verName is
        // updated whether or not the result is reported.
        new SettingViewModel().checkVersion(StudyBuildConfig.APPLICATION_ID).observe((LifecycleOwner) context, result -> {
            boolean found = result != null && result.getResult() == 1;
            if (found) {
                Global.verName = result.getMsg();
            }
            if (report && !paused && listener != null) {
                // haveNew is true only when a version was found and it is newer than this build.
                // The version number is null when nothing was found.
                listener.onCheckFinish(found && isNewer(result.getMsg(), getCurrentVersion()), found ? result.getMsg() : null);
            }
        });
    }

    /** Compares dotted version names number by number. */
    static boolean isNewer(String version, String current) {
        String[] a = version.split("\\.");
        String[] b = current.split("\\.");
        // Missing segments count as 0, so "2.1" and "2.1.0" are equal. As an example, "2.10"
        // against "2.9" compares 10 with 9 and returns true.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? segment(a[i]) : 0;
            int y = i < b.length ? segment(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    /** Reads the leading number of a version segment, ignoring any suffix. */
    private static int segment(String s) {
        // Cuts from the first non-digit onward: "3-beta" gives 3, and "beta" gives an empty
        // string, which is read as 0.
        String digits = s.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
