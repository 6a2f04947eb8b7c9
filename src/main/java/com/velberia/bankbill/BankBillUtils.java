/*
 * Turns bill date strings in the DATE_FORMAT pattern into display text (days left, a date, a
 * cycle, a month name, a year) and into a reminder time, then drives repayment reminders.
 * queryBillRemindTime reads each stored billRemindTime above zero and schedules a broadcast alarm
 * for it. dealBillNotification loads messages whose remind time has passed and posts a
 * notification for each, and initRemindNotification then writes -1 so neither query returns that
 * message again. Both reminder entry points do nothing while the auto-remind preference is off.
 * The remaining helpers write a string to an existing file in the charset its meta tag names and
 * pack files into a zip archive.
 */
package com.velberia.bankbill;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.android.email.R;
import com.android.emailcommon.provider.EmailContent;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.log.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

/*
 *  工具类
 */
public class BankBillUtils {

    /**
     * Every date parser here uses this pattern, so a string in any other layout throws
     * ParseException and each method falls back to its own default.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String TAG = "BankBillUtils";

    /**
     * 是否从通知栏进入卡包的列表页
     * true:表示从通知栏进入
     * false：表示直接通过应用进入列表页
     */
    public static final String IS_FROM_NOTIFICATION = "is_from_notification";

    /**
     * 根据传入日期时间字符串计算出离当前时间的天数，需向上取整
     *
     * @param strDate
     * @return 天数
     */
    private static com.nostra13.universalimageloader.core.DisplayImageOptions sBankIconOptions;

    /** Sets the image loader up once, before a bank's icon is shown. */
    public static void ensureImageLoader(Context context) {
        // The check keeps the configuration to the first call on the shared ImageLoader singleton.
        if (!com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
                    com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(context));
        }
    }

    /** A bank's icon: the card placeholder until it loads (or when it fails), kept in memory and on disk. */
    public static com.nostra13.universalimageloader.core.DisplayImageOptions getBankIconDisplayOption() {
        // Built on the first call and kept in the static field, so later calls return the same
        // options object.
        if (sBankIconOptions == null) {
            sBankIconOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.bank_bill_import_icon)
                    .showImageForEmptyUri(R.drawable.bank_bill_import_icon)
                    .showImageOnFail(R.drawable.bank_bill_import_icon)
                    .cacheInMemory(true).cacheOnDisk(true).build();
        }
        return sBankIconOptions;
    }

    /**
     * Gives the days from now until strDate, rounded up: 1.2 days ahead gives ceil(1.2) = 2, and
     * half a day in the past gives ceil(-0.5), which is 0. An unparsable string also returns 0.
     */
    public static int countDays(String strDate) {

        int countDay = 0;
        SimpleDateFormat sdf = new SimpleDateFormat(
                DATE_FORMAT);
        try {
            Date reminderTime = sdf.parse(strDate);
            Date currentTime = new Date();

            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.setTime(currentTime);

            Calendar reminderCalendar = Calendar.getInstance();
            reminderCalendar.setTime(reminderTime);
            long reminderMilis = reminderCalendar.getTimeInMillis();
            long currentMilis = currentCalendar.getTimeInMillis();
            float milisDiff = (float) reminderMilis - currentMilis;
            // 24*60*60*1000 = 86,400,000 ms in a day; the product fits in an int.
            float dayMilis = milisDiff/(24*60*60*1000);
            countDay = (int)Math.ceil(dayMilis);

        } catch (ParseException e) {
            LogUtils.e(TAG, "countDays", e.getMessage());
        }

        return countDay;
    }

    /**
     * 获取账单匹配日期
     * @param context
     * @param billMatchDate 年月日时分秒
     * @return 年/月/日
     */
    public static String formatDate4Bill(Context context, String billMatchDate) {
        // A missing date shows the localized unknown text rather than an empty field.
        if (TextUtils.isEmpty(billMatchDate)) {
            return context.getString(R.string.unknow);
        }
        SimpleDateFormat sdf = new SimpleDateFormat(
                DATE_FORMAT);
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        try {

            // Keeps only the date part, reformatted as yyyy/MM/dd; the time of day is dropped.
            return format.format(sdf.parse(billMatchDate));
        } catch (ParseException e) {
            LogUtils.e(TAG, "formatDate4Bill", e.getMessage());
        }
        // An unparsable value is shown as it came in, unlike parseBillCycle, which falls back to
        // the unknown text.
        return billMatchDate;
    }

    /**
     * 获取账单周期
     * @param context
     * @param billCycleFrom 账单周期起始日期 年月日时分秒
     * @param billCycleEnd 账单周期结束日期 年月日时分秒
     * @return 月/日-月/日
     */
    public static String parseBillCycle(Context context, String billCycleFrom, String billCycleEnd) {
        if (TextUtils.isEmpty(billCycleFrom) || TextUtils.isEmpty(billCycleEnd)) {
            return context.getString(R.string.unknow);
        }
        SimpleDateFormat sdf = new SimpleDateFormat(
                DATE_FORMAT);
        SimpleDateFormat format = new SimpleDateFormat("MM/dd");
        try {
            // Both ends must parse, or the catch leads to the unknown text; the year is dropped,
            // so a cycle that spans a new year still reads as two MM/dd values.
            return format.format(sdf.parse(billCycleFrom)) + "-" + format.format(sdf.parse(billCycleEnd));
        } catch (ParseException e) {
            LogUtils.e(TAG, "parseBillCycle", e.getMessage());
        }

        return context.getString(R.string.unknow);

    }

    /**
     * 获取月份
     * @param context
     * @param paymentDueDate 年月日时分秒
     * @return 月份
     */
    public static String parseBillMonth(Context context, String paymentDueDate) {
        if (TextUtils.isEmpty(paymentDueDate)) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(
                DATE_FORMAT);
        SimpleDateFormat format = new SimpleDateFormat("MM");
        try {
            String[] months = context.getResources().getStringArray(
                    R.array.all_month_str);
            // "MM" yields "01" to "12", so the parsed number minus one indexes a twelve-entry
            // array: a due month of 03 picks months[2].
            return months[Integer.parseInt(format.format(sdf.parse(paymentDueDate)))-1];

        } catch (ParseException e) {
            LogUtils.e(TAG, "parseBillMonth", e.getMessage());
        }

        return "";
    }

    /**
     * 获取年份
     * @param paymentDueDate 年月日时分秒
     * @return 年
     */
    public static String parseBillYear(String paymentDueDate) {
        if (TextUtils.isEmpty(paymentDueDate)) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(
                DATE_FORMAT);
        SimpleDateFormat format = new SimpleDateFormat("yyyy");
        try {
            return format.format(sdf.parse(paymentDueDate));

        } catch (ParseException e) {
            LogUtils.e(TAG, "parseBillYear", e.getMessage());
        }

        return "";
    }

    /**比较日期
     * @param strDate1
     * @param strDate2
     * @return 0：日期相同；1：strDate1<strDate2; -1：strDate1>strDate2
     */
    public static int compareDate(String strDate1, String strDate2){

        // An empty date on either side reads as equal. Note the sign: 1 means strDate2 is later.
        if (TextUtils.isEmpty(strDate1) || TextUtils.isEmpty(strDate2)){
            return 0;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        try {
            Date date1 = sdf.parse(strDate1);
            Date date2 = sdf.parse(strDate2);

            if (date2.getTime()> date1.getTime()){
                return 1;
            }
            else if(date2.getTime()< date1.getTime()){
                return -1;
            }
        } catch (ParseException e) {
            // An unparsable date also ends in 0, the same as equal dates.
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 计算出提醒的时间
     * @param bill
     * @return 需提醒的时间
     */
    public static long recordAlarm(Context context, BankBill bill) {

        // Returns when to remind, 14 hours before the due time, or -1 when no reminder should be
        // set. The context parameter is not read.
        SimpleDateFormat sdf = new SimpleDateFormat(
        DATE_FORMAT);
        SimpleDateFormat format = new SimpleDateFormat("yyyy");
        SimpleDateFormat format1 = new SimpleDateFormat("MM");
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH) + 1;
        try {
            Date dueDate = sdf.parse(bill.getPaymentDueDate());
            int year = Integer.valueOf(format.format(dueDate));
            // A due date in an earlier year never gets a reminder.
            if (year < currentYear) {
                return -1;
            }

            int month = Integer.valueOf(format1.format(dueDate));
            // A due date later this year, or in any later year, qualifies; an earlier month this
            // year falls through to -1.
            if (year > currentYear || year == currentYear && month >= currentMonth) {
                // Reuses the calendar for the due instant. 14*60*60*1000 = 50,400,000 ms, so a
                // bill due at 10:00 is reminded at 20:00 the evening before.
                now.setTime(dueDate);
                // 到期提醒时间为到期前14 hours
                long time = now.getTimeInMillis() - 14*60*60*1000;
                Date realDueDate = new Date();
                // 如果是当前月且提醒时间已经过时
                if (month == currentMonth && realDueDate.getTime() >= time) {
                    return -1;
                }

                return time;
            }
        } catch (ParseException e) {
            LogUtils.e(TAG, "recordAlarm", e.getMessage());
        }

        return -1;
    }

    /** 查询出还款提醒时间大于0的邮件(即需要提醒的账单邮件)。设置闹钟 */
    public static void queryBillRemindTime(Context context) {
        BankBillsPreference pref = BankBillsPreference.get(context);
        if (!pref.isAutoRemind()) {
            return;
        }
        // Only the remind time is projected, because it alone is passed to setBillAlarm.
        Cursor cursor = context.getContentResolver().query(
                EmailContent.Message.CONTENT_URI,
                new String[] { "billRemindTime" },
                "billRemindTime > 0 ", null, null);
        if (cursor != null) {
            try {
                // Each value becomes its own alarm, and its int-cast time serves as the request
                // code. Two messages with the same remind time share one PendingIntent, and
                // setBillAlarm's cancel-then-set leaves a single alarm for them.
                if (cursor.moveToFirst()) {
                    do {
                        // 获取还款提醒时间作为闹钟的唯一ID
                        long billRemindTime = cursor.getLong(cursor.getColumnIndex("billRemindTime"));
                        // 提醒时间大于0的邮件设置提醒
                        setBillAlarm(context, billRemindTime);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Loads every message whose reminder is due, with 0 < billRemindTime <= now, restored in full
     * from the bill projection. It returns an empty list when none match or the cursor is null.
     */
    public static ArrayList<EmailContent.Message> queryBill4Remind(Context context){
        ArrayList<EmailContent.Message> mLstBills4Remind = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(
                EmailContent.Message.CONTENT_URI,
                EmailContent.Message.BILL_CONTENT_PROJECTION,
                "billRemindTime > 0 AND billRemindTime <= ?",
                new String[] { String.valueOf(System.currentTimeMillis()) }, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        EmailContent.Message message = new EmailContent.Message();
                        message.restore(cursor);
                        mLstBills4Remind.add(message);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return mLstBills4Remind;
    }

    /**
     * Runs the due reminders. The bank name comes from each message's stored parse result through
     * BankBill, and initRemindNotification clears the remind time, so repeated calls do not notify
     * the same message twice.
     */
    public static void dealBillNotification(Context context) {
        BankBillsPreference pref = BankBillsPreference.get(context);
        if (!pref.isAutoRemind()) {
            return;
        }

        ArrayList<EmailContent.Message> mLstBills4Remind = queryBill4Remind(context);

        for (int i = 0; i < mLstBills4Remind.size(); i++){
            // Every message whose stored remind time has come gets a notification now.
            PendingIntent delPending = cancelBillAlarm(context, mLstBills4Remind.get(i).mId);
            initRemindNotification(context,new BankBill(mLstBills4Remind.get(i).mBillParseResult,
                    mLstBills4Remind.get(i).mId).getBankName(),
                    delPending, mLstBills4Remind.get(i).mId);
        }
    }

    /**
     * Cancels no alarm itself. It builds the service intent that runs when the notification is
     * dismissed, carrying the message id. The request code is the int-cast message id, and
     * FLAG_CANCEL_CURRENT replaces any earlier intent with that code so the extra is current.
     */
    public static PendingIntent cancelBillAlarm(Context context,
                                                       long messageId) {
        Intent intent = new Intent("com.velberia.email.action.CANCEL_BILL_ALARM");
        intent.setPackage(context.getPackageName());
        intent.putExtra(BankBillsEngine.BILL_MESSAGE_ID, messageId);
        PendingIntent pendingIntent = PendingIntent.getService(context,
                (int) messageId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        return pendingIntent;
    }

    public static void resetBillRemindTime(Context context, long messageId) {
        ContentValues cv = new ContentValues();
        // -1 fails the "billRemindTime > 0" filter used by both queries, which takes the message
        // out of later scheduling and notification.
        cv.put("billRemindTime", -1);
        context.getContentResolver().update(
                ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI,
                        messageId), cv, null, null);
    }

    /**
     * Schedules a wall-clock alarm that wakes the device at remindTime. The intent has no extras,
     * so the receiver cannot tell which message is due; dealBillNotification instead finds due
     * messages by comparing stored times with the current time.
     */
    public static void setBillAlarm(Context context, long remindTime) {
        AlarmManager am = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);
        Intent intent = new Intent(BankBillsEngine.ACTION_BILL_ALARM);
        intent.setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                (int) remindTime, intent, 0);
        // Cancelling the matching PendingIntent first means a repeated call moves the alarm
        // instead of adding a second one.
        am.cancel(pendingIntent);
        am.set(AlarmManager.RTC_WAKEUP, remindTime, pendingIntent);
    }

    public static void initRemindNotification(Context context, String bankName, PendingIntent intent, long messageId) {
        // An empty name becomes a single space, so the formatted text and the hash code below
        // always have a value.
        if (TextUtils.isEmpty(bankName)){
            bankName = " ";
        }
        NotificationManager notificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.mipmap.ic_launcher_mail);
        builder.setAutoCancel(true);
        builder.setContentTitle(context.getString(R.string.bill_remind));
        builder.setContentText(context.getString(R.string.bill_remind_due, bankName));
        Notification notification = builder.build();
        // Clears any notification whose id is the bank name's hash, while the new one is posted
        // under the int-cast message id.
        notificationManager.cancel(bankName.hashCode());
        // 使用默认的声音、震动和指示灯
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        // 亮灯，点击后自动消失
        notification.flags = Notification.FLAG_SHOW_LIGHTS |  Notification.FLAG_AUTO_CANCEL;
        notification.when = System.currentTimeMillis();
        // A tap opens the bill list, and dismissal fires the caller's intent, which for
        // dealBillNotification is the cancel intent with this message id.
        notification.contentIntent = startCardList(context, messageId);
        notification.deleteIntent = intent;
        notificationManager.notify((int)messageId, notification);

        // Records a statistics event for each notification posted.
        KingsoftAgent.onEventHappened("WPSMAIL_BANK_BILL_0F");

        // Clearing the remind time after posting keeps the next dealBillNotification run from
        // showing it again.
        resetBillRemindTime(context, messageId);
    }

    private static PendingIntent startCardList(Context context, long messageId){
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction("com.android.mail.BANK_BILL");
        intent.putExtra(IS_FROM_NOTIFICATION, true);
        // Request codes come from the uptime clock, so each notification gets a new PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes the extras if a code repeats.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int)SystemClock.uptimeMillis(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * 保存内容到文件
     *
     * @param content
     * @param file
     * @return
     */
    public static boolean saveStringToFile(String content, File file) {
        // Writes only into a file that already exists: a missing file returns false, and empty or
        // null content returns true without touching the file.
        boolean result = false;
        if (!file.exists()) {
            return result;
        }
        if (content == null || content.length() == 0) {
            return true;
        }
        OutputStreamWriter osw = null;
        try {
            // Takes the charset from the content's first meta tag and falls back to the platform
            // default when it has none. A name Java does not support raises
            // UnsupportedEncodingException, and an illegal name makes Charset.isSupported throw
            // IllegalArgumentException; both are caught and give false.
            String charset = findCharset(content);
            if (charset != null) {
                if (!Charset.isSupported(charset)) {
                    throw new UnsupportedEncodingException(charset);
                }
                osw = new OutputStreamWriter(new FileOutputStream(file), charset);
            } else {
                osw = new OutputStreamWriter(new FileOutputStream(file));
            }
            osw.write(content);
            osw.flush();
            result = true;
        } catch (IOException | IllegalArgumentException e) {
            result = false;
            e.printStackTrace();
        } finally {
            closeStream(osw);
        }
        return result;
    }

    private static String findCharset(String html) {
        // Captures the value after "charset=" in the first meta tag, at least three letters,
        // digits or - _ . :, before an optional quote and ">". For example, <meta charset=utf-8>
        // yields "utf-8".
        final String reg = "<meta[^>]*?charset=([0-9-a-z_A-Z\\.:]{3,}?)['|\"]??>";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(html);
        if (matcher != null && matcher.find() && matcher.groupCount() > 0) {
            return matcher.group(1);
        }
        return null;
    }

    /* 压缩文件列表
    * verifyFileList::文件列表
    * zipFile::目标Zip文件
    */
    public static boolean zipFiles(List<File> verifyFileList, File zipFile) {

        // Writes a new archive at zipFile, replacing any existing file. It stops at the first file
        // that fails and returns false, leaving a partial archive. The stream is closed on every
        // path.
        ZipOutputStream out = null;
        try {
            // 生成Zip文件
            out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));

            // 向Zip中添加文件
            for (File file : verifyFileList) {
                if (!zipFile(file, out)) {
                    return false;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // 关闭
            closeStream(out);
        }
        return true;
    }

    /**
     * 压缩文件或者文件夹
     *
     * @param originFile
     * @param out
     * @return
     */
    private static boolean zipFile(File originFile, ZipOutputStream out) {
        // A directory is walked recursively, but entries use only the file name, so its structure
        // is flattened. Two files with the same name make putNextEntry throw a ZipException, which
        // is an IOException, and the result is false.
        if (originFile.isDirectory()) {
            File[] files = originFile.listFiles();
            for (File f : files) {
                if (!zipFile(f, out)) {
                    return false;
                }
            }
            return true;
        } else {
            BufferedInputStream bis = null;
            ZipEntry entry = null;
            try {
                // Copies in 8 KB chunks until read returns -1.
                byte[] buffer = new byte[8192];
                bis = new BufferedInputStream(new FileInputStream(originFile));
                // 创建ZIP实体
                entry = new ZipEntry(originFile.getName());
                // 添加实体
                out.putNextEntry(entry);
                int count;

                while ((count = bis.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                out.flush();
                // Each entry is closed before the next putNextEntry.
                out.closeEntry();

            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                closeStream(bis);
            }
        }
        return true;
    }

    /**
     * 将多个文件压缩为ZIP文件
     *
     * @param fileList
     * @param destFile
     * @return
     */
    public static boolean zipFiles2(ArrayList<File> fileList,File destFile){
        // Does the same job with zip4j, using standard deflate compression, with paths and naming
        // left to its defaults. Any ZipException gives false.
        ZipParameters param = new ZipParameters();
        param.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        param.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);

        try {
            new ZipFile(destFile).addFiles(fileList, param);
        } catch (ZipException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Accepts null and reports close errors instead of throwing them, so a finally block that
     * calls it cannot replace the method's result.
     */
    private static void closeStream(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
