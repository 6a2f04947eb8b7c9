/*
 * Carries out a push notification action. It can be reached as a scheduled job or through a
 * started intent, and both supply an action id, a JSON extras string and a notification id. First,
 * a notification id other than the 0x7FFFFFFF sentinel is removed from RegBean's stored intents.
 * Then, when both the action id and the extras are present, the app's launcher activity is started
 * unless RegBean reports the app on top, and the action id is dispatched: 10 opens a URI, 6 shows
 * a toast, 7 starts NotifyDialogActivity, and 11 downloads a file. NotifyDialogActivity's buttons
 * schedule this job again.
 */
package com.velberia.pushmessage;

import android.app.DownloadManager;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Environment;
import android.text.TextUtils;

import com.velberia.pushserver.beans.RegBean;
import com.velberia.pushserver.constant.MIPushConstant;

import logging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

import com.velberia.emailcommon.utility.Utility;

public class NotifyService extends JobService {

    private void handleNotification(int initialActionId, String initialExtras, int notifyId) {

        Intent cmdIntent = new Intent();

        if (notifyId != 0x7FFFFFFF) {
            if (RegBean.hasInstance()) {
                RegBean.getInstance().removeNotifyIntent(notifyId);
            }
        }

        if ((initialActionId != -1) && (initialExtras != null)) {
            // The launcher intent is sent when RegBean does not exist or reports the app is not on
            // top. NEW_TASK is needed to start an activity from a service context.
            if((RegBean.hasInstance()&&!RegBean.getInstance().isAppRunningTop())||!RegBean.hasInstance()) {
                Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                if (intent != null) {

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        Logger2.warn(Logger2.DEFAULT_TAG, "NotifyService cannot open intent type != NoneClass");
                    }
                }
            }

            try {
                // Extras must be a JSON object. A parse failure or a missing required key (uri,
                // msg or tp) is caught below and the action is dropped, though the launcher
                // activity may already have been started.
                JSONObject ji = new JSONObject(initialExtras);
                switch (initialActionId) {
                case 10:
                    Uri uri = Uri.parse(ji.getString("uri"));
                    cmdIntent = new Intent(Intent.ACTION_VIEW, uri);
                    cmdIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(cmdIntent);
                    } catch (ActivityNotFoundException ex) {
                        Logger2.warn(Logger2.DEFAULT_TAG, "NotifyService cannot open view intent");
                    }
                    break;
                case 6:
                    Utility.showToast(ji.getString("msg"));
                    break;
                case 7:
                    // ia defaults to true, so the dialog opens unless ia is explicitly false. The
                    // extras match what NotifyDialogActivity reads on its second path: title and
                    // content default to empty strings, and url, ok and cancel default to null.
                    boolean immediateAction = ji.has("ia") ? ji.getBoolean("ia") : true;
                    if(immediateAction) {
                        int type = ji.getInt("tp");
                        cmdIntent = new Intent();
                        cmdIntent.setClassName(getPackageName(), NotifyDialogActivity.class.getName());
                        cmdIntent.putExtra("tp", type);
                        cmdIntent.putExtra("ti", getOptString(ji,"ti", ""));
                        cmdIntent.putExtra("ct", getOptString(ji, "ct", ""));
                        cmdIntent.putExtra("url", getOptString(ji, "url", null));
                        cmdIntent.putExtra("ok", getOptString(ji, "ok", null));
                        cmdIntent.putExtra("cancel", getOptString(ji, "cancel", null));
                        cmdIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        startActivity(cmdIntent);
                    }
                    break;
                case 2:
                    break;
                case 3:
                    break;
                case 11:
                    // A missing url becomes an empty string, which startDownload ignores.
                    String url = getOptString(ji,"url", "");
                    startDownload(url);
                    break;
                case 4:
                    break;
                case 5:
                default:
                    break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void startDownload(final String url) {
        if (TextUtils.isEmpty(url)) return ;
        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri resource = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(resource);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setShowRunningNotification(true);
        request.setVisibleInDownloadsUi(true);
        // The file is saved in the public Downloads directory under a fixed name, whatever the
        // URL. It may download over mobile or Wi-Fi and is listed in the Downloads UI.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,"miui_v6_email.apk");
        dm.enqueue(request);
    }

    private static String getOptString(JSONObject json, String key, String defaultString) throws JSONException {
        if (json.has(key)) {
            return json.getString(key);
        } else {
            return defaultString;
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent without these extras yields -1 and the sentinel, so handleNotification does
        // nothing for it.
        int initialActionId = intent.getIntExtra(MIPushConstant.primaryKey, -1);
        String initialExtras = intent.getStringExtra(MIPushConstant.secondaryKey);
        int notifyId = intent.getIntExtra("notify_id",0x7FFFFFFF);
        handleNotification(initialActionId, initialExtras, notifyId);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // Job extras are read without defaults, so a missing key gives 0 for the ids and null for
        // the extras string. A notify_id of 0 is not the sentinel and is passed on for removal.
        handleNotification(((BaseBundle)params.getExtras()).getInt(MIPushConstant.primaryKey),
                ((BaseBundle)params.getExtras()).getString(MIPushConstant.secondaryKey),
                ((BaseBundle)params.getExtras()).getInt("notify_id") );
        // Returning false reports the work as finished on this thread, so no jobFinished call is
        // needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the system not to reschedule a stopped job.
        return false;
    }
}
