// Stand-in for the OPLUS compat SDK's ITaskStackListenerR (served by no registry): the task stack listener
// interface of the Android R framework, which IActivityTaskManagerNative implements on R; its Stub is the Binder
// the framework calls.
package com.oplus.compat.app;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ITaskStackListenerR extends IInterface {
    void onStackChanged();
    void onTaskInfoMoved(ActivityManager.RunningTaskInfo info);
    void onTaskInfoChanged(ActivityManager.RunningTaskInfo info);
    void onTaskValuesUpdated(int first, int second);
    void onTaskValuesChanged(int first, int second);
    void onTaskArgsChanged(int first, int second);
    void onTaskArgsUpdated(int first, int second);
    void onTaskCleared(int taskId);
    void onPackageTaskChanged(String packageName, int userId, int taskId);
    void onActivityPinned(String packageName, int userId, int taskId, int stackId);
    void onActivityUnpinned();
    void onTaskChanged(int taskId);
    void onTaskFlagChanged(int taskId, boolean flag);
    void onDisplayUpdated(int displayId);
    void onTaskInfoValueUpdated(ActivityManager.RunningTaskInfo info, int value);
    void onTaskTokenChanged(int taskId, IBinder token);
    void onTaskInfoValueChanged(ActivityManager.RunningTaskInfo info, int value);
    void onStateToggled(boolean enabled);
    void onTaskSnapshotChanged(int taskId, TaskSnapshotNative snapshot);
    void onTaskUpdated(int taskId);
    void onStackRefreshed();
    void onTaskInfoFlagsChanged(ActivityManager.RunningTaskInfo info, boolean first, boolean second, boolean third);
    void onStackCleared();
    void onTaskComponentChanged(int taskId, ComponentName componentName);
    void onTaskInfoReported(ActivityManager.RunningTaskInfo info);
    void onTaskInfoUpdated(ActivityManager.RunningTaskInfo info);

    abstract class Stub extends Binder implements ITaskStackListenerR {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
