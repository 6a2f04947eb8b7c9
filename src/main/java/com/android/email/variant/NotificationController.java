package com.android.email.variant;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.motion.MREvent;
import android.hardware.motion.MRListener;
import android.hardware.motion.MotionRecognitionManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CustomFrequencyManager;
import android.os.Handler;
import android.os.SystemClock;
import android.os.SystemVibrator;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.android.email.Clock;
import com.android.email.Controller;
import com.android.email.DelaySendingManager;
import com.android.email.Email;
import com.android.email.EmailUtility;
import com.android.email.Log;
import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.activity.ContactStatusLoader;
import com.android.email.activity.MessageListXL;
import com.android.email.activity.Welcome;
import com.android.email.activity.setup.AccountSettingsXL;
import com.android.email.adapter.ProtocolAdapter;
import com.android.email.irm.IRMEnforcer;
import com.android.email.service.EmailBroadcastProcessorWorker;
import com.android.email.service.MailService;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.EasRefs;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.utility.EmailLog;
import com.android.emailcommon.utility.PermissionUtil;
import com.android.emailcommon.utility.Utility;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * New Email Notification Variant
 */

public class NotificationController {
	/**
	 * Shared with the countdown thread. Its finally block sends its own message unless either of
	 * these two fields is -1.
	 */
	public static long mAccountIdForCurrentNotification = -1;
    public static long mMessageIdForCurrentNotification = -1;

    private static final String LOG_TAG = "Email::NotificationController";

    /**
     * Created lazily under the class lock in getInstance and kept for the life of the process; it
     * holds only the application context.
     */
    private static NotificationController sInstance;
    private final Context mContext;
    private final NotificationManager mNotificationManager;
    private final AudioManager mAudioManager;
    /**
     * Read by isOnCall to tell idle, off-hook and ringing apart; if it is null, isOnCall reports
     * idle.
     */
    private TelephonyManager mTelephonyManager;
    private Preferences mPreferences;

    /**
     * Filled by getManager from the first context passed to it and reused for every later
     * cancelAll, whatever context those calls pass.
     */
    private static NotificationManager _notiManager = null;
    /**
     * The countdown that currently owns the delayed-send notification.
     * showCancelSendingMessageNotification replaces it, and a finishing thread resets the shared
     * count and cancels the notification only while it is still the thread held here.
     */
    private static CountDownThreadForCancelSendingMessage mCountDownCancelSendingThread = null;
    /**
     * Count last written into the countdown notification, shared by all countdown threads; -1
     * means no countdown is showing. Each new reading from DelaySendingManager is compared with
     * it, so an unchanged value is not redrawn.
     */
    private static int mDelaySendingTimeCountAtNotibar = -1;

    /**
     * Ringtone picked by the latest setupNotificationSoundAndVibrationFromAccount or
     * mdmDataReceivedNotification call; makeAlertSoundOnCall plays whatever was stored last, so
     * the in-call sound follows the most recent setup.
     */
    private Uri mRingtoneUri;
    /**
     * Player for the in-call alert sound. makeAlertSoundOnCall releases the previous player before
     * it creates the next, so at most one player exists at a time.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Last value read from the alertoncall_mode system setting, which defaults to 1 when absent;
     * only the value 1 lets the in-call alert replace the notification sound.
     */
    private int alertOnCallMode;

    private final Clock mClock;
    /**
     * Circular default sender image, built once in the constructor and handed out by getSenderIcon
     * for every account that has no contact photo.
     */
    private final Bitmap mGenericSenderIcon;

    /**
     * Callers read this cursor by position, not by name: 0 _id, 1 mailboxKey, 3 subject, 4
     * snippet, 5 messageType, 6 fromList, 7 toList, 8 ccList. Inserting or reordering columns
     * shifts every getString and getLong index in createNewMessageNotification and
     * notifyNewMessageNotificationOtherDevice.
     */
    public static final String[] NOTI_PROJECTION = {
        "_id", "mailboxKey", "timeStamp",
        "subject", "snippet",
        "messageType", "fromList", "toList",
        "ccList"
    };

    /**
     * Counter shared by the whole process. rewriteForPendingIntent uses it to give every rewritten
     * intent a distinct data URI.
     */
    private static final AtomicInteger sSequenceNumber = new AtomicInteger();
    public final String ID_TAG = "_ID";
    public final String MSGID_TAG = "_MessageId";
    public final String COUNT_TAG = "_Count";
    public final String MSGCOUNT_TAG = "_MessageCount";
    public final String STATE_TAG = "_State";
    public final String SENDFAIL_TAG = "_SendFail";
    public final String SFCOUNT_TAG = "_SendFailCount";
    public final String SFTITLE_TAG = "_SendFailTitle";

    /**
     * These values are also used directly as notification ids: cancelAllNotifications cancels id 1
     * for exchange accounts, and showDownloadForwardFailedNotification posts under
     * NOTIFICATION_ALL, which is 1 | 2 = 3.
     */
    public final int NOTIFICATION_NEW = 1;
    public final int NOTIFICATION_SENDING_FAIL = 2;
    public final int NOTIFICATION_ALL = NOTIFICATION_NEW | NOTIFICATION_SENDING_FAIL;
    /**
     * Fixed left and right player volume for the in-call alert sound. setVolume applies it
     * whatever the current stream volume is.
     */
    private final float ALERTONCALL_VOLUME_SIZE = 0.1f;

	/*
     * Notification flash
     */
    private MotionRecognitionManager mMotionSensorManager = null;

    private final int CALLER_ID_IMAGE_NUMBER = 5;
    private final int MAX_NUM_DIGEST_ITEMS = 10;
    private CustomFrequencyManager cfmsService = null;
    /**
     * Delayed-send notification that updateDelaySendingNoti builds once and then reuses; the
     * countdown thread keeps its own local variable of the same name instead.
     */
    Notification notifi = null;
    /**
     * Side length in pixels of the square, circle-cropped sender photo, read from a dimension
     * resource in the constructor.
     */
    private int mThumnailSize = 0;

    /**
     * Pairs a message id with its stacked child notification. createNewMessageNotification can
     * then post every child after the summary, each under getStackedNotificationId of its message
     * id.
     */
    private class NotificationSet {
		long mId;
		Notification mNoti;

		NotificationSet(long messageId, Notification noti) {
			mId = messageId;
			mNoti = noti;
		}
	}

    /**
     * On motion type 86 it sends the torch-off command, but only when the flash-notification
     * setting is on (on by default when unset) and cfmsService exists. Other motion types are
     * ignored, and any exception is only logged.
     */
    private MRListener mMotionListener = new MRListener() {
		// Motion 설정한 조건이 만족되면 호출된다.
		@Override
		public void onMotionListener(MREvent motionEvent) {
			int motionType = motionEvent.getMotion();

			boolean isEnableNotiFlash = Settings.System.getInt(mContext.getContentResolver(), "flash_notification", 1) == 1;
			switch (motionType) {
			case 86: {
				try {
					if (isEnableNotiFlash) {
						if (cfmsService != null) {
							cfmsService.sendCommandToSSRM("CLOCK_SET_TORCH_LIGHT", "0");
						}
					}
				} catch (Exception ex) {
					Log.d(LOG_TAG, ex.getMessage());
				}
				break;
			}
			default:
				break;
			}
		}
	};

    /**
     * Stores the application context rather than the caller's, so the long-lived singleton keeps
     * no activity. The two service lookups by string name can return null; the flash code checks
     * cfmsService before each use.
     */
    public NotificationController(Context context, Clock clock) {
        mContext = context.getApplicationContext();
        mNotificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Must run after mContext is assigned, because makeCircleBitmap loads its drawable and
        // tint colour through mContext.
        mGenericSenderIcon = makeCircleBitmap(mContext);
        mThumnailSize = mContext.getResources().getDimensionPixelSize(R.dimen.messageview_top_button_height);
        BitmapFactory.decodeResource(mContext.getResources(), R.drawable.email_caller_id_03_1);
        mClock = clock;
        mPreferences = Preferences.getPreferences(mContext);

        /*
         * Notification flash
         */
        mMotionSensorManager = (MotionRecognitionManager) mContext.getSystemService("motion_recognition");
        cfmsService = (CustomFrequencyManager) mContext.getSystemService("CustomFrequencyManagerService");
    }

    /**
     * Specify the Circle Bitmap
     *
     * @param bitmap The Bitmap object of ContactStatusLoader.Result
     * @param width The width information of bitmap
     * @param height The height information of bitmap
     * @return Specified bitmap as a circle type
     */
    private Bitmap createPhotoThumbnail(Bitmap bitmap, int width, int height) {

        // Centre-crops the photo into the target box: the longer side is scaled beyond the box and
        // centred with a negative offset. For example, a 200x100 photo into 48x48 has ratio 2, is
        // scaled to 96x48 and drawn at x = (48 - 96) / 2 = -24, y = 0. A 100x200 photo has ratio
        // 0.5, is scaled to 48x96 and drawn at y = -24.
        float bitmapRatio = (float)bitmap.getWidth()/ bitmap.getHeight();
        Bitmap roundBitmap = makeCircleMask(width, height);
        Bitmap output = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(false);
        paint.setStyle(Style.FILL);
        paint.setDither(true);

        Bitmap resizeImage = Bitmap.createScaledBitmap(bitmap,(int)(width * (bitmapRatio > 1 ? bitmapRatio : 1)),(int)(height / (bitmapRatio < 1 ? bitmapRatio : 1)), false);
        canvas.drawBitmap(resizeImage, bitmapRatio > 1 ? (width - resizeImage.getWidth()) / 2 : 0,
                bitmapRatio < 1 ? (height - resizeImage.getHeight()) / 2 : 0, paint);

        // DST_IN keeps the photo already on the canvas only where the mask drawn next is opaque,
        // so the square crop is cut down to the circle from makeCircleMask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        canvas.drawBitmap(roundBitmap, 0, 0, paint);


        return output;
    }


    /**
     * Create a Circle Bitmap
     *
     * @param height The height information of bitmap
     * @param width The width information of bitmap
     * @return Returns a Circle Bitmap
     */
    private Bitmap makeCircleMask(int width, int height) {
        Bitmap output = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        paint.setStyle(Style.FILL);
        paint.setAntiAlias(true);

        // The radius is width / 2 and height sets only the centre's y, so the circle fills the box
        // only when the box is square; the only caller passes mThumnailSize for both sides.
        canvas.drawCircle(width  / 2, height / 2, width / 2, paint);

        return output;
    }

    /**
     * Synchronized so that concurrent first callers share one instance. Only the first caller's
     * context is used; later context arguments are ignored once the instance exists.
     */
    public static synchronized NotificationController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NotificationController(context, Clock.INSTANCE);
        }
        return sInstance;
    }

    /**
     * Show a simple notification with the given title and text.
     * The supplied Intent will be used as-is and will clear the notification when clicked.
     */
    public void postAccountNotification(Account account,
            String ticker, String contentTitle,
            String contentText,
            Intent intent,
            int notificationId) {
        // A null intent leaves the notification with no content intent. Every caller uses request
        // code 0, so the unique data URI from rewriteForPendingIntent is what keeps one caller's
        // PendingIntent from overwriting another's extras under FLAG_UPDATE_CURRENT.
        PendingIntent pending = null;
        if (intent != null) {
            Intent intent1 = rewriteForPendingIntent(intent);
            pending = PendingIntent.getActivity(mContext, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Uri ringTone = Utility.getEmailRingtoneUri(mContext, account.getRingtone());
        boolean vibrate = (account.mFlags & Account.FLAGS_VIBRATE_ALWAYS) != 0;
        boolean vibrateWhenSilent =
            (account.mFlags & Account.FLAGS_VIBRATE_WHEN_SILENT) != 0;
        // Only vibrate ringer mode counts as silent here. In fully silent mode the when-silent
        // flag adds no vibration; only the vibrate-always flag can.
        boolean nowSilent = mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
        int defaults = Notification.DEFAULT_LIGHTS;
        if (vibrate || (vibrateWhenSilent && nowSilent)) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }

        Notification.Builder nb = new Notification.Builder(mContext);
        if(EmailFeature.isPortalBrandingEnabled()){
            nb.setSmallIcon(com.android.email.esp.ServiceProvider.getNotificationIconResourceId(account.mAccountType));
        } else if(EmailFeature.isReplaceNotiIconCTC() && is189mailAccount(account)) {
        	nb.setSmallIcon(R.drawable.stat_notify_email_189);
        } else {
            nb.setSmallIcon(R.drawable.stat_notify_email_generic);
        }
        nb.setTicker(ticker);
        nb.setContentTitle(contentTitle);
        nb.setContentText(contentText);
        nb.setContentIntent(pending);

        nb.setSound(ringTone);
        nb.setDefaults(defaults);
        Notification.BigTextStyle bigText = new Notification.BigTextStyle(nb);
        bigText.bigText(contentText);

        Notification notification =  nb.getNotification();
        // This is an assignment, not |=, so it replaces any flags the builder set and leaves
        // FLAG_AUTO_CANCEL as the only one.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(notificationId, notification);
    }

    /**
     * Cancels a notification.
     * @param notificationId
     */
    public void cancelNotification(int notificationId) {
        mNotificationManager.cancel(notificationId);
    }

    /** TW: create groupId for stacking notification
     * @param accountId
     * @return
     */
    private String getNewMessageNotificationGroupId(long accountId) {
        // Built from the summary's id, so an account's summary and its stacked children share one
        // group key. For example, account 5 gives group_key_emails_268435461, since 0x10000000 + 5
        // = 268435461.
        return "group_key_emails_" + getNewMessageNotificationId(accountId);
    }

    /** TW: get notiId for stacking notification
     * @param id
     * @return
     */
    private int getStackedNotificationId(long id) {
        // The base is above Integer.MAX_VALUE, so the cast keeps the low 32 bits and the id comes
        // out negative: message 5 gives 0x90000005, which is -1879048187. Because the key is the
        // message id, each stacked child has its own slot, and posting the same message again
        // replaces its child.
        long _id = 0x90000000L + id;
        return (int) _id;
    }

    /**
     * Each notification kind adds the account id to its own base: 0x10000000 here, 0x20000000 for
     * login and server errors, 0x30000000 for send failures and 0x40000000 for the other-device
     * id. Account 3 gives 0x10000003 here.
     */
    private int getNewMessageNotificationId(long accountId) {
        long _id = 0x10000000L + accountId;

        // TW Notification identifier should not exceed int (max value is 2^31)
        return (int) _id;
    }

    /**
     * Gives one send-failure slot per account, so a newer failure for the same account replaces
     * the earlier one.
     */
    private int getSendingFailNotificationId(long accountId) {
        long _id = 0x30000000L + accountId;

        // TW Notification identifier should not exceed int (max value is 2^31)
        return (int) _id;
    }


    /***************************************** [New Message Notification] ****************************************/
    boolean shouldNotiLight (){
    	// The setting counts as on when it is absent. A flash also needs either the feature check
    	// or the device constant in Utility.
    	boolean isEnableNotiFlash = Settings.System.getInt(mContext.getContentResolver(), "flash_notification", 1) == 1;
    	return isEnableNotiFlash && (EmailFeature.isSupportFlashNotification() || Utility.IS_DEVICE_T0);
    }

    /**
     * An id of -1 means every account: ForEachAccount calls back into this method with each real
     * id, and those calls take the single-account branch. Only the summary and send-failure ids
     * are cancelled here; stacked children use message-based ids.
     */
    public void cancelNewMessageNotification(long accountId) {
    	if(accountId == -1) {
			new Utility.ForEachAccount(mContext) {
				@Override
				protected void performAction(long accid) {
					removeNotificationPref(accid);
					cancelNewMessageNotification(accid);
				}
			}.execute();
		} else {
    		removeNotificationPref(accountId);
    	    mNotificationManager.cancel(getNewMessageNotificationId(accountId));
    	    mNotificationManager.cancel(getSendingFailNotificationId(accountId));
    	    // The final true is what sets this method apart from clearNewMessageNotification,
    	    // which passes false for the same other-device id.
    	    MailService.actionNotifyCancelMessageOtherDevice(mContext, getSncNotificationId(accountId), true);
    	}
    }



    /**
     * For -1, each account goes through cancelNewMessageNotification, so in that case the
     * per-account other-device call passes true, not false.
     */
    public void clearNewMessageNotification(long accountId) {
        if(accountId == -1) {
			new Utility.ForEachAccount(mContext) {
				@Override
				protected void performAction(long accid) {
					removeNotificationPref(accid);
					cancelNewMessageNotification(accid);
				}
			}.execute();
		} else {
			removeNotificationPref(accountId);
		    mNotificationManager.cancel(getNewMessageNotificationId(accountId));
		    mNotificationManager.cancel(getSendingFailNotificationId(accountId));
		    MailService.actionNotifyCancelMessageOtherDevice(mContext, getSncNotificationId(accountId), false);
		}
    }

    public void showNewMessageNotification(final long accountId, final long lastestMsgId, final int unseenMessageCount, final int justFetchedCount, final boolean isShow) {
    	// All the work runs through Utility.runAsync, so the method returns before the query. The
    	// count passed on is the cursor's row count, not a value from the caller.
    	Utility.runAsync(new Runnable() {
			@Override
			public void run() {
				final ContentResolver resolver = mContext.getContentResolver();
				// Selects unread messages with flag bit 262144 in the account's visible mailboxes,
				// leaving out the listed mailbox types, newest first. Both the digest and the
				// other-device id list take rows in this order.
				Cursor c = resolver.query(EmailContent.Message.CONTENT_URI, NOTI_PROJECTION,
						"mailboxKey IN (SELECT _id FROM Mailbox WHERE accountKey=? AND type<64 AND type!=8 AND flagVisible=1 AND type NOT IN (3,4,9,64,7,5,8)) AND flagRead = 0 AND (flags & 262144) != 0",
						new String[] {Long.toString(accountId)}, "timeStamp DESC");

					if(c == null) {
						Log.w(LOG_TAG, "#onChange(); NULL response for message id query");
						return;
					}
					try {
						try {
							// Both calls share one cursor, and each one that walks rows calls
							// moveToFirst itself, so the position left by the first call does not
							// matter. An exception in the first call skips the second; either way
							// the finally block closes the cursor.
							createNewMessageNotification(accountId, lastestMsgId, c.getCount(), c);
							notifyNewMessageNotificationOtherDevice(accountId, lastestMsgId, c.getCount(), c, isShow);
						} catch (Exception e) {
							Log.w(LOG_TAG, "createNewMessageNotification cause some error");
				        	e.printStackTrace();
						}
					} finally {
						if(c != null) {
							c.close();
						}
					}

					// Notification flash
					if(shouldNotiLight()) {
						// Runs as a separate task so that the two 150 ms sleeps do not hold up
						// this thread. It gives one torch on/off pulse for each new-mail
						// notification.
						Utility.runAsync(new Runnable() {
							@Override
							public void run() {
								try {
									if (cfmsService != null) {
										cfmsService.sendCommandToSSRM("CLOCK_SET_TORCH_LIGHT", "1");
										SystemClock.sleep(150);
										cfmsService.sendCommandToSSRM("CLOCK_SET_TORCH_LIGHT", "0");
										SystemClock.sleep(150);
										Log.d(LOG_TAG, "flash blinked");
									}
								} catch (Exception ex) {
									Log.d(LOG_TAG, ex.getMessage());
								}
							}
						});
					}

					Date date = new Date( System.currentTimeMillis() );
					DateFormat format = android.text.format.DateFormat.getTimeFormat(mContext);
					Log.d(LOG_TAG, "new message notification("+format.format(date) +") for account : " + accountId);
			}
		});
    }

	public void showSendFailedNotification(final long accountId, final long messageId, final int FailType) {
    	Utility.runAsync(new Runnable() {
			@Override
			public void run() {
				// Built off the calling thread. A null result, from a missing account, message or
				// sender, posts nothing.
				Notification n = createSendFailNotification(accountId, messageId);
		        if(n != null) {
		            mNotificationManager.notify(getSendingFailNotificationId(accountId), n);
		        }
			}
		});
    }

	/**
	 * Returns null when there is no sender, the address is empty or the contact permission is
	 * missing. In the last case it also posts the permission notification, so every new-mail
	 * notification made without that permission posts it again under its fixed id.
	 */
	private Bitmap getSenderPhoto(EmailContent.Message message) {
    	Bitmap senderBadge = null;
    	Address senderObject = Address.unpackFirst(message.mFrom);
        if (senderObject != null) {
            String email = senderObject.getAddress();
            if (!TextUtils.isEmpty(email)) {
            	if(!com.android.emailcommon.utility.RuntimePermission.hasSelfPermission(1, mContext)) {
	        		showRuntimePermissionBackgroundNotification(false, 1,
						mContext.getResources().getString(R.string.permission_function_contact_info));
	        	} else{
	                ContactStatusLoader.Result contactStatus = ContactStatusLoader.load(mContext, email);
	                senderBadge = contactStatus.mPhoto;
	        	}
            }
        }
        return senderBadge;
    }

    /**
     * Used by other notifications
     */
    private static Intent rewriteForPendingIntent(Intent intent) {
        // It's necessary to "rewrite" each Intent so that it represents a unique PendingIntent
        if (intent.getComponent() != null) {
           Uri.Builder builder = new Uri.Builder();
           builder.scheme("content");
           builder.authority("email-dummy");
           builder.appendEncodedPath(Integer.toString(sSequenceNumber.incrementAndGet()));
           intent.setData(builder.build());
        }
        return intent;
    }

    /**
     * (Temp) Get a Sender Icon
     * @param accountId
     * @return
     */
    private Bitmap getSenderIcon(long accountId) {
    	// Every account gets the same shared default circle that the constructor built.
    	return mGenericSenderIcon;
    }

    /**
     * TW: Specify the Bitmap
     *
     * @param context
     * @return specified bitmap
     */
    private Bitmap makeCircleBitmap(Context context) {
        // The output has the drawable's intrinsic size. A filled circle of radius width / 2 - 1 in
        // the tint colour is drawn first, then the drawable's bitmap on top through a
        // LightingColorFilter that multiplies each channel and adds nothing. The same rect is used
        // as source and destination, so the bitmap is drawn unscaled at the origin.
        BitmapDrawable defaultThumbnail = (BitmapDrawable) mContext.getDrawable(R.drawable.email_priority_thumnail);
        Bitmap photo = defaultThumbnail.getBitmap();

        final int width = defaultThumbnail.getIntrinsicWidth();
        final int height = defaultThumbnail.getIntrinsicHeight();
        final Bitmap output = Bitmap.createBitmap(width, height,
                Config.ARGB_8888);

        final Rect r = new Rect(0, 0, photo.getWidth(), photo.getHeight());
        final Canvas c = new Canvas(output);

        final Paint maskPaint = new Paint();
        maskPaint.setStyle(Style.FILL);
        maskPaint.setColor(context.getResources().getColor(R.color.basic_tint_1));
        maskPaint.setAntiAlias(true);

        c.drawCircle(width/2, height/2, width /2 -1, maskPaint);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        ColorFilter colorFilter = new LightingColorFilter(0xFFeef7f8, 0x00000000);
        maskPaint.setColorFilter(colorFilter);

        c.drawBitmap(photo, r, r, maskPaint);

        photo.recycle();

        return output;
    }

    private void notifyNewMessageNotificationOtherDevice(long accountId, long lastestMsgId,
    		int unseenMessageCount, Cursor c, boolean isShow) {
		// Unlike the digest, this list has no cap: with more than one row, every row's id goes
		// into the array. With zero or one row, only lastestMsgId is sent. Ids are narrowed to int
		// to fit the int array.
		ArrayList<Integer> messageIdArrayListForNoti = new ArrayList<Integer>();
		if (unseenMessageCount > 1) {
			c.moveToFirst();
	        do {
	            long messageId = c.getLong(0);
	            messageIdArrayListForNoti.add(new Integer((int)messageId));
	        } while(c.moveToNext());
	    } else {
	    	messageIdArrayListForNoti.add(new Integer((int)lastestMsgId));
	    }
		// Build message Id array for notification
		if(messageIdArrayListForNoti.size() > 0) {
			int[] messageIdArrayForNoti = new int[messageIdArrayListForNoti.size()];
			int size = messageIdArrayListForNoti.size();
			for (int i = 0; i < size; i++) {
				messageIdArrayForNoti[i] = messageIdArrayListForNoti.get(i).intValue();
			}
			MailService.actionNotifyNewMessageOtherDevice(mContext, messageIdArrayForNoti, getSncNotificationId(accountId), isShow);
		}
    }

    /**
     * Adds wearable reply actions only. The reply request code is the message id and the reply-all
     * code its negation, so actions for different messages stay separate. The receiver reads the typed text under the
     * "extra_voice_reply" key.
     */
    private void makeReplyAction(Notification.Builder builder,
    		long accountId, long messageId, String senderAddress, String subject,
    		String toList, String ccList, String protocolVersion, int messageType) {
    	Notification.WearableExtender wExtender = new Notification.WearableExtender();
    	// Both actions offer the same canned choices from R.array.wearable_reply_choices, and both
    	// store the typed text under one key, so the receiver tells them apart by the Action
    	// extra.
    	String[] replyChoices = mContext.getResources().getStringArray(
				R.array.wearable_reply_choices);

		// Reply
    	Intent replyIntent = new Intent();
		replyIntent
				.setAction("com.android.email.intent.action.SEND_BACKGROUND");
		replyIntent.putExtra("Action", "reply");
		replyIntent.putExtra("MessageID", messageId);
		// The plain reply carries the account's address when the account loads and falls back to
		// the bare account id otherwise. The same lookup supplies enableReplyAll's own address,
		// which is null when the account is missing.
		Account account = Account.restoreAccountWithId(mContext,
				accountId);
		if (account != null) {
			replyIntent.putExtra("AccountAddress", account.mEmailAddress);
		} else {
			replyIntent.putExtra("AccountID", accountId);
		}
		replyIntent.putExtra("Title", subject);
		PendingIntent replyPendingIntent = PendingIntent.getBroadcast(mContext,
				(int) messageId, replyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		RemoteInput remoteInput = new RemoteInput.Builder(
				"extra_voice_reply").setLabel(
				mContext.getResources().getString(R.string.reply_action))
				.setChoices(replyChoices).build();

		Notification.Action action = new Notification.Action.Builder(
				R.drawable.tw_action_bar_icon_reply_holo_light,
				mContext.getResources().getString(R.string.reply_action),
				replyPendingIntent).addRemoteInput(remoteInput).build();
		wExtender.addAction(action);

		// Reply-all is added only when enableReplyAll allows it. Its intent carries the sender
		// address instead of account details.
		if(enableReplyAll(accountId, messageId, messageType, account != null ? account.mEmailAddress : null, toList, ccList, protocolVersion)) {
			// ReplyAll
			Intent replyAllIntent = new Intent();
			replyAllIntent
					.setAction("com.android.email.intent.action.SEND_BACKGROUND");
			replyAllIntent.putExtra("Action", "replyall");
			replyAllIntent.putExtra("MessageID", messageId);
			replyAllIntent.putExtra("Sender", senderAddress);
			replyAllIntent.putExtra("Title", subject);
			PendingIntent replyAllPendingIntent = PendingIntent.getBroadcast(
					mContext, -(int) messageId, replyAllIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			RemoteInput replyAllRemoteInput = new RemoteInput.Builder(
					"extra_voice_reply").setLabel(
					mContext.getResources().getString(
							R.string.reply_all_action)).setChoices(
					replyChoices).build();

			Notification.Action actionReplyAll = new Notification.Action.Builder(
					R.drawable.tw_action_bar_icon_reply_all_holo_light,
					mContext.getResources().getString(
							R.string.reply_all_action), replyAllPendingIntent)
					.addRemoteInput(replyAllRemoteInput).build();
			wExtender.addAction(actionReplyAll);
		}
		builder.extend(wExtender);
    }


    private Address[] getAddress(String addrString) {
        // Null or empty strings give null instead of an empty array, so every caller checks for
        // null before it iterates.
        return TextUtils.isEmpty(addrString) ? null : Address.unpack(addrString);
    }

    /**
     * Adds the to and cc counts: two addresses in to and one in cc give 3. An address found in
     * both lists counts twice.
     */
    private int getRecipientlength(String toAddrString, String ccAddrString) {
        Address[] to = getAddress(toAddrString);
        Address[] cc = getAddress(ccAddrString);

        int recipientLength = 0;
        if (to != null) {
            recipientLength += to.length;
        }
        if (cc != null) {
            recipientLength += cc.length;
        }
        return recipientLength;
    }

    /**
     * Compares bare addresses without regard to case, to first and then cc. Any exception,
     * including one from a null own address when a list is present, returns true; in
     * enableReplyAll that turns off reply-all for a single recipient.
     */
    private boolean isExistMyAddressInRecipient(String myAddrString, String toAddrString, String ccAddrString) {
        String emailAddressMe = myAddrString;
        try {
            Address[] to = getAddress(toAddrString);
            Address[] cc = getAddress(ccAddrString);

            if (to != null) {
                for (Address address : to) {
                    if (emailAddressMe.equalsIgnoreCase(address.getAddress())) {
                        return true;
                    }
                }
            }
            if (cc != null) {
                for (Address address : cc) {
                    if (emailAddressMe.equalsIgnoreCase(address.getAddress())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        	e.printStackTrace();
        	return true;
        }

        return false;
    }

    private boolean isSMS(int msgType) {
        // Tests bit 0x100 of the message type: 0x101 gives true and 0x001 gives false.
        return ((msgType & 0x100) == 0x100);
    }

    private boolean isSupportIRM(String protocolVersion) {
        // The version string is parsed to a double and compared with 14.1: "14.1" passes and
        // "12.1" does not.
        Double _version = EasRefs.getProtocolVersionDouble(protocolVersion);
        if (_version >= 14.1) {
            return true;
        }
        return false;
    }

    /**
     * Reply-all needs more than one recipient, or exactly one recipient who is not this account.
     * For example, to = "a@x" with no cc and own address a@x gives false; two to addresses pass
     * this first test. Non-exchange accounts then always allow it.
     */
    private boolean enableReplyAll(long accountId, long msgId, int msgType, String myMailAddr, String toAddrString, String ccAddrString, String protocolVersion) {
    	boolean bRet = false;
        if ((getRecipientlength(toAddrString, ccAddrString) > 1)
                || (getRecipientlength(toAddrString, ccAddrString) == 1 && !isExistMyAddressInRecipient(myMailAddr, toAddrString,ccAddrString))) {

            if(Controller.isExchange(accountId)) {
                // For exchange accounts a message with the SMS type bit never gets reply-all,
                // whatever its recipients.
                if (isSMS(msgType)) {// sms
                    return bRet;
                }
                // From protocol 14.1 up, the message's IRM license flag decides; older exchange
                // protocols allow reply-all without any license check.
                if (isSupportIRM(protocolVersion)) {
                	IRMEnforcer enf = IRMEnforcer.getInstance();
    				int IRMLicenseFlag = enf.getIRMLicenseFlag(msgId);
                    bRet = IRMEnforcer.isReplyAllAllowed(IRMLicenseFlag);
                } else {
                	bRet = true;
                }
            } else {
            	bRet = true;
            }
        }
        return bRet;
    }

    private Notification createNotificationStack(long accountId, long mailboxId, long messageId, String senderAddress, String senderName,
    		String subject, String snippet,	String toList, String ccList, String protocolVersion, int messageType,
    		int smallIcon, Bitmap largIcon) {
		// One child notification for each collected message in the account's group. The title is
		// the sender name and the text is the subject and snippet on two lines.
		Notification.Builder stackBuilder = new Notification.Builder(mContext);
        stackBuilder.setContentTitle(senderName);
        stackBuilder.setContentText(new StringBuffer(subject).append('\n').append(snippet).toString());
        stackBuilder.setSmallIcon(smallIcon);
        stackBuilder.setLargeIcon(largIcon);
        stackBuilder.setGroup(getNewMessageNotificationGroupId(accountId));


        Intent viewActionIntent = Welcome.createOpenMessageviewIntent(mContext, accountId, mailboxId, messageId);
        // The request code is the message id, so each child's open-message PendingIntent stays
        // separate from the others and from the summary's, which uses the account id.
        PendingIntent viewActionPendingIntent = PendingIntent.getActivity(mContext, (int) messageId, viewActionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        stackBuilder.setContentIntent(viewActionPendingIntent);
        makeReplyAction(stackBuilder, accountId, messageId, senderAddress, subject, toList, ccList, protocolVersion, messageType);

        return stackBuilder.build();
    }

    private void createNewMessageNotification(long accountId, final long latestMsgId,
    		final int unseenMessageCount, final Cursor c) {
		// A missing account or message ends the call with nothing posted. With latestMsgId -1 the
		// newest incoming message of the account, from any mailbox, is used.
		com.android.emailcommon.provider.Account account = Account.restoreAccountWithId(mContext, accountId);
		if(account == null) {
			return;
		}
		EmailContent.Message message = null;
		if(latestMsgId != -1) {
			message = EmailContent.Message.restoreMessageWithId(mContext, latestMsgId);
		} else {
			message = EmailContent.Message.getLatestIncomingMessageInAllMailbox(mContext, accountId);
		}
        if (message == null) {
            Log.w(LOG_TAG, "no message found???");
            return;
        }
        // This choice sets the whole layout. More than one row gives a grouped summary with an
        // inbox digest and a stacked child for each collected row. Zero or one row gives a single
        // notification about the chosen message, with a big-text body and reply actions.
        boolean multipleUnseen = unseenMessageCount > 1;

        String tmpSenderName = Address.toFriendly(Address.unpack(message.mFrom));
        boolean isVip = false;

        Address sender = Address.unpackFirst(message.mFrom);
        if (sender != null) {
            isVip = Utility.isVip(sender.getAddress(), mContext);
        }
    	String senderName = tmpSenderName == null ? "" : tmpSenderName;
    	String senderAddress = message.mFrom;
		if (senderAddress != null) {
			try {
				// unpack can return an empty array; the index then throws and the address falls
				// back to an empty string, as it does for a null sender.
				senderAddress = Address.unpack(senderAddress)[0].getAddress();
			} catch (Exception e) {
				senderAddress = "";
			}
		} else {
			senderAddress = "";
		}
		String subject = message.mSubject;
        subject = (subject == null ? "" : subject);
        String snippet = message.mSnippet;
        snippet = (snippet == null ? "" : snippet);

        // Bitmap setting
        Bitmap senderPhoto = getSenderPhoto(message);

        // Used as the notification number. It comes from
        // Mailbox.getUnreadCountByAccountAndMailboxType, not from the cursor, so it can differ
        // from the row count shown in the title.
        int unreadMessageCount = Mailbox.getUnreadCountByAccountAndMailboxType(mContext, accountId, 0);

        PendingIntent contentIntent;
        String contentTitle = null;
        String subjectSnippet = null;
        Bitmap largeIcon = null;
        StringBuffer temp = new StringBuffer();
        Intent newNotiIntent = null;
        if(multipleUnseen) {
            // The count in this title is the cursor's row count passed in as unseenMessageCount;
            // the digest below may list fewer rows than that.
            temp.append(mContext.getString(R.string.new_messages_notification_num, unseenMessageCount));
            contentTitle = temp.toString();
            newNotiIntent = Welcome.createOpenAccountMailboxIntent(mContext, accountId, message.mMailboxKey);
        }else {
            if(senderPhoto != null) {
            	int exmplIconSize = mContext.getResources().getDimensionPixelSize(R.dimen.notification_image_size);
            	// The contact photo is first scaled to the square notification size and then
            	// cropped to a circle of side mThumnailSize.
            	largeIcon = createPhotoThumbnail(Bitmap.createScaledBitmap(senderPhoto, exmplIconSize, exmplIconSize, true), mThumnailSize, mThumnailSize);
            } else {
            	largeIcon = getSenderIcon(accountId);
            }
            temp.append(subject).append('\n').append(snippet);
            subjectSnippet = temp.toString();
            // When Utility.isSdpActive reports true, even a single message opens its mailbox
            // instead of the message view.
            if (Utility.isSdpActive()) {
            	newNotiIntent =Welcome.createOpenAccountMailboxIntent(mContext, accountId, message.mMailboxKey);
			} else {
				newNotiIntent =Welcome.createOpenMessageviewIntent(mContext,accountId, message.mMailboxKey, message.mId);
			}
        }
        // The request code is the account id, so each account's summary keeps its own
        // PendingIntent, and FLAG_UPDATE_CURRENT refreshes that one in place.
        contentIntent = PendingIntent.getActivity(mContext, (int) accountId, newNotiIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder nb = new Notification.Builder(mContext);
        int smallIcon;
        // Portal branding is checked first, then the per-domain icon, then the multi or single
        // icon. The chosen id is also passed to every stacked child.
        if(EmailFeature.isPortalBrandingEnabled()) {
            smallIcon = com.android.email.esp.ServiceProvider.getNotificationIconResourceId(account.mAccountType);
        } else if(EmailFeature.isReplaceNotiIconCTC() && is189mailAccount(account)) {
        	smallIcon = R.drawable.stat_notify_email_189;
        } else if(multipleUnseen) {
            smallIcon = R.drawable.stat_notify_multiemail;
        } else {
            smallIcon = R.drawable.stat_notify_email_generic;
        }
        nb.setSmallIcon(smallIcon);

        ArrayList<NotificationSet> notiSetArray = new ArrayList<NotificationSet>();
        if (multipleUnseen) {
        	if (c != null) {
	    		nb.setContentTitle(contentTitle);
	    		nb.setTicker(contentTitle);
	    		nb.setSubText(account.mEmailAddress);
	    		// The text stays empty in digest mode because the InboxStyle lines carry the
	    		// detail. The account address shows as sub-text.
	    		nb.setContentText(null);

	    		Notification.InboxStyle digest = new Notification.InboxStyle(nb);
	    		digest.setBigContentTitle(contentTitle);

	            int maxCount = 0;
	            // The cursor is sorted newest first, so this starts at the newest unread row and
	            // walks toward older ones. The limit is tested after the increment, so at most
	            // MAX_NUM_DIGEST_ITEMS + 1 = 11 rows are taken.
	            c.moveToFirst();
	            ArrayList<String> digestLineList = new ArrayList<String>();
	            do {
	                maxCount++;

	                String rowSenderName = Address.toFriendly(Address.unpack(c.getString(6)));
	                rowSenderName = (rowSenderName == null  ? "" : rowSenderName);
	                // The same fromList column feeds both the friendly name and the bare address;
	                // a parse failure or null leaves the address empty.
	                String rowSenderAddress = c.getString(6);
	                if (rowSenderAddress != null) {
	                	try {
	        				rowSenderAddress = Address.unpack(rowSenderAddress)[0].getAddress();
	        			} catch (Exception e) {
	        				rowSenderAddress = "";
	        			}
	        		} else {
	        			rowSenderAddress = "";
	        		}
	                String rowSubject = c.getString(3);
	                rowSubject = (rowSubject  == null ? "" : rowSubject);
	                String rowSnippet = c.getString(4);
	                rowSnippet = (rowSnippet == null ? "" : rowSnippet);
	                long messageId = c.getLong(0);
	                long mailboxId = c.getLong(1);
	                temp = new StringBuffer();
	                // Each digest line has the form "Sender: Subject"; the snippet appears only in
	                // the stacked child.
	                String digestLine = temp.append(rowSenderName).append(": ").append(rowSubject).toString();
	                digestLineList.add(digestLine);
	                int messageType = c.getInt(5);
	                String toList = c.getString(7);
	                String ccList = c.getString(8);

	                // In this branch largeIcon is still null, so stacked children are built
	                // without a large icon.
	                Notification stackingNoti = createNotificationStack(accountId, mailboxId, messageId, rowSenderAddress, rowSenderName, rowSubject, rowSnippet,
	                		toList, ccList, account.mProtocolVersion, messageType, smallIcon, largeIcon);
	                notiSetArray.add(new NotificationSet(messageId, stackingNoti));
	            } while (c.moveToNext() && (maxCount <= MAX_NUM_DIGEST_ITEMS));

	            // Lines were collected newest first and are added in order, so the digest shows
	            // the newest collected message at the top.
	            final int loopSize = digestLineList.size() - 1;
	            for (int i = 0; i <= loopSize; ++i) {
	            	digest.addLine(digestLineList.get(i));
	            }
        	}
            // Marks the summary of the group that the stacked children join under the same key.
            nb.setGroup(getNewMessageNotificationGroupId(accountId));
            nb.setGroupSummary(true);
        } else {
        	nb.setContentTitle(senderName);
    		nb.setTicker(senderName);
    		nb.setContentText(subject);
 		    nb.setSubText(account.mEmailAddress); //followed by account email address
    		Notification.BigTextStyle bigText = new Notification.BigTextStyle(nb);
            bigText.bigText(subjectSnippet);

            makeReplyAction(nb, accountId, message.mId, senderAddress, message.mSubject, message.mTo, message.mCc, account.mProtocolVersion, message.mMessageType);
        }
        // The time comes from the injected Clock, not System.currentTimeMillis, so the clock
        // passed to the constructor controls it.
        nb.setWhen(mClock.getTime());

        if(!multipleUnseen) {
            nb.setLargeIcon(largeIcon);
        }
        nb.setContentIntent(contentIntent);
        nb.setNumber(unreadMessageCount);

		// Setup delete Intent
        Intent clearIntent = new Intent();
        // Swiping the summary away starts MailService with CLEAR_NOTIFICATION and this account id.
        // The accountId request code keeps one delete intent per account.
        clearIntent.setClass(mContext, MailService.class);
        clearIntent.putExtra("account_id", accountId);
        clearIntent.setAction("com.android.email.intent.action.CLEAR_NOTIFICATION");
        PendingIntent deleteIntent = PendingIntent.getService(mContext, (int) accountId, clearIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        nb.setDeleteIntent(deleteIntent);
		Notification notification = nb.getNotification();
        try {
			// A failure while setting sound or vibration is only printed; the notification is
			// still posted, possibly with no alert.
			setupNotificationSoundAndVibrationFromAccount(notification, account, isVip, true);
        } catch (Exception e) {
        	e.printStackTrace();
        }

        // Any earlier summary for this account is removed first, then the new one is posted under
        // the same id.
        mNotificationManager.cancel(getNewMessageNotificationId(accountId));
        if(notification == null) {
        	Log.w(LOG_TAG, "createNewMessageNotification returns null");
        } else {
        	mNotificationManager.notify(getNewMessageNotificationId(accountId), notification);
        	// Children are posted only after the summary, each under its message-based id. The
        	// widget broadcast goes out only on this path, where a notification was posted.
        	if (notiSetArray != null && notiSetArray.size() > 0) {
	    		for(NotificationSet set : notiSetArray) {
	    			mNotificationManager.notify(getStackedNotificationId(set.mId), set.mNoti);
	    		}
	    	}
     	    Intent widgetIntent = new Intent();
            widgetIntent.setAction("com.android.email.intent.action.WIDGET_NOTIFICATION");
            mContext.sendBroadcast(widgetIntent);
        }
    }
    /**************************************** [End: New Message Notification] ****************************************/

    Notification createSendFailNotification(long accountId, long msgId) {
    	// Returns null, so that showSendFailedNotification posts nothing, when the account, the
    	// message or a parsable sender address is missing.
    	Account account = Account.restoreAccountWithId(mContext, accountId);
        if(account == null) {
        	return null;
        }
        EmailContent.Message message = EmailContent.Message.restoreMessageWithId(mContext, msgId);
        if(message == null) {
        	return null;
        }

        String mSnippet = message.mSnippet;
        String senderObject = Address.toFriendly(Address.unpack(message.mFrom));
        String subject = message.mSubject;
        subject = (subject == null ? "" : subject);
        long mId = message.mId;
        long mAccountKey = message.mAccountKey;
        String mEmailAddress = account.mEmailAddress;
        Address senderAddress = Address.unpackFirst(message.mFrom);
        if (senderAddress == null) {
        	return null;
        }
        String senderAddressString = senderAddress.getAddress();
	    String ccAddressString = Address.packedToHeader(message.mCc);

        // Request code 0 and flags 0; the rewritten data URI is what keeps this PendingIntent
        // apart from others for the same activity.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
                rewriteForPendingIntent(Welcome.createOpenAccountMailboxIntent(mContext, accountId,
                        message.mMailboxKey)), 0);

        Notification.Builder builder = new Notification.Builder(mContext);
        builder.setContentIntent(contentIntent);
        if(EmailFeature.isReplaceNotiIconCTC() && is189mailAccount(account)) {
        	builder.setSmallIcon(R.drawable.stat_notify_email_189);
        } else {
            builder.setSmallIcon(R.drawable.stat_notify_fail_email);
        }
        String contentTitle = mContext.getString(R.string.toast_when_sending_failed);
        builder.setContentTitle(contentTitle);
        // The failure string is followed by the quoted subject: subject Hello gives the string
        // then ("Hello"). A null subject leaves ("").
        String contentText = mContext.getString(R.string.notification_sendfail_message_OutOfMemoryError);
        contentText += "(\"" + subject + "\")";
        builder.setContentText(contentText);
		Notification notification = builder.getNotification();
        notification.contentIntent = contentIntent;

        // isNewMailNoti false skips the vibration block, so a send failure gets only the sound
        // choice and lights.
        setupNotificationSoundAndVibrationFromAccount(notification, account, false, false);

        return notification;
    }

    /**
     * This call set notification.sound, notification.defaults and
     * notification.flags based on the per-account preferences for sound and vibrate.
     * @param notification the notification to be modified
     * @param account the account associated with the message
     * @param isVip Checks if Ringtone and vibration for VIP noti should be enabled
     * @param isNewMailNoti Checks if the notification is about new incoming mail
     */
    void setupNotificationSoundAndVibrationFromAccount(Notification notification,
            Account account, boolean isVip, boolean isNewMailNoti) {
        // Sets sound, vibration and lights on a notification that the caller builds first and
        // posts afterwards; it also updates the shared mRingtoneUri and alertOnCallMode fields.
        // The account flags and preferences decide the result.
        int flags = account.mFlags;

		Log.w(LOG_TAG, "setupNotificationSoundAndVibrationFromAccount start");
        /************************************ Sound **********************************/
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        // The VIP ringtone applies only when the sender is VIP and the VIP preference is on.
        // Otherwise blocking mode clears the ringtone (null URI) before the account's own ringtone
        // is used.
        if (isVip && mPreferences.getVIPNotification()) {
            mRingtoneUri = Utility.getEmailRingtoneUri(mContext, mPreferences.getVIPRingtone());
        } else {
	        if( isBlockingModeEnabled(mContext)) {
	        	mRingtoneUri = null;
	        } else {
	        	mRingtoneUri = Utility.getEmailRingtoneUri(mContext, account.getRingtone());
	        }
        }
        // During a call or while ringing, with the setting on, blocking mode off and the ringer
        // not silent, notification.sound is left unset and the alert is made right away instead: a
        // 100 ms vibration or the ringtone at volume 0.1. In every other case the ringtone goes on
        // the notification.
        alertOnCallMode = Settings.System.getInt(mContext.getContentResolver(), "alertoncall_mode", 1);
        int isHookOrRing = isOnCall();
        if (1 <= isHookOrRing
                && alertOnCallMode == 1
                && !isBlockingModeEnabled(mContext)
            	&& (am.getRingerMode() != AudioManager.RINGER_MODE_SILENT)) {
                if (EmailFeature.isVibration4NotiDuringCall()) {
                    makeAlertVibrateOnCall();
                } else {
                    makeAlertSoundOnCall(isHookOrRing);
                }
		} else {

            notification.sound = mRingtoneUri;
		}

        /************************************ Vibrate **********************************/
        if (isNewMailNoti) {
            boolean vib;
            if (isInterruptionModeEnabled(mContext) || EmailBroadcastProcessorWorker.getDisableVibrateVideo(mContext)) {
                vib = false;
            } else {
                if (isVip && mPreferences.getVIPNotification()) {
                    vib = mPreferences.getVIPVibrate();
                } else {
                    if( isBlockingModeEnabled(mContext)) {
                        vib = false;
                    } else {
                        vib = (account.mFlags & Account.FLAGS_VIBRATE_ALWAYS) != 0;
                    }
                }
            }

            // check whether the device has a vibrator
            SystemVibrator vibrator = null;
            vibrator = new SystemVibrator(mContext);
            boolean hasVibrator = vibrator.hasVibrator();

            // Without a vibrator neither rule below runs, so the sound chosen above stays. With
            // one, vibration is added unless the ringer is silent, and vib false in any mode other
            // than normal drops the sound. For example, vibrate ringer mode with vib false gives a
            // notification with neither sound nor vibration.
            if(hasVibrator) {
                if (vib && (am.getRingerMode() != AudioManager.RINGER_MODE_SILENT)) {
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                }

                if (!vib && (am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)) {
                    notification.sound = null;
                }
            }
        }
        // Lights are added on every path, including the in-call path and the case with no
        // vibrator.
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
    }

    private boolean isInterruptionModeEnabled(Context context) {
    	// Any non-zero zen_mode value counts as enabled; 0 is the default when the setting is
    	// absent.
    	int interruptionMode = Settings.Global.getInt(context.getContentResolver(), "zen_mode", 0);
    	return interruptionMode != 0;
    }

	/**
	 * True only when both blocking-mode settings are 1 and either the always setting is on or the
	 * current minute of the day falls in the window. The start is inclusive and the end exclusive.
	 */
	public static boolean isBlockingModeEnabled(Context context) {
		boolean isEnabled = false;

		final int isBlockingModeOn = Settings.System.getInt(context.getContentResolver(), "dormant_switch_onoff", 0);
		final int isNotificationChecked = Settings.System.getInt(context.getContentResolver(), "dormant_disable_notifications", 0);

		if( isNotificationChecked == 1 && isBlockingModeOn == 1){
			int isBlockingModeAlways = Settings.System.getInt(context.getContentResolver(), "dormant_always", 0);

			if (isBlockingModeAlways == 1) {
				isEnabled = true;
			} else {
				final Calendar c = Calendar.getInstance();
				final int curTime = (c.get(Calendar.HOUR_OF_DAY) * 60) + (c.get(Calendar.MINUTE));
				final int startTime = Settings.System.getInt(context.getContentResolver(), "dormant_start_hour", 0) * 60
							+ Settings.System.getInt(context.getContentResolver(), "dormant_start_min", 0);
				final int endTime = Settings.System.getInt(context.getContentResolver(), "dormant_end_hour", 0) * 60
							+ Settings.System.getInt(context.getContentResolver(), "dormant_end_min", 0);

				// Times are minutes since midnight. For 22:00 to 07:00, start 1320 is greater than
				// end 420, so the window wraps: 23:30 (1410) and 06:00 (360) are inside, 12:00
				// (720) is not. Equal start and end count as all day.
				if (startTime < endTime) {
					if(curTime >= startTime && curTime < endTime) {
						isEnabled = true;
					}
				} else if(startTime > endTime) {
					if(curTime < endTime || curTime >= startTime) {
						isEnabled = true;
					}
				} else {
					isEnabled = true;
				}
			}
		}
		return isEnabled;
	}

    public void showDownloadForwardFailedNotification(EmailContent.Attachment attachment, Intent intent) {
        Account account = Account.restoreAccountWithId(mContext, attachment.mAccountKey);
        if (account != null) {
            String title = mContext.getString(R.string.forward_download_failed_ticker);
            // Posts under NOTIFICATION_ALL (3), so a newer forward-download failure replaces the
            // previous one whatever the account.
            postAccountNotification(account, title, mContext.getString(R.string.forward_download_failed_title),
                    attachment.mFileName, intent, NOTIFICATION_ALL);
        }
    }

    /**
     * showIncomingAccountConfigutaionFailureNotification
     * Used to display incoming account configuration failure notification
     * @param account
     */
    public void showAccountConfigutaionFailureNotification(Account account, boolean incoming) {
        if (account == null) {
            EmailLog.e(LOG_TAG, "FATAL: Account is null");
            return;
        }
        String title = null;
        String ticker = null;
        String text = null;
        HostAuth hostAuth = null;

        if (incoming) {
            // The account's loaded HostAuth is preferred; the fallback loads it by key. The server
            // address is shown in double quotes in the text.
            hostAuth = account.mHostAuthRecv;
            if (hostAuth == null) {
                hostAuth = HostAuth
                        .restoreHostAuthWithId(Email.getEmailContext(), account.mHostAuthKeyRecv);
            }
            title = mContext.getString(R.string.incoming_account_configuration_status_title);
            ticker = mContext.getString(R.string.incoming_account_configuration_status_title);
            text = mContext
                    .getString(R.string.incoming_account_configuration_status_text, "\""
                            + hostAuth.mAddress + "\"");
        } else {
            hostAuth = account.mHostAuthSend;
            if (hostAuth == null) {
                hostAuth = HostAuth.restoreHostAuthWithId(Email.getEmailContext(),
                        account.mHostAuthKeySend);
            }
            title = mContext.getString(R.string.outgoing_account_configuration_status_title);
            ticker = mContext.getString(R.string.outgoing_account_configuration_status_title);
            text = mContext
                    .getString(R.string.outgoing_account_configuration_status_text, "\""
                            + hostAuth.mAddress + "\"");
        }

        final Intent intent = AccountSettingsXL.createAccountMoreSettingsIntent(mContext, account.mId, account.mEmailAddress);
        // Every configuration failure, incoming or outgoing and for any account, uses the single
        // Integer.MIN_VALUE slot, so the latest one replaces any earlier one.
        postAccountNotification(account, ticker, title, text,
                intent, Integer.MIN_VALUE);
    }

    private int getLoginFailedNotificationId(long accountId) {
        // 0x20000000 + accountId: account 4 gives 0x20000004. getServerErrorNotificationId returns
        // the same value, so a server error replaces a login failure for that account and
        // cancelLoginFailedNotification removes both.
        int out = 0x20000000;
        return (int)(out + accountId);
    }

    private int getServerErrorNotificationId(long accountId) {
        return getLoginFailedNotificationId(accountId);
    }

    /**
     * Show a notification for a login failure (due to changed password, etc.)
     */
    public void showLoginFailedNotification(long accountId) {
        if(mContext != null) {
            Account account = Account.restoreAccountWithId(mContext, accountId);

            // Accounts that Utility.isSamsungAccount matches get a report to an agent instead of a
            // notification; all other loaded accounts get the password-changed notification.
            if (Utility.isSamsungAccount(mContext, accountId)) {
            	Utility.sendReportToAgent("com.sec.knox.ssoagent.mod.REQUEST", mContext, account.getEmailAddress());
            } else if (account != null) {
                postAccountNotification(account,
                        mContext.getString(R.string.login_failed_ticker,
                                account.mDisplayName),
                        mContext.getString(R.string.login_failed_title),
                        account.getDisplayName(),
                        MessageListXL.createShowPasswordChangedIntent(
                                mContext, accountId, account.mEmailAddress), getLoginFailedNotificationId(accountId));
            }
        }
    }

    public void cancelLoginFailedNotification(long accountId) {
        mNotificationManager.cancel(getLoginFailedNotificationId(accountId));
    }

    public void showServerErrorNotification(long accountId, String alertMessage) {
        final Account account =
                Account.restoreAccountWithId(mContext, accountId);
        if (account != null) {
            final String ticker;
            final String title;
            // The match is case-insensitive, so "Account Is Blocked" inside a longer message also
            // picks the blocked-account texts.
            if (alertMessage.toLowerCase().contains("account is blocked")) {
                ticker = mContext.getString(R.string.blocked_account_ticker, account.mDisplayName);
                title = mContext.getString(R.string.blocked_account_title);
            } else {
                ticker = mContext.getString(
                        R.string.account_setup_failed_dlg_server_message_fmt, account.mDisplayName);
                title = mContext.getString(R.string.folder_server_error);
            }
            postAccountNotification(account,
                    ticker,
                    title,
                    account.getDisplayName(),
                    MessageListXL.createServerErrorIntent(mContext, accountId, account.mEmailAddress, alertMessage),
                    getServerErrorNotificationId(accountId));
        }
    }

    /**
     * Plays mRingtoneUri itself instead of attaching it to the notification. Off-hook (1) plays on
     * the voice-call stream and ringing (2) on the notification stream. The previous player is
     * released first, and any failure is only logged.
     */
    private void makeAlertSoundOnCall(int isHookOrRing) {
        Uri messageSoundUri = mRingtoneUri;
        Log.d(LOG_TAG, "makeAlertSoundonCall() state " + isHookOrRing);

        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            mMediaPlayer = new MediaPlayer();
            if (mMediaPlayer != null) {
                if (isHookOrRing == 1) {
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                } else {
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                }
                mMediaPlayer.setDataSource(mContext.getApplicationContext(), messageSoundUri);
                    mMediaPlayer.prepare();
                setVolume(mMediaPlayer);
                mMediaPlayer.start();
            }
        } catch(Exception e) {
               Log.d(LOG_TAG, "makeAlertSound() cated Exception : " + e);
           }

    }

    /**
     * A single 100 ms vibration replaces the sound while a call is active; any failure is only
     * logged.
     */
    private void makeAlertVibrateOnCall() {
        try {
            Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(100);
        } catch(Exception e) {
               Log.d(LOG_TAG, "makeAlertVibrate() cated Exception : " + e);
        }
    }

    /**
     * The volume is the fixed constant for both channels, not derived from any stream level; a
     * null player is ignored.
     */
    private void setVolume(MediaPlayer mp) {

        if (mp != null) {
            Context appContext = mContext.getApplicationContext();
            AudioManager am = (AudioManager) (appContext.getSystemService(Context.AUDIO_SERVICE));
            if (am != null) {
                float volume = ALERTONCALL_VOLUME_SIZE;
	            if(volume > 0.0f){
	                Log.d(LOG_TAG, "makeAlertSoundOnCall() - am.getStreamVolume() volume = " + volume);
	                mp.setVolume(volume, volume);
	            }
            }
        }
    }

    /**
     * Returns 0 when idle, 1 when off-hook and 2 when ringing. A call state matches at most one
     * case, so the sum is never 3. Any exception counts as idle.
     */
    private int isOnCall() {
    	int isOnCall = 0;
    	int isOnRing = 0;
        try {
            if (mTelephonyManager == null) {
               Log.d(LOG_TAG, "Null Pointer Exception set isOnCall as false");
            } else {
               int callState = mTelephonyManager.getCallState();
               isOnCall = (callState == TelephonyManager.CALL_STATE_OFFHOOK) ? 1 : 0;
               isOnRing = (callState == TelephonyManager.CALL_STATE_RINGING) ? 2 : 0;
            }
        } catch (Exception e) {
        	isOnCall = 0;
        	isOnRing = 0;
            e.printStackTrace();
        }
        return isOnCall+isOnRing;

    }

    /**
     * Static so that other classes can compute the other-device id without an instance. Account 7
     * gives 0x40000007.
     */
    public static int getSncNotificationId(long accountId){
        int longlong = 0x40000000;
        long _id = longlong + accountId;
        // TW Notification identifier should not exceed int (max value is 2^31)
        return (int) _id;
    }

    /**
     * Takes only an account type, used for the branded icon. Unlike postAccountNotification it
     * sets no sound, vibration or lights, and it auto-cancels on tap.
     */
    public void postDeleteAccountNotification(int accountType, String ticker, String contentTitle, String contentText, Intent intent,
            int notificationId) {
        PendingIntent pending = null;
        if (intent != null) {
            Intent intent1 = rewriteForPendingIntent(intent);
            pending = PendingIntent.getActivity(mContext, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        Notification.Builder nb = new Notification.Builder(mContext);
        if(EmailFeature.isPortalBrandingEnabled()){
            nb.setSmallIcon(com.android.email.esp.ServiceProvider.getNotificationIconResourceId(accountType));
        } else {
            nb.setSmallIcon(R.drawable.stat_notify_email_generic);
        }
        nb.setTicker(ticker);
        nb.setContentTitle(contentTitle);
        nb.setContentText(contentText);
        nb.setContentIntent(pending);
        Notification notification =  nb.getNotification();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(notificationId, notification);
    }

    /**
     * Same shape as postDeleteAccountNotification but always with the generic icon; the caller
     * chooses the id, and no sound or vibration is set.
     */
    public void postSncPasswordUpdateNotification(String ticker, String contentTitle, String contentText, Intent intent, int notificationId) {
        PendingIntent pending = null;
        if (intent != null) {
            Intent intent1 = rewriteForPendingIntent(intent);
            pending = PendingIntent.getActivity(mContext, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        Notification.Builder nb = new Notification.Builder(mContext);
        nb.setTicker(ticker);
        nb.setContentTitle(contentTitle);
        nb.setContentText(contentText);
        nb.setSmallIcon(R.drawable.stat_notify_email_generic);
        nb.setContentIntent(pending);
        Notification notification =  nb.getNotification();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(notificationId, notification);
    }

    public Preferences.SendFailNoti getFailNotiPref (long accountId) {
        return Preferences.getPreferences(mContext).getFailNotiPref(accountId);
    }

    /**
     * Always returns true; the counts are stored as given, with no check.
     */
    public boolean setNotificationPref(long accountId, long lastestMsgId, int unseenMessageCount, int mCount) {
        Preferences.getPreferences(mContext).setNotificationPref(accountId, lastestMsgId, unseenMessageCount, mCount);
        return true;
    }

    public boolean setFailNotiPref(long accountId, long messageId, String title) {
        // Ids below 1 are rejected with false before anything is stored.
        if(messageId < 1) {
            return false;
        }
        Preferences.getPreferences(mContext).setFailNotiPref(accountId, messageId, title);
        return true;
    }

    public boolean removeFailNotiPref(long accountId, long messageId) {
        Preferences.getPreferences(mContext).removeFailNotiPref(accountId, messageId);
        return true;
    }

    /**
     * This single-argument overload clears the account-level notification preference through
     * removeNotificationAccountPref, not a per-message entry.
     */
    public boolean removeFailNotiPref(long accountId) {
        Preferences.getPreferences(mContext).removeNotificationAccountPref(accountId);
        return true;
    }

    public boolean removeNotificationPref(long accountId) {
        Preferences.getPreferences(mContext).removeNotificationPref(accountId);
        return true;
    }

    /**
     * Clears both the account-level preference and the new-message preference for the account.
     */
    public boolean removeNotificationAccountPref(long accountId) {
        Preferences.getPreferences(mContext).removeNotificationAccountPref(accountId);
    	removeNotificationPref(accountId);
        return true;
    }

    boolean is189mailAccount(final Account account){
		// Matches a fixed suffix of the stored address; a null account or address gives false.
		return account != null && account.mEmailAddress != null && account.mEmailAddress.endsWith("189.cn");
	}

    /**
     * The ringtone lookup uses the default account when its id is positive and otherwise the
     * app-wide default ringtone. The posted notification gets auto-cancel, lights and the default
     * light pattern.
     */
    public void mdmDataReceivedNotification(String ticker, String contentTitle, String contentText, Intent intent, int notificationId) {
        PendingIntent pending = null;
        if (intent != null) {
            Intent intent1 = rewriteForPendingIntent(intent);
            pending = PendingIntent.getActivity(mContext, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Account account = null;
        long accountId = Account.getDefaultAccountId((mContext));
        if (accountId > 0) {
            account = Account.restoreAccountWithId(mContext, accountId);
        }
        if (account != null) {
            mRingtoneUri = Utility.getEmailRingtoneUri(mContext, account.mRingtoneUri);
        } else {
            mRingtoneUri = Utility.getEmailRingtoneUri(mContext, EmailContent.DEFAULTRINGTONEURI);
        }

        Notification.Builder nb = new Notification.Builder(mContext);
        nb.setSmallIcon(R.drawable.stat_notify_email_generic);
        nb.setTicker(ticker);
        nb.setContentTitle(contentTitle);
        nb.setContentText(contentText);
        nb.setContentIntent(pending);
        Notification notification =  nb.getNotification();
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
        notification.defaults |= Notification.DEFAULT_LIGHTS;

        alertOnCallMode = Settings.System.getInt(mContext.getContentResolver(), "alertoncall_mode", 1);
        mNotificationManager.notify(notificationId, notification);
    }

    public void cancelAllNotifications(long accountId) {
        // Exchange accounts cancel the fixed id NOTIFICATION_NEW (1) and other-device accounts
        // their own id. Every account then has its send-failure, login and new-message
        // notifications cleared.
        if(Controller.isExchange(accountId)) {
            cancelNotification(NOTIFICATION_NEW);
        } else if(Controller.isSnc(accountId)) {
            cancelNotification(getSncNotificationId(accountId));
        }
        cancelSendFailNotification(accountId);
        cancelLoginFailedNotification(accountId);
        cancelNewMessageNotification(accountId);
    }

    public void cancelAllNotifications(Context context) {
        // Cancels every notification this app has posted, for every account, through the cached
        // manager.
        if (context != null) {
            final NotificationManager manager = getManager(context);
            if (manager != null) {
                Log.d(LOG_TAG, "cancellAllNotifications: call NotificationManager.cancelAll()");
                manager.cancelAll();
            }
        }
    }

    private NotificationManager getManager(Context context) {
        // The manager is cached in a static field, so the context passed in matters only on the
        // first call.
        if (_notiManager == null) {
            _notiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return _notiManager;
    }

    public void cancelSendFailNotification(long accountId) {
        if (Email.DEBUG) {
            Log.d(LOG_TAG, "cancelSendFailNotification accountId = "
                    + accountId);
        }

        // -1 applies to every account and also clears each account's new-message preference. For
        // one account, the account's send-fail notification is cancelled before the preference is
        // removed.
        if (accountId == -1) {
            new Utility.ForEachAccount(mContext) {
                @Override
                protected void performAction(long accid) {
                    removeNotificationPref(accid);
                    cancelSendFailNotification(accid);
                }
            }.execute();
        } else {
            Preferences.SendFailNoti sendFail = getFailNotiPref(accountId);

            // The send-failure notification is cancelled only when a stored preference shows one
            // exists; the preference is removed either way.
            if (sendFail != null) {
                cancelNotification(getSendingFailNotificationId(accountId));
            }

            removeFailNotiPref(accountId);
        }
    }

    public void showCancelSendingMessageNotification(long messageId, long accountId) {
    	// Interrupts any running countdown before replacing it. Once the field points to the new
    	// thread, the old thread's finally block no longer resets the shared count or cancels the
    	// shared notification. The ids are set before start so the new thread sees them.
    	if (mCountDownCancelSendingThread != null) {
    		mCountDownCancelSendingThread.interrupt();
	    }
        mCountDownCancelSendingThread = new CountDownThreadForCancelSendingMessage(messageId, accountId);
        mAccountIdForCurrentNotification = accountId;
        mMessageIdForCurrentNotification = messageId;
        mCountDownCancelSendingThread.start();
    }

    /**
     * Each pass checks that the message still exists, reads the remaining count from
     * DelaySendingManager, updates the custom notification and sleeps. It ends when the message is
     * gone, the count reaches 1, a build fails or the thread is interrupted, and then the finally
     * block may send the message.
     */
    private class CountDownThreadForCancelSendingMessage extends Thread {
        private final long mMessageId;
        private final long mAccountId;
        public CountDownThreadForCancelSendingMessage(long messageId, long accountId) {
        	mMessageId = messageId;
        	mAccountId = accountId;
        }
        @Override
        public void run() {
        	try {
	            EmailContent.Message message = EmailContent.Message.restoreMessageWithId(mContext, mMessageId);
	            if ( message == null ) {
	                Log.d( LOG_TAG, "#onChange(); Cancel Sending Message NULL response for message id query" );
	                return;
	            }
	            Account account = Account.restoreAccountWithId(mContext, mAccountId);
	            if ( account == null ) {
	            	return;
	            }
	            String mSubject = message.mSubject;
	            NotificationManager mCustomNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	            int iconID = R.drawable.stat_notify_send_email;
	            Notification.Builder notificationBuilder = new Notification.Builder(mContext);
	            RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.cancel_sending_message_custom_notification);
	            if(EmailFeature.isPortalBrandingEnabled()) {
	                contentView.setImageViewResource(R.id.notificIcon, com.android.email.esp.ServiceProvider.getNotificationIconResourceId(account.mAccountType));
	            } else if(EmailFeature.isReplaceNotiIconCTC() && is189mailAccount(account)) {
	            	contentView.setImageViewResource(R.id.notificIcon, R.drawable.stat_notify_email_189);
	            } else {
	                contentView.setImageViewResource(R.id.notificIcon, R.drawable.stat_notify_send_email);
	            }

	            Preferences preference = Preferences.getPreferences(mContext);
	            Log.d(LOG_TAG, "CountDownThreadForCancelSendingMessage: creating cancel sending message notification for messageId " + mMessageId
	            		+ " and accountId " + mAccountId);

	            long timeForCancelSending = 1000;
	            if(preference != null && preference.getCancelSendingMessage()) {
	            	timeForCancelSending += preference.getCancelSendingMessagePeriod();
	            }

	            // Tapping the countdown starts MailService with this thread's account and message
	            // ids and the CLEAR_FAIL_AND_SAVEDRAFT_NOTIFICATION action.
	            Intent clearIntent = new Intent();
	            clearIntent.setClass(mContext, MailService.class);
	            clearIntent.putExtra("com.android.email.intent.extra.ACCOUNT", mAccountId);
	            clearIntent.putExtra("com.android.email.intent.extra.MESSAGE", mMessageId);
	            clearIntent.putExtra("com.android.email.intent.extra.CANCEL_WITHOUT_NOTIFICATION", false);
	            clearIntent.setAction("com.android.email.intent.action.CLEAR_FAIL_AND_SAVEDRAFT_NOTIFICATION");

	            PendingIntent customAreaContentIntent = PendingIntent.getService(mContext, 0, clearIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	            notificationBuilder.setContentIntent(customAreaContentIntent);
	            notificationBuilder.setSmallIcon(iconID);
	            notificationBuilder.setContent(contentView);

	            while (!isInterrupted()) {
	                Cursor cursor = null;
                    try {
	                	// One query per pass. A cursor with no row means the message was deleted;
	                	// a null cursor counts as still present, and counting goes on.
	                	Uri uri = ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, mMessageId);
	    				cursor = mContext.getContentResolver().query(uri, new String[] { "_id" }, null, null, null);

	                	if(cursor != null) {
	                		if (!cursor.moveToFirst()) {
	    						break; // If this message was deleted, stop counting down
	    					}
	                	}
                    } finally {
                    	if (cursor != null) {
                    		try {
                    			cursor.close();
                    		} catch (Exception e2) {
                    		}
                    	}
                    }

	                // Stop timer for cancel sending
	                int timeCountAtList = (int) (DelaySendingManager.peek(mContext).getLastestCountedTime());
	                // While the manager reports more than 1, a value equal to the one last shown
	                // polls again after 100 ms without redrawing. For example, 5, 5, 4 draws 5,
	                // waits once, then draws 4.
	                if(timeCountAtList > 1) {
	                	if (timeCountAtList == mDelaySendingTimeCountAtNotibar) {
	                		// Since the time is same as before, continue once more
	                		try {
	                		Thread.sleep(100);
	                		} catch (InterruptedException e1) {
	                			break;
	                		}
	                		continue;
	                	}
	                    mDelaySendingTimeCountAtNotibar = timeCountAtList;
	                } else {
	                	// Once the manager reports 1 or less, the thread counts down by itself,
	                	// one step every 200 ms plus the 800 ms sleep below: 3 becomes 2 and is
	                	// drawn, then 1, then the loop ends.
	                	if (mDelaySendingTimeCountAtNotibar > 1) {
	                		mDelaySendingTimeCountAtNotibar -= 1;
	                		try {
	                        	Thread.sleep(200);
	                        } catch (InterruptedException e1) {
	                        	break;
	                        }
	                	} else {
	                		break;
	                	}
	                }

	                // A count of zero or below ends the countdown here, before any notification is
	                // built.
	                if(notificationBuilder != null && mDelaySendingTimeCountAtNotibar > 0) {
	                    String detailText = mContext.getString(R.string.cancel_sending_message_notification_message, mDelaySendingTimeCountAtNotibar);
	                    contentView.setTextViewText(R.id.notification_detail, detailText);
	                } else {
	                	break;
	                }

	                Notification notifi;
	                try {
	                    notifi = notificationBuilder.build();
	                } catch (Exception ex) {
	                    ex.printStackTrace();
	                    break;
	                }

	                if(notifi == null) {
	                	break;
	                }
	                // The same fixed id is used by removeDelaySendingNoti,
	                // removeCancelSendingMessageNotification and updateDelaySendingNoti, so all of
	                // them act on this countdown notification.
	                mCustomNotificationManager.notify( 1610612736, notifi);
        			try {
        				Thread.sleep(800);
                    } catch (InterruptedException e1) {
                        break;
                    }

	                // Leaving at 1 means the message is sent right after the countdown shows 1.
	                if (mDelaySendingTimeCountAtNotibar <= 1) {
	                	break;
	                }
	            }

        	} catch(Exception nw) {
        		nw.printStackTrace();
        	} finally {
        		// While this thread is still the current countdown, the finally block resets the
        		// shared count to -1 and removes the countdown notification. It sends only when both
        		// static ids are not -1. The send uses this thread's own mMessageId and mAccountId.
        		if (mCountDownCancelSendingThread == this) {
        			mDelaySendingTimeCountAtNotibar = -1;
        			mNotificationManager.cancel(1610612736);
        		}
                Log.d(LOG_TAG, "finally  mAccountIdForCurrentNotification = " + mAccountIdForCurrentNotification + "/" + mMessageIdForCurrentNotification);
                try {
                	if (mAccountIdForCurrentNotification != -1 && mMessageIdForCurrentNotification != -1) {
                	long outboxId = Controller.getInstance().findOrCreateMailboxOfType(
                			mAccountId, Mailbox.TYPE_OUTBOX);
                	Log.d(LOG_TAG, "outboxId = " + outboxId);
            		// Called only for its toast when the network is down; the send below follows
            		// either way.
            		checkNetworkStatus(mContext);
                	ProtocolAdapter.getProtocolAdapter(mAccountId).sendMessage(outboxId, mMessageId, mAccountId);
                	}
                } catch (Exception ex) {
                	ex.printStackTrace();
				}
        	}
        }

    }

    public void removeCancelSendingMessageNotification() {
    	// Interrupting makes the thread leave its loop and run its finally block, which still
    	// sends unless one of the two static ids is -1. For no send to happen, those ids must be
    	// -1 before this call.
    	mNotificationManager.cancel(1610612736);
    	if (mCountDownCancelSendingThread != null) {
    		mCountDownCancelSendingThread.interrupt();
    	}
    }

    public void showSetLockScreen() {
    	// Opens Welcome on tap, plays the default sound at high priority and uses a fixed id, so
    	// repeated calls replace one another.
    	Intent intent = new Intent(mContext, Welcome.class);
    	PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    	String title = mContext.getString(R.string.mdmcert_req_unlock_contenttitle);
    	String content = mContext.getString(R.string.mdmcert_req_unlock_contenttext);
    	String tickerTxt = mContext.getString(R.string.mdmcert_req_unlock_ticker);

    	Notification.Builder builder = new Notification.Builder(mContext)
    		.setContentTitle(title)
	        .setContentText(content)
	        .setWhen(System.currentTimeMillis())
	        .setContentIntent(pendingIntent)
	        .setAutoCancel(true)
	        .setDefaults(Notification.DEFAULT_SOUND)
	        .setPriority(Notification.PRIORITY_HIGH)
	        .setSmallIcon(R.drawable.stat_notify_email_generic);

    	Notification notification;

    	notification = builder.build();

    	NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    	notificationManager.notify(-1610612736, notification);

    }
    /*
     * Move the Keystore to Credential storage
     */
    public void removeKeystoreUpgradeNotification(){
        // Cancels the fixed id that showNotificationKeystoreUpgrade posts under.
        mNotificationManager.cancel(1879048192);
    }

    public void removeDelaySendingNoti() {
    	String ns = Context.NOTIFICATION_SERVICE;
        // Cancels the countdown id without interrupting any countdown thread, which may post it
        // again on its next pass.
        NotificationManager mCustomNotificationManager = (NotificationManager)mContext.getSystemService(ns);
        mCustomNotificationManager.cancel( 1610612736 );
    }

    /**
     * Shows the delayed-send notification with remainedTime in its text. The first call builds
     * notifi; later calls only swap in a new content view, so the icon, content intent and
     * priority stay as first built. The notification uses the same id as the countdown thread's.
     */
    public void updateDelaySendingNoti ( Account account, EmailContent.Message message, long remainedTime ) {
	    if ( account == null ) {
	        Log.d( LOG_TAG, "updateDelaySendingNoti : account null" );
	        return;
	    }

	    if ( message == null ) {
	        Log.d( LOG_TAG, "updateDelaySendingNoti : message null" );
	        return;
	    }

	    String ns = Context.NOTIFICATION_SERVICE;
	    NotificationManager mCustomNotificationManager = (NotificationManager)mContext.getSystemService(ns);
	    int iconID = R.drawable.stat_notify_send_email;
	    Notification.Builder notificationBuilder = new Notification.Builder(mContext);
	    RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.cancel_sending_message_custom_notification);
	    if(EmailFeature.isPortalBrandingEnabled()) {
	        contentView.setImageViewResource(R.id.notificIcon, com.android.email.esp.ServiceProvider.getNotificationIconResourceId(account.mAccountType));
	    } else if(EmailFeature.isReplaceNotiIconCTC() && is189mailAccount(account)) {
	    	contentView.setImageViewResource(R.id.notificIcon, R.drawable.stat_notify_email_189);
	    } else {
	        contentView.setImageViewResource(R.id.notificIcon, R.drawable.stat_notify_send_email);
	    }

        Log.d(LOG_TAG, "CountDownThreadForCancelSendingMessage: creating cancel sending message notification for messageId " + message.mId
        		+ " and accountId " + account.mId);

        Intent clearIntent = new Intent();
        clearIntent.setClass(mContext, MailService.class);
        clearIntent.putExtra("com.android.email.intent.extra.ACCOUNT", account.mId);
        clearIntent.putExtra("com.android.email.intent.extra.MESSAGE", message.mId);
        clearIntent.putExtra("com.android.email.intent.extra.CANCEL_WITHOUT_NOTIFICATION", false);
        clearIntent.setAction("com.android.email.intent.action.CLEAR_FAIL_AND_SAVEDRAFT_NOTIFICATION");

        PendingIntent customAreaContentIntent = PendingIntent.getService(mContext, 0, clearIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(customAreaContentIntent);
        notificationBuilder.setSmallIcon(iconID);
        notificationBuilder.setContent(contentView);
        notificationBuilder.setPriority(Notification.PRIORITY_MAX);

        String detailText = mContext.getString(R.string.cancel_sending_message_notification_message, remainedTime);
        contentView.setTextViewText(R.id.notification_detail, detailText);

        if (notifi == null) {
            try {
                notifi = notificationBuilder.build();
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
        }else{
            notifi.contentView = contentView;
        }

        if(notifi != null) {
            mCustomNotificationManager.notify( 1610612736, notifi);
        }
    }

	/**
	 * This method does make notification for saving draft
	 * @param messageId
	 * @param accountId
	 */
	public void showSendingNotification_savedraft(long messageId, long accountId) {
        try {
    		Email.logd(LOG_TAG, "showSendingNotification_savedraft() " + messageId);

	        // Ids below 1 and account -1 return before anything else, including stopping the
	        // countdown.
	        if (messageId < 1 || accountId == -1) {
	        	return;
	        }
	        final EmailContent.Message message = EmailContent.Message.restoreMessageWithId(mContext, messageId);
	        final Account account = Account.restoreAccountWithId(mContext, accountId);

	        // Runs before the null checks, so the countdown stops even when the message or account
	        // cannot be loaded.
	        getInstance(mContext).removeCancelSendingMessageNotification();
	        if (message == null || account ==null) {
		        Log.d(LOG_TAG, " doCancelSendMessage invalid params");
		        return;
		    }
		    // Moves the message into the account's drafts mailbox by rewriting its mailbox key and
		    // type, before any notification is built.
		    ContentValues cv = new ContentValues();
		    long draftMailboxId = Mailbox.findMailboxOfType(mContext, account.mId, Mailbox.TYPE_DRAFTS);
		    cv.put("mailboxKey", draftMailboxId);
		    cv.put("mailboxType", 3);
		    Uri uri = ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, messageId);
		    mContext.getContentResolver().update(uri, cv, null, null);
		    String title = mContext.getString(R.string.composer_cancel_popup_title);
		    String tickerTxt = mContext.getString(R.string.sending_cancel_save_draft_action);

	        Intent intent = new Intent(mContext, MessageListXL.class);
	        intent.setAction(Intent.ACTION_MAIN);
	        intent.addCategory(Intent.CATEGORY_LAUNCHER);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        intent.putExtra("IntentSingTop", 1L);
		    intent.putExtra("ACCOUNT_ID", accountId);
		    intent.putExtra("MAILBOX_ID", draftMailboxId); //Drafts

		    Intent clearIntent = new Intent();
	        clearIntent.setClass(mContext, MailService.class);
	        clearIntent.putExtra("com.android.email.intent.extra.ACCOUNT", accountId);
	        clearIntent.putExtra("com.android.email.intent.extra.MESSAGE", messageId);
	        clearIntent.setAction("com.android.email.intent.action.CLEAR_FAILNOTIFICATION");

			// Swiping the notification away starts MailService with CLEAR_FAILNOTIFICATION for
			// this account and message; the accountId request code keeps one delete intent per
			// account.
			PendingIntent deleteIntent = PendingIntent.getService(mContext, (int)accountId, clearIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			Notification.Builder b = new Notification.Builder(mContext);
			b.setSmallIcon(R.drawable.stat_notify_email_generic);
	    	b.setTicker(tickerTxt);
	    	b.setWhen(System.currentTimeMillis());
	    	b.setAutoCancel(true);
	    	b.setContentTitle(title);
	    	b.setContentText(tickerTxt);
	    	b.setDeleteIntent(deleteIntent);
	    	Notification note = b.build();

	        final NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	        // new Handler() binds to the calling thread's Looper, so the call must come from a
	        // thread that has one. Without one the constructor throws, the catch below logs it,
	        // and the message has already moved to drafts.
	        new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
			        notificationManager.notify((int)messageId, note);
				}
			}, 500);

	        // The timer fires 2000 ms after scheduling, about 1.5 s after the 500 ms delayed post.
	        // Its task cancels both itself and the timer, so the timer thread ends.
	        Timer t = new Timer();
	        TimerTask tt = new TimerTask() {
				@Override
				public void run() {
						notificationManager.cancel((int)messageId);
					this.cancel();
					t.cancel();
				}
			};
			t.schedule(tt, 2000);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

	 public void showNotificationKeystoreUpgrade() {
	    	// Opens Welcome on tap at high priority with the default sound, under the fixed id
	    	// that removeKeystoreUpgradeNotification cancels.
	    	Intent intent = new Intent(mContext, Welcome.class);
	    	PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

	    	String title = mContext.getString(R.string.keystore_move_notification_title);
	    	String content = mContext.getString(R.string.keystore_move_notification_text);
	    	String tickerTxt = mContext.getString(R.string.account_security_dialog_title);
	    	String multiLineText = mContext.getString(R.string.keystore_move_notification_multi_text);

	    	Notification.Builder builder = new Notification.Builder(mContext)
		        .setContentTitle(title)
		        .setContentText(content)
		        .setTicker(tickerTxt)
		        .setWhen(System.currentTimeMillis())
		        .setContentIntent(pendingIntent)
		        .setAutoCancel(true)
		        .setDefaults(Notification.DEFAULT_SOUND)
		        .setPriority(Notification.PRIORITY_HIGH)
		        .setSmallIcon(R.drawable.stat_notify_email_generic);

	    	Notification notification;

	    	// Only when some account has a certificate alias does the expanded style carry the
	    	// extra multi-line text; otherwise the plain notification is built.
	    	if (isCBAAccountExists()) {   // Add the expanded text when an account uses a CBA certificate
				notification = new Notification.BigTextStyle(builder)
								.bigText(multiLineText)
								.build();
	    	} else {
	    		notification = builder.build();
	    	}

	    	NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	    	notificationManager.notify(1879048192, notification);


	    }

	    private boolean isCBAAccountExists() {   // Checks whether any account has a CBA certificate alias

			// The first account with a non-null alias returns true; a null array or no match
			// returns false.
			Account[] accounts = Account.restoreAccounts(mContext);
			if(accounts != null) {
				for(final Account acc : accounts){
					if(acc.mCbaCertificateAlias!=null){
						return true;
					}
				}
			}
			return false;
		}

	    /**
	     * Returns true when the context is null or the connectivity check throws before it assigns
	     * a result. When the network is down, it starts a service that shows a toast, with wording
	     * chosen by airplane mode.
	     */
	    private boolean checkNetworkStatus(Context ctx) {
	    	boolean ret = true;
	        if (ctx == null) {
	            return ret;
	        }
	        try {
	            ret = EmailUtility.isNetworkConnected();
	            if (!ret) {
	            	Intent intent = new Intent("com.android.email.intent.action.ACTION_ETC");
	            	boolean isAirPlaneEnabled = Settings.Global.getInt( ctx.getContentResolver( ), Settings.Global.AIRPLANE_MODE_ON, 0 ) == 1;
		            String msg = null;
		            if (isAirPlaneEnabled) {
		            	msg = ctx.getString(R.string.airplane_on_sending);
		            } else {
		            	msg = ctx.getString(R.string.network_unavailable_on_sending);
		            }
		            intent.putExtra("SHOW_TOAST", msg);
		            ctx.startService(intent);
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }

	        Log.d(LOG_TAG, "checkNetworkStatus() ret " + ret);
	        return (ret == true) ? true : false;
	    }

    /**
     * Opens the app-details settings page of the package picked by isExchange, through both the
     * body and the one action. Low priority and a fixed id mean repeated calls replace one
     * another.
     */
    public void showRuntimePermissionBackgroundNotification(final boolean isExchange, int permission_type, String functionName) {
	    Log.d(LOG_TAG, "showRuntimePermissionBackgroundNotification");


		Intent i = createOpenManageAppPermissionIntentForNoti(isExchange);

		PendingIntent settingIntent = PendingIntent.getActivity(mContext,0,i,PendingIntent.FLAG_UPDATE_CURRENT);

		String perm_group_name = PermissionUtil.getPermissionGroupString(mContext, permission_type);
		if(functionName == null) functionName = "";
		String title = mContext.getString(R.string.permission_notification_title, functionName);
		String body = mContext.getString(R.string.permission_notification_desc, functionName).concat("\r\n").concat(perm_group_name);

		Notification.Action.Builder action = new Notification.Action.Builder(null, mContext.getString(R.string.account_settings_action).toUpperCase(), settingIntent);

		Notification.Builder builder = new Notification.Builder(mContext)
											.setContentTitle(title)
									        .setContentText(body)
									        .setAutoCancel(true)
									        .addAction(action.build())
									        .setSmallIcon(R.drawable.account_and_sync_email)
									        .setContentIntent(settingIntent);
		builder.setPriority(Notification.PRIORITY_LOW);

		Notification notification = new Notification.BigTextStyle(builder).bigText(body).build();

		NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(-251658240, notification);
	}

	public Intent createOpenManageAppPermissionIntentForNoti(boolean isExchange) {
		// Points the settings action at the exchange package or the email package. CLEAR_TOP and
		// SINGLE_TOP reuse an already open settings screen.
		String s = isExchange ? "com.android.exchange" : "com.android.email";
		Intent i = new Intent().setAction(PermissionUtil.ACTION_APPLICATION_DETAILS_SETTINGS).setData(
				Uri.fromParts("package", s, null));
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return i;
	}



}
