/*
 * A circular image view that shows an avatar from a data-URL string. It decodes the string on the
 * IO dispatcher and sets the bitmap on the main thread. All its coroutines run under one Job owned
 * by the view. Detaching from the window cancels only that Job's children, so pending decodes stop
 * while the Job stays usable for later setData calls.
 */
package com.android.email.signature

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import com.android.email.R
import com.android.email.bitmap.util.BitmapUtils
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class CoroutineImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int = 0
) : CircularImageView(context, attrs, defStyleAttr), CoroutineScope {

    init {
        this.borderMargin = 0
    }

    private val job: CompletableJob = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        job.cancelChildren()
    }

    fun setData(data: String?) {
        if (data == null || TextUtils.isEmpty(data))
            // Null or empty data sets the default avatar at once, without launching a coroutine.
            setImageResource(R.drawable.ic_avatar_default)
        else launch(Dispatchers.Main) {
            val bitmap = withContext(Dispatchers.IO) { BitmapUtils.decodeDataUrl(data) }
            setImageBitmap(bitmap)
        }
    }
}
