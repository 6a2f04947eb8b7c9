/*
 * Gathers diagnostic data and sends it to a feedback server. uploadLogFile posts a log file as an
 * upload, and uploadFeedBack posts typed text as form fields. Both build the same device and
 * account fields from AppDeviceInfo and the two account helpers, and count the reply as success
 * only when its JSON "errno" is 0. dumpLogsToFile writes this app's logcat lines to a file.
 * getLastUploadLogFile decides whether a single leftover crash log is still fit to upload and
 * deletes it otherwise.
 */
package com.velberia.mail.utils;

import com.velberia.log.utils.LogUtils;
import android.app.ActivityManager;
import android.content.Context;
import android.miui.Shell;
import android.os.Environment;
import android.text.TextUtils;

import com.android.email.R;
import com.velberia.email.statistics.AppDeviceInfo;
import com.velberia.email.statistics.KingsoftHttpUtils;
import com.velberia.email.statistics.URLMap;
import com.android.email.providers.Account;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LogUploadUtils {


    private static final String TAG = "LogUploadUtils";

    /**
     * Request field keys shared by both upload methods; their string values, not the constant
     * names, are what go into the request.
     */
    public static final String UUID = "uuid";
    public static final String MESSAGE_TYPE = "messagetype";
    public static final String OS_VERSION = "osversion";
    public static final String APP_VERSION = "appversion";
    public static final String PASSPORT = "passport";
    public static final String NICK_NAME = "nickname";
    public static final String ROLE = "role";
    public static final String USER_ID = "userid";
    public static final String CONTENT = "content";
    public static final String MESSAGE_ID = "messageid";
    public static final String DATA = "data";
    public static final String MOBILE_TYPE = "mobileType";
    public static final String FILE = "file";
    public static final String APPID = "appid";
    public static final String NUM = "num";
    public static final String LAST_ID = "lastid";
    public static final String WORD = "word";
    public static final String DEVICE_ID = "str0";
    public static final String ACCOUNT_ADDRESS_AND_PROTOCOL = "str1";
    public static final String CHANNEL = "str2";

    /**
     * Field of the JSON reply whose value 0 marks success.
     */
    private static final String RESULT_CODE_KEY = "errno";

    private static final int RESULT_SUCCESS = 0;

    /**
     * 单位是毫秒;
     */
    private static final long UPLOAD_LAST_LOG_MAX_TIME = 30 * 60 * 1000;

    /**
     * 消息的类型
     */
    public enum MessageType {
        Text, // 文本
        Image, // 图片
        LogTxt; // 日志

        /**
         * Each constant's wire value is its position as a decimal string, so LogTxt gives "2"; the
         * default branch is reached by no constant, since each one has a case.
         */
        @Override
        public String toString() {
            switch (this) {
                case Text:
                    return "0";
                case Image:
                    return "1";
                case LogTxt:
                    return "2";

                default:
                    return super.toString();
            }
        }
    }

    /**
     * 角色类型
     */
    public enum RoleType {

        Server, // 服务器
        Client; // 客户端

        /**
         * Server maps to "0" and Client to "1", the same position-as-string rule.
         */
        @Override
        public String toString() {
            switch (this) {
                case Server:
                    return "0";
                case Client:
                    return "1";

                default:
                    return super.toString();
            }
        }
    }

    /**
     * 客户端类型
     */
    public enum ClientType {

        Unknown, // 未知
        Android, // Android
        IOS, // IOS
        PC, // PC windows
        Web; // 网页版

        /**
         * Maps Unknown through Web to "0" through "4" in declaration order.
         */
        @Override
        public String toString() {
            switch (this) {
                case Unknown:
                    return "0";
                case Android:
                    return "1";
                case IOS:
                    return "2";
                case PC:
                    return "3";
                case Web:
                    return "4";

                default:
                    return super.toString();
            }
        }
    }


    /**
     * Folder name under which dumpBugreport creates its first output directory.
     */
    public  static final String LOG_FILE_DIR = "debug_log";
    public  static final String LOG_FILE_SUFFIX = ".txt";
    /** 日志文件名中包含账号信息的长度个数 */
    public static final int LOG_NAME_WITH_ACCOUNT_COUNT = 4;
    /**
     * Uploads an existing log file and reports whether the server accepted it. A missing file
     * returns false before any request is made. The request is posted as UTF-8. A reply flagged as
     * an error or a network failure gives false. So does a reply that is not JSON or that has a
     * missing or non-zero errno.
     */
    public static boolean uploadLogFile(final File uploadFile, Context context,
            Account account, Account[] accounts) {
        boolean isSuccess = false;
        if (!uploadFile.exists()) {
            LogUtils.w(LogUtils.TAG, "upload log file not found file");
            return false;
        }

        // The current real account's address is sent as the nickname, while the passport and user
        // id fields stay empty.
        String testAddress = getCurrentAddress(account, accounts);
        String addressAndProtocol = getEmailAddressAndProtocol(accounts);

        AppDeviceInfo deviceInfo = AppDeviceInfo.getTheAppDeviceInfo(context);
        HashMap<String,Object> params = new HashMap<String, Object>();
        params.put(UUID, deviceInfo.getDeviceID());
        params.put(MESSAGE_TYPE, MessageType.LogTxt.toString());
        params.put(OS_VERSION, android.os.Build.VERSION.RELEASE);
        params.put(APP_VERSION, deviceInfo.getAppVersionName());
        params.put(PASSPORT, "");
        params.put(NICK_NAME, testAddress);
        params.put(ROLE, RoleType.Client.toString());
        params.put(USER_ID, "");
        params.put(MOBILE_TYPE, miui.os.Build.MODEL);
        // The map takes Object values so that the File can sit beside the string fields.
        params.put(FILE, uploadFile);
        params.put(WORD, "");

        params.put(DEVICE_ID, deviceInfo.getDeviceID());
        params.put(ACCOUNT_ADDRESS_AND_PROTOCOL, addressAndProtocol);
        params.put(CHANNEL, deviceInfo.getAppChannelName());

        params.put(APPID, ClientType.Android.toString());
        KingsoftHttpUtils httpUtils = KingsoftHttpUtils.getInstance();
        // Failures come back as a reply string, not as an exception, and are recognised by the two
        // static checks below.
        String entiryString = httpUtils.upload(URLMap.getUploadFileUrl(), params, Charset.forName("UTF-8"));

        if (KingsoftHttpUtils.isErrorResult(entiryString)
                || KingsoftHttpUtils.isNetErrorResult(entiryString)) {
            isSuccess = false; //网络请求错误or网络异常
        } else {
            try {
                // A body that is not JSON, or that lacks errno, throws JSONException; isSuccess
                // then keeps its initial false.
                isSuccess = new JSONObject(entiryString).getInt(RESULT_CODE_KEY) == 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isSuccess;

    }

    /**
     * Sends typed feedback and reports whether the server accepted it. Null or empty text sends
     * nothing and returns true. The text is prefixed with a localised tag string and marked as
     * message type Text. Unlike uploadLogFile, it puts the current address in both the passport
     * and nickname fields. The reply is judged the same way.
     */
    public static boolean uploadFeedBack(String feedBackContetn, Context context,
            Account account, Account[] accounts) {
        boolean isSuccess = true;
        if(TextUtils.isEmpty(feedBackContetn)){
            return true;
        }

        String content = context.getResources().getString(R.string.feedback_user_edit_tag) + feedBackContetn;
        String testAddress = getCurrentAddress(account, accounts);
        String addressAndProtocol = getEmailAddressAndProtocol(accounts);
        AppDeviceInfo deviceInfo = AppDeviceInfo.getTheAppDeviceInfo(context);
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair(UUID, deviceInfo.getDeviceID()));
        list.add(new BasicNameValuePair(MESSAGE_TYPE, MessageType.Text.toString()));
        list.add(new BasicNameValuePair(OS_VERSION, android.os.Build.VERSION.RELEASE));
        list.add(new BasicNameValuePair(APP_VERSION, deviceInfo.getAppVersionName()));
        list.add(new BasicNameValuePair(PASSPORT, testAddress));
        list.add(new BasicNameValuePair(NICK_NAME, testAddress));
        list.add(new BasicNameValuePair(ROLE, RoleType.Client.toString()));
        list.add(new BasicNameValuePair(USER_ID, ""));
        list.add(new BasicNameValuePair(CONTENT, content));
        list.add(new BasicNameValuePair(MOBILE_TYPE, miui.os.Build.MODEL));
        list.add(new BasicNameValuePair(WORD, ""));

        list.add(new BasicNameValuePair(DEVICE_ID, deviceInfo.getDeviceID()));
        list.add(new BasicNameValuePair(ACCOUNT_ADDRESS_AND_PROTOCOL, addressAndProtocol));
        list.add(new BasicNameValuePair(CHANNEL, deviceInfo.getAppChannelName()));

        KingsoftHttpUtils httpUtils = KingsoftHttpUtils.getInstance();
        String entiryString = httpUtils.sentHttpPostRequest(URLMap.getUploadFeedBackUrl(), list);


        if (KingsoftHttpUtils.isErrorResult(entiryString)
                || KingsoftHttpUtils.isNetErrorResult(entiryString)) {
            isSuccess = false;
        } else {
            try {
                isSuccess = new JSONObject(entiryString).getInt(RESULT_CODE_KEY) == 0;
            } catch (JSONException e) {
                // isSuccess starts true in this method, so a parse error has to set false
                // explicitly.
                isSuccess = false;
                e.printStackTrace();
            }
        }

        return isSuccess;

    }

    /**
     * 获取当前所用账户的地址
     *
     * @param account 当前账户
     * @param accounts 所有账户
     */
    private static String getCurrentAddress(Account account, Account[] accounts) {
        // Falls back only when there is no current account or it is virtual. In that case the
        // first non-virtual entry of accounts replaces it. For example, a null account with
        // accounts [virtual, A, B] gives A's address. If every entry is virtual, the original
        // account is kept.
        if ((account == null || account.isVirtualAccount()) && accounts != null
                && accounts.length > 0) {
            for (int i = 0; i < accounts.length; i++) {
                if (!accounts[i].isVirtualAccount()) {
                    account = accounts[i];
                    break;
                }
            }
        }
        // A null account yields an empty string rather than a null address.
        String testAddress = (account == null ? "" : account.getEmailAddress());
        return testAddress;
    }

    /**
     * 获取所有账户的地址加协议 ：地址，协议
     *
     * @param accounts 账户
     * @return 账户为空时为空
     */
    static String getEmailAddressAndProtocol(Account[] accounts) {

        String addressAndProtocol;
        // Joins each non-virtual account as "address, protocol; ". For example, accounts A
        // (protocol P) and B (protocol Q) give "A, P; B, Q; " with a trailing separator. An array
        // holding only virtual accounts yields an empty string without the error log.
        if(accounts != null && accounts.length > 0){
            StringBuffer tempBuffer = new StringBuffer();
            for (int i = 0; i < accounts.length; i++) {
                if(!accounts[i].isVirtualAccount()){
                    tempBuffer.append(accounts[i].getEmailAddress());
                    tempBuffer.append(", ");
                    tempBuffer.append(accounts[i].getProtocol());
                    tempBuffer.append("; ");
                }

            }
            addressAndProtocol = tempBuffer.toString();
        } else {
            // A null or empty array is logged as an error, but the field still gets an empty
            // string.
            LogUtils.e(TAG, "ERROR :allAccounts should exist!");
            addressAndProtocol = "";
        }

        return addressAndProtocol;
    }

    /**
     * Checks a reply for errno 0, reading errno as a string. Only an all-digit value is parsed, so
     * a value such as "-1" returns false before the failure log runs. A JSON error or a non-zero
     * code logs the raw reply.
     */
    private static boolean isUploadSuccess(String jsonString){
        boolean isSucess = false;

        try {
            JSONObject json =  new JSONObject(jsonString);

            String resultCodeStirng = json.getString(RESULT_CODE_KEY);//0:成功
            if (TextUtils.isEmpty(resultCodeStirng) || !TextUtils.isDigitsOnly(resultCodeStirng)) {
                return false;
            }
            int resultCode = Integer.parseInt(resultCodeStirng);

            if(resultCode == RESULT_SUCCESS){
                isSucess = true;
            }
        } catch (JSONException e) {
            LogUtils.w(LogUtils.TAG, e, "parse upload result json string exception");
        }

        if (!isSucess) {
            LogUtils.w(LogUtils.TAG, "upload log file failed, server return result :" + jsonString);
        }

        return isSucess;
    }

    /**
     * Writes a full device state dump, zipped under the given file name, into a debug_log folder
     * on a fixed sdcard path. If external storage is mounted, the zip is then moved to the same
     * folder under the external storage root. Kernel log reading is opened to non-root users only
     * for the duration of the dump.
     */
    private void dumpBugreport(String filename) {
        File rootDir = new File("/sdcard/MIUI" + File.separator + LOG_FILE_DIR);
        if (!rootDir.exists()) {
            miui.os.FileUtils.mkdirs(rootDir, 0777, -1, -1);
        }
        LogUtils.e(LogUtils.TAG, "dumpBugreport");
        Shell.runShell("echo 0 > /proc/sys/kernel/dmesg_restrict"); // Allow non root user to read dmesg
        String mBbugreportPath = rootDir.getPath() + File.separator + filename;
        // The raw dump goes to a ".tmp" sibling so that only the finished zip carries the plain
        // name; the temporary file is deleted after zipping.
        File mBbugreport = new File(mBbugreportPath + ".tmp");
        LogUtils.e(LogUtils.TAG, "Generating bugreport ...");
        Shell.runShell("dumpstate > " + mBbugreport.getPath());
        File log = new File(mBbugreportPath);
        BufferedInputStream bis = null;
        // A 512 KB copy buffer (524,288 bytes), the same size as the stream buffers below.
        byte[] buffer = new byte[512 * 1024];
        try {
            ZipOutputStream zout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(log), 512 * 1024));
            try {
                // The archive holds one entry, named with the current time in milliseconds.
                zout.putNextEntry(new ZipEntry("bugreport_" + System.currentTimeMillis() + ".log"));
                bis = new BufferedInputStream(new FileInputStream(mBbugreport), 512 * 1024);
                int length = 0;
                while ((length = bis.read(buffer)) != -1) {
                    zout.write(buffer, 0, length);
                }
            } catch (IOException e) {
                LogUtils.w(LogUtils.TAG, e,"IOException");
            } finally {
                // Runs even after a read error, so the input is closed and the entry finished
                // before the archive is closed.
                if (bis != null)
                    bis.close();
                zout.flush();
                zout.closeEntry();
            }
            zout.close();
        } catch (FileNotFoundException e) {
            LogUtils.w(LogUtils.TAG, e,"FileNotFoundException");
        } catch (IOException e) {
            LogUtils.w(LogUtils.TAG, e,"IOException");
        }
        mBbugreport.delete();
        Shell.runShell("echo 1 > /proc/sys/kernel/dmesg_restrict"); // Disallow non root user to read dmesg
        // Only when external storage is mounted is the zip moved; log then points at the moved
        // file, so the final message reports where the zip ended up.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File mBbugreportExternalPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MIUI/debug_log/");
            if (!mBbugreportExternalPath.exists())
                Shell.mkdirs(mBbugreportExternalPath.getPath());
            File externalLog = new File(mBbugreportExternalPath.getPath() + File.separator + filename);
            Shell.move(mBbugreportPath, externalLog.getPath());
            log = externalLog;
        }
        LogUtils.w(LogUtils.TAG, "Bugreport complete, file: " + log.getAbsolutePath());

    }

    /**
     * Writes this app's lines from the logcat buffer into outFile and returns true on success. The
     * pid is looked up first. If no process matches, the method returns false before outFile is
     * opened. "-d" makes logcat dump its buffer and exit, so the read loop ends at end of stream.
     * "-v time" starts each line with the date and time fields the pattern expects.
     */
    public static boolean dumpLogsToFile(Context context, File outFile) {
        boolean isSucess = true;
        Process process = null;
        BufferedReader bufferedReader = null;
        BufferedOutputStream bufferedOutputStream = null;

        try {
            int pid = getPidByPackageName(context, context.getPackageName());
            if (pid <= 0) {
                return false;
            }

            String shellCmd = "logcat -d -v time";

            process = Runtime.getRuntime().exec(shellCmd);

            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(outFile));
            // Matches two leading whitespace-separated fields, a priority letter, a slash, the tag
            // up to "(", optional spaces, the pid and ")". Because the closing parenthesis is
            // required, the pid match is exact. For example, pid 23 matches neither "( 123)" nor
            // "( 234)".
            Pattern pidPattern = Pattern.compile("^\\S+\\s+\\S+\\s+[VDIWEFAS]/[^(]*\\(\\s*" + pid + "\\)");
            String temp;
            // readLine strips line endings, so each kept line is written back with a single
            // newline, using default-charset bytes.
            byte[] newLineByteArr = "\n".getBytes();
            while ((temp = bufferedReader.readLine()) != null) {
                // Lines are kept only when the pid in the logcat header, "Tag( pid):", equals
                // this process id.
                if (pidPattern.matcher(temp).find()) {
                    bufferedOutputStream.write(temp.getBytes());
                    bufferedOutputStream.write(newLineByteArr);
                }
            }
        } catch (IOException e) {
            LogUtils.w(LogUtils.TAG, e, "dumpLogsToFile IOException");
            // On an I/O error the partly written file is deleted and the result becomes false; the
            // streams are still closed in the finally block.
            if (outFile.exists()) {
                outFile.delete();
            }
            isSucess = false;
        } finally {
            // Each resource is closed only if it was created, which also covers the early return
            // when no pid is found. The logcat process is destroyed whether or not the copy
            // succeeded.
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (process != null) {
                process.destroy();
            }
        }

        return  isSucess;
    }

    /**
     * 获取上一次应用抛出异常时收集的日志文件;
     *
     * @param logRootDir 日志根目录
     */
    public static File getLastUploadLogFile(File logRootDir, long currentTime,
            String cashLogNamePerfeix) {

        // Returns null when the directory cannot be listed or is empty. With more than one entry,
        // every entry is deleted, subdirectories included, and null is returned. A lone entry that
        // is not a file is left in place, and null is returned.
        File uploadFile = null;
        File[] files = logRootDir.listFiles();
        if (files == null || files.length == 0) {
            return uploadFile;
        }

        if (files.length > 1) {
            /**不能为多个；应只保留一个；
               否则，默认全部删除;
            */
            for (File file : files) {
                deleteFile(file);
            }
        } else {
            uploadFile = files[0];

            if (uploadFile != null && uploadFile.isFile()) {

                // isValid becomes true only if the file was modified within 1,800,000 ms (30
                // minutes) of currentTime. A file modified 10 minutes earlier gives 600,000 and
                // passes. A modification time after currentTime gives a negative difference, which
                // also passes.
                boolean isValid = false;

                /**超出最大范围内,视标志文件失效; */


                if ((UPLOAD_LAST_LOG_MAX_TIME >= (currentTime - uploadFile
                        .lastModified()))) {
                    isValid = true;
                }

                /**
                 * 判断是不是本地缓存日志文件
                 */
                if (isValid) {
                    String fileName = uploadFile.getName();
                    // The name must start with the given prefix; a null or empty prefix makes
                    // every file invalid.
                    if (!TextUtils.isEmpty(cashLogNamePerfeix) && fileName.startsWith(cashLogNamePerfeix)) {
                        isValid = true;
                    } else {
                        isValid = false;
                    }

                }

                /**
                 * 空文件，视为无效
                 */
                if (isValid && uploadFile.length() == 0) {
                    // An empty file fails even when it is recent and correctly named.
                    isValid = false;
                }

                /**
                 * 标志文件无效，则删除
                 */
                if (!isValid) {
                    // Any failed check deletes the lone file. A stale, misnamed or empty log is
                    // discarded, while a valid one is kept and returned for the caller to upload.
                    uploadFile.delete();
                    uploadFile = null;
                }
            } else {
                uploadFile = null;
            }
        }


        return uploadFile;
    }

    /**
     * 删除文件或目录
     */
    private static boolean deleteFile(File file) {

        // Deletes depth first: children are removed before their directory, and the walk stops at
        // the first child that fails, returning false. A plain file is deleted directly.
        if (file.isDirectory()) {
            String[] children = file.list();
            // 递归删除目录中的子目录下
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteFile(new File(file, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // 目录此时为空，可以删除
        return file.delete();

    }

    /**
     * 根据包名获取进程ID
     */
    private static int getPidByPackageName(Context context, String packageName) {
        // Returns -1 when the process list is null or when no process name equals packageName
        // exactly; the first match wins. Because names must be equal, a sub-process whose name
        // only starts with the package name is not matched.
        int pid = -1;
        ActivityManager acm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = acm.getRunningAppProcesses();

        int size = appProcesses == null ? 0 : appProcesses.size();
        for (int i = 0; i < size; i++) {
            try {
                ActivityManager.RunningAppProcessInfo appProcessInfo = appProcesses.get(i);
                String tempPckName = appProcessInfo.processName;
                if (packageName.equals(tempPckName)) {
                    pid = appProcessInfo.pid;
                    break;
                }
            } catch (Exception e) {
                // An exception while reading one entry is logged, and the scan moves on to the
                // next entry.
                LogUtils.w(LogUtils.TAG, e, "getPidByPackageName Exception");
            }
        }

        return pid;
    }
}
