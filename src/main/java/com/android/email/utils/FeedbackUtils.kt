/*
 * Obtains a feedback ID and then opens the FeedbackHelper feedback screen for an activity.
 * startFeedbackHelper opens the screen at once if an ID is stored. Otherwise it keeps a weak
 * reference to the activity and calls initFeedbackUid, which starts FeedbackUidLauncher once the
 * privacy policy is agreed or force is set. The launcher polls on a background coroutine until an
 * ID resolves, stores it, and runs its callback on the main thread. That callback opens the screen
 * for the pending activity if it still exists.
 */
package com.android.email.utils

import android.app.Activity
import android.content.Context
import androidx.annotation.VisibleForTesting
import com.android.email.Preferences
import com.android.email.preferences.MailPrefs
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.customer.feedback.sdk.FeedbackHelper
import com.heytap.openid.sdk.HeytapIDSDK
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object FeedbackUtils {

    private const val TAG = "FeedbackUtils"

    /**
     * Activity waiting for the feedback screen while an ID is fetched; held weakly so a destroyed
     * activity is not kept alive. Set only by startFeedbackHelper and cleared by the launch
     * callback.
     */
    var activityRef: WeakReference<Activity>? = null

    /**
     * launch feedback uid
     *
     * @param force when [force] is true will launch feedback uid no matter if user agree privacy or not
     */
    @JvmStatic
    @JvmOverloads
    fun initFeedbackUid(force: Boolean = false) {
        if (getFeedbackId().isNotEmpty()) {
            LogUtils.debug(TAG, "initFeedbackUid feedbackId is not empty")
            return
        }
        // Without force, nothing is launched before policy agreement, and any pending activityRef
        // stays set.
        if (!force && !MailPrefs.getInstance().isPolicyAgreed()) {
            LogUtils.error(TAG, "initFeedbackUid: not agreed privacy policy")
            return
        }
        LogUtils.debug(TAG, "initFeedbackUid request to launch id")
        FeedbackUidLauncher.launch(ResourcesUtils.getApplicationContext()) {
            // Runs on the main thread through triggerOnComplete; the reference is cleared even
            // when the activity is already gone.
            activityRef?.get()?.let { openFeedbackHelper(it) }
            activityRef = null
        }
    }

    @JvmStatic
    fun startFeedbackHelper(activity: Activity?) {
        if (activity == null) {
            LogUtils.error(TAG, "startFeedbackHelper ERROR: activity is null")
            return
        }
        if (getFeedbackId().isEmpty()) {
            LogUtils.debug(TAG, "startFeedbackHelper: feedbackId is empty, launch it")
            // The activity must be stored before initFeedbackUid, because the launch callback
            // reads activityRef.
            activityRef = WeakReference(activity)
            initFeedbackUid()
            return
        }
        openFeedbackHelper(activity)
    }

    @JvmStatic
    fun getFeedbackId(): String {
        // A null ID becomes "", so callers only need to test emptiness.
        return FeedbackHelper.getId().orEmpty()
    }

    @VisibleForTesting
    fun setFeedbackId(value: String) {
        FeedbackHelper.setId(value)
    }

    @VisibleForTesting
    fun openFeedbackHelper(activity: Activity) {
        LogUtils.debug(TAG, "startFeedbackHelper: start from $activity")
        // Any exception from the SDK setup or the open call is logged and swallowed; the screen
        // then simply does not appear.
        try {
            FeedbackHelper.setNetworkUserAgree(true)
            FeedbackHelper.setDataSavedCountry(0)
            FeedbackHelper.setUserPrivacyBehaviorAgree(true, true)
            val color = COUIContextUtil.getAttrColor(activity, com.oplus.sauaar.R.attr.couiColorPrimary)
            FeedbackHelper.setThemeColor(color)
            val helper = FeedbackHelper.getInstance(activity.applicationContext)
            // A null helper means nothing opens and nothing is logged.
            if (helper != null) {
                // Large screens and other screens pass the activity's requested orientation
                // through different helper setters.
                if (ScreenUtils.isLargeScreen(activity)) {
                    helper.setLargeScreenOrientation(activity.requestedOrientation)
                } else {
                    helper.setCommonOrientationType(activity.requestedOrientation)
                }
                helper.openFeedback(activity)
            }
        } catch (e: Exception) {
            LogUtils.error(TAG, "startFeedbackHelper ERROR: ${e.message}")
        }
    }

    @VisibleForTesting
    class FeedbackUidLauncher(private val context: Context, private val onComplete: () -> Unit) {

        companion object {

            /**
             * With a 200 ms delay, 20 attempts poll for about 4 seconds plus attempt time before
             * timing out.
             */
            private const val MAX_RETRIES = 20

            private const val RETRY_DELAY_MS = 200L

            fun create(context: Context, onComplete: () -> Unit): FeedbackUidLauncher {
                return FeedbackUidLauncher(context, onComplete)
            }

            fun getMaxRetries(): Int = MAX_RETRIES

            fun getRetryDelay(): Long = RETRY_DELAY_MS

            fun launch(context: Context, onComplete: () -> Unit) {
                create(context, onComplete).asyncLaunchId()
            }
        }

        fun asyncLaunchId() {
            HeytapIDSDK.init(context)
            // A fresh scope per launch, not tied to any lifecycle, so polling continues after the
            // caller is gone.
            CoroutineScope(Dispatchers.Default).launch {
                var retries = getMaxRetries()
                while (retries > 0) {
                    try {
                        if (tryLaunchId()) {
                            return@launch
                        }
                    } catch (e: Exception) {
                        LogUtils.error(TAG, "asyncLaunchId ERROR: ${e.message}")
                    }
                    retries--
                    LogUtils.debug(TAG, "asyncLaunchId: not launch complete, delay to retry")
                    delay(getRetryDelay())
                }
                onLaunchTimeout()
            }
        }

        @VisibleForTesting
        suspend fun tryLaunchId(): Boolean {
            // An ID stored elsewhere in the meantime also completes the launch.
            if (getFeedbackId().isNotEmpty()) {
                LogUtils.debug(TAG, "asyncLaunchId:  feedbackId is not empty")
                triggerOnComplete()
                return true
            }

            // If the SDK is not ready yet, false makes the loop wait and retry.
            if (!HeytapIDSDK.isInit) {
                return false
            }

            val feedbackId = resolveLaunchId()
            if (feedbackId.isNotEmpty()) {
                setFeedbackId(feedbackId)
                triggerOnComplete()
                return true
            }

            return false
        }

        @VisibleForTesting
        fun resolveLaunchId(): String {
            // The ID comes from the OUID when supported and permitted, else the stored device ID,
            // else "". An empty result makes tryLaunchId return false.
            val feedbackId = if (HeytapIDSDK.isSupported()) {
                try {
                    HeytapIDSDK.getOUID(context)
                } catch (e: SecurityException) {
                    LogUtils.error(TAG, "asyncLaunchId ERROR: ${e.message}")
                    null
                }
            } else {
                LogUtils.error(TAG, "asyncLaunchId ERROR: unsupported")
                null
            }
            return feedbackId ?: Preferences.getPreferences(context).getDeviceId() ?: ""
        }

        @VisibleForTesting
        suspend fun triggerOnComplete() {
            // onComplete runs on the main dispatcher because the callback opens UI.
            withContext(Dispatchers.Main) {
                LogUtils.debug(TAG, "asyncLaunchId: complete launch id")
                onComplete()
            }
        }

        @VisibleForTesting
        fun onLaunchTimeout() {
            // Only logs; onComplete is never called, so a pending activityRef stays set.
            LogUtils.error(TAG, "asyncLaunchId ERROR: timeout")
        }
    }
}
