/*
 * Applies debug settings carried as boolean extras on an incoming intent, or dumps service state
 * to text files on external storage. onCreate loads the shared Preferences, and onHandleIntent
 * runs on the IntentService worker thread for each queued intent. If the dump extra is set, it
 * only dumps. Otherwise updateDebugPerference copies every setting into static flags on Email,
 * EasRefs and EmailFeature and also persists it through Preferences. It then asks Email to
 * recompute its logging flags.
 */
package com.android.email.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;

import com.android.email.Email;
import com.android.email.EmailPermission;
import com.android.email.Log;
import com.android.email.Preferences;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.EasRefs;
import com.android.emailcommon.utility.RuntimePermission;
import com.android.emailcommon.utility.ViewFileLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class EmailDebugPreferenceService extends IntentService{
    /**
     * Assigned in onCreate and used by updateDebugPerference, so settings can only be applied once
     * the service has been created.
     */
    private Preferences mPreferences;

    public EmailDebugPreferenceService(){
        super("EmailDebugPreferenceService");
    }

    @Override
    public void onCreate(){
        super.onCreate();
        mPreferences = Preferences.getPreferences(this.getApplicationContext());
    }

    /**
     * Every extra is read with a default of false, so a key absent from the intent switches that
     * feature off rather than leaving it unchanged. Most settings are both applied to in-memory
     * static state and written to preferences, so they take effect now and survive a restart.
     */
    public void updateDebugPerference(Intent i){
        final String DEBUG_LOGGING = "debug_logging";
        boolean debug = i.getBooleanExtra(DEBUG_LOGGING, false);
        Email.DEBUG = debug;
        // PARSER_LOG is assigned again from exchange_logging below, so the value set here does not
        // last past this method.
        EasRefs.PARSER_LOG = debug;

        mPreferences.setEnableDebugLogging(debug);

        final String EXCHANGE_LOGGING = "exchange_logging";
        debug = i.getBooleanExtra(EXCHANGE_LOGGING, false);
        mPreferences.setEnableExchangeLogging(debug);
        // This later assignment decides PARSER_LOG: with debug_logging true and exchange_logging
        // false, PARSER_LOG ends up false.
        EasRefs.PARSER_LOG = debug;

        final String EXCHANGE_FILE_LOGGING = "exchange_file_logging";
        debug = i.getBooleanExtra(EXCHANGE_FILE_LOGGING, false);
        // Turning file logging on requires both permission checks with code 3 to pass. If either
        // fails, no flag or preference changes, so the previously stored value stays in effect.
        // Turning it off needs no permission and always applies.
        if(debug){
            if( RuntimePermission.hasSelfPermission(3, this.getApplicationContext())
                    && EmailPermission.hasSelfPermission(3, this.getApplicationContext(), true)){
                EmailFeature.DEBUG_VIEW_SAVE_LOG_FILE = debug;
                EasRefs.FILE_LOG = debug;
                mPreferences.setEnableExchangeFileLogging(debug);
            }
            else{
                // Each check is repeated on its own, so when both fail two separate background
                // notifications are posted, one per missing permission.
                if(!RuntimePermission.hasSelfPermission(3, this.getApplicationContext())){
                    EmailPermission.showRuntimePermissionBackgroundNotification(false, 3, "Debug preferences");
                }
                if(!EmailPermission.hasSelfPermission(3, this.getApplicationContext(), true)){
                    EmailPermission.showRuntimePermissionBackgroundNotification(true, 3, "Debug preferences");
                }
            }
        }
        else{
            EmailFeature.DEBUG_VIEW_SAVE_LOG_FILE = debug;
            EasRefs.FILE_LOG = debug;
            mPreferences.setEnableExchangeFileLogging(debug);
        }

        final String DISABLE_GRAPHICAL_EFFECTS = "debug_disable_graphics_acceleration";
        debug = i.getBooleanExtra(DISABLE_GRAPHICAL_EFFECTS, false);
        Email.setGraphicsAccelerationInhibited(debug);
        mPreferences.setInhibitGraphicsAcceleration(debug);

        final String FORCE_AUTHENTICATION_SYNC = "debug_force_one_minute_refresh";
        debug = i.getBooleanExtra(FORCE_AUTHENTICATION_SYNC, false);
        mPreferences.setForceOneMinuteRefresh(debug);

        // Reschedules mail checks after the one-minute refresh preference has been stored; the
        // settings written below play no part in this call.
        MailService.actionReschedule(this.getApplicationContext());

        final String ENABLE_STRICT_MODE = "debug_enable_strict_mode";
        debug = i.getBooleanExtra(ENABLE_STRICT_MODE, false);
        mPreferences.setEnableStrictMode(debug);
        Email.enableStrictMode(debug);

        final String ENABLE_MAIL_HEADER = "debug_show_mail_headers";
        debug = i.getBooleanExtra(ENABLE_MAIL_HEADER, false);
        Email.DEBUG_MIME = debug;
        mPreferences.setEnableMailHeaderLogging(debug);

        final String SHOW_WEBVIEW_SIZE = "debug_show_webview_size";
        debug = i.getBooleanExtra(SHOW_WEBVIEW_SIZE, false);
        EmailFeature.DEBUG_WEBVIEW_SIZE = debug;
        mPreferences.setEnableWebSizeLogging(debug);

        final String SHOW_DOWNLOAD_SPEED = "debug_download_speed";
        debug = i.getBooleanExtra(SHOW_DOWNLOAD_SPEED, false);
        EmailFeature.DEBUG_ATTACHMENT_DOWNLOAD_TIME_CHECK = debug;
        mPreferences.setEnableDownloadSpeedLogging(debug);

        final String SHOW_VIEW_ENTRY_SPEED = "debug_view_entry_speed";
        debug = i.getBooleanExtra(SHOW_VIEW_ENTRY_SPEED, false);
        EmailFeature.DEBUG_MESSAGE_OPEN_TIME_CHECK = debug;
        mPreferences.setEnableViewEntrySpeedLogging(debug);

        final String SHOW_EML_ENTRY_SPEED = "debug_eml_entry_speed";
        debug = i.getBooleanExtra(SHOW_EML_ENTRY_SPEED, false);
        EmailFeature.DEBUG_EML_OPEN_TIME_CHECK = debug;
        mPreferences.setEnableEMLFileEntrySpeedLogging(debug);

        final String SAVE_HTML = "debug_save_html";
        debug = i.getBooleanExtra(SAVE_HTML, false);
        EmailFeature.DEBUG_SAVE_HTML = debug;
        mPreferences.setEnableSaveHtmlLogging(debug);

        final String SHOW_WEBINTER_SPEED = "debug_webview_interface";
        debug = i.getBooleanExtra(SHOW_WEBINTER_SPEED, false);
        EmailFeature.DEBUG_WEBVIEW_INTERFACE = debug;
        mPreferences.setEnableWebviewInterfaceLogging(debug);

        final String SHOW_WEBINTERDETAIL_SPEED = "debug_webview_interface_detail";
        debug = i.getBooleanExtra(SHOW_WEBINTERDETAIL_SPEED, false);
        EmailFeature.DEBUG_MESSAGE_OPEN_TIME_CHECK = debug;
        mPreferences.setEnableWebviewInterfaceDetailLogging(debug);

        final String SHOW_LOADMORE_SPEED = "debug_view_loadmore_time_check";
        debug = i.getBooleanExtra(SHOW_LOADMORE_SPEED, false);
        EmailFeature.DEBUG_VIEW_LOADMORE_TIME = debug;
        mPreferences.setEnableLoadmoreTimeLogging(debug);

        final String SHOW_EASLOADMORE_SPEED = "debug_view_eas_loadmore_time_check";
        debug = i.getBooleanExtra(SHOW_EASLOADMORE_SPEED, false);
        EmailFeature.DEBUG_VIEW_LOADMORE_EAS_TIME = debug;
        mPreferences.setEnableEASLoadmoreTimeLogging(debug);

        final String SAVE_VIEW_LOG_FILE = "debug_view_save_log_file";
        debug = i.getBooleanExtra(SAVE_VIEW_LOG_FILE, false);
        // Uses the same permission gate as exchange file logging above. Only the disable path also
        // closes the view file logger.
        if(debug){
            if( RuntimePermission.hasSelfPermission(3, this.getApplicationContext())
                    && EmailPermission.hasSelfPermission(3, this.getApplicationContext(), true)){
                EmailFeature.DEBUG_VIEW_SAVE_LOG_FILE = debug;
                // Copied from the feature flag just set, so the two flags hold the same value
                // after this branch.
                EasRefs.VIEW_FILE_LOG = EmailFeature.DEBUG_VIEW_SAVE_LOG_FILE;
                mPreferences.setEnableSaveViewLogLogging(debug);
            }
            else{
                if(!RuntimePermission.hasSelfPermission(3, this.getApplicationContext())){
                    EmailPermission.showRuntimePermissionBackgroundNotification(false, 3, "Debug preferences");
                }
                if(!EmailPermission.hasSelfPermission(3, this.getApplicationContext(), true)){
                    EmailPermission.showRuntimePermissionBackgroundNotification(true, 3, "Debug preferences");
                }
            }
        }
        else{
            EmailFeature.DEBUG_VIEW_SAVE_LOG_FILE = debug;
            EasRefs.VIEW_FILE_LOG = EmailFeature.DEBUG_VIEW_SAVE_LOG_FILE;
            mPreferences.setEnableSaveViewLogLogging(debug);
            // Closes the logger when view log saving is turned off, so any log file it holds is
            // released immediately instead of staying open.
            ViewFileLogger.close();
        }

        final String SHOW_LOCAL_TIME = "debug_show_local_time";
        debug = i.getBooleanExtra(SHOW_LOCAL_TIME, false);
        mPreferences.setEnableLocalTimeLogging(debug);

        final String FORWARD_SMS_SETTING_DIALOG = "debug_view_forward_sms";
        debug = i.getBooleanExtra(FORWARD_SMS_SETTING_DIALOG, false);
        // Only the stored forwarding status follows the extra. SEND_SNC_SMS is set to false in
        // both branches.
        if(debug) {
            mPreferences.setSmsForwardingStatus(true);
            Email.SEND_SNC_SMS = false;
        }
        else{
            mPreferences.setSmsForwardingStatus(false);
            Email.SEND_SNC_SMS = false;
        }

        final String ENABLE_PANIC_ERROR_NOTIFIER = "debug_panic_error_notifier";
        debug = i.getBooleanExtra(ENABLE_PANIC_ERROR_NOTIFIER, false);
        mPreferences.setEnablePanicErrorNotifier(debug);

        final String DISABLE_SMART_SYNC = "disable_imap_smart_sync";
        debug = i.getBooleanExtra(DISABLE_SMART_SYNC, false);
        mPreferences.setDisableIMAPSmartSync(debug);

        final String ENABLE_REFRESH_BODY_MENU = "debug_view_message_body_refresh_menu";
        debug = i.getBooleanExtra(ENABLE_REFRESH_BODY_MENU, false);
        EmailFeature.DEBUG_VIEW_REFRESH_BODY_MENU = debug;
        mPreferences.setEnableRefreshBodyMenu(debug);

        final String IGNORE_DATA_CONNECTION = "ignore_data_connection_state";
        debug = i.getBooleanExtra(IGNORE_DATA_CONNECTION, false);
        mPreferences.setIgnoreDataConnection(debug);

        final String NO_DRAFTS_SYNC = "debug_view_drafts_sync";
        debug = i.getBooleanExtra(NO_DRAFTS_SYNC, false);
        // The stored value is inverted: an extra of true disables IMAP drafts sync and stores
        // false, while a missing extra stores true.
        mPreferences.setEnableIMAPDraftsSync(!debug);

        // Runs last, after every flag and preference above has been updated, so the recomputed
        // logging state reflects this whole intent.
        Email.updateLoggingFlags(getApplicationContext());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("EmailDebugPreferenceService", "[EmailDebugPreferenceReceiver] "+intent);
        final String DUMP_DEBUG_SERVICE = "dump_debug_service";
        boolean debug = intent.getBooleanExtra(DUMP_DEBUG_SERVICE, false);
        if (debug){
            // Starts two background tasks, first for the email debug service and then for the
            // exchange service, each writing its own file.
            dumpDebugService(false);
            dumpDebugService(true);
        }else
            updateDebugPerference(intent);

    }

    /**
     * sActiveSync chooses both the dumpsys target and the output name: true dumps ExchangeService
     * into exchange_dumpstate.txt, and false dumps EmailDebugService into email_dumpstate.txt. The
     * work runs in an AsyncTask, so this method returns before the file is written.
     */
    private void dumpDebugService(final boolean sActiveSync){
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                Process mProcess = null;
                // Files are written at the root of external storage and overwrite any earlier dump
                // with the same name.
                final String dstPath = Environment.getExternalStorageDirectory().toString()+"/";
                String fileName = "exchange_dumpstate.txt";
                if(!sActiveSync) {
                    fileName = "email_dumpstate.txt";
                }
                String emailDumpFile = dstPath+fileName;
                File dumpFile=new File(emailDumpFile);
                FileOutputStream fos = null;
                OutputStreamWriter writer = null;
                FileOutputStream fout = null;
                BufferedReader bis = null;
                try {
                    fos = new FileOutputStream(dumpFile);
                    String command = "dumpsys activity service ExchangeService";
                    if(!sActiveSync){
                        command = "dumpsys activity service EmailDebugService";
                    }
                    // Runs dumpsys as a separate process; its standard output is read below until
                    // the stream ends.
                    mProcess = Runtime.getRuntime().exec(command);
                    bis = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
                    StringBuilder size=new StringBuilder();
                    String dataS = null;
                    dumpFile.createNewFile();
                    fout=new FileOutputStream(dumpFile);
                    writer = new OutputStreamWriter(fout);
                    // readLine drops line terminators, so a newline is appended after each line.
                    // The whole output is kept in memory and written in one go once the process
                    // output ends.
                    while((dataS=bis.readLine())!=null){
                        size.append(dataS);
                        size.append('\n');
                    }
                    // The writer is not flushed here; its buffered text reaches the file when it
                    // is closed in the finally block.
                    writer.append(size);

                } catch (Exception e) {
                    // Any failure, such as storage being unavailable or the command failing to
                    // start, is only printed. The file may then be empty or missing.
                    e.printStackTrace();
                } finally
                {
                    // Each resource is closed in its own try block, so a failure closing one does
                    // not stop the others from being closed.
                    if (fos != null) {
                        try {
                            fos.close();
                        }
                        catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                    if(writer != null){
                        try {
                            writer.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (fout != null) {
                        try {
                            fout.close();
                        }
                        catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                    if (bis != null) {
                        try {
                            bis.close();
                        }
                        catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                    // Destroys the child process last, after its output stream has been closed, so
                    // no dumpsys process is left running.
                    if (mProcess != null) {
                        mProcess.destroy();
                    }
                }
                return null;
            }
        }.execute();

    }

}
