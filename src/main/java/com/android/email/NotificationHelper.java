/*
 * When the panic-error preference is on, a background task creates a timestamped folder on
 * external storage, runs shell commands whose output goes into text files there, and zips those
 * files into a sibling archive. Back on the main thread, it posts an auto-cancelling notification
 * whose intent carries the archive path. dumpFiles, writeFile and zipIt run in that order inside
 * the task. dumpFiles and zipIt each build the file paths from the same directory name, so the two
 * must agree.
 */
package com.android.email;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;

import com.android.emailcommon.utility.EmailLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class NotificationHelper {

	/**
	 * Each post takes the current value and then increments it, so every notification gets its own
	 * id and request code and does not replace an earlier one.
	 */
	private static int NOTIFICATION_ID_PANIC_ERROR = 0x90000000;

	/**
	 * Gives fourteen digits running from year to second, so folder names from separate posts sort
	 * by creation time.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyyMMddHHmmss");

	/*
	 * emailFile = logcat - d, emailDump = dumpsys
	 */
	public static void postNotification(final Context context,
			final String textToDisplay, final boolean emailFile,
			final boolean emailDump) {

		Preferences prefs = Preferences.getPreferences(context);
		// If the preference is off, nothing is written and no notification appears.
		if (!prefs.getEnablePanicErrorNotifier()) {

			EmailLog.d("NotificationHelper",
					"Debug panic error notifier not enabled");
			return;
		}

		// File and process work runs on a background thread, and onPostExecute receives
		// doInBackground's returned folder path on the main thread.
		new AsyncTask<Void, String, String>() {

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected String doInBackground(Void... voids) {

				/*
				 * Create a folder at the specified destination in the external
				 * directory
				 */
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(System.currentTimeMillis());

				String timestamp = sdf.format(cal.getTime());
				// The bare name, not the full path, is passed to dumpFiles, which rebuilds the
				// full paths under the same external storage root.
				String directory = "Email_logs_" + timestamp;
				String folderPath = Environment
						.getExternalStorageDirectory().toString()
						+ "/" + directory;

				File folder = new File(folderPath);
				// mkdirs also creates any missing parent directories.
				if (!folder.isDirectory()) {
					folder.mkdirs();
				}

				dumpFiles(directory, emailFile, emailDump);

				// The archive sits beside this folder, at this path plus ".zip", which is how
				// onPostExecute derives the name for the intent.
				return folderPath;

			}

			@Override
			protected void onPostExecute(String folderPath) {

				final int _id = NOTIFICATION_ID_PANIC_ERROR++;

				Intent notificationIntent = new Intent();
				notificationIntent
						.setAction("com.android.email.activity.action.DEBUG_ACTIVITY");
				// This matches the name zipIt builds, storage root + "/" + directory + ".zip".
				final String fileName = folderPath + ".zip";
				notificationIntent.putExtra("emaildump", fileName);

				EmailLog.d("NotificationHelper", "Intent extra information "
						+ fileName);

				NotificationManager mNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// With FLAG_UPDATE_CURRENT, a reused request code would overwrite the extras, but
				// the counter keeps each code distinct.
				PendingIntent pIntent = PendingIntent.getActivity(context,
						_id /* Request Code */, notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				Notification notifier = new Notification.Builder(context)
						.setContentTitle("Panic event occured")
						.setContentText(textToDisplay)
						.setSmallIcon(R.drawable.email_list_high_priority)
						.setContentIntent(pIntent).build();

				// Tapping the notification dismisses it.
				notifier.flags |= Notification.FLAG_AUTO_CANCEL;

				mNotificationManager.notify(_id, notifier);

			}

		}.execute();
	}

	/**
	 * The flags choose which command outputs are captured, and the same flags go to zipIt so it
	 * archives only the files written here.
	 */
	private static void dumpFiles(String directory, boolean emailFile,
			boolean emailDump) {

		String emailDumpstate = Environment.getExternalStorageDirectory()
				.toString() + "/" + directory + "/" + "email_dumpstate.txt";

		String logCatDumpstate = Environment.getExternalStorageDirectory()
				.toString() + "/" + directory + "/" + "logcat_dumpstate.txt";

		if (emailDump) {
			// Write the dumpsys service dumpState
			writeFile(emailDumpstate, "dumpsys activity service EmailDebugService");
		}

		if (emailFile) {
			// Write the logcat output
			writeFile(logCatDumpstate, "logcat -d");
		}

		zipIt(directory, emailDump, emailFile);
	}

	/**
	 * Runs the command through Runtime.exec and stores its standard output, one newline per line,
	 * in the given file. Any exception is printed and swallowed, so the caller continues even if
	 * capture fails.
	 */
	private static void writeFile(String file, String type) {

		File emailFile = new File(file);
		FileOutputStream emailOut = null;
		FileOutputStream fileOut = null;
		OutputStreamWriter writer = null;

		InputStream inputStream = null;

		try {
			emailOut = new FileOutputStream(emailFile);
			Process p = Runtime.getRuntime().exec(type);
			inputStream = p.getInputStream();

			BufferedReader in = new BufferedReader(new InputStreamReader(
					inputStream));
			StringBuilder buffer = new StringBuilder();
			String line;

			emailFile.createNewFile();

			fileOut = new FileOutputStream(emailFile);
			writer = new OutputStreamWriter(fileOut);

			// The loop ends when the process closes its output, so "logcat -d" must be used,
			// because it dumps and exits rather than streaming.
			while ((line = in.readLine()) != null)
				buffer.append(line).append('\n');
			// Write the command output to the file
			writer.append(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each stream closes in its own try, so one failed close does not skip the rest.
			try {
				if (emailOut != null)
					emailOut.close();
			} catch (IOException err) {
				err.printStackTrace();
			}

			try {
				if (writer != null)
					writer.close();
			} catch (Exception err) {
				err.printStackTrace();
			}

			try {
				if (fileOut != null)
					fileOut.close();
			} catch (Exception err) {
				err.printStackTrace();
			}

			try {
				if (inputStream != null)
					inputStream.close();
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
	}

	/**
	 * Archives the text files chosen by the flags into directory + ".zip" under external storage.
	 * The paths must match those dumpFiles wrote.
	 */
	private static void zipIt(final String directory, final boolean emailDump,
			final boolean emailFile) {
		String zipFile = Environment.getExternalStorageDirectory().toString()
				+ "/" + directory + ".zip";
		BufferedInputStream origin = null;
		FileInputStream destination = null;
		ZipOutputStream out = null;

		FileOutputStream dest = null;

		String emailDumpstate = Environment.getExternalStorageDirectory()
				.toString() + "/" + directory + "/" + "email_dumpstate.txt";
		String logCatDumpstate = Environment.getExternalStorageDirectory()
				.toString() + "/" + directory + "/" + "logcat_dumpstate.txt";
		List<String> fileNamesArray = new ArrayList<String>();

		// When both flags are set, the dumpsys file goes in first and the logcat file second.
		if (emailDump && emailFile) {
			fileNamesArray.add(emailDumpstate);
			fileNamesArray.add(logCatDumpstate);
		} else if (emailDump) {
			fileNamesArray.add(emailDumpstate);
		} else if (emailFile) {
			fileNamesArray.add(logCatDumpstate);
		}

		try {
			System.out.println("Creating ZIP: " + zipFile);

			dest = new FileOutputStream(zipFile);
			out = new ZipOutputStream(dest);
			out.setMethod(ZipOutputStream.DEFLATED);
			// Copies in 2048-byte chunks. For example, a 5000-byte file is read as 2048, 2048 and
			// 904 bytes before read returns -1.
			byte[] data = new byte[2048];
			for (int i = 0; i < fileNamesArray.size(); i++) {
				destination = new FileInputStream(fileNamesArray.get(i));
				origin = new BufferedInputStream(destination);
				// The entry name is the full path string, so extracting the archive recreates that
				// directory layout.
				ZipEntry entry = new ZipEntry(fileNamesArray.get(i));
				System.out.print("\tAdding: " + entry.getName());
				out.putNextEntry(entry);
				int count;
				while ((count = origin.read(data, 0, 2048)) != -1) {
					out.write(data, 0, count);
				}
				out.flush();
				System.out.println(", done.");
				// Each entry must be closed before putNextEntry starts the next one.
				out.closeEntry();
				origin.close();
			}
			// remember to close ZipOutputStream
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Cleanup runs whether or not an IOException occurred, with each close guarded
			// separately.
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (origin != null)
					origin.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (dest != null)
					dest.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (destination != null)
					destination.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
