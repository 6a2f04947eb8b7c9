/*
 * Declares what span-building code needs from its host: two attachment cursors, and a hook that
 * places an image into a SpannableStringBuilder from a local URI, server URI and bounds.
 */
package com.android.email.activity.composer;

import android.database.Cursor;
import android.net.Uri;
import android.text.SpannableStringBuilder;

import com.android.email.activity.composer.htmlspancontroller.ImageRectF;

public interface IEmailToSpan {
	public Cursor getAttachmentCursor();
	public Cursor getSecondAttachmentCursor();
	
	/**
	 * Inserts an image to the e-mail
	 */
	public void setImageSpanFromHtml(SpannableStringBuilder spannableStringBuilder, Uri local_uri,
			String server_uri, ImageRectF rectF);
}
