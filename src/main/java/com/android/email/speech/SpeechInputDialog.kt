/*
 * Shows a voice-input dialog at the bottom of the screen with a microphone animation, the
 * recognized text and a language toggle, and hands recognition to a SpeechInputPresenter. onCreate
 * inflates the layout, sizes the window to the display width, creates the presenter and wires the
 * views. onStart starts the presenter one second later, but only if the dialog is still showing.
 * Losing focus stops speech, and onStop resets the animation and destroys the presenter. Callers
 * can move the dialog with updateDialogLayout: on tablets it is centered over an anchor view, and
 * on other devices it is resized from a Configuration.
 */
package com.android.email.speech

import android.annotation.SuppressLint
import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AppCompatDialog

import com.android.email.EmailApplication
import com.android.email.utils.NetworkUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.ScreenUtils
import com.coloros.speechassist.widget.MicrophoneAnimationView

import kotlin.jvm.JvmOverloads

/**
 * The dialog registers itself as ComponentCallbacks when it is attached to a window and
 * unregisters when it is detached.
 */
class SpeechInputDialog(context: Context, themeResId: Int, private val iSpeechResultCallback: ISpeechResultCallback) : AppCompatDialog(context, themeResId), ComponentCallbacks {

    private var closeSpeechInput: LinearLayout? = null
    @VisibleForTesting
    var speechInputPresenter: SpeechInputPresenter? = null
    @VisibleForTesting
    var speechAnimalLayout: MicrophoneAnimationView? = null
    @VisibleForTesting
    var tvRecognized: TextView? = null
    @VisibleForTesting
    internal var speechContainer: View? = null

    @VisibleForTesting
    internal val dialogWidth: Int by lazy {
        ResourcesUtils.getDimensionPixelOffset(com.android.email.R.dimen.speech_dialog_width)
    }

    @VisibleForTesting
    val tvCN by lazy {
        // The !! throws if this is first read before onCreate has set the content view. The same
        // holds for tvEN and languageLayout.
        findViewById<View>(com.android.email.R.id.tv_cn)!!
    }

    @VisibleForTesting
    val tvEN by lazy {
        findViewById<View>(com.android.email.R.id.tv_en)!!
    }

    @VisibleForTesting
    val languageLayout by lazy {
        findViewById<View>(com.android.email.R.id.language_layout)!!
    }

    @VisibleForTesting
    internal val largeBottomMargin by lazy {
        // Used for tablet anchored placement. It adds the navigation bar height to the border
        // padding, while smallBottomMargin keeps only the padding.
        ResourcesUtils.getDimensionPixelOffset(com.android.email.R.dimen.color_bottom_tool_navigation_height) + ResourcesUtils.getDimensionPixelOffset(com.android.email.R.dimen.os13_padding_border)
    }

    @VisibleForTesting
    internal val smallBottomMargin by lazy {
        ResourcesUtils.getDimensionPixelOffset(com.android.email.R.dimen.os13_padding_border)
    }

    companion object {
        private const val START_SPEECH_DELAY_TIME = 1000L

        /**
         * The baseline dpi, at which one dp equals one pixel.
         */
        private const val COMMON_DENSITY = 160
    }

    private fun initDialogView() {
        speechContainer = findViewById(com.android.email.R.id.speech_container)
        tvRecognized = findViewById<TextView?>(com.android.email.R.id.txt_speech_recognizing)
        closeSpeechInput = findViewById<LinearLayout?>(com.android.email.R.id.close_speech_input)?.apply {
            // Goes through the overridden dismiss, so the callback's onDismiss also fires.
            setOnClickListener { dismiss() }
        }
        speechAnimalLayout = initSpeechAnimalLayout()
        languageLayout.setOnClickListener { toggleSpeechLanguage() }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initSpeechAnimalLayout() : MicrophoneAnimationView? {
        return findViewById<MicrophoneAnimationView?>(com.android.email.R.id.speech_input_anim)?.apply {
            layoutDirection = View.LAYOUT_DIRECTION_LTR
            // Swallow the touch and warn when there is no network to recognize speech
            setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN && !NetworkUtils.isNetworkConnected(this@SpeechInputDialog.context)) {
                    Toast.makeText(this@SpeechInputDialog.context, com.android.email.R.string.network_unavailable, Toast.LENGTH_SHORT).show()
                    return@setOnTouchListener true
                } else {
                    // Returning false lets the animation view run its own touch handling.
                    return@setOnTouchListener false
                }
            }
        }
    }

    private fun setWindowWidth(width: Int) {
        window?.run {
            // Besides the width, this sets the enter/exit animation and bottom-center gravity. The
            // attributes are assigned back so the window applies them.
            setWindowAnimations(com.android.email.R.style.SpeechORCDialogAnim)
            val lp = attributes
            setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            lp.width = width
            attributes = lp
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Runs after every dismiss, including the close button.
        iSpeechResultCallback.onDismiss()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        context.registerComponentCallbacks(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.apply {
            addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        setContentView(com.android.email.R.layout.dialog_speech_input)
        // The display width in pixels at creation time, so the dialog starts full width.
        setWindowWidth(context.resources.displayMetrics.widthPixels)
        speechInputPresenter = SpeechInputPresenter(iSpeechResultCallback)
        initDialogView()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        context.unregisterComponentCallbacks(this)
    }

    override fun onLowMemory() {
    }

    override fun onStart() {
        super.onStart()
        // Posted on tvRecognized. If that view is missing, nothing is scheduled and speech never
        // starts.
        tvRecognized?.postDelayed({ initSpeechInputPresenter() }, START_SPEECH_DELAY_TIME)
    }

    override fun onStop() {
        super.onStop()
        speechAnimalLayout?.resetAnimState()
        speechInputPresenter?.destroy()
        // Nulling the presenter makes later safe calls, such as the delayed init and focus loss,
        // do nothing.
        speechInputPresenter = null
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Stop recognizing once the dialog loses focus
        if (speechInputPresenter != null && !hasFocus) {
            speechInputPresenter?.stopSpeech()
        }
    }

    @VisibleForTesting
    fun initSpeechInputPresenter() {
        // The delayed task can run after the dialog was dismissed within the one-second delay.
        if (!isShowing) {
            return
        }
        speechInputPresenter?.initSpeechManagement(EmailApplication.getApplication(), speechAnimalLayout, languageLayout, tvRecognized)
    }

    @VisibleForTesting
    fun toggleSpeechLanguage() {
        tvCN.isEnabled = !tvCN.isEnabled
        // EN always takes the opposite state of CN, so exactly one is enabled. For example, if CN
        // was enabled it becomes disabled, EN becomes enabled, and language code 1 is sent.
        // Otherwise 0 is sent.
        tvEN.isEnabled = !tvCN.isEnabled
        speechInputPresenter?.setSpeechLanguage(if (tvEN.isEnabled) 1 else 0)
    }

    @VisibleForTesting
    internal fun updateContainerBottomMargin(bottomMargin: Int) {
        speechContainer?.let {
            // This cast assumes the container's parent supplies MarginLayoutParams, otherwise it
            // throws ClassCastException.
            val params = it.layoutParams as ViewGroup.MarginLayoutParams
            params.bottomMargin = bottomMargin
            it.layoutParams = params
        }
    }

    @VisibleForTesting
    internal fun updateDialogLocation(anchorView: View) {
        window?.let { win ->
            val location = IntArray(2)
            anchorView.getLocationInWindow(location)
            val screenX = location[0]
            // Centers the dialog horizontally on the anchor. For example, an anchor at x=100 with
            // width 40 and dialogWidth 300 gives 100+20-150 = -30. That offset is measured from
            // the start edge because gravity is START.
            val x = screenX + (anchorView.width / 2) - (dialogWidth / 2)
            win.attributes = win.attributes?.apply {
                this.x = x
                gravity = Gravity.BOTTOM or Gravity.START
                width = dialogWidth
            }

            updateContainerBottomMargin(largeBottomMargin)
        }
    }

    @VisibleForTesting
    internal fun updateLayoutWhileConfigChange(newConfig: Configuration) {
        // Converts dp to pixels, multiplying before the integer division. For example, 411dp at
        // 420dpi gives 172620/160 = 1078 px.
        val windowWidth = newConfig.screenWidthDp * newConfig.densityDpi / COMMON_DENSITY
        setWindowWidth(windowWidth)
        updateContainerBottomMargin(smallBottomMargin)
    }

    @JvmOverloads
    fun updateDialogLayout(targetView: View? = null, newConfig: Configuration? = null) {
        // A tablet uses only the anchor and ignores newConfig, and other devices use only
        // newConfig. A null argument on the chosen path leaves the layout unchanged.
        if (ScreenUtils.isTabletDevice()) {
            targetView?.run {
                updateDialogLocation(this)
            }
        } else {
            newConfig?.run {
                updateLayoutWhileConfigChange(newConfig)
            }
        }
    }
}
