/*
 * Checks a remote server for a newer build of this app, downloads the offered APK through
 * DownloadManager and opens the system installer once the file's package name and signatures match
 * the running app. startCheck runs UpgradeRunnable on a new thread; its HTTP callbacks parse the
 * JSON reply into UpgradeInfo, store the offer in SharedPreferences and post a message to
 * mHandler, whose handleUpgradeMessage shows toasts or DialogFragmentFactory dialogs.
 * startDowndLoad enqueues the download and starts a polling thread that calls queryDownloadStatus
 * until the download ends, which posts MESSAGE_DOWNLOAD_COMPLETE and leads to installNow. Progress
 * is a State value persisted by setStatus, so a later session resumes where the last one stopped.
 * syncObject guards isRunning and mIsAuto between the calling thread and the request callbacks.
 */
package com.velberia.email.upgrade;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.email.R;
import com.velberia.email.activity.setup.utils.HttpUtils;
import com.velberia.email.statistics.AppDeviceInfo;
import com.velberia.email.statistics.URLMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeController {

    /**
     * Each state carries a fixed number that setStatus writes to preferences and the constructor
     * matches back, so renumbering an entry makes stored states unreadable; an unmatched number
     * leaves the controller in INITIAL.
     */
    public enum State {
        INITIAL(1),
        CHECKING(2),
        READY_TO_DOWNLOAD(3),
        DOWNLOADING(4),
        DOWNLOADCOMPLETE(5),
        INSTALLING(6),
        INSTALLCOMPLETE(7);

        private int value;

        State(int arg) {
            value = arg;
        }

        public int getValue() {
            return value;
        }
    }

    public static final String EMAIL_PACKAGE = "com.android.email";
    private static final String VERSION_INFO_STATE = "mandatory";
    private static final String VERSION_INFO_RELEASENOTE = "releaseNote";
    private static final String VERSION_INFO_APK_ADDRESS = "url";
    private static final String VERSION_INFO_APKSIZE = "size";
    private static final String PARAMETER_VERSION_CODE = "versionCode";
    private static final String PARAMETER_PACKAGE_NAME = "packageName";
    private static final String PARAMETER_VERSION_NAME = "versionName";
    private static final String PARAMETER_CHANNEL_NAME = "channel";
    private static final String PARAMETER_SYSTEN_VERSION = "systemVersion";
    public static final String UPGRADE_PREFERENCES = "upgrade_preferences";
    public static final String UPGRADE_STATE = "upgrade_state";
    public static final String UPGRADE_RELEASE_NOTE = "upgrade_releaseNote";
    public static final String UPGRADE_DISPLAY_VERSION = "upgrade_displayVersion";
    public static final String UPGRADE_DL_URL = "upgrade_downloadURL";
    public static final String UPGRADE_NEED_INSTALL_BACKGROUND = "upgrade_needInstall";
    public static final String UPGRADE_VERSION_CODE = "upgrade_versioncode";
    public static final String UPGRADE_DL_FILE_SIZE = "upgrade_downloadFileSize";

    public static final String UPGRADE_DL_ID = "upgrade_downloadId";
    /**
     * A new Thread wraps the single shared mUpgradeRunnable on each startCheck call; the
     * runnable's isRunning flag, not this field, keeps requests from overlapping.
     */
    private Thread mthd = null;
    /**
     * True for a background check: the network-error and no-update toasts are then suppressed and
     * exeIfsuccess may skip an ignored version. The request callbacks read it under syncObject.
     */
    private Boolean mIsAuto = false;
    private UpgradeRunnable mUpgradeRunnable;
    private State mStatus = State.INITIAL;
    private Object syncObject = new Object();
    /**
     * Id returned by DownloadManager.enqueue; the same value is stored under UPGRADE_DL_ID, and
     * queryDownloadStatus reads the stored copy so it also works after a restart.
     */
    private long lastDownload = -1L;
    private AppDeviceInfo mAppDeviceinfo;
    private SharedPreferences prefs;
    private Handler mHandler;
    private DownloadManager dm;

    public static final String UPGRADE_IGNORE_THE_VERSION = "ignoreTheVersion";

    private Activity mActivity;

    public UpgradeController(Activity mainActivity) {
        mActivity = mainActivity;
        mAppDeviceinfo = AppDeviceInfo.getTheAppDeviceInfo(mActivity);
        mUpgradeRunnable = new UpgradeRunnable();
        // Handler() binds to the looper of the thread that constructs it; the worker threads in
        // this class only post messages, so handleUpgradeMessage runs on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleUpgradeMessage(msg);
            }
        };
        dm = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        prefs = mainActivity.getSharedPreferences(UPGRADE_PREFERENCES,
                Context.MODE_PRIVATE);
        // Restores the state saved by setStatus, for example a stored 4 becomes DOWNLOADING; a
        // missing key yields 1, and a number with no matching entry keeps INITIAL.
        int stateValue = prefs.getInt(UPGRADE_STATE, State.INITIAL.getValue());

        for (State temp : State.values()) {
            if (temp.getValue() == stateValue) {
                mStatus = temp;
                break;
            }
        }
    }

    /**
     * A manual call (isAuto false) shows a progress dialog, which the next handled message
     * dismisses; an automatic call reports only offers and finished downloads.
     */
    public void startCheck(boolean isAuto) {
        if(!isAuto) {
            showCheckVersionDialog();
        }

        // The thread is created on every call but started only in some branches below.
        mthd = new Thread(mUpgradeRunnable);
        switch (mStatus) {
            case INITIAL:
            case CHECKING:
                synchronized (syncObject) {
                    // If a check is already pending, no second thread is started; only
                    // the flag changes, and the pending check reads it under syncObject when its
                    // result arrives.
                    mIsAuto = isAuto;
                    if(!mUpgradeRunnable.isRunning) {
                        mthd.start();
                    }
                }
                break;
            case READY_TO_DOWNLOAD:
            case DOWNLOADCOMPLETE:
                mIsAuto = isAuto;
                mthd.start();
                break;
            // queryDownloadStatus returns true when DownloadManager has no row for the stored id,
            // so the stale download is dropped and a fresh check starts; while the row is pending
            // or running it returns false and a manual call only repeats the download-started
            // toast.
            case DOWNLOADING:
                if(queryDownloadStatus()) {
                    mIsAuto = isAuto;
                    setInitial();
                    mthd.start();
                } else if(!isAuto){
                    mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_START_DOWNLOAD));
                }
                break;
            // After an install the check always runs as automatic, whatever the argument, so no
            // no-update toast appears. INSTALLING reaches default and starts nothing.
            case INSTALLCOMPLETE:
                mIsAuto = true;
                setInitial();
                mthd.start();
                break;
            default:
                break;
        }
    }

    DialogFragmentFactory.CheckVersionDialogFragment mCheckVersionDialog;

    private void showCheckVersionDialog() {
        if(mCheckVersionDialog == null) {
            mCheckVersionDialog = DialogFragmentFactory.CheckVersionDialogFragment.newInstance();
        }
        mCheckVersionDialog.show(mActivity.getFragmentManager(),
                "DialogFragmentFactory.CheckVersionDialog");
    }

    /**
     * Codes posted to mHandler; 234 and 235 have no case in handleUpgradeMessage and fall to its
     * default.
     */
    public static final int MESSAGE_CHECK_RESULT_OK = 230;
    public static final int MESSAGE_CHECK_RESULT_NETWORK_ERROR = 231;
    public static final int MESSAGE_CHECK_RESULT_NO_UPDATE = 232;
    public static final int MESSAGE_START_DOWNLOAD = 233;
    public static final int MESSAGE_ERROR_NO_SPACE = 234;
    public static final int MESSAGE_ERROR_NO_CARD = 235;
    public static final int MESSAGE_DOWNLOAD_COMPLETE = 236;
    public static final int MESSAGE_NO_ENOUGH_SPACE = 237;
    public static final int MESSAGE_NO_SDCARD = 238;

    /**
     * Every message dismisses the checking dialog first, even when the activity is finishing and
     * nothing else is shown.
     */
    public void handleUpgradeMessage(Message msg) {
        if(mCheckVersionDialog != null) {
            mCheckVersionDialog.dismiss();
        }
        if(mActivity == null || mActivity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case MESSAGE_CHECK_RESULT_OK:
                // obj is the UpgradeInfo built in exeIfsuccess.
                UpgradeInfo info = (UpgradeInfo)msg.obj;
                showDisplayNewVersionDialog(info);
                break;
            case MESSAGE_CHECK_RESULT_NETWORK_ERROR:
                Toast.makeText(mActivity, R.string.upgrade_network_error, Toast.LENGTH_LONG).show();
                break;
            case MESSAGE_CHECK_RESULT_NO_UPDATE:
                Toast.makeText(mActivity, R.string.no_update, Toast.LENGTH_LONG).show();
                break;
            case MESSAGE_START_DOWNLOAD:
                Toast.makeText(mActivity, R.string.start_download, Toast.LENGTH_LONG).show();
                break;
            case MESSAGE_DOWNLOAD_COMPLETE:
                showInstallAlertDialog();
                break;
            case MESSAGE_NO_SDCARD:
                Toast.makeText(mActivity, R.string.no_sdcard, Toast.LENGTH_LONG).show();
                break;
            case MESSAGE_NO_ENOUGH_SPACE:
                Toast.makeText(mActivity, R.string.no_enough_space, Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    DialogFragmentFactory.InstallAlertDialogFragment mInstallAlertDialog;

    private void showInstallAlertDialog() {
        if(mInstallAlertDialog == null) {
            mInstallAlertDialog = DialogFragmentFactory.InstallAlertDialogFragment.newInstance(this);
        }
        mInstallAlertDialog.show(mActivity.getFragmentManager(),
                "DialogFragmentFactory.InstallAlertDialogFragment");
    }

    DialogFragmentFactory.CheckResultDialogFragment mDispalyNewVersionDialog;
    /**
     * The fragment is created once per controller with the first info it is given; later calls
     * show the same instance and pass no new info.
     */
    private void showDisplayNewVersionDialog(UpgradeInfo info) {
        if(mDispalyNewVersionDialog == null) {
            mDispalyNewVersionDialog = DialogFragmentFactory.CheckResultDialogFragment.newInstance(info,
                    this);
        }
        mDispalyNewVersionDialog.show(mActivity.getFragmentManager(),
                "CheckResultDialogFragment");
    }

    /**
     * Example: with external storage at /storage/emulated/0 the result is
     * /storage/emulated/0/Download/wpsMail.apk, the same file startDowndLoad targets and
     * installNow opens.
     */
    public String getDownLoadPath(){
        String apkpath =  Environment.getExternalStorageDirectory().getPath();
        final String filename = "wpsMail.apk";
        String url = new StringBuilder().append(apkpath).append("/").append(
                Environment.DIRECTORY_DOWNLOADS).append("/").
                append(filename).toString();

        return url;
    }

    /**
     * Runs only with external storage mounted; otherwise it posts MESSAGE_NO_SDCARD and leaves the
     * state unchanged.
     */
    public void startDowndLoad (Uri uri) {
        if(Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).mkdirs();
            String url = getDownLoadPath();
            File f = new File(url);
            // Removing the previous APK frees the fixed path that installNow later reads, so the
            // new download can be written there.
            if(f.exists()) {
                f.delete();
            }
            DownloadManager.Request dwreq = new DownloadManager.Request(uri);
            dwreq.setDescription(mActivity.getResources().getString(
                    R.string.upgrade_title));
            dwreq.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS, "wpsMail.apk");
            dwreq.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            dwreq.setVisibleInDownloadsUi(false);
            // The id is committed to preferences before the state changes, so a query made after a
            // restart still finds this download.
            lastDownload = dm.enqueue(dwreq);
            prefs.edit().putLong(UPGRADE_DL_ID, lastDownload).commit();
            setStatus(State.DOWNLOADING);
            mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_START_DOWNLOAD));
            // Polling continues on its own thread; this method returns right after starting it.
            checkDownloadStatus();
        } else {
            mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_NO_SDCARD));
        }
    }

    /**
     * Polls every 5 seconds on a low-priority thread. The loop ends when queryDownloadStatus
     * returns true, which happens once the row for the stored id is gone (for example after a
     * failure is removed), or when the state is no longer DOWNLOADING. An interrupt is logged and
     * polling continues.
     */
    private void checkDownloadStatus() {
        Thread thd = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean mDownloadOver = false;
                while(!mDownloadOver) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // A successful download ends the loop through the state test:
                    // queryDownloadStatus moves the state to DOWNLOADCOMPLETE but returns false.
                    mDownloadOver = queryDownloadStatus() || getStatus() != State.DOWNLOADING;
                }
            }
        });
        thd.setPriority(Thread.MIN_PRIORITY);
        thd.start();
    }

    /**
     * Returns true only when the cursor is null or empty, meaning no download row for the stored
     * id; every status case and any exception yield false.
     */
    private boolean queryDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        // 0L is used when no download id has been stored.
        query.setFilterById(prefs.getLong(UPGRADE_DL_ID, 0L));
        Cursor c = null;
        boolean retVal = false;
        try {
            c = dm.query(query);
            if(null != c && c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (status) {
                    case DownloadManager.STATUS_SUCCESSFUL:
                        // The state guard makes repeated polls after success post the install
                        // dialog only once.
                        if(State.DOWNLOADING == getStatus()) {
                            setStatus(State.DOWNLOADCOMPLETE);
                            mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_DOWNLOAD_COMPLETE));
                        }
                        break;
                    case DownloadManager.STATUS_FAILED:
                        int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                        switch (reason) {
                            case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_NO_ENOUGH_SPACE));
                                break;
                            case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_NO_SDCARD));
                                break;
                            default:
                                break;
                        }
                        // Removing the row makes the next query return true, which ends polling;
                        // failure reasons other than the two above produce no toast.
                        dm.remove(prefs.getLong(UPGRADE_DL_ID, 0L));
                        setInitial();
                        break;
                    // Pending, running and paused downloads leave the state as it is.
                    default:
                        break;
                }
            } else {
                retVal = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return retVal;
    }

    /**
     * Clears only the note, display version and URL; version code, size and download id stay. With
     * the display version empty, the next exeIfsuccess compares the offered name against "" and so
     * offers it again.
     */
    private void setInitial() {
        prefs.edit().putString(UPGRADE_RELEASE_NOTE, "").commit();
        prefs.edit().putString(UPGRADE_DISPLAY_VERSION, "").commit();
        prefs.edit().putString(UPGRADE_DL_URL, "").commit();
        setStatus(State.INITIAL);
    }

    /**
     * Builds the same path as getDownLoadPath and does not change the state; a missing or rejected
     * file resets to INITIAL.
     */
    public void installNow(){
        String rootpath = new StringBuilder().append(
                Environment.getExternalStorageDirectory().getPath())
                .append("/").append(Environment.DIRECTORY_DOWNLOADS).append("/").toString();
        final String filename = "wpsMail.apk";
        File file = new File(new StringBuilder().append(rootpath).append(filename).toString());
        if(!file.exists()){
            setInitial();
        } else if(!isSignedLikeThisApp(file)) {
            file.delete();
            setInitial();
        } else {
            Intent intent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK lets the installer start as its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            Uri upgradeUrl = Uri.fromFile(file);
            intent.setDataAndType(upgradeUrl, "application/vnd.android.package-archive");
            mActivity.startActivity(intent);
        }
    }

    /**
     * True only when the archive declares this app's package name, carries at least one signature,
     * and its signature array equals the installed one element by element in the same order.
     */
    private boolean isSignedLikeThisApp(File file) {
        PackageManager pm = mActivity.getPackageManager();
        String packageName = mActivity.getPackageName();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(),
                PackageManager.GET_SIGNATURES);
        if (archive == null || !packageName.equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && installed.signatures != null
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private State getStatus() {
        return mStatus;
    }

    /**
     * commit writes synchronously, so the state is on disk before the caller continues.
     */
    private void setStatus(State state) {
        mStatus = state;
        prefs.edit().putInt(UPGRADE_STATE, state.getValue()).commit();
    }

    /**
     * Offer parsed from the server reply; isForce comes from the "mandatory" key and is not stored
     * by write.
     */
    public static class UpgradeInfo {
        public long versionCode;
        public long apkSize;
        public String url;
        public int isForce;
        public String releaseNote;
        public String versionName;

        /**
         * Bytes to megabytes with two decimals: 1572864 gives 1.50 and 5242880 gives 5.00.
         * DecimalFormat uses the default locale and half-even rounding.
         */
        public String getSizeUseMB() {
            DecimalFormat df = new DecimalFormat("0.00");
            String fileSize = df.format(apkSize/1024.0/1024);
            return fileSize;
        }

        /**
         * Stores nothing when url is empty; each key is committed separately.
         */
        public void write(SharedPreferences prefs) {
            if(!TextUtils.isEmpty(url)) {
                prefs.edit().putString(UPGRADE_RELEASE_NOTE, releaseNote).commit();
                prefs.edit().putLong(UPGRADE_VERSION_CODE, versionCode).commit();
                prefs.edit().putString(UPGRADE_DISPLAY_VERSION, versionName).commit();
                prefs.edit().putString(UPGRADE_DL_URL, url).commit();
                prefs.edit().putLong(UPGRADE_DL_FILE_SIZE,apkSize).commit();
            }
        }
    }

    /**
     * The offer that the last check stored with UpgradeInfo.write, for a result dialog that the
     * system re-creates.
     */
    UpgradeInfo getStoredUpgradeInfo() {
        // isForce is not stored, so it stays 0 in the returned object.
        UpgradeInfo info = new UpgradeInfo();
        info.releaseNote = prefs.getString(UPGRADE_RELEASE_NOTE, "");
        info.versionCode = prefs.getLong(UPGRADE_VERSION_CODE, 0L);
        info.versionName = prefs.getString(UPGRADE_DISPLAY_VERSION, "");
        info.url = prefs.getString(UPGRADE_DL_URL, "");
        info.apkSize = prefs.getLong(UPGRADE_DL_FILE_SIZE, 0L);
        return info;
    }

    /**
     * Returns null only when the text is not a JSON object. A missing or mistyped key stops the
     * inner block, keeping the fields read before it: if "mandatory" is missing, apkSize and url
     * are set while releaseNote and versionName stay null and versionCode 0.
     */
    public UpgradeInfo paraseVersionInfo(String json) {
        UpgradeInfo info = new UpgradeInfo();
        try {
            JSONObject jsonObject = new JSONObject(json);
            try {
                info.apkSize = jsonObject.getLong(VERSION_INFO_APKSIZE);
                info.url = jsonObject.getString(VERSION_INFO_APK_ADDRESS);
                info.isForce = jsonObject.getInt(VERSION_INFO_STATE);
                info.releaseNote = jsonObject.getString(VERSION_INFO_RELEASENOTE);
                info.versionName = jsonObject.getString(PARAMETER_VERSION_NAME);
                info.versionCode = jsonObject.getLong(PARAMETER_VERSION_CODE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException je) {
            je.printStackTrace();
            info = null;
        }
        return info;
    }

    /**
     * Accepts null; a failed close is only logged.
     */
    public void closeIO(BufferedReader br) {
        if (br != null) {
            try {
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // query remote version
    private class UpgradeRunnable implements Runnable, HttpUtils.HttpCallBack {
        /**
         * Checked and set under syncObject, so threads started by repeated startCheck calls send
         * at most one request at a time from this instance.
         */
        boolean isRunning = false;

        /**
         * Returns at once if a request from this instance is in flight. The parameters are
         * appended to the URL as a query string although the request is a POST, and this runnable
         * is passed as the callback. isRunning is cleared only in exeIferr and exeIfsuccess, so a
         * check stays marked running until one of them is called.
         */
        @Override
        public void run() {
            synchronized (syncObject) {
                if(isRunning) {
                    return;
                } else {
                    isRunning = true;
                }
            }

            String strurl = URLMap.getUpgradeUrl(mActivity) + "?" + getCheckParams();
            // Logs the full URL, parameters included, at info level.
            Log.i(EMAIL_PACKAGE, strurl);
            HttpUtils mHttpUtils = new HttpUtils();
            HttpPost mHttpRequest = new HttpPost(strurl);
            mHttpUtils.getRequest(mHttpRequest, null, this, false);
        }

        /**
         * Clears isRunning and, for a manual check, reports a network error; the state is not
         * changed.
         */
        @Override
        public void exeIferr() {
            synchronized (syncObject) {
                isRunning = false;
                if(!mIsAuto) {
                    mHandler.sendEmptyMessage(MESSAGE_CHECK_RESULT_NETWORK_ERROR);
                }
            }
        }

        @Override
        public void exeIfsuccess(Object obj) {
            UpgradeInfo info = paraseVersionInfo(obj.toString());
            synchronized (syncObject) {
                isRunning = false;
                // a response that is not JSON is treated like "no update"
                if(info == null || TextUtils.isEmpty(info.url)) {
                    if(!mIsAuto) {
                        mHandler.sendEmptyMessage(MESSAGE_CHECK_RESULT_NO_UPDATE);
                    }
                } else {
                    // isNotify returns the UPGRADE_IGNORE_THE_VERSION preference, true when unset.
                    boolean notify = isNotify();
                    boolean auto = mIsAuto;
                    String lastVersion = prefs.getString(UPGRADE_DISPLAY_VERSION, "");
                    // An automatic check stays silent for a version already stored when the
                    // preference holds false; a manual check still proceeds.
                    if(auto && !notify && info.versionName.equals(lastVersion)) {
                        return;
                    }
                    if(info.versionName.equals(lastVersion)
                            && mStatus == State.DOWNLOADCOMPLETE) {
                        mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_DOWNLOAD_COMPLETE));
                    } else {
                        // A new offer sets READY_TO_DOWNLOAD, sets the preference back to true,
                        // stores the offer and then posts it.
                        setStatus(State.READY_TO_DOWNLOAD);
                        setNotify(true);
                        info.write(prefs);
                        Message msg = Message.obtain();
                        msg.what = MESSAGE_CHECK_RESULT_OK;
                        msg.obj = info;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }
    }

    /**
     * Builds a form-encoded string in list order, for example
     * versionName=1.0&versionCode=10&channel=..., with UTF-8 percent-encoding and spaces as '+'.
     */
    protected String getCheckParams() {
        List<BasicNameValuePair> params = new LinkedList<>();

        params.add(new BasicNameValuePair(PARAMETER_VERSION_NAME, mAppDeviceinfo
                .getAppVersionName()));
        params.add(new BasicNameValuePair(PARAMETER_VERSION_CODE,
                String.valueOf(mAppDeviceinfo.getAppVersionCode())));
        params.add(new BasicNameValuePair(PARAMETER_CHANNEL_NAME, mAppDeviceinfo
                .getAppChannelName()));
        params.add(new BasicNameValuePair(PARAMETER_PACKAGE_NAME, mAppDeviceinfo
                .getAppPackageName()));
        params.add(new BasicNameValuePair(PARAMETER_SYSTEN_VERSION, mAppDeviceinfo
                .getSystemApi()));

        String param = URLEncodedUtils.format(params, HTTP.UTF_8);
        return param;
    }

    public String getCurrentVersion() {
        return mAppDeviceinfo.getAppVersionName();
    }

    /**
     * Defaults to true, so offers are shown until false is written through setNotify.
     */
    public Boolean isNotify() {
        return prefs.getBoolean(UPGRADE_IGNORE_THE_VERSION, true);
    }

    /**
     * Committed synchronously like the other preference writes in this class.
     */
    public void setNotify(Boolean bNotify) {
        prefs.edit().putBoolean(UPGRADE_IGNORE_THE_VERSION, bNotify).commit();
    }
}
