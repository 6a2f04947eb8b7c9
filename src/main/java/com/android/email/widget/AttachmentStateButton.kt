/*
 * Draws an attachment download button that switches between a plain button look and a pill-shaped
 * progress bar, and plays a press-and-release shrink animation. The attachment state picks the
 * custom drawable state, the measuring mode and whether onDraw paints the bar. Callers feed state
 * and progress through setStateAndProgress, setProgress and setMax. Progress never moves backwards
 * except through an explicit reset. Touch handling runs a press animator and a release animator,
 * and the click is delivered only when the release animation ends. The insets, brightness and font
 * scale those animators change are read on every redraw, and state and progress survive recreation
 * through SavedState.
 */
package com.android.email.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.view.animation.DecelerateInterpolator
import android.view.animation.PathInterpolator
import androidx.annotation.VisibleForTesting
import androidx.appcompat.widget.AppCompatButton
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import com.android.email.R
import com.android.email.providers.Attachment
import com.android.email.ui.attachment.AttachmentState
import com.android.email.utils.LogUtils
import com.android.email.utils.RegexUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.ScreenUtils
import com.android.email.utils.ServiceUtils
import com.android.email.utils.ViewUtils
import com.garberex.appcompat.darkmode.COUIDarkModeUtil
import com.garberex.appcompat.roundRect.COUIRoundRectUtil
import com.garberex.appcompat.textutil.COUIChangeTextUtil

class AttachmentStateButton : AppCompatButton {

    /**
     * Called once per actual state change from setState, and never re-entered while a call is in
     * progress.
     */
    interface OnStateChangeListener {
        fun onStateChanged(view: AttachmentStateButton, newState: AttachmentState)
    }

    private val textPaint: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    private val fillPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Scratch buffer reused by getCurrentColor so each colour conversion does not allocate.
     */
    @VisibleForTesting
    val colorHsl = FloatArray(3)

    private var text: String? = null
    @VisibleForTesting
    var maxProgress = 100
    /**
     * Reached only through setProgress, which never lowers it, or through the direct resets in
     * setStateAndProgress and setMax.
     */
    @VisibleForTesting
    var progress = 0
    /**
     * Read by onDraw instead of progress only while updateWithAnimation is true.
     */
    @VisibleForTesting
    var visualProgress = 0f

    @VisibleForTesting
    var attachmentState: AttachmentState? = AttachmentState.NOT_SAVE

    @VisibleForTesting
    var onStateChangeListener: OnStateChangeListener? = null
    /**
     * True while the listener is being notified, so a setState made from inside the listener
     * updates the state without notifying again.
     */
    @VisibleForTesting
    var broadcasting = false
    private var accessibilityEventSender: AccessibilityEventSender? = null

    private val touchStartInterpolator: PathInterpolator = PathInterpolator(0.4f, 0.0f, 0.2f, 1.0f)

    private val touchEndInterpolator: PathInterpolator = PathInterpolator(0.4f, 0.0f, 0.2f, 1.0f)

    private var touchAnimationActive = false

    private var touchStartAnimator: ValueAnimator? = null
    private var touchEndAnimator: ValueAnimator? = null

    /**
     * Set when a release arrives too early in the press animation; the press animator's update
     * listener then starts the release animation later.
     */
    private var pendingTouchEnd = false
    /**
     * Remembers whether that deferred release should end in a click, true for ACTION_UP and false
     * for ACTION_CANCEL.
     */
    private var pendingTouchEndClick = false

    /**
     * Width in pixels of the filled part of the bar, written by onDraw and read by onDrawText to
     * clip the second text pass.
     */
    private var progressWidth = 0f

    private var roundRectPath: Path? = null

    /**
     * Cached by onMeasure and used by onDrawText to centre the text vertically; until then the
     * baseline falls back to the bottom edge.
     */
    private var fontMetrics: Paint.FontMetricsInt? = null
    private var horizontalPadding = 0

    /**
     * Animated text scale between 1 and 0.92 during a press, separate from the system font scale.
     */
    private var fontScale = 0f
    @VisibleForTesting
    var currentBrightness = 0f
    /**
     * narrowX and narrowY are the press-animation insets that shrink the drawn bar on each side.
     */
    private var narrowY = 0
    private var narrowX = 0

    /**
     * Set by onDraw just before onDrawText so the second, clipped text pass runs once per frame.
     */
    private var needsClipRedraw = false

    /**
     * When true, onDraw uses visualProgress; setProgress clears it.
     */
    private var updateWithAnimation = false

    private var progressColor = 0
    private var backgroundColor = 0
    private var textSize = 0

    private var touchStartBrightness = 0f

    private var roundBorderRadiusOffset = 0f

    private var progressSuffix: String = ""
    private var progressTextColor = 0

    /**
     * Size the view takes in the progress states; fixedWidth is also the full length of the bar.
     */
    private var fixedWidth = 0
    private var fixedHeight = 0
    private var maxTextWidth = 0
    @VisibleForTesting
    var disabledColor = 0

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    @SuppressLint("ResourceType", "CustomViewStyleable")
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Raises the accessibility importance from auto (0) to yes (1) only when nothing set it
        // explicitly.
        if (ViewCompat.getImportantForAccessibility(this) == 0) {
            ViewCompat.setImportantForAccessibility(this, 1)
        }
        fontScale = 1f
        currentBrightness = 1f
        updateWithAnimation = false

        COUIDarkModeUtil.setForceDarkAllow(this, false)

        // Indices into colorAttrs: 0 becomes the filled-bar colour and 1 the unfilled background.
        var typedArray = context.obtainStyledAttributes(colorAttrs)
        progressColor = typedArray.getColor(0, 0)
        backgroundColor = typedArray.getColor(1, 0)
        typedArray.recycle()

        progressSuffix = ResourcesUtils.getString(R.string.attachment_download_progress_apostrophe)
        roundBorderRadiusOffset = ResourcesUtils.getDimension(R.dimen.attachment_state_round_border_radius_offset)
        progressTextColor = ResourcesUtils.getColor(R.color.attachment_download_progress_text_color_in_progress)
        val defaultTextSize = ResourcesUtils.getDimensionPixelSize(R.dimen.attachment_state_text_size)

        // Raw indices into the styleable array: 7 width, 6 height, 1 disabled colour, 0 pressed
        // brightness (default 0.8), 4 padding, 5 text size.
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.AttachmentDownloadState, defStyleAttr, 0)
        fixedWidth = typedArray.getDimensionPixelOffset(7, 0)
        fixedHeight = typedArray.getDimensionPixelSize(6, 0)
        // Leaves room for a margin on both sides; for example, with a fixedWidth of 200 px and
        // dpToPx(1.5) of 4 px, maxTextWidth is 192.
        maxTextWidth = getDefaultSize(fixedWidth, 1.5f, false)
        disabledColor = typedArray.getColor(1, 0)
        touchStartBrightness = typedArray.getFloat(0, 0.8f)
        horizontalPadding = typedArray.getDimensionPixelOffset(4, 0)
        textSize = typedArray.getDimensionPixelSize(5, defaultTextSize)
        // The size read from attributes is then adjusted for the user's configured font scale.
        textSize = COUIChangeTextUtil.getSuitableFontSize(textSize.toFloat(), resources.configuration.fontScale, 2).toInt()
        typedArray.recycle()
    }

    // Keeps only the first word unless the text contains a character matched by RegexUtils.
    private fun isEnglish(text: String): String {
        if (containsCjkChar(text)) {
            return text
        }
        val firstChar = text.indexOf(' ')
        if (firstChar > 0) {
            return text.substring(0, firstChar)
        }
        return text
    }

    private fun getDisplayText(text: String, maxWidth: Int): String {
        // breakText returns how many leading characters fit. If only part of the text fits, one
        // more character is dropped. For example, 6 of 10 fitting gives the first 5. A count of 0,
        // or all characters fitting, returns the text unchanged.
        val count = textPaint.breakText(text, true, maxWidth.toFloat(), null)
        if (count != 0 && count != text.length) {
            return text.substring(0, count - 1)
        }
        return text
    }

    /**
     * Subtracts the dp-converted factor once when oneSide is true and twice otherwise.
     */
    private fun getDefaultSize(size: Int, factor: Float, oneSide: Boolean): Int {
        val suggested = if (oneSide) {
            ScreenUtils.dpToPx(factor)
        } else {
            ScreenUtils.dpToPx(factor) * 2
        }
        return size - suggested
    }

    /**
     * Draws the text twice: first in the colour already set on textPaint, then in
     * progressTextColor clipped to the filled part. Text over the filled bar therefore changes
     * colour exactly at the progress edge.
     */
    private fun onDrawText(canvas: Canvas, startX: Float, startY: Float, endX: Float, endY: Float) {
        text ?: return
        textPaint.setTextSize(textSize * fontScale)
        val textWidth = textPaint.measureText(text)
        // Centres the text within endX. For example, with endX 200, a text width of 40 and padding
        // 10, (200 - 40 - 20) / 2 + 10 gives 80, the same as (200 - 40) / 2.
        val textX = (endX - textWidth - horizontalPadding * 2) / 2f + horizontalPadding
        val textY = if (fontMetrics == null) {
            endY
        } else {
            (endY - (fontMetrics!!.bottom - fontMetrics!!.top)) / 2f - fontMetrics!!.top
        }

        canvas.drawText(text!!, textX, textY, textPaint)
        if (needsClipRedraw) {
            textPaint.setColor(progressTextColor)
            canvas.save()
            if (ViewUtils.isViewRtl(this)) {
                // In right-to-left layouts the bar fills from the right edge, so the clip is
                // mirrored.
                canvas.clipRect(endX - progressWidth, startY, endX, endY)
            } else {
                canvas.clipRect(startX, startY, progressWidth, endY)
            }
            canvas.drawText(text!!, textX, textY, textPaint)
            canvas.restore()
            needsClipRedraw = false
        }
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val state = attachmentState
        return if (state != null) {
            // Reserves one extra slot for the single custom state merged below, so
            // mergeDrawableStates has room.
            val drawableState = super.onCreateDrawableState(extraSpace + 1)
            when (state) {
                AttachmentState.NOT_SAVE -> mergeDrawableStates(drawableState, stateNotSavedState)
                AttachmentState.FAILED -> mergeDrawableStates(drawableState, stateFailedState)
                AttachmentState.DOWNLOADING -> mergeDrawableStates(drawableState, stateDownloadingState)
                AttachmentState.PAUSED -> mergeDrawableStates(drawableState, statePausedState)
                AttachmentState.SAVED_WITH_EDIT_MODE -> mergeDrawableStates(drawableState, stateSavedWithEditModeState)
                AttachmentState.SAVED_WITHOUT_EDIT_MODE -> mergeDrawableStates(drawableState, stateSavedWithoutEditModeState)
                AttachmentState.CANCELLING -> mergeDrawableStates(drawableState, stateCancellingState)
            }
            drawableState
        } else {
            super.onCreateDrawableState(extraSpace)
        }
    }

    override fun onDetachedFromWindow() {
        // Drops any pending accessibility post so the runnable does not fire after the view leaves
        // the window.
        accessibilityEventSender?.let { removeCallbacks(it) }
        super.onDetachedFromWindow()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The press-animation insets shrink the drawn rectangle, which makes the bar appear to
        // sink while pressed.
        val left = narrowX.toFloat()
        val top = narrowY.toFloat()
        val right = (width - narrowX).toFloat()
        val bottom = (height - narrowY).toFloat()

        val state = attachmentState
        // Only these two states paint the custom bar; every other state shows just the standard
        // button drawing from super.onDraw.
        if (state == AttachmentState.DOWNLOADING || state == AttachmentState.PAUSED) {
            val rect = RectF(left, top, right, bottom)
            val progressValue = if (updateWithAnimation) visualProgress else progress.toFloat()
            // Scales progress to pixels; for example, progress 40 of 100 on a 200 px bar fills 80
            // px.
            progressWidth = (progressValue / maxProgress) * fixedWidth

            // Paints the whole pill in the background colour first, then repaints the clipped
            // filled part in the progress colour.
            drawProgressBar(canvas, rect, false, 0f, 0f)

            canvas.save()
            if (ViewUtils.isViewRtl(this)) {
                canvas.translate(0f, 0f)
                canvas.clipRect(right - progressWidth + 0f, top, right, fixedHeight.toFloat())
                canvas.translate(-0f, 0f)
            } else {
                canvas.clipRect(left, top, progressWidth, fixedHeight.toFloat())
            }

            drawProgressBar(canvas, rect, true, 0f, 0f)
            canvas.restore()
            needsClipRedraw = true
            textPaint.setColor(progressColor)
            onDrawText(canvas, left, top, fixedWidth.toFloat(), fixedHeight.toFloat())
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val state = attachmentState
        // These states take the fixed size and ignore the parent's measure specs. The paint is set
        // up here because onDrawText relies on the metrics cached below.
        if (state == AttachmentState.DOWNLOADING || state == AttachmentState.PAUSED || state == AttachmentState.CANCELLING) {
            setMeasuredDimension(fixedWidth, fixedHeight)
            textPaint.setAntiAlias(true)
            textPaint.setTextSize(textSize.toFloat())
            COUIChangeTextUtil.adaptBoldAndMediumFont(textPaint, true)
            fontMetrics = textPaint.fontMetricsInt

            // Shortens text that does not fit maxTextWidth. It cuts again to leave room for the
            // padding and the suffix, keeps the first word when isEnglish allows, and appends
            // progressSuffix. The stored text is replaced, so later passes measure the shortened
            // string.
            text?.let { currentText ->
                val getFinalText = getDisplayText(currentText, maxTextWidth)
                if (getFinalText.length > 0 && getFinalText.length < currentText.length) {
                    val apostropheWidth = textPaint.measureText(progressSuffix).toInt()
                    val displayWidth = maxTextWidth - horizontalPadding * 2 - apostropheWidth
                    var finalText = isEnglish(getDisplayText(getFinalText, displayWidth))
                    text = "$finalText$progressSuffix"
                }
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        val ss = state as SavedState
        // Restores state before progress because setState may notify the listener. Null values
        // read from the parcel are ignored by both setters. The size depends on the state, so a
        // new layout is requested.
        super.onRestoreInstanceState(ss.getSuperState())
        setState(ss.getAttachmentState2())
        setProgress(ss.getProgress2())
        requestLayout()
    }

    override fun onSaveInstanceState(): Parcelable {
        // Makes the inherited TextView save its own text along with the state and progress added
        // below.
        setFreezesText(true)
        val superState = super.onSaveInstanceState()
        val ss = SavedState(superState)
        ss.setAttachmentState2(attachmentState)
        ss.setProgress2(progress)
        return ss
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A disabled button, or the saved state without edit mode, gets default button handling
        // with no shrink animation.
        if (!isEnabled || !isTouchAnimationAllowed()) {
            return super.onTouchEvent(event)
        }
        // Every other event is consumed, so a click comes only from the release animation's end
        // listener; ACTION_MOVE does nothing.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                performTouchStartAnim()
            }
            MotionEvent.ACTION_UP -> {
                performTouchEndAnim(true)
            }
            MotionEvent.ACTION_CANCEL -> {
                performTouchEndAnim(false)
            }
        }
        return true
    }

    @VisibleForTesting
    fun isTouchAnimationAllowed(): Boolean {
        return attachmentState != AttachmentState.SAVED_WITHOUT_EDIT_MODE
    }

    @VisibleForTesting
    fun getCurrentColor(color: Int): Int {
        if (!isEnabled) {
            return disabledColor
        }
        ColorUtils.colorToHSL(color, colorHsl)
        colorHsl[2] *= currentBrightness
        val rgb = ColorUtils.HSLToColor(colorHsl)
        val r = Color.red(rgb)
        val g = Color.green(rgb)
        val b = Color.blue(rgb)
        return Color.argb(Color.alpha(color), if (r > 255) 255 else r, if (g > 255) 255 else g, if (b > 255) 255 else b)
    }

    @VisibleForTesting
    fun setText(newText: String) {
        // Sets only the field drawn by onDrawText and skips the redraw when the text is unchanged.
        if (newText != text) {
            this.text = newText
            invalidate()
        }
    }

    @VisibleForTesting
    fun setState(newState: AttachmentState?) {
        // Null and repeated states are ignored, so the listener hears only real changes.
        // refreshDrawableState rebuilds the drawable state through onCreateDrawableState.
        if (newState == null || attachmentState === newState) {
            return
        }
        attachmentState = newState
        refreshDrawableState()
        if (broadcasting) {
            return
        }
        broadcasting = true
        onStateChangeListener?.onStateChanged(this, newState)
        broadcasting = false
    }

    fun setStateAndProgress(attachment: Attachment, editMode: Boolean, newProgress: Int) {
        // The state comes from both the attachment status and the edit mode.
        val state = AttachmentState.fromStatus(attachment.state, editMode)
        if (LogUtils.isLogEnabled()) {
            LogUtils.debug(
                "AttachmentStateButton",
                "setStateAndProgress(att#${attachment.id}, state:$state, progress:$newProgress)."
            )
        }
        setState(state)
        if (state == AttachmentState.FAILED) {
            setTextColor(ResourcesUtils.getColor(R.color.common_btn_color_negative, context.theme))
        }
        var displayText: CharSequence = ""
        when (state) {
            AttachmentState.NOT_SAVE, AttachmentState.CANCELLING -> {
                // Resets progress directly, because setProgress never lowers it.
                progress = 0
                setText("0%")
            }
            AttachmentState.FAILED -> {
                progress = 0
                setText(ResourcesUtils.getString(R.string.confirm_delete_down_retry))
                displayText = ResourcesUtils.getString(R.string.confirm_delete_down_retry)
            }
            AttachmentState.DOWNLOADING -> {
                // The label uses the stored progress, which never goes down. For example, a stored
                // 60 followed by a newProgress of 40 still shows 60%.
                setProgress(newProgress)
                setText("$progress%")
            }
            else -> {}
        }
        // displayText is a CharSequence, so this call resolves to the inherited TextView setText
        // rather than the String overload above, and it changes the TextView's own text instead of
        // the field drawn by onDrawText.
        setText(displayText)
    }

    @VisibleForTesting
    fun performTouchStartAnim() {
        // A second ACTION_DOWN during an active press is ignored.
        if (touchAnimationActive) {
            return
        }
        cancelRunningAnimators(true)
        // Over 200 ms, it dims to touchStartBrightness, insets each side by up to 5% of the
        // measured size and shrinks the text to 92%.
        touchStartAnimator = ValueAnimator.ofPropertyValuesHolder(
            PropertyValuesHolder.ofFloat("brightnessHolder", 1.0f, touchStartBrightness),
            PropertyValuesHolder.ofFloat("narrowHolderX", 0.0f, measuredWidth * 0.05f),
            PropertyValuesHolder.ofFloat("narrowHolderY", 0.0f, measuredHeight * 0.05f),
            PropertyValuesHolder.ofFloat("narrowHolderFont", 1.0f, 0.92f)
        )
        if (touchStartAnimator != null) {
            touchStartAnimator!!.setInterpolator(touchStartInterpolator)
            touchStartAnimator!!.setDuration(200)
            touchStartAnimator!!.addUpdateListener { animation ->
                this@AttachmentStateButton.currentBrightness = animation.getAnimatedValue("brightnessHolder") as Float
                // Until a release is pending and 40% of the duration (80 ms) has passed, the
                // listener keeps applying the shrink values. After that point it hands over to the
                // release animation with the remembered click flag.
                if (!pendingTouchEnd || animation.currentPlayTime <= animation.duration * 0.4f) {
                    var animNarrowX = animation.getAnimatedValue("narrowHolderX") as Float
                    var animNarrowY = animation.getAnimatedValue("narrowHolderY") as Float
                    val animFontScale = animation.getAnimatedValue("narrowHolderFont") as Float
                    // Keeps a minimum inset of 0.5% of the size once the shrink starts. For
                    // example, a 200 px width gives at least 1 px.
                    if (animNarrowX < measuredWidth * 0.005f && animNarrowY < measuredHeight * 0.005f) {
                        animNarrowX = measuredWidth * 0.005f
                        animNarrowY = measuredHeight * 0.005f
                    }
                    // Adding 0.5 before truncating rounds to the nearest pixel.
                    narrowX = (animNarrowX + 0.5).toInt()
                    this@AttachmentStateButton.narrowY = (animNarrowY + 0.5).toInt()
                    this@AttachmentStateButton.fontScale = animFontScale
                    invalidate()
                    return@addUpdateListener
                }
                pendingTouchEnd = false
                performTouchEndAnim(pendingTouchEndClick)
            }
            touchStartAnimator!!.start()
        }
        touchAnimationActive = true
    }

    private fun performTouchEndAnim(performClick: Boolean) {
        // Does nothing unless a press animation started it.
        if (!touchAnimationActive) {
            return
        }
        cancelRunningAnimators(false)
        // A deferred release leaves touchAnimationActive true so the press animator can call back
        // here later.
        if (pendingTouchEnd) {
            pendingTouchEndClick = performClick
            return
        }

        // Runs from the current values back to rest over 340 ms, so a release in mid-press does
        // not jump.
        touchEndAnimator = ValueAnimator.ofPropertyValuesHolder(
            PropertyValuesHolder.ofFloat("brightnessHolder", currentBrightness, 1.0f),
            PropertyValuesHolder.ofFloat("narrowHolderX", narrowX.toFloat(), 0.0f),
            PropertyValuesHolder.ofFloat("narrowHolderY", narrowY.toFloat(), 0.0f),
            PropertyValuesHolder.ofFloat("narrowHolderFont", fontScale, 1.0f)
        )
        if (touchEndAnimator != null) {
            touchEndAnimator!!.setInterpolator(touchEndInterpolator)
            touchEndAnimator!!.setDuration(340)
            touchEndAnimator!!.addUpdateListener { animation ->
                this@AttachmentStateButton.currentBrightness = animation.getAnimatedValue("brightnessHolder") as Float
                val animNarrowX = animation.getAnimatedValue("narrowHolderX") as Float
                val animNarrowY = animation.getAnimatedValue("narrowHolderY") as Float
                fontScale = animation.getAnimatedValue("narrowHolderFont") as Float
                narrowX = (animNarrowX + 0.5).toInt()
                narrowY = (animNarrowY + 0.5).toInt()
                invalidate()
            }

            touchEndAnimator!!.addListener(object : AnimatorListenerAdapter() {
                // A cancelled animator still reports onAnimationEnd after onAnimationCancel, so a
                // new press that cancels this animation does not stop the click.
                override fun onAnimationEnd(animation: Animator) {
                    if (performClick) {
                        // Calls the inherited performClick directly, delivering the click this
                        // view withheld in onTouchEvent.
                        super@AttachmentStateButton.performClick()
                    }
                }
            })
            touchEndAnimator!!.start()
        }
        touchAnimationActive = false
    }

    // A release early in the press animation is deferred until that animation has run further.
    private fun cancelRunningAnimators(force: Boolean) {
        if (touchStartAnimator != null && touchStartAnimator!!.isRunning) {
            // The press starts with force set to true, so a running press animator is always
            // cancelled there; only a release can be deferred.
            val deferTouchEnd = !force && touchStartAnimator!!.currentPlayTime < touchStartAnimator!!.duration * 0.4f
            pendingTouchEnd = deferTouchEnd
            if (!deferTouchEnd) {
                touchStartAnimator!!.cancel()
            }
        }
        if (touchEndAnimator != null && touchEndAnimator!!.isRunning) {
            touchEndAnimator!!.cancel()
        }
    }

    fun setProgress(newProgress: Int?) {
        newProgress ?: return
        // Clamps to the range 0 to maxProgress and only ever raises progress. With a maximum of
        // 100, -5 becomes 0 and 150 becomes 100, and a stored 70 stays 70 when 50 arrives. Null is
        // ignored.
        var targetProgress = if (newProgress < 0) 0 else newProgress
        if (newProgress > maxProgress) {
            targetProgress = maxProgress
        }
        if (targetProgress > progress) {
            progress = targetProgress
        }
        // A direct update turns off the animated value, so onDraw goes back to reading progress.
        if (updateWithAnimation) {
            updateWithAnimation = false
        }
        invalidate()
        postAccessibilityEventIfNeeded()
    }

    fun setMax(max: Int) {
        // Negative maximums become 0, and progress is cut down to a lower maximum.
        val adjustMax = if (max < 0) 0 else max
        if (adjustMax != maxProgress) {
            maxProgress = adjustMax
            if (progress > adjustMax) {
                progress = adjustMax
            }
            invalidate()
        }
    }

    fun setUpdateWithAnimation(value: Boolean) {
        updateWithAnimation = value
    }

    private fun drawProgressBar(canvas: Canvas, rect: RectF, inProgress: Boolean, top: Float, left: Float) {
        canvas.translate(top, left)
        fillPaint.setColor(if (inProgress) getCurrentColor(progressColor) else getCurrentColor(backgroundColor))

        // Makes a pill shape whose corner radius is half the height less the offset; for example,
        // a height of 40 and an offset of 2 give 18.
        val radius = (rect.bottom - rect.top) / 2f - roundBorderRadiusOffset
        roundRectPath = COUIRoundRectUtil.getInstance().getPath(rect, radius)

        if (roundRectPath != null) {
            canvas.drawPath(roundRectPath!!, fillPaint)
            canvas.translate(-top, -left)
        }
    }

    @VisibleForTesting
    fun postAccessibilityEventIfNeeded() {
        val accessibilityManager = ServiceUtils.getService<AccessibilityManager>("accessibility")
        // Only posts when touch exploration is on, so progress updates reach a screen reader user.
        if (accessibilityManager.isEnabled && accessibilityManager.isTouchExplorationEnabled) {
            scheduleAccessibilityEventSender()
        }
    }

    private fun scheduleAccessibilityEventSender() {
        // Reuses one runnable and removes its pending post, so a burst of progress updates becomes
        // a single event 10 ms after the last one.
        if (accessibilityEventSender == null) {
            accessibilityEventSender = AccessibilityEventSender()
        } else {
            removeCallbacks(accessibilityEventSender!!)
        }
        postDelayed(accessibilityEventSender!!, 10)
    }

    /**
     * Carries the attachment state and progress across recreation, written and read in that same
     * order.
     */
    class SavedState : View.BaseSavedState {
        private var attachmentState: AttachmentState? = AttachmentState.NOT_SAVE
        private var progress: Int? = 0

        constructor(superState: Parcelable?) : super(superState)

        private constructor(source: Parcel) : super(source) {
            // Any value that is not an AttachmentState becomes null, which setState later ignores.
            when(val savedState = source.readValue(Int::class.java.classLoader)){
                is AttachmentState -> attachmentState = savedState
                else -> attachmentState = null
            }

            // Any value that is not an Int becomes null, which setProgress later ignores.
            when(val savedProgress = source.readValue(Int::class.java.classLoader)){
                is Int -> progress = savedProgress
                else -> progress = null
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeValue(attachmentState)
            dest.writeValue(progress)
        }

        override fun toString(): String {
            val toHexString = Integer.toHexString(System.identityHashCode(this))
            val state = attachmentState
            val value = progress
            return "AttachmentStateButton.SavedState{$toHexString state = $state progress = $value}"
        }

        fun getProgress2(): Int? {
            return progress
        }

        fun getAttachmentState2(): AttachmentState? {
            return attachmentState
        }

        fun setProgress2(progress: Int?) {
            this.progress = progress
        }

        fun setAttachmentState2(attachmentState: AttachmentState?) {
            this.attachmentState = attachmentState
        }

        /**
         * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable
         * unparceling looks up.
         */
        companion object CREATOR: Parcelable.Creator<SavedState> {
            override fun createFromParcel(source: Parcel): SavedState {
                return SavedState(source)
            }

            override fun newArray(size: Int): Array<SavedState?> {
                return arrayOfNulls(size)
            }
        }
    }

    inner class AccessibilityEventSender : Runnable {
        override fun run() {
            // Sends a view-selected event so an accessibility service can report the updated
            // progress.
            this@AttachmentStateButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED)
        }
    }

    companion object {
        /**
         * These one-entry arrays are merged into the drawable state by onCreateDrawableState, one
         * for each AttachmentState.
         */
        private val stateNotSavedState = intArrayOf(R.attr.state_not_saved)
        private val stateFailedState = intArrayOf(R.attr.state_failed)
        private val stateDownloadingState = intArrayOf(R.attr.state_downloading)
        private val stateSavedWithEditModeState = intArrayOf(R.attr.state_saved_with_edit_mode)
        private val stateSavedWithoutEditModeState = intArrayOf(R.attr.state_saved_without_edit_mode)
        private val statePausedState = intArrayOf(R.attr.state_paused)
        private val stateCancellingState = intArrayOf(R.attr.state_cancelling)

        private val decelerateInterpolator: DecelerateInterpolator = DecelerateInterpolator()

        /**
         * Order matters: the constructor reads index 0 as the progress colour and index 1 as the
         * background colour.
         */
        private val colorAttrs = intArrayOf(
            com.oplus.sauaar.R.attr.couiColorPrimary,
            com.oplus.sauaar.R.attr.couiColorSecondary,
        )

        /**
         * Checks one character at a time and returns at the first match; an empty string gives
         * false.
         */
        private fun containsCjkChar(text: String): Boolean {
            val textLength = text.length
            for (i in 0 until textLength) {
                val char = text[i]
                if (RegexUtils.isCjkChar(char.toString())) {
                    return true
                }
            }
            return false
        }
    }
}
