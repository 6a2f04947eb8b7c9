// Stand-in for the OPLUS compat SDK's TaskSnapshotNative (served by no registry): the snapshot of a task that the
// framework's task stack listener of Android R reports; IActivityTaskManagerNative hands it on untouched.
package com.oplus.compat.app;

public class TaskSnapshotNative {
}
