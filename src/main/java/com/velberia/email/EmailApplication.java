/*
 * Application that records itself as the static instance when its base context is attached. In
 * onCreate it wires the mail SDK (setup reporting, logger, pinyin provider, sync utility, OpenID),
 * sets up auto density, detects the platform and relaxes StrictMode. Further initializers run only
 * in the main process. getInstance can also build an instance outside the normal lifecycle, on
 * another application's context. MailUtilImpl adapts the SDK's utility interface to the
 * receive-time manager, account value store and Room contact tables.
 */
package com.velberia.email;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import androidx.multidex.MultiDex;

import com.email.sdk.core.MailDataSource;
import com.email.sdk.mail.setup.SetupReporter;
import com.email.sdk.utils.ICommonMiMailUtil;
import com.email.sdk.utils.PinyinHelper;
import com.email.sdk.utils.SyncStatusTracker;
import com.velberia.mail.utils.ActionBarUtils;
import com.velberia.mail.utils.PinyinProvider;
import com.velberia.mail.utils.ProcessUtil;
import com.norvavio.mail.rom.db.RoomDatabase;
import com.norvavio.multiwindow.action.platform.IPlatform;
import com.norvavio.multiwindow.action.platform.PlatformOwner;
import com.norvavio.multiwindow.ui.login.openid.OpenIdHelper;

import accountvalue.AccountValueStore;

import appcontext.ContextHelper;

import appinit.AppInitializer;

import background.BackgroundInitializer;

import com.norvavio.mail.rom.db.contact.BContact;
import com.norvavio.mail.rom.db.contact.PublicBContact;

import domainsync.DomainSyncSettings;

import feature.FeatureCheck;

import java.util.List;

import com.velberia.email.statistics.MailActivityLifecycleCallbacks;

import log.MailLogger;

import mailaccount.MailAccountHelper;

import miuix.app.Application;
import miuix.autodensity.AutoDensityConfig;
import miuix.autodensity.IDensity;

import platform.PlatformDetector;

import receivetime.ReceiveTimeManager;

import setupreport.SetupReportDelegate;

public class EmailApplication extends Application implements PlatformOwner, IDensity {
    /**
     * Assigned in attachBaseContext, not in the constructor.
     */
    private static EmailApplication instance;
    private IPlatform platform;
    public static Integer fragmentInAttachmentCount = 0;
    /**
     * Posts to the main looper, whichever thread builds the instance.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    private static class MailUtilImpl implements ICommonMiMailUtil {
        private final Context context;
        private final MailAccountHelper mailHelper;

        MailUtilImpl(Context context) {
            this.context = context;
            this.mailHelper = new MailAccountHelper(context);
        }

        @Override
        public boolean hasFlag(int flag, long id) {
            return ReceiveTimeManager.getInstance().hasFlag(this.context, flag, id);
        }

        @Override
        public boolean isAvailable() {
            return ReceiveTimeManager.getInstance().isAvailable(this.context);
        }

        @Override
        public List listFolders(long id) {
            // Each call builds a fresh AccountValueStore on the held context.
            return new AccountValueStore(this.context).getValues(id);
        }

        /**
         * Returns 1 when a matching contact exists and is not excluded, and 0 when it is excluded.
         * With no contact, it returns 1 if domain sync is on and the account's public record has a
         * domain. Otherwise it returns -1, which also covers the feature being off or either
         * address being null. The contact lookup lowercases both addresses; the public lookup uses
         * accountAddress as given.
         */
        @Override
        public int queryStatus(String address, String accountAddress) {
            if (FeatureCheck.isEnabled() && accountAddress != null && address != null) {
                BContact contact = RoomDatabase.getInstance(this.context).contactDao().find(address.toLowerCase(), accountAddress.toLowerCase());
                if (contact != null) {
                    return !contact.isExcluded() ? 1 : 0;
                }
                PublicBContact publicContact = RoomDatabase.getInstance(this.context).publicContactDao().find(accountAddress);
                if (DomainSyncSettings.getInstance(this.context).isEnabled() && publicContact != null && publicContact.domain != null) {
                    return 1;
                }
            }
            return -1;
        }

        @Override
        public void registerCallback(long id, ICommonMiMailUtil.Callback callback) {
            this.mailHelper.registerCallback(id, callback);
        }

        @Override
        public void removeAccount(long id) {
            this.mailHelper.removeAccount(id);
        }

        @Override
        public void setAccountValue(long id, String value) {
            new AccountValueStore(this.context).setValue(id, value);
        }

        @Override
        public void updateAccountValue(long id, String value) {
            new AccountValueStore(this.context).updateValue(id, value);
        }
    }

    public static EmailApplication getInstance() {
        if (instance == null) {
            // The program's application, not this one, is the manifest's: the WPS classes get an
            // instance on its context, with the platform that its onCreate would detect.
            new EmailApplication().attachBaseContext(com.android.email.EmailApplication.getContext());
            instance.platform = PlatformDetector.detect();
        }
        return instance;
    }

    private void initSdk() {
        // The reporting delegate, logger and pinyin provider are all set before
        // mailDataSource.init(this) is called.
        SetupReporter.setDelegate(new SetupReportDelegate());
        MailDataSource mailDataSource = MailDataSource.INSTANCE;
        mailDataSource.setLogger(new MailLogger());
        PinyinHelper.INSTANCE.setProvider(new PinyinProvider());
        mailDataSource.init(this);
        SyncStatusTracker.INSTANCE.setMiMailUtil(new MailUtilImpl(this));
        OpenIdHelper.INSTANCE.init(this);
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Assigned after super.attachBaseContext, so the instance already has a base context when
        // published. MultiDex.install also needs that base context.
        instance = this;
        MultiDex.install(this);
        ContextHelper.attach(context);
    }

    @Override
    public boolean b() {
        return true;
    }

    @Override
    public IPlatform getPlatform() {
        return this.platform;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // initSdk runs in every process. The platform is detected only after it and
        // AutoDensityConfig, so getPlatform returns null until this line passes.
        initSdk();
        AutoDensityConfig.init(this);
        this.platform = PlatformDetector.detect();
        // The LAX policies replace any thread and VM policies set earlier.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        // the remaining setup runs only in the main process
        if (ProcessUtil.isMainProcess(getApplicationContext())) {
            AppInitializer.init(this);
            registerActivityLifecycleCallbacks(new MailActivityLifecycleCallbacks());
            BackgroundInitializer.init(getApplicationContext());
            ContextHelper.init(getApplicationContext());
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated process environments, so this release is not
        // reached on devices.
        ActionBarUtils.release(getApplicationContext());
    }
}
