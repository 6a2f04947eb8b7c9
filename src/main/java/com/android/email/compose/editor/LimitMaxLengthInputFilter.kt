/*
 * Input filter that caps the editor's text at 30000 characters. filter works out how many
 * characters may still enter from the destination length and the replaced range. It trims longer
 * input without splitting a surrogate pair and shows a toast when it trims. When nothing may
 * enter, it rejects the input and passes the path of the first block image span in the source to
 * the listener set through setOnLimitReachedListener, which may be null.
 */
package com.android.email.compose.editor

import android.content.Context
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.widget.Toast
import androidx.annotation.VisibleForTesting
import com.android.email.R
import com.android.email.compose.editor.model.ImageVm
import com.android.email.compose.editor.span.BlockImageSpan
import com.android.email.utils.LogUtils

class LimitMaxLengthInputFilter(private val context: Context) : InputFilter {

    companion object {
        private const val MAX_LENGTH = 30000
    }

    private var limitListener: MailEditor.OnLimitReachedListener? = null

    @VisibleForTesting
    fun notifyLimitReached(source: CharSequence) {
        // Only SpannableString sources with a BlockImageSpan notify; the first span's object is
        // cast to ImageVm to get its path.
        if (source is SpannableString) {
            val spans = source.getSpans(0, source.length, BlockImageSpan::class.java)
            if (spans.isNotEmpty()) {
                limitListener?.onLimitReached((spans.first().getSpanVm().getObtainObject() as ImageVm).getPath())
            }
        }
    }

    fun setOnLimitReachedListener(listener: MailEditor.OnLimitReachedListener?) {
        this.limitListener = listener
    }

    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence {
        if (source == null) {
            return ""
        }
        val destLen = dest?.length ?: 0
        // Room is computed as max minus destination length minus the replaced range, e.g. 30000 -
        // 29990 - 0 = 10.
        var length = MAX_LENGTH - destLen - (dend - dstart)
        if (length < 0) {
            LogUtils.debug("LimitMaxLengthInputFilter", "LimitMaxLengthInputFilter length: $length")
            return ""
        }
        val sourceLength = end - start
        if (length < sourceLength) {
            // From here length is an end index into source, offset by start; if it would end on a
            // high surrogate it backs off by one, e.g. 10 becomes 9.
            length += start
            if (length > 0 && Character.isHighSurrogate(source[length - 1])) {
                LogUtils.debug("LimitMaxLengthInputFilter", "LimitMaxLengthInputFilter reach to text limit 1" +
                    " and length: $length sourceLength: $sourceLength start: $start")
                length--
            }
            LogUtils.debug("LimitMaxLengthInputFilter", "LimitMaxLengthInputFilter reach to text limit 2" +
                " and length: $length sourceLength: $sourceLength start: $start")
            Toast.makeText(context, R.string.editor_max_length_limit_hint, Toast.LENGTH_SHORT).show()
        }
        // Zero room with start 0, or a back-off from 1, rejects the input and notifies the
        // listener.
        if (length == 0) {
            notifyLimitReached(source)
            return ""
        }
        // The room is recomputed because length may now be an end index; if the whole source fits,
        // it is returned unchanged.
        if (MAX_LENGTH - destLen - (dend - dstart) >= sourceLength) {
            return source
        }
        // Reached only when trimming, ending at the end index computed above.
        return source.subSequence(start, length)
    }

}
