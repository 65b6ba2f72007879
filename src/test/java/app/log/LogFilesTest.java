/*
 * Checks the file logger and the console logger. LogFiles runs its writes and deletions on its
 * executor, so each file test calls drainExecutor before looking at the disk. drainExecutor queues
 * an empty task and waits for it, which works only if the earlier tasks have finished before that
 * task completes. The console test turns pretty printing off around a single call and searches the
 * log captured by Robolectric.
 */
package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LogFilesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void lineIsAppendedToLogFile() throws Exception {
        LogFiles.writeLogToFile(context, "chat", "today.log", "first");
        LogFiles.writeLogToFile(context, "chat", "today.log", "second");
        drainExecutor();

        File file = new File(LogFiles.getLogDirectory(context, "chat").getDirectory(), "today.log");
        // Each line is written with a newline before and after it. Two appends therefore give a
        // newline, first, two newlines, second, and a final newline.
        assertEquals("\nfirst\n\nsecond\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void logsOlderThanTheCutoffAreDeleted() throws Exception {
        File directory = LogFiles.getLogDirectory(context, "crash").getDirectory();
        File old = new File(directory, "old.log");
        File recent = new File(directory, "recent.log");
        assertTrue(old.createNewFile() && recent.createNewFile());
        // Against a seven-day cutoff, the file dated eight days back must be deleted and the one
        // dated six days back kept.
        old.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8));
        recent.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(6));

        LogFiles.deleteLogsOlderThan(context, "crash", 7);
        drainExecutor();

        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    @Test
    public void plainLineIsLoggedWhenPrettyPrintIsOff() {
        AppLogger.setPrettyPrint(false);
        try {
            AppLogger.logInfo("plain line");
        } finally {
            // Restored in finally so that later tests see pretty printing on even if logging
            // throws.
            AppLogger.setPrettyPrint(true);
        }
        boolean found = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Any captured entry containing the text counts; the tag and level are not checked.
            found |= item.msg.contains("plain line");
        }
        assertTrue(found);
    }

    private static void drainExecutor() throws Exception {
        LogFiles.getExecutor().submit(new Callable<Void>() {
            @Override
            public Void call() {
                return null;
            }
        }).get(5, TimeUnit.SECONDS);
    }
}
