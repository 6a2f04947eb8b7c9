/*
 * Builds the RemoteViews for one conversation row in a widget list. The row uses the
 * conversation's read state, snippet and attachment flag, plus the sender, date and subject text
 * the caller passes in. The constructor loads the read and unread subject colours and the
 * attachment bitmap into static fields, and getStyledView reads them when it fills in the row
 * layout.
 */
package com.velberia.mail.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RemoteViews;

import com.android.email.R;
import com.android.email.providers.Conversation;

public class WidgetConversationListItemViewBuilder {

    private final Context mContext;

    /**
     * These are static, so each new builder overwrites them for every instance with values from
     * its own Context's resources.
     */
    private static int SUBJECT_TEXT_COLOR_READ;
    private static int SUBJECT_TEXT_COLOR_UNREAD;
    private static Bitmap ATTACHMENT;

    public WidgetConversationListItemViewBuilder(Context context) {
        mContext = context;

        final Resources res = context.getResources();
        SUBJECT_TEXT_COLOR_READ = res.getColor(R.color.subject_text_color_read);
        SUBJECT_TEXT_COLOR_UNREAD = res.getColor(R.color.subject_text_color_unread);
        ATTACHMENT = BitmapFactory.decodeResource(res, R.drawable.ic_attachment_light);
    }

    /**
     * Unread rows get a bold subject span, the unread colour and a visible unread mark; read rows
     * get the read colour and a hidden mark.
     */
    public RemoteViews getStyledView(CharSequence date, Conversation conversation, SpannableStringBuilder fromString, String subject) {
        final boolean unread = !conversation.read;
        final String snippet = conversation.getSnippet();
        final boolean hasAttachments = conversation.hasAttachments;

        final int subjectColor = unread ? SUBJECT_TEXT_COLOR_UNREAD : SUBJECT_TEXT_COLOR_READ;

        final SpannableStringBuilder subjectAndSnippet =
                new SpannableStringBuilder(Conversation.getSubjectAndSnippetForDisplay(mContext, subject, snippet));

        if (unread) {
            // an empty exclusive span is rejected by SpannableStringBuilder
            if (!TextUtils.isEmpty(subject)) {
                final StyleSpan boldSpan;
                boldSpan = new StyleSpan(Typeface.BOLD);
                subjectAndSnippet.setSpan(boldSpan, 0, subject.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Colours the whole subject-and-snippet text, on top of any bold span, with the colour
        // chosen from the read state.
        subjectAndSnippet.setSpan(new ForegroundColorSpan(subjectColor), 0, subjectAndSnippet.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        Bitmap attachmentBitmap = null;
        if (hasAttachments) {
            attachmentBitmap = ATTACHMENT;
        }
        // An empty or null subject is shown as the not_subject string; this replacement comes
        // after the spans, which use the caller's original subject.
        subject = TextUtils.isEmpty(subject) ? mContext.getResources().getString(R.string.not_subject) : subject;
        RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.widget_conversation_list_item);
        views.setTextViewText(R.id.widget_from, fromString.toString());
        views.setTextViewText(R.id.widget_date, date);
        views.setTextViewText(R.id.widget_subject, subject);
        views.setTextViewText(R.id.widget_snippet, snippet);

        views.setViewVisibility(R.id.unread_mark, unread ? View.VISIBLE : View.GONE);
        // The invite view is hidden on every row.
        views.setViewVisibility(R.id.widget_invite, View.GONE);
        // The attachment icon is shown only when the conversation reports attachments, using the
        // bitmap decoded in the constructor.
        if (attachmentBitmap != null) {
            views.setViewVisibility(R.id.widget_attachment, View.VISIBLE);
            views.setImageViewBitmap(R.id.widget_attachment, attachmentBitmap);
        } else {
            views.setViewVisibility(R.id.widget_attachment, View.GONE);
        }
        return views;
    }

}
