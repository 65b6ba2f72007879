/*
 * Keeps one shared list of course strings for the current user and pushes a copy of it to
 * listeners after each reload. start() registers the manager on the default EventBus and loads
 * once; each CourseEvent loads again. A load queries ResourceRoot on a background task, then
 * replaces the list and notifies listeners. bindListener ties each listener to a LifecycleOwner so
 * it is dropped on ON_DESTROY. release() unregisters from the bus, empties the list and clears the
 * singleton, so the next getInstance() builds a fresh manager.
 */
package com.elnoren.mobile.study.home.mainpage2.active;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.util.Log;

import app.core.common.base.AppContext;
import common.task.BackgroundTask;
import common.task.TaskCallback;
import common.task.TaskExecutor;
import app.core.mobile.course.event.CourseEvent;
import app.resource.ResourceRoot;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 课程状态监听，课程列表变化时通知各监听者
 */
public class CourseStateManager {

    public interface CourseStateListener {
        void onCoursesChanged(List<String> courses);
    }

    /**
     * volatile so the double-checked locking in getInstance() hands other threads a fully built
     * instance.
     */
    public volatile static CourseStateManager instance;
    public List<String> courses = new ArrayList<>();

    public List<CourseStateListener> listeners = new ArrayList<>();

    /**
     * The unlocked null check keeps the usual path lock-free, and the second check inside the lock
     * stops two threads from each creating a manager.
     */
    public static CourseStateManager getInstance() {
        if (instance == null) {
            synchronized (CourseStateManager.class) {
                if (instance == null) {
                    instance = new CourseStateManager();
                }
            }
        }
        return instance;
    }

    private void notifyListeners() {
        for (CourseStateListener listener : listeners) {
            if (listener != null) {
                // Each listener gets its own copy, so one listener changing it cannot affect the
                // manager or the next listener.
                listener.onCoursesChanged(new ArrayList<>(courses));
            }
        }
    }

    private void loadCourses() {
        BackgroundTask<List<String>> task = new BackgroundTask<List<String>>() {
            @Override
            public List<String> doInBackground() {
                return ResourceRoot.getInstance().queryCourses(AppContext.getInstance().getUserId());
            }
        };
        TaskCallback<List<String>> callback = new TaskCallback<List<String>>() {
            @Override
            public void onComplete(List<String> strings) {
                // Clears before adding, so repeated loads from start() and course events replace
                // the list instead of piling up entries.
                courses.clear();
                courses.addAll(strings);
                notifyListeners();
            }

            @Override
            public void onError(Throwable e) {
                // On failure the previous list stays as it was and no listener is called.
                Log.e("CourseStateManager", "Failed to load courses", e);
            }
        };
        TaskExecutor.getInstance().execute(task).setCallback(callback);
    }

    public void start() {
        // 注册服务
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // 加载课程
        loadCourses();
    }

    @Subscribe
    public void onReceiveCourseEvent(CourseEvent courseEvent) {
        loadCourses();
    }

    public List<String> getCourses() {
        return new ArrayList<>(this.courses);
    }

    public void release() {
        // 解绑服务
        EventBus.getDefault().unregister(this);

        courses.clear();
        instance = null;
    }

    public void bindListener(LifecycleOwner owner, CourseStateListener listener) {
        // A null owner, or one already DESTROYED, is ignored and nothing is added, because that
        // owner would send no ON_DESTROY to remove the listener later.
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                // On destroy, both the lifecycle observer and the listener are removed, so the
                // singleton stops referencing either.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    owner.getLifecycle().removeObserver(this);
                    removeListener(listener);
                }
            }
        });
        listeners.add(listener);
    }

    /**
     * Compares by identity and removes every match, which covers a listener that was bound more
     * than once.
     */
    public void removeListener(CourseStateListener listener) {
        Iterator<CourseStateListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            CourseStateListener item = iterator.next();
            if (item == listener) {
                iterator.remove();
            }
        }
    }
}
