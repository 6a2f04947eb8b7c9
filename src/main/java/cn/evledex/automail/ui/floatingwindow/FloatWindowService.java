/*
 * Keeps a floating progress window in step with the user's mail client. Static helpers wrap each
 * command in an Intent to this service, and onStartCommand applies it to FloatWindowManager under
 * a lock on the service. Opening resets progress and starts a one-second Timer whose
 * RefreshTimerTask raises progress by 10 per tick and closes the window once neither the mail
 * package nor this app is foreground or visible. After more than ten seconds it switches to a mode
 * that runs progress to 100 and closes. The task sends its updates back through the same Intent
 * commands, and closing notifies AutoFillService.
 */
package cn.evledex.automail.ui.floatingwindow;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import cn.evledex.automail.log.Logger;
import cn.evledex.automail.service.AutoFillService;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 悬浮窗管理 Service
 */

public class FloatWindowService extends Service {
	
	private String logTag = getClass().getSimpleName();

	private Context serviceContext;
	
	/**
	 * Package name from the latest open command, compared with running process names in
	 * isEmailClientForeground.
	 */
	private String emailPackageName;
	
	/**
	 * Non-null only while ticks are scheduled; open creates it only when null so repeated opens do
	 * not stack tasks, and close cancels and clears it.
	 */
	private Timer timer;
	
	private Handler handler = new Handler();
	
	/**
	 * Milliseconds of ticks since the last open or update_auto_close_time; each tick adds 1000,
	 * and passing 10000 starts the automatic close.
	 */
	private long autoCloseTime = 0;
	
	private int progressPercent = 0;
	
	/**
	 * Once true, ticks skip the foreground check and only advance progress until the window
	 * closes; only an open command sets it back to false.
	 */
	private boolean percentAutoIncrease = false; 

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 传入action和邮箱包名,供显示悬浮窗使用
	 * 
	 * @param context
	 * @param action
	 * @param packageName
	 */
	private static void sendCommandWithPackage(Context context, String action,
			String packageName) {
		Intent intent = new Intent(context, FloatWindowService.class);
		intent.setAction(action);
		intent.putExtra("email_package_name", packageName);
		context.startService(intent);
	}

	/**
	 * 传入action和progress比例
	 * 
	 * @param context
	 * @param action
	 * @param progress
	 */

	private static void sendCommandWithProgress(Context context, String action,
			int progress) {
		Intent intent = new Intent(context, FloatWindowService.class);
		intent.setAction(action);
		intent.putExtra("progress_percent", progress);
		context.startService(intent);
	}

	/**
	 * 传入邮箱包名显示悬浮窗
	 * 
	 * @param context
	 * @param packageName
	 */
	public static void openFloatWindow(Context context, String packageName) {
		// Sent without an isWindowShowing check, so it reaches the service even when no window
		// exists yet.
		sendCommandWithPackage(context, "open_float_window",
				packageName);
	}

	/**
	 * 传入action关闭悬浮窗
	 * 
	 * @param context
	 */
	public static void closeFloatWindow(Context context) {
		// Dropped when no window is showing; the close branch does not read the empty package
		// extra.
		if (FloatWindowManager.isWindowShowing()) {
			sendCommandWithPackage(context,
					"close_float_window", "");
		}
	}
	
	/**
	 * 自动关闭窗口
	 * 
	 * @param context
	 */
	public static void autoCloseFloatWindow(Context context) {
		if (FloatWindowManager.isWindowShowing()) {
			sendCommandWithPackage(context,
					"auto_close_float_window", "");
		}
	}

	/**
	 * 更新窗口时间
	 * 
	 * @param context
	 */
	public static void updateAutoCloseTime(Context context) {
		if (FloatWindowManager.isWindowShowing()) {
			sendCommandWithPackage(context,
					"update_auto_close_time", "");
		}
	}


	/**
	 * 更新进度条
	 * @param context
	 * @param progress
	 */
	public static void updateAutoProgress(Context context, int progress) {
		if (FloatWindowManager.isWindowShowing()) {
			sendCommandWithProgress(context,
					"update_auto_progress", progress);
		}
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.debug("dev:onStartCommand");
		if (intent != null) {
			// RefreshTimerTask locks the same object, so a command never runs in the middle of a
			// tick that reads or writes the shared fields.
			synchronized (this) {
			String action = intent.getAction();
			if ("open_float_window".equals(action)) {
				Logger.debug("创建窗口");
				IntentFilter intentFilter = new IntentFilter(
						Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
				// Turns the system broadcast ACTION_CLOSE_SYSTEM_DIALOGS into a close command
				// while the window is open.
				registerReceiver(closeReceiver, intentFilter);
				
				emailPackageName = intent
						.getStringExtra("email_package_name");
				
				if (!FloatWindowManager.isWindowShowing()) {
					FloatWindowManager.createWindow(getApplicationContext(), 180000L);
				}

				percentAutoIncrease = false;
				progressPercent = 0;
				FloatWindowManager.updateProgress(progressPercent);
				autoCloseTime = 0;
				
				if (timer == null) {
					timer = new Timer();
					RefreshTimerTask timerTask = new RefreshTimerTask();
					timer.scheduleAtFixedRate(timerTask, 0, 1000);
				}
				
			} else if ("close_float_window".equals(action)) {
				Logger.debug("关闭窗口");
				try {
					// Throws IllegalArgumentException when no open registered the receiver; that
					// case is logged and closing continues.
					unregisterReceiver(closeReceiver);
				} catch (IllegalArgumentException e) {
					Logger.debug("receiver not registered");
				}
				FloatWindowManager.removeWindow(getApplicationContext());
				
				if (timer != null) {
					// A cancelled Timer cannot take new tasks, so it is dropped and the next open
					// builds a fresh one.
					timer.cancel();
					timer = null;
				}
				AutoFillService.onFloatWindowClosed(getApplicationContext());
			} else if ("auto_close_float_window".equals(action)) {
				percentAutoIncrease = true;
			}else if ("update_auto_close_time".equals(action)) {
				Logger.debug("更新窗口时间");
				// Restarting the count postpones the ten-second switch to automatic closing.
				autoCloseTime = 0;
				FloatWindowManager.updateWindowTime(getApplicationContext());
			}else if ("update_auto_progress".equals(action)) {
				// Only the shown bar changes; progressPercent keeps its own value, so the next
				// tick pushes the timer's count again.
				FloatWindowManager.updateProgress(intent.getIntExtra("progress_percent", 0));
			}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	

	@Override
	public void onCreate() {
		super.onCreate();
   		serviceContext = this;
   		closeReceiver = new CloseDialogReceiver();
	}

	@Override
	public void onDestroy() {
		Logger.info("onDestroy");
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (serviceContext != null) {
			serviceContext = null;
		}
	}
	
	private CloseDialogReceiver closeReceiver;
	
	class CloseDialogReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.info("onReceive: action: " + action);
			// 系统对话框关闭广播
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				// 关闭
				closeFloatWindow(serviceContext);
			}
		}
	}
	
	/**
	 * Returns true at the first running process named after the mail package or this app whose
	 * importance is FOREGROUND or VISIBLE; false when none match.
	 */
	private boolean isEmailClientForeground(Context context) {
		boolean isForegroundClient = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		Logger.info("FloatWindowService  isEmailClientForeground appProcesses size is " + appProcesses.size());
		for (RunningAppProcessInfo process : appProcesses) {
			Logger.info("FloatWindowService  emailPackage = " + emailPackageName + "  " + process.processName + "  状态 ："+process.importance + "  client = " + context.getPackageName());
			if (process.processName.equals(emailPackageName)
					|| process.processName.equals(context.getPackageName())) {
				if (process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
					process.importance == RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
					isForegroundClient = true;
					return isForegroundClient;
				}
			}
		}
		return isForegroundClient;
	}
	
	/**
	 * 刷新悬浮窗页面的TimerTask
	 */
	class RefreshTimerTask extends TimerTask {

		@Override
		public void run() {
			synchronized (FloatWindowService.this) {
			// Example: after eleven ticks the count is 11000, past the 10000 limit checked below.
			autoCloseTime = autoCloseTime +1000;
			Logger.debug("刷新界面  autoCloseTime = " + autoCloseTime + "  progressPercent = " + progressPercent + "  percentAutoIncrease = " + percentAutoIncrease);
			if (FloatWindowManager.isWindowShowing()) {
				if (!percentAutoIncrease) {

					// The count moves in steps of 1000, so the modulo test holds on every tick and
					// the 90 cap decides: progress goes 10, 20 ... 100 on the first ten ticks,
					// then stays.
					if ( autoCloseTime % 1000 == 0 && progressPercent <= 90) {
						progressPercent += 10;
						updateAutoProgress( getApplicationContext(), progressPercent);
					}

					if (!isEmailClientForeground(getApplicationContext()) ){
						Logger.debug("回到桌面");
						// Leaving both apps closes the window at once, before the ten-second rule
						// is checked.
						closeFloatWindow(getApplicationContext());
					} else if (autoCloseTime > 1000 *10) {
						// Only asks the service to set percentAutoIncrease; later ticks then take
						// the branch below.
						autoCloseFloatWindow(getApplicationContext());
					}


				} else {

					// Example: from 60 the ticks show 70, 80, 90, 100; the next tick reaches 110,
					// clamps to 100 and closes, so the close comes one tick after 100 is shown.
					progressPercent += 10;
					if (progressPercent > 100) {
						progressPercent = 100;
						updateAutoProgress( getApplicationContext(), progressPercent);
						closeFloatWindow(getApplicationContext());
					} else {
						updateAutoProgress( getApplicationContext(), progressPercent);
					}
				}
			}
			}
		}
	}
}
