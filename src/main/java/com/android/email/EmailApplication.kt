/*
 * Sets up process-wide state for the mail program and tracks its activities by task.
 * attachBaseContext publishes the singleton, kills the process if the preferences store cannot be
 * opened, migrates an old guide flag and caches the aggregation flag. onCreate then initialises
 * providers, database, caches and repositories before handing notification resending to an IO
 * coroutine. A lifecycle callback object fills two task-id maps, one seeded by
 * ConversationViewActivity and one by MailActivity, which the finish methods read to close whole
 * tasks. The same callbacks count started activities and remember the last resumed
 * FragmentActivity, and together these answer getCurrentForegroundActivity.
 */
package com.android.email

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Bundle
import android.os.Process.killProcess
import android.os.Process.myPid
import android.util.Log
import androidx.annotation.VisibleForTesting
import androidx.fragment.app.FragmentActivity
import androidx.multidex.MultiDexApplication
import androidx.work.Configuration
import com.android.email.browse.InlineAttachmentViewIntentBuilderCreatorHolder
import com.android.email.debug.DebugSettingsPrefs
import com.android.email.login.repository.LoginAccountRepository
import com.android.email.login.utils.RSAUtils
import com.android.email.preferences.EmailPreferenceMigrator
import com.android.email.preferences.MailPrefs
import com.android.email.provider.EmailProvider
import com.android.email.providers.MailAppProvider
import com.android.email.service.sync.MessageBodySyncManager
import com.android.email.ui.ConversationViewActivity
import com.android.email.ui.MailActivity
import com.android.email.utils.FeedbackUtils
import com.android.email.utils.LogUtils
import com.android.email.utils.NotificationUtils
import com.android.email.utils.logDebug
import com.android.email.utils.logError
import com.android.email.utils.logWarn
import com.android.emailcommon.provider.ConfigProvider
import com.android.emailcommon.utility.ThemeBundleUtils
import com.oplus.statistics.OplusTrack
import com.velberia.mail.preferences.PreferenceMigratorHolder
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger
import kotlin.properties.Delegates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EmailApplication : MultiDexApplication(), SharedPreferences.OnSharedPreferenceChangeListener, Configuration.Provider {

    /**
     * Null until MailPrefs has been read without error. While it stays null, each
     * isAggregationMode read retries the load, and once loaded onSharedPreferenceChanged keeps it
     * current.
     */
    private var aggregationMode: Boolean? = null
    /**
     * Started minus stopped activities of this process; it rises in onActivityStarted and falls in
     * onActivityStopped.
     */
    private var activityCount = 0

    /**
     * Delegates.notNull makes a read before attachBaseContext assigns it throw
     * IllegalStateException.
     */
    var isSuperBatchEnabled: Boolean by Delegates.notNull()
    /**
     * Maps a task id to its activities. A list is created only when a ConversationViewActivity
     * starts in that task; other activities join a list that already exists for their task.
     */
    val splitScreenTasks by lazy { HashMap<Int, ArrayList<Activity>>() }
    /**
     * Same shape as splitScreenTasks, but a list is created only by a MailActivity. Lists emptied
     * by onActivityDestroyed keep their key, which finishTask relies on.
     */
    val mailTasks by lazy { HashMap<Int, ArrayList<Activity>>() }
    /**
     * Task id of the most recently created MailActivity; nothing here resets it.
     */
    var mailTaskId = 0
    /**
     * While set, getResources returns these instead of the base resources, until clearResources
     * runs.
     */
    var injectedResources: Resources? = null
        private set
    /**
     * Last resumed FragmentActivity; cleared only when that same instance is destroyed.
     */
    var fragmentActivity: FragmentActivity? = null
        private set

    /**
     * Falls back to true when MailPrefs could not be read, for example while it throws
     * IllegalStateException.
     */
    val isAggregationMode: Boolean
        get() {
            initAggregationMode()
            return aggregationMode ?: true
        }

    fun hasActiveActivities(): Boolean {
        return activityCount > 0
    }

    fun setResources(resources: Resources) {
        this.injectedResources = resources
    }

    fun clearResources() {
        injectedResources = null
    }

    /**
     * WorkManager initialisation errors are only logged, not rethrown. Work runs on the bounded
     * pool from createExecutor.
     */
    @SuppressLint("RestrictedApi")
    override fun getWorkManagerConfiguration(): Configuration {
        logDebug("EmailApplication", "getWorkManagerConfiguration")
        return Configuration.Builder()
            .setInitializationExceptionHandler {
                logDebug("EmailApplication", "WorkManager error happened, " + it.message)
            }
            .setExecutor(createExecutor())
            .build()

    }

    /**
     * instance is set first because the later steps reach MailPrefs and other code that may call
     * back into the singleton. checkCeAvailable runs before any preference read, so the process
     * dies early if the store is unavailable. isSuperBatchEnabled must be assigned here, before
     * any reader touches it. RSA setup runs on an IO coroutine so it does not block startup.
     */
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        instance = this
        checkCeAvailable()
        ConfigProvider.initProviderInBackground(base)
        migrateGuideSwitcher()
        isSuperBatchEnabled = true
        initAggregationMode()
        enableCustomLog()
        MainScope().launch {
            withContext(Dispatchers.IO) {
                RSAUtils.ensureDecryptAvailable()
            }
        }
    }

    /**
     * The stack is inspected only in dual mode; otherwise the real package name is returned
     * unchanged.
     */
    override fun getPackageName(): String {
        if (MailPrefs.getInstance().isDualMode) {
            return findPackageName(super.getPackageName())
        }
        return super.getPackageName()
    }

    override fun getResources(): Resources {
        return injectedResources ?: super.getResources()
    }

    /**
     * The theme flags come from getResources, so injected resources take effect if they are
     * already set. Notification resending is launched last on an IO coroutine, after the providers
     * and database it may need are initialised.
     */
    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
        OplusTrack.init(this)
        MailAppProvider.getInstance()?.refresh()
        EmailProvider.initDatabase(this)
        EmailProvider.initCache(this)
        ThemeBundleUtils.setDarkTheme(resources.getBoolean(R.bool.is_immersive_theme))
        ThemeBundleUtils.setTintedTheme(resources.getBoolean(R.bool.is_status_white))
        LoginAccountRepository.initialize()
        MessageBodySyncManager.instance.loadMessagesFromDb()
        FeedbackUtils.initFeedbackUid()
        MailPrefs.getInstance().initialize()
        MainScope().launch {
            withContext(Dispatchers.IO) {
                onCreateBackground(this@EmailApplication)
            }
        }
    }

    /**
     * The boolean resources can differ between configurations, so the theme flags are read again
     * on each change.
     */
    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        ThemeBundleUtils.setDarkTheme(resources.getBoolean(R.bool.is_immersive_theme))
        ThemeBundleUtils.setTintedTheme(resources.getBoolean(R.bool.is_status_white))
        super.onConfigurationChanged(newConfig)
        logDebug("EmailApplication", "Application config changed: $newConfig")
    }

    /**
     * Pool size is cores minus one, clamped to 2..4. For example, 8 cores gives 7 then 4, 4 cores
     * gives 3, and 2 cores gives 1 then 2.
     */
    @VisibleForTesting
    fun createExecutor(): Executor {
        return Executors.newFixedThreadPool(
                // 2 to 4 threads based on the number of cores available on the device.
                (Runtime.getRuntime().availableProcessors() - 1)
                        .coerceAtMost(4)
                        .coerceAtLeast(2),
                createThreadFactory())
    }

    @VisibleForTesting
    fun createThreadFactory(): ThreadFactory {

        // A single counter is shared by every thread this factory creates, so the names run
        // Email.WM.task-1, -2, and so on without repeats.
        return object : ThreadFactory {
            private val mCounter = AtomicInteger(0)
            override fun newThread(runnable: Runnable): Thread {
                val thread = Thread(runnable, "Email.WM.task-" + mCounter.incrementAndGet())
                installUncaughtExceptionHandler(thread)
                return thread
            }
        }
    }

    /**
     * An uncaught exception in a pool thread is logged with the thread name and message instead of
     * reaching the default handler.
     */
    @VisibleForTesting
    fun installUncaughtExceptionHandler(thread: Thread) {
        thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { t, e ->
            logWarn("EmailApplication", "WM task exception occur " + t.name + ", " + e.message)
        }
    }

    // When Chromium's BuildInfo.getAll() asks for the package name, hand it the one stored for QQ.
    @VisibleForTesting
    fun findPackageName(superPkg: String): String {
        // Stack frames are scanned innermost first. The first frame of that class decides the
        // result: if it is getAll, the stored name is returned; any other method stops the search.
        // Errors while reading the stack are logged, and the real name is returned.
        runCatching {
            val stackTrace = getCurrentThread().stackTrace
            for (element in stackTrace) {
                if ("org.chromium.base.BuildInfo".equals(element.className, true)) {
                    if ("getAll".equals(element.methodName, true)) {
                        val packageNameForQQ = MailPrefs.getInstance().packageNameForQQ
                        logDebug("EmailApplication", "Find packageName($packageNameForQQ) for WebChromeClient.")
                        return packageNameForQQ
                    }
                    // Only the innermost frame of that class counts, so a getAll call further out
                    // does not match.
                    break
                }
            }
        }.onFailure {
            logDebug("EmailApplication", "Happened exception(${it.message}) during find packageName for QQ.")
        }
        return superPkg
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Keeps the cached value in step with later changes to the preference; the lists shown
        // read their conversations again, grouped or not as it now says.
        if ("aggregation_mode" == key) {
            aggregationMode = MailPrefs.getInstance().isTopicMergeEnabled
            // Only MailActivity instances recorded in mailTasks are refreshed. Untracked
            // activities keep their old cursor.
            mailTasks.values.flatten().filterIsInstance<MailActivity>().forEach {
                it.activityController?.conversationListCursor?.refresh()
            }
        }
    }

    override fun onTerminate() {
        super.onTerminate()
        // Undoes the registration made in onCreate.
        unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks)
    }

    private val activityLifecycleCallbacks: Application.ActivityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        // An activity whose task is in both maps is added to both lists. An activity in a task
        // with neither a ConversationViewActivity nor a MailActivity is not tracked at all.
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            if (activity is ConversationViewActivity) {
                splitScreenTasks.getOrPut(activity.taskId) {
                    arrayListOf()
                }.add(activity)
            } else if (activity is MailActivity) {
                mailTaskId = activity.taskId
                mailTasks.getOrPut(mailTaskId) {
                    arrayListOf()
                }.add(activity)
            } else {
                logDebug("EmailApplication", "onActivityCreated ${activity.taskId} $activity")
                splitScreenTasks[activity.taskId]?.let {
                    it.add(activity)
                }
                mailTasks[activity.taskId]?.let {
                    it.add(activity)
                }
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            logDebug("EmailApplication", "onActivityDestroyed ${activity.taskId} $activity")
            // Identity comparison ensures only the exact remembered instance is dropped.
            if (fragmentActivity === activity) {
                fragmentActivity = null
            }
            // The activity is removed from every list, whatever task it was filed under, but the
            // emptied lists and their keys remain.
            splitScreenTasks.values.forEach {
                it.remove(activity)
            }
            mailTasks.values.forEach {
                it.remove(activity)
            }
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
            if (activity is FragmentActivity) {
                fragmentActivity = activity
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityStarted(activity: Activity) {
            // Paired with onActivityStopped; a configuration change that restarts an activity
            // stops and starts it again, so the count recovers.
            activityCount++
        }

        override fun onActivityStopped(activity: Activity) {
            activityCount--
            if (activityCount <= 0) {
                NotificationUtils.cancelAll()
            }
        }
    }

    /**
     * A task that has ever held a MailActivity keeps its task, and only this activity is finished.
     * Any other task is removed whole. Keys are never deleted, so a task id keeps counting as a
     * mail task after its activities are gone.
     */
    @VisibleForTesting
    fun finishTask(activity: Activity) {
        if (mailTasks.keys.contains(activity.taskId)) {
            activity.finish()
        } else {
            activity.finishAndRemoveTask()
        }
    }

    /**
     * Finishes and removes every activity recorded for the given task; an unknown id does nothing.
     */
    fun finishSplitScreenTask(taskId: Int) {
        splitScreenTasks[taskId]?.let {
            it.forEach {
                logDebug("EmailApplication", "finishSplitScreenTask taskId = ${it.taskId} $it")
                it.finishAndRemoveTask()
            }
        }
    }

    /**
     * Acts on every split-screen task except the given one. For example, with {3: [A], 5: [B, C]}
     * and taskId 3, B and C go through finishTask and A stays.
     */
    fun finishSplitScreenTasks(taskId: Int) {
        logDebug("EmailApplication", "finishSplitScreenTasks taskId = $taskId")
        splitScreenTasks.filter {
            it.key != taskId
        }.flatMap {
            it.value
        }.forEach {
            logDebug("EmailApplication", "finishSplitScreenTasks ${it.taskId} $it")
            finishTask(it)
        }
    }

    /**
     * Every tracked activity in every mail task is finished, and its task removed; the lists
     * themselves are left in the map.
     */
    fun finishMainTasks() {
        mailTasks.flatMap {
            it.value
        }.forEach {
            logDebug("EmailApplication", "finishMainTasks ${it.taskId} $it")
            it.finishAndRemoveTask()
        }
    }

    /**
     * Kept as a method so tests can supply the thread whose stack findPackageName reads.
     */
    @VisibleForTesting
    fun getCurrentThread(): Thread = Thread.currentThread()

    // The start work that need not hold up the first screen: the notifications of the last run
    // are shown again.
    private fun onCreateBackground(context: Context) {
        NotificationUtils.resendNotifications(context, false, null, null)
    }

    /**
     * The listener is registered only after a successful read, so it is added once. On
     * IllegalStateException the field stays null, and the next isAggregationMode read tries again.
     */
    private fun initAggregationMode() {
        if (aggregationMode == null) {
            try {
                aggregationMode = MailPrefs.getInstance().isTopicMergeEnabled
                MailPrefs.getInstance().registerListener(this)
            } catch (e: IllegalStateException) {
                aggregationMode = null
                logError("EmailApplication", "IllegalStateException while init AggregationMode : " + e.message)
            }
        }
    }

    /**
     * Copies the old flag into setGuideShown and deletes the old key, so the move happens once. If
     * MailPrefs throws, the key survives and the move is retried at the next start.
     */
    private fun migrateGuideSwitcher() {
        try {
            MailPrefs.getInstance().run {
                val sp = sharedPreferences
                if (sp.contains("GUIDE_HAS_SHOW_key")) {
                    setGuideShown(sp.getBoolean("GUIDE_HAS_SHOW_key", false))
                    editor.remove("GUIDE_HAS_SHOW_key")
                    editor.apply()
                }
            }
        } catch (e: IllegalStateException) {
            logError("EmailApplication", "IllegalStateException while migrateGuideSwitcher : " + e.message)
        }
    }

    // Kills the process if the shared preferences can't be opened yet.
    private fun checkCeAvailable() {
        try {
            // The returned preferences are discarded; the call serves only as a probe for whether
            // the store can be opened.
            getSharedPreferences("UnifiedEmail", MODE_PRIVATE)
        } catch (e: IllegalStateException) {
            Log.e("EmailApplication", "checkCEAvailable -> IllegalStateException: ${e.message}")
            killProcess(myPid())
        }
    }

    private fun enableCustomLog() {
        // Stays false when the debug preferences cannot be read, so full logging is off by
        // default.
        var outputAllLog = false
        try {
            outputAllLog = DebugSettingsPrefs.getOutputAllLog()
        } catch (e: IllegalStateException) {
            logError("EmailApplication", "IllegalStateException while enableCustomLog : " + e.message)
        }
        LogUtils.setLogging(outputAllLog)
    }

    companion object {
        /**
         * Runs when the companion is first loaded, so the holders have their creators before other
         * code asks them for instances.
         */
        init {
            PreferenceMigratorHolder.setPreferenceMigratorCreator { EmailPreferenceMigrator() }
            InlineAttachmentViewIntentBuilderCreatorHolder.setInlineAttachmentViewIntentCreator { _, _ ->
                InlineAttachmentViewIntentBuilderImpl()
            }
            NotificationControllerCreatorHolder.setNotificationControllerCreator { context ->
                EmailNotificationController.getInstance(context)
            }
        }

        /**
         * getApplication() throws until attachBaseContext has run. The other accessors are the
         * names the callers use for the same instance.
         */
        @get:JvmName("instanceValue")
        var instance: EmailApplication by Delegates.notNull()
            private set

        @JvmStatic
        fun getApplication(): EmailApplication = instance

        @JvmStatic
        fun getInstance(): EmailApplication = instance

        @JvmStatic
        fun instance(): EmailApplication = instance

        @JvmStatic
        fun get(): EmailApplication = instance

        @JvmStatic
        fun getAppContext(): EmailApplication = instance

        @JvmStatic
        fun getInstance2(): EmailApplication = instance

        @JvmStatic
        fun getContext(): EmailApplication = instance

        /** The last resumed activity while one of the program's activities is started, else null. */
        @JvmStatic
        fun getCurrentForegroundActivity(): Activity? =
            if (instance.hasActiveActivities()) instance.fragmentActivity else null
    }
}
