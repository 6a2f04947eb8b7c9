/*
 * Non-instantiable compat class that adapts platform task stack callbacks to callers and gates
 * reflection by platform version. TaskStackListenerR is a stub that forwards pinned, unpinned and
 * snapshot-changed events to a wrapped ITaskStackListenerNative, while every other callback does
 * nothing. A static map keeps caller listeners paired with platform-side objects. Two nested
 * holders run RefClass.load on the task manager classes only on Q and R.
 */
package com.oplus.compat.app;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ITaskStackListener;
import android.content.ComponentName;
import android.os.IBinder;

import com.oplus.compat.utils.util.VersionUtils;
import com.oplus.utils.reflect.RefClass;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("LongLogTag")
public class IActivityTaskManagerNative {
    /**
     * Keys follow ITaskStackListenerNative equals and hashCode, so putting the same key again
     * replaces its earlier value rather than adding a second entry.
     */
    private final static Map<ITaskStackListenerNative, Object> listeners = new HashMap<>();

    private IActivityTaskManagerNative() {
    }

    /**
     * Abstract base over the platform ITaskStackListener.Stub that declares no members of its own,
     * leaving every callback to concrete subclasses.
     */
    @SuppressLint("NewApi")
    private static abstract class TaskStackListenerAfterS extends ITaskStackListener.Stub {
    }

    @SuppressLint("NewApi")
    private static class TaskStackListenerR extends ITaskStackListenerR.Stub {
        /**
         * The forwarding callbacks dereference this field, so it must be set before the stub
         * receives those calls.
         */
        private ITaskStackListenerNative listener;

        @Override
        public void onStackChanged() {
        }

        @Override
        public void onTaskInfoMoved(ActivityManager.RunningTaskInfo info) {
        }

        @Override
        public void onTaskInfoChanged(ActivityManager.RunningTaskInfo info) {
        }

        @Override
        public void onTaskValuesUpdated(int first, int second) {
        }

        @Override
        public void onTaskValuesChanged(int first, int second) {
        }

        @Override
        public void onTaskArgsChanged(int first, int second) {
        }

        @Override
        public void onTaskArgsUpdated(int first, int second) {
        }

        @Override
        public void onTaskCleared(int taskId) {
        }

        @Override
        public void onPackageTaskChanged(String packageName, int userId, int taskId) {
        }

        @Override
        public void onActivityPinned(String packageName, int userId, int taskId, int stackId) {
            // Passes all four values through unchanged, in the same order as they arrived.
            this.listener.onActivityPinned(packageName, userId, taskId, stackId);
        }

        @Override
        public void onActivityUnpinned() {
            // Forwards the no-argument event to the caller's listener.
            this.listener.onActivityUnpinned();
        }

        @Override
        public void onTaskChanged(int taskId) {
        }

        @Override
        public void onTaskFlagChanged(int taskId, boolean flag) {
        }

        @Override
        public void onDisplayUpdated(int displayId) {
        }

        @Override
        public void onTaskInfoValueUpdated(ActivityManager.RunningTaskInfo info, int value) {
        }

        @Override
        public void onTaskTokenChanged(int taskId, IBinder token) {
        }

        @Override
        public void onTaskInfoValueChanged(ActivityManager.RunningTaskInfo info, int value) {
        }

        @Override
        public void onStateToggled(boolean enabled) {
        }

        @Override
        public void onTaskSnapshotChanged(int taskId, TaskSnapshotNative snapshot) {
            // The caller interface takes the snapshot as Object, so the TaskStackListenerR-side
            // TaskStackListenerNative is handed over untyped under the name onTaskSnapshot.
            listener.onTaskSnapshot(taskId, snapshot);
        }

        @Override
        public void onTaskUpdated(int taskId) {
        }

        @Override
        public void onStackRefreshed() {
        }

        @Override
        public void onTaskInfoFlagsChanged(ActivityManager.RunningTaskInfo info, boolean first, boolean second, boolean third) {
        }

        @Override
        public void onStackCleared() {
        }

        @Override
        public void onTaskComponentChanged(int taskId, ComponentName componentName) {
        }

        @Override
        public void onTaskInfoReported(ActivityManager.RunningTaskInfo info) {
        }

        @Override
        public void onTaskInfoUpdated(ActivityManager.RunningTaskInfo info) {
        }
    }

    /**
     * Reflection holder for IActivityTaskManager, named by string; its initializer does nothing
     * outside the Q to R range.
     */
    private static class RefIActivityTaskManagerInfo {
        static {
            // Loads only when both checks pass: on R, isAtLeastQ is true and isAtLeastS is false,
            // so it loads; on S the second check fails and it skips.
            if (VersionUtils.isAtLeastQ() && !VersionUtils.isAtLeastS()) {
                RefClass.load(RefIActivityTaskManagerInfo.class, "android.app.IActivityTaskManager");
            }
        }
    }

    /**
     * Same version gate as the IActivityTaskManager holder, applied here to ActivityTaskManager.
     */
    private static class RefActivityTaskManagerInfo {
        static {
            if (VersionUtils.isAtLeastQ() && !VersionUtils.isAtLeastS()) {
                RefClass.load(RefActivityTaskManagerInfo.class, "android.app.ActivityTaskManager");
            }
        }
    }
}
