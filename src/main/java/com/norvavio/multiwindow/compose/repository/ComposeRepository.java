/*
 * Builds the compose body, quote and subject as LiveData from the message MessageRepository emits.
 * Action 3 reopens a draft and splits its stored text into body and quote. Other actions start
 * from an original message, pairing its plain text with an HTML quote and a prefixed subject. The
 * BodyInfo overload of loadBodyInfo lets callers push a replacement into the same LiveData
 * afterwards.
 */
package com.norvavio.multiwindow.compose.repository;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.android.email.R;
import com.velberia.emailcommon.utility.MimeUtil;
import com.velberia.mail.compose.QuotedTextView;
import com.android.email.providers.Message;
import com.android.emailcommon.provider.EmailContent;
import com.velberia.mail.utils.Utils;
import com.norvavio.multiwindow.compose.bean.BodyInfo;

import java.text.DateFormat;
import java.util.Date;

public class ComposeRepository {
    private MessageRepository messageRepository;
    /**
     * Created by loadBodyInfo(). The BodyInfo overload casts it to MutableLiveData, which works
     * because switchMap returns a MediatorLiveData. That overload needs the no-argument call to
     * have run first.
     */
    private LiveData<BodyInfo> bodyLiveDate;
    private Context context;

    public ComposeRepository(MessageRepository messageRepository, Context context) {
        this.messageRepository = messageRepository;
        this.context = context;
    }

    public LiveData<BodyInfo> loadBodyInfo() {
        if (bodyLiveDate == null) {
            // Each emitted message yields a new BodyInfo. The action is read from
            // MessageRepository when the message arrives.
            bodyLiveDate = Transformations.switchMap(messageRepository.getMessageLiveData(),
                    new Function<Message, LiveData<BodyInfo>>() {
                        @Override
                        public LiveData<BodyInfo> apply(Message input) {
                            BodyInfo body = null;
                            int action = messageRepository.getAction();
                            if (action == 3) {
                                body = buildBodyOnDraft(input);
                            } else {
                                body = buildBodyOnOriginal(input, action);
                            }
                            MutableLiveData<BodyInfo> liveData = new MutableLiveData<>();
                            liveData.setValue(body);
                            return liveData;
                        }
                    });
        }
        return bodyLiveDate;
    }

    /**
     * setValue is allowed only on the main thread, so other threads go through postValue.
     */
    public void loadBodyInfo(BodyInfo bodyInfo) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ((MutableLiveData<BodyInfo>) bodyLiveDate).setValue(bodyInfo);
        } else {
            ((MutableLiveData<BodyInfo>) bodyLiveDate).postValue(bodyInfo);
        }
    }

    private BodyInfo buildBodyOnDraft(Message message) {
        BodyInfo bodyInfo = new BodyInfo();
        int quotedTextIndex = -1;
        // A reply or forward draft carries the referenced message's content (its type bits).
        if ((message.messageFlags & (EmailContent.Message.FLAG_TYPE_REPLY
                | EmailContent.Message.FLAG_TYPE_FORWARD)) != 0) {
            quotedTextIndex = message.quoteStart;
        }
        if (!TextUtils.isEmpty(message.bodyHtml)) {
            String bodyText = message.bodyHtml;
            CharSequence quotedText = null;
            if (quotedTextIndex > -1) {
                // For HTML, quoteStart only decides whether to split. The actual split point is
                // searched for in the HTML, and if none is found the whole HTML stays as the body.
                int quoteStartIndex = QuotedTextView.findQuotedTextIndex(context, message.bodyHtml);
                if (quoteStartIndex > -1) {
                    bodyText = message.bodyHtml.subSequence(0, quoteStartIndex).toString();
                    quotedText = message.bodyHtml.subSequence(quoteStartIndex, message.bodyHtml.length());
                }
            }
            bodyInfo.setBody(bodyText);
            bodyInfo.setQuote(quotedText);
        } else {
            String bodyText = message.bodyText;
            if (!TextUtils.isEmpty(bodyText)) {
                String quotedText = null;
                // Clamps the stored offset to the text length. For example, quoteStart 120 on an
                // 80-character body becomes 80, giving the full text as body and "" as quote.
                if (quotedTextIndex > bodyText.length()) {
                    quotedTextIndex = message.bodyText.length();
                }
                // With index -1 the whole text is the body and the quote stays null.
                if (quotedTextIndex > -1) {
                    bodyText = message.bodyText.substring(0, quotedTextIndex);
                    quotedText = message.bodyText.substring(quotedTextIndex);
                }
                bodyInfo.setBody(bodyText);
                bodyInfo.setQuote(quotedText);
            }
        }
        bodyInfo.setSubject(message.subject);
        return bodyInfo;
    }

    /**
     * The new body starts from the original's plain text. The quote is built as HTML, and the
     * subject gets a reply or forward prefix.
     */
    private BodyInfo buildBodyOnOriginal(Message message, int action) {
        BodyInfo bodyInfo = new BodyInfo();
        bodyInfo.setQuote(buildQuotedText(message, action));
        bodyInfo.setBody(message.bodyText);
        bodyInfo.setSubject(buildFormattedSubject(message.subject, action));
        return bodyInfo;
    }

    /**
     * Action 4 yields an empty subject and -1 adds no prefix. Action 2 uses the forward label and
     * every other action the reply label. A subject that already starts with the prefix, ignoring
     * case, is kept. For example, "re: Hi" stays "re: Hi", and with action -1 any non-empty
     * subject passes since every string starts with "". Everything else is formatted with
     * formatted_subject. The result is trimmed.
     */
    public String buildFormattedSubject(String subject, int action) {
        if (subject == null) {
            subject = "";
        }

        if (action == 4) {
            return "";
        }

        String prefix = "";
        Resources resources = context.getResources();
        if (action != -1) {
            if (action == 2) {
                prefix = resources.getString(R.string.forward_subject_label);
            } else {
                prefix = resources.getString(R.string.reply_subject_label);
            }
        }
        if (TextUtils.isEmpty(subject) || !subject.toLowerCase().startsWith(prefix.toLowerCase())) {
            subject = String.format(resources.getString(R.string.formatted_subject), prefix,
                    subject);
        }
        return subject.trim();
    }

    private StringBuilder buildQuotedText(Message refMessage, int action) {
        StringBuilder result;
        // Actions -1 and 4 get a null quote.
        if (action == -1 ||
                action == 4) {
            // Nothing to add!
            result = null;
        } else {
            String body;
            // HTML is preferred. Plain text is linkified for web URLs and email addresses, then
            // converted with Html.toHtml, which escapes it and turns those matches into links.
            if (refMessage.bodyHtml != null) {
                body = refMessage.bodyHtml;
            } else if (refMessage.bodyText != null) {
                // Escape any inadvertent HTML in the message text
                SpannableString span = new SpannableString(refMessage.bodyText);
                Linkify.addLinks(span, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
                body = Html.toHtml(span);
            } else {
                // Message contained no body text.
                body = "";
            }
            result = new StringBuilder();
            // Medium date style with short time style, in the default locale.
            DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
            Date date = new Date(refMessage.dateMillis);
            Resources res = context.getResources();
            String quoteBegin = context.getResources().getString(R.string.quote_begin);
            // Actions 0 and 1 share the reply attribution with date and sender. Action 2 adds
            // sender, date, subject, recipients and a cc line. Any other action matches neither
            // case and returns an empty builder, not null.
            switch (action) {
                case 0:
                case 1:
                    result.append(quoteBegin);
                    result.append(
                            String.format(res.getString(R.string.reply_attribution),
                                    dateFormat.format(date), Utils.cleanUpString(MimeUtil.MimeDecode(refMessage.getFrom()), true)));
                    result.append("<br type='attribution'>");
                    result.append("<blockquote class=\"quote\" style=" +
                            "\"margin:0 0 0 .8ex;border-left:1px #ccc solid;padding-left:1ex\">");
                    result.append(body);
                    result.append("</blockquote>");
                    result.append("</div>");
                    break;
                case 2:
                    result.append(quoteBegin);
                    result.append(
                            String.format(res.getString(R.string.forward_attribution),
                                    Utils.cleanUpString(MimeUtil.MimeDecode(refMessage.getFrom()), true),
                                    dateFormat.format(date),
                                    Utils.cleanUpString(refMessage.subject, false),
                                    Utils.cleanUpString(MimeUtil.MimeDecode(refMessage.getTo()), true)));
                    // The cc attribution line is appended on every forward, whatever the cc value
                    // is.
                    final String ccValues = MimeUtil.MimeDecode(refMessage.getCc());
                    result.append(String.format(res.getString(R.string.cc_attribution),
                            Utils.cleanUpString(ccValues, true)));
                    result.append("<br type='attribution'>");
                    result.append("<blockquote class=\"quote\" style=" +
                            "\"margin:0 0 0 .8ex;border-left:1px #ccc solid;padding-left:1ex\">");
                    result.append(body);
                    result.append("</blockquote>");
                    result.append("</div>");
                    break;
            }
        }
        return result;
    }

}
