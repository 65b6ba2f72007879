/*
 * Runs each migrator supplied by DrameMexManager in turn on a background thread, sending percent
 * progress with each result to one ProgressListener on the main thread and then calling
 * onComplete. A client binds, sets the listener through the binder, then starts migration. The
 * callbacks use the listener without a null check, so it has to be set first.
 */
package com.elnoren.mobile.dramemex;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.dramemex.DrameMexManager;
import app.dramemex.MigrateResult;
import app.dramemex.migrator.Migrator;

/**
 * Bound service; clients drive it only through DrameMexBinder.
 */
public class DrameMexService extends Service {
    public DrameMexBinder binder = new DrameMexBinder();
    public ProgressListener progressListener;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class DrameMexBinder extends Binder {

        public void startMigration() {
            DrameMexService.this.startMigration();
        }

        // 监听迁移进度
        public void setProgressListener(ProgressListener listener) {
            DrameMexService.this.setProgressListener(listener);
        }
    }

    private void startMigration() {
        runMigrationTask();
    }

    private ProgressListener setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
        return this.progressListener;
    }

    private void runMigrationTask() {
        // A fresh single-thread executor per run; shutting it down right after submission lets the
        // queued task finish while refusing new work.
        ExecutorService executor = Executors.newSingleThreadExecutor();

        new AsyncTask<Void, Object, Void>() {

            @Override
            public Void doInBackground(Void... params) {
                List<Migrator> migrators = new ArrayList<>();

                migrators.addAll(DrameMexManager.getInstance(DrameMexService.this.getApplicationContext())
                        .getMigrators());

                for (int i = 0; i < migrators.size(); i++) {
                    MigrateResult result = migrators.get(i).migrate();
                    float progress;
                    // With 4 migrators progress goes 25, 50, 75, and the last step is set to
                    // exactly 100 instead of computed; an empty list publishes nothing and only
                    // onComplete fires.
                    if (i != (migrators.size() - 1)) {
                        progress = (i + 1) * 100f / migrators.size();
                    } else {
                        progress = 100;
                    }
                    // The Float and the MigrateResult travel as Object varargs and are unpacked by
                    // position in onProgressUpdate on the main thread.
                    publishProgress(progress, result);
                }
                return null;
            }

            @Override
            public void onProgressUpdate(Object... values) {
                progressListener.onProgress((Float) values[0], (MigrateResult) values[1]);
            }

            @Override
            public void onPostExecute(Void result) {
                progressListener.onComplete();
            }
        }.executeOnExecutor(executor);
        executor.shutdown();
    }

    public interface ProgressListener {
        void onProgress(float progress, MigrateResult result);
        void onComplete();
    }
}
