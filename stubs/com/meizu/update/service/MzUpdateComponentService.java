// Stand-in for the Meizu update SDK (com.meizu.update, served by no registry): its download and install service. The
// update server is not there: a requested download fails at once (result 2) and nothing is fetched.
package com.meizu.update.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.meizu.update.UpdateInfo;
import com.meizu.update.iresponse.MzUpdateResponse;

public class MzUpdateComponentService extends Service {

    private static final int DOWNLOAD_FAILED = 2;

    public static void requestDownload(Context context, UpdateInfo info, MzUpdateResponse response) {
        if (response != null) {
            response.onDownloadResult(DOWNLOAD_FAILED, null);
        }
    }

    public static void requestBackgroundDownload(Context context, UpdateInfo info, MzUpdateResponse response) {
        requestDownload(context, info, response);
    }

    public static void startDownload(Context context, UpdateInfo info, MzUpdateResponse response) {
        requestDownload(context, info, response);
    }

    public static void cancelUpdate(Context context) {
        // no download runs
    }

    /** The intent that pauses or resumes a running download: addressed to this service. */
    public static PendingIntent getDownloadControlIntent(Context context, UpdateInfo info) {
        return PendingIntent.getService(context, 0, new Intent(context, MzUpdateComponentService.class),
                PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
