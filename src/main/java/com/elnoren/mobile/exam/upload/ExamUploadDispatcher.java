/*
 * Queues exam upload tasks onto a dedicated handler thread and lets at most six of them run at
 * once through the scheduler. submit posts a task as MSG_UPLOAD. The handler thread then starts
 * the task, puts it in the bounded pending deque, or, when a queued task already has the same key,
 * copies that task's data into it. Each started task reports through a callback posted to the main
 * thread. That callback decrements the shared running count and sends MSG_NEXT so the oldest
 * pending task starts, which means runningCount is changed from two threads.
 */
package com.elnoren.mobile.exam.upload;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.elnoren.mobile.webapp.bean.CollectData;
import com.fanzhou.loader.Result;

import app.core.mobile.exam.file.FileHelper;
import app.core.mobile.exam.upload.ReportManager;
import app.core.mobile.exam.upload.TaskScheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 分发上传任务，限制并发数量
 */
public class ExamUploadDispatcher implements Handler.Callback {
    public static final int MSG_UPLOAD = 1;
    public static final int MSG_NEXT = 2;
    public static final int MAX_CONCURRENT = 6;
    public static final int QUEUE_CAPACITY = 10;
    public Handler handler;
    public TaskScheduler scheduler;
    public UploadQueue pendingQueue;

    /**
     * Counts tasks the scheduler accepted that have not yet reported back. It is read and
     * incremented on the handler thread and decremented in the result callback on the main thread.
     */
    public AtomicInteger runningCount = new AtomicInteger(0);

    public ExamUploadDispatcher(){
        scheduler = new TaskScheduler(MAX_CONCURRENT);
        pendingQueue = new UploadQueue(QUEUE_CAPACITY);
        // Every message is handled on this background looper, so the checks in handleMessage run
        // one at a time.
        HandlerThread handlerThread = new HandlerThread("exam_upload_handler");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(),this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_UPLOAD){
            final UploadTask task = (UploadTask) msg.obj;
            if (task != null) {
                // 检查是否已经存在
                final UploadTask preTask = pendingQueue.getUploadTask(task.getKey());
                // A matching key means an equal upload is already waiting. The new task is neither
                // started nor queued; it only takes over the waiting task's data list, when that
                // list has items.
                if (preTask != null) {
                    // 复制已存在任务的数据
                    task.copyDataFrom(preTask);
                } else {
                    // 是否到阀值
                    if (runningCount.get() < MAX_CONCURRENT) {
                        startUpload(task);
                    } else {
                        pendingQueue.enqueue(task);
                    }
                }
            }
        } else if (msg.what == MSG_NEXT){
            // 获取下一个任务
            UploadTask uploadTask = pendingQueue.dequeue();
            // The task taken here is the one queued longest, and it leaves the queue.
            if (uploadTask != null) {
                startUpload(uploadTask);
            }
        }
        return false;
    }


    private void startUpload(final UploadTask task){
        // On status 1 the task is dropped from the pending queue if present, its local files are
        // deleted and the listener is told. Any other status skips those steps but still frees a
        // slot and pulls the next pending task.
        task.setCallback(new UploadTask.UploadCallback() {
            @Override
            public void onResult(Result<List<CollectData>> result) {
                if (result.getStatus() == 1) {
                    pendingQueue.remove(task);
                    deleteLocalFiles(result);
                    reportToCallback(result);
                }
                task.setCallback(null);
                runningCount.decrementAndGet();
                handler.sendEmptyMessage(MSG_NEXT);
            }
        });
        // The running count grows only when the scheduler accepts the task; a refused task is not
        // counted.
        if (scheduler.schedule(task)) {
            runningCount.incrementAndGet();
        }
    }


    public UploadTask createTask(String key,List<CollectData> list){
        UploadTask task = new UploadTask(key,list);
        submit(task);
        return task;
    }

    public void submit(UploadTask task){
        if (task != null) {
            Message message = handler.obtainMessage(MSG_UPLOAD,task);
            handler.sendMessage(message);
        }
    }

    private void reportToCallback(Result<List<CollectData>> result){
        ReportManager.ReportListener listener = ReportManager.getInstance().getListener();
        if (listener != null) {
            listener.onResult(result);
        }
    }

    private void deleteLocalFiles(Result<List<CollectData>> result){
        // Deletes the local file of every item in the result, whatever that item's own upload
        // status is. Paths that do not name an existing regular file are skipped.
        for (CollectData item : result.getData()){
            File file = new File(item.getLocalPath());
            if (file.exists() && file.isFile()) {
                FileHelper.delete(file);
            }
        }
    }

    /**
     * Holds pending tasks in arrival order. Enqueue and dequeue happen on the handler thread,
     * while removal after a success comes from the main-thread callback.
     */
    public static class UploadQueue extends ConcurrentLinkedDeque<UploadTask> {
        public int maxCount;
        public UploadQueue(int maxCount) {
            super();
            this.maxCount = maxCount;
        }

        public UploadTask dequeue(){
            return pollFirst();
        }

        public boolean enqueue(UploadTask uploadTask) {
            if (uploadTask != null) {
                // When full, the items at even positions are kept and the others dropped before
                // the new task is added. Example: ten queued tasks at indexes 0 to 9 leave 0, 2,
                // 4, 6 and 8, and the offer makes six.
                if (size() >= maxCount) {
                    List<UploadTask> original = new ArrayList<>();
                    List<UploadTask> wouldBeRemoved = new ArrayList<>();

                    original.addAll(this);
                    for (int i = 0; i < original.size(); i++) {
                        final UploadTask task = original.get(i);
                        if (i % 2 == 0) {
                            wouldBeRemoved.add(task);
                        }
                    }
                    this.clear();
                    this.addAll(wouldBeRemoved);
                }
                return this.offer(uploadTask);
            }
            return false;
        }

        /**
         * Linear scan that returns the first task with an equal key, or null; a null key matches
         * only a task whose key is also null.
         */
        public UploadTask getUploadTask(String key) {
            for (UploadTask item : this) {
                if (Objects.equals(key, item.getKey())) {
                    return item;
                }
            }
            return null;
        }

    }

}
