/*
 * Handles the alarm broadcast that checks a sent message: it reads the message id, mailbox key and
 * account key from the intent, reloads the message, and posts a send-result notification only when
 * the stored message is still in the same mailbox and account. The static cancel helper undoes a
 * check for one request code by cancelling the matching alarm and removing any notification whose
 * id equals that code.
 */
package com.velberia.email.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.email.sdk.provider.EmailContent;
import com.android.email.utils.NotificationUtils;

public class CheckSendResultReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		if ("com.velberia.email.action.CHECK_SEND_RESULT".equals(action)) {
			final long _id = intent.getLongExtra("_id", -1);
			final long mailboxKey = intent.getLongExtra("mailboxKey", -1);
			final long accountKey = intent.getLongExtra("accountKey", -1);

			// Each extra defaults to -1 when absent, so an intent missing any of the three keys is
			// dropped before any lookup.
			if (_id == -1 || mailboxKey == -1 || accountKey == -1) {
				return;
			}

			final EmailContent.EmailMessage message = EmailContent.EmailMessage.Companion.restoreWithId(_id);
			if (message == null) {
				return;
			}

			// A message that has moved to another mailbox or account since the check was scheduled
			// gets no notification.
			if (message.getMailboxKey() != mailboxKey
					|| message.getAccountKey() != accountKey) {
				return;
			}

			NotificationUtils.notifySendResult(context, accountKey, message);
		}
	}

	public static void cancelSendResultCheck(Context context, int requestCode) {
		final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (am != null) {
			final Intent intent = new Intent("com.velberia.email.action.CHECK_SEND_RESULT");
			// The intent carries only the action. Alarms are matched by action and request code,
			// not by extras, so this still finds the alarm set with the same code.
			final PendingIntent pendingIntent =
					PendingIntent.getBroadcast(context, requestCode, intent,
							PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			am.cancel(pendingIntent);
		}

		final NotificationManager nm =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancel(requestCode);
		}
	}
}
