/*
 * Posts a notification for each due task reminder from a background thread. actionReschedule
 * starts the service with a reschedule action, and onStartCommand then calls start, which
 * interrupts any running worker and launches a new one. The worker fetches up to mMaxNumber
 * reminders, sleeps until the last one in the list is due, notifies it and drops it, and fetches
 * again once the list is empty. When a fetch comes back empty, the service stops itself.
 */
package com.android.exchange.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.IBinder;

import com.android.email.R;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.TaskController;
import com.android.emailcommon.provider.TaskReminderInfo;
import com.android.emailcommon.utility.LogHelper;
import com.android.exchange.tasks.activity.TaskView;

import java.util.ArrayList;
import java.util.Date;

public class TaskReminderService extends Service implements Runnable {
    /**
     * Service Action: Interrupt the sleep and reschedule the reminders
     */
    private static final String ACTION_RESCHEDULE = "com.android.exchange.service.SERVICE_RESCHEDULE";

    /**
     * The current worker thread. It is replaced on each reschedule, and the old one is interrupted
     * so that, if it is sleeping, it exits.
     */
    protected Thread mThread = null;

    /**
     * Upper bound on reminders fetched per query; the worker queries again only after the whole
     * batch has been shown.
     */
    int mMaxNumber = 5;

    public static void actionReschedule(Context context) {
        Intent i = new Intent();
        i.setClass(context, TaskReminderService.class);
        i.setAction(ACTION_RESCHEDULE);
        context.startService(i);
    }

    public ArrayList<TaskReminderInfo> getReminderTasks() {
        ArrayList<TaskReminderInfo> taskReminderInfolist = TaskController
                .getReminderTasks(this, mMaxNumber);
        return taskReminderInfolist;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        String action = intent.getAction();

        // Any other action is ignored. START_NOT_STICKY means the system does not recreate the
        // service after killing it, so work resumes on the next reschedule request.
        if (ACTION_RESCHEDULE.equals(action)) {
            start();
        }
        return Service.START_NOT_STICKY;
    }

    public void start() {
        if (this.mThread == null) {
            this.mThread = new Thread(this);
            this.mThread.start();
        } else {
            // The interrupt wakes a sleeping old worker with InterruptedException, so it returns
            // without posting; the new thread reads the reminders again from scratch.
            this.mThread.interrupt();
            this.mThread = new Thread(this);
            this.mThread.start();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void run() {
        ArrayList<TaskReminderInfo> tasks = getReminderTasks();
        while (tasks.size() > 0) {
            // Works from the end of the list. For a reminder five seconds ahead, futherTime is
            // about 5000 ms and the thread sleeps that long.
            TaskReminderInfo info = tasks.get(tasks.size() - 1);
            long futherTime = info.mReminderAt.getTime()
                    - new Date().getTime();
            try {
                // Clamped at zero because Thread.sleep rejects negative values, so a reminder that
                // is already 3000 ms overdue fires at once.
                Thread.sleep(Math.max(0, futherTime));
                notifyTaskReminder(info);
                tasks.remove(info);
                // The batch is only refreshed once it is used up, so reminders added in the
                // meantime are picked up then or on a reschedule.
                if (tasks.size() <= 0) {
                    tasks = getReminderTasks();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }
        // Reached when a fetch returns no reminders.
        this.stopSelf();
    }

    private void notifyTaskReminder(TaskReminderInfo info) {
        Account account = Account.restoreAccountWithId(this, info.mAccountId);
		// If the account row is gone, a placeholder named Exchange is used. When the ringer is
		// silent or on vibrate, the placeholder gets both vibrate flags, so the check below turns
		// vibration on.
		if (account == null) {
			account = new Account();
			account.setDisplayName("Exchange");
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			boolean silentMode = am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
			if (silentMode) {
				account.mFlags |= Account.FLAGS_VIBRATE_ALWAYS;
				account.mFlags |= Account.FLAGS_VIBRATE_WHEN_SILENT;
			}
		}
        Account notifierAccount = account;
		String ticker = getString(R.string.task_notification_ticker_fmt, info.mSubject);
        String title = getString(R.string.task_notification_content_title);
        String text = ticker;
        String ringtoneString = notifierAccount.getRingtone();
        Uri ringtoneUri = (ringtoneString == null) ? null : Uri
                .parse(ringtoneString);
        boolean vibrate = ((notifierAccount.mFlags & Account.FLAGS_VIBRATE_ALWAYS) != 0);
        boolean vibrateWhenSilent = ((notifierAccount.mFlags & Account.FLAGS_VIBRATE_WHEN_SILENT) != 0);
        Intent intent = TaskView.createIntent(this,
                info.mAccountId, info.mFolderID, info.mId);
        PendingIntent pending = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification(
                R.drawable.task_navigate_item, ticker,
                System.currentTimeMillis());
        notification.setLatestEventInfo(this, title, text, pending);
        // Use the audio manager to check whether the ringer is in vibrate mode
        AudioManager am = (AudioManager) this
                .getSystemService(Context.AUDIO_SERVICE);
        // Vibrate-when-silent applies only in vibrate mode. For example, an account with only
        // FLAGS_VIBRATE_WHEN_SILENT and the ringer set to silent gets no vibration.
        boolean silentMode = am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
        // Set the ringtone and see if vibration is required
        notification.sound = ringtoneUri;
        if (vibrate || (vibrateWhenSilent && silentMode))
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        // Show the notification lights with the default light settings
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        NotificationManager notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The ID is a fixed base plus the task ID, so a repeated reminder for the same task
        // replaces its earlier notification instead of adding another.
        notificationManager.notify(
                0x50000000
                        + (int) info.mId, notification);

        LogHelper.d("Email", ("notify:" + "NOTIFICATION_ID_EXCHANGE_POLICY_CHANGED"));
    }
}
