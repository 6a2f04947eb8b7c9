/*
 * Puts the app into a live-demo state in two phases. A broadcast records a demo data path and a
 * prepare flag in the "LiveDemoUnitPreferences" store, then ends the process. A later call to
 * SetLiveDemoUnit sees the flag and replaces the app's data folders with the cache, databases,
 * files and shared_prefs folders found under that path. It then resets the provider's database and
 * registers the restored accounts with the system AccountManager. The last registered address is
 * stored so that getLiveDemoUnitPref can report that this account should not sync.
 */
package com.android.email.service;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.email.Email;
import com.android.email.Log;
import com.android.email.provider.EmailProvider;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.Utility;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class LiveDemoUnitReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Email.loge(">>> LiveDemoUnitReceiver", ">>>>>> " + intent.getAction());
        // The build flag is checked first, so on builds where IS_CARRIER_LIVEDEMOUNIT is false
        // every broadcast is only logged and ignored.
        if ((Utility.IS_CARRIER_LIVEDEMOUNIT)
                && intent.getAction().equals("com.sec.android.email.LiveDemoUnit")) {
            Email.loge(">>> LiveDemoUnitReceiver", ">>>>>> " + intent.getExtras());
            SetLiveDemoUnitPrefPrepare(context, intent);
        } 
    }
    
    /**
     * The path and both flags are written with commit(), which writes synchronously, before the
     * process is killed, so the values are on disk when the process is gone; the copy itself is
     * left to SetLiveDemoUnit in a later process. A missing "email_db_path" extra is stored as
     * null, which later makes SetLiveDemoUnit skip the copy while the prepare flag stays set.
     */
    public void SetLiveDemoUnitPrefPrepare(Context mContext, Intent intent) {
        String LDUpath = intent.getStringExtra("email_db_path");
        SharedPreferences pref = mContext.getSharedPreferences(
                "LiveDemoUnitPreferences", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("IsLiveDemoUnit", true);
        editor.putString("livedemounit_path", LDUpath);
        editor.putBoolean("LiveDemoUnit_Prepare", true);
        editor.commit();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Runs only while LiveDemoUnit_Prepare is true and clears it at the end, so one prepare
     * broadcast leads to one copy. The order matters: the old folder is deleted before the copy,
     * the provider's database is reset only after the new files are in place, and the accounts
     * read back afterwards are the ones registered with AccountManager.
     */
    public static void SetLiveDemoUnit(Context mContext) {
        SharedPreferences pref = mContext.getSharedPreferences(
                "LiveDemoUnitPreferences", 0);
        boolean mLiveDemoUnitPrepare = pref.getBoolean("LiveDemoUnit_Prepare", false);
        if (mLiveDemoUnitPrepare) {
            Email.loge(">>> SetLiveDemoUnit", ">>>>>> ");
            SharedPreferences.Editor editor = pref.edit();
            // This is a relative path, so DeleteDir and copyDirtoDir resolve it against the
            // process working directory.
            String dst = "./data/data/com.android.email/";
            String src = pref.getString("livedemounit_path", null);
            if (src != null) {
                DeleteDir(dst);
                copyDir(src, dst);
                ContentProviderClient client = mContext.getContentResolver()
                        .acquireContentProviderClient(EmailContent.CONTENT_URI);
                // getLocalContentProvider returns an object only when the provider runs in this
                // process; otherwise it is null and the reset is skipped.
                EmailProvider emailProvider = (EmailProvider) client
                        .getLocalContentProvider();
                if (emailProvider != null) {
                    emailProvider.resetDatabase();
                }
                Account[] account = AddAccountManager(mContext);
                if (account != null){
                    // Each iteration overwrites the same key, so with several accounts only the
                    // last address is kept; with none the key keeps its earlier value.
                    for(Account account1 : account){
                        editor.putString("LiveDemoUnit_Account", account1.mEmailAddress);
                    }
                }
                editor.putBoolean("IsLiveDemoUnit", true);
                editor.putBoolean("LiveDemoUnit_Prepare", false);
                editor.commit();
            }
        } 
    }

    /**
     * Returns false only when demo mode is on and the stored account address equals EmailAddress
     * ignoring case. For example, a stored "A" and an argument "a" give false. A null argument or
     * no stored account gives true.
     */
    public static boolean getLiveDemoUnitPref(Context mContext, String EmailAddress) {
        boolean emailSync = true;
        SharedPreferences pref = mContext.getSharedPreferences("LiveDemoUnitPreferences", Context.MODE_PRIVATE);
        String Account = pref.getString("LiveDemoUnit_Account", null);
        if ((pref.getBoolean("IsLiveDemoUnit", false)) && (Account != null)
                && (Account.equalsIgnoreCase(EmailAddress))) {
            emailSync = false;
        }
        Email.loge(">>> LiveDemoUnitReceiver", "getLiveDemoUnitPref emailSync " + emailSync);
        return emailSync;
    }
    
    /**
     * One callback is shared by every addAccount request; it waits for the result and logs it,
     * turning cancel, I/O and authenticator failures into debug logs without rethrowing.
     */
    static AccountManagerCallback<Bundle> mAccountManagerCallback = new AccountManagerCallback<Bundle>() {
        @Override
        public void run(final AccountManagerFuture<Bundle> result) {
            try {
                final Bundle bundle = result.getResult();
                bundle.keySet();
                Email.loge(">>> LiveDemoUnitReceiver", ">>>>>> AddAccountManager AccountManagerCallback end ");
            } catch (OperationCanceledException e) {
                Log.d("Email", "addAccount was canceled");
            } catch (IOException e) {
                Log.d("Email", "addAccount failed: " + e);
            } catch (AuthenticatorException e) {
                Log.d("Email", "addAccount failed: " + e);
            }
        }
    };

    /**
     * Registers one system account of type "com.android.email" per restored account, with a null
     * password and contacts, calendar, email and tasks sync set to false in the options. A single
     * options Bundle is reused, but every key is rewritten on each pass, so nothing carries over
     * between accounts. addAccount is asynchronous, so this returns before the callbacks run; an
     * exception for one account is printed and the loop goes on. Returns the restored array, which
     * may be null.
     */
    public static Account[] AddAccountManager(Context mContext) {
        Email.loge(">>> LiveDemoUnitReceiver", ">>>>>> AddAccountManager ");
        Account[] accounts = Account.restoreAccounts(mContext);
        if (accounts != null) {
            Bundle options = new Bundle();
            for (Account account1 : accounts) {
                try {
                    options.putString("username", account1.mEmailAddress);
                    options.putString("password", null);
                    options.putBoolean("contacts", false);
                    options.putBoolean("calendar", false);
                    options.putBoolean("email", false);
                    options.putBoolean("tasks", false);
                    String accountType1 = "com.android.email";
                    AccountManager.get(mContext).addAccount(
                            accountType1, null, null, options, null, mAccountManagerCallback, null);
                    Email.loge(">>> LiveDemoUnitReceiver", ">>>>>> AddAccountManager end ");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return accounts;
    }
           
    /**
     * copyDirectoryToDirectory copies the source folder itself into dest, so ".../databases" ends
     * up as dest/databases. I/O errors are printed and not rethrown, so copying of the remaining
     * folders continues.
     */
    private static void copyDirtoDir(String src, String dest) {

        File s = new File(src);
        File d = new File(dest);
        try {
            FileUtils.copyDirectoryToDirectory(s, d);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only these four subfolders are copied, each under its own name; for example, srcpath +
     * "/databases" lands at dstpath + "databases".
     */
    private static void copyDir(String srcpath, String dstpath) {

        String src_cache = srcpath + "/cache";
        String src_databases = srcpath + "/databases";
        String src_files = srcpath + "/files";
        String src_sharedpref = srcpath + "/shared_prefs";
        copyDirtoDir(src_cache, dstpath);
        copyDirtoDir(src_databases, dstpath);
        copyDirtoDir(src_files, dstpath);
        copyDirtoDir(src_sharedpref, dstpath);
    }

    /**
     * Depth-first removal: files are deleted, subfolders are recursed into, and then the emptied
     * folder itself is removed. listFiles returns null when dir is not a readable folder, and then
     * nothing is deleted. The results of delete are ignored.
     */
    private static void DeleteDir(String dir) {
        File file = new File(dir);
        File[] childFileList = file.listFiles();
        if (childFileList != null) {
            for (File childFile : childFileList) {
                if (childFile.isDirectory()) {
                    DeleteDir(childFile.getAbsolutePath());
                } else {
                    childFile.delete();
                }
            }
            file.delete();
        }
    }
}
