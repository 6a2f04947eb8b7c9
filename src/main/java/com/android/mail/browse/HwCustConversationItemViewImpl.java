/*
 * Adds two behaviours to a conversation list item: a cancelled-meeting icon drawn on the canvas,
 * and an optional swap of the sender and subject texts. The icon depends on a system property read
 * once in the constructor and on one bit of the conversation's flags. The swap depends on a shared
 * preference read on each call, and both customize methods use it, so they agree on which way the
 * texts go.
 */
package com.android.mail.browse;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.Spannable;
import android.widget.TextView;

import com.android.email.Preferences;
import com.android.email.activity.setup.HwCustGeneralPreferencesImpl;
import com.android.mail.R;
import com.android.email.providers.Conversation;
import com.huawei.emailcommon.utility.HwUtility;

public class HwCustConversationItemViewImpl extends HwCustConversationItemView {

    private Context mContext;

    public HwCustConversationItemViewImpl(Context context) {
        super(context);
        mContext = context;
        // Looked up with "false" as default and "get" as operation; only the exact string "true"
        // turns the icon on.
        SUPPORT_DELETE_CANCELED_MEETING = "true".equals(HwUtility
                .operateSystemPropertiesString("ro.config.calendar_cancel",
                        "false", "get"));
    }

    private static final int CANCEL_MEETING = 1;

    /**
     * Any flag other than CANCEL_MEETING gives false.
     */
    private boolean getConversationFlag(Conversation conv, int flag) {
        switch (flag) {
            case CANCEL_MEETING:
                // A conversation counts as a cancelled meeting when bit 0x20 of its flags is set.
                return (conv.flags & 0x20) == 0x20;
            default:
                return false;
        }
    }

    private boolean SUPPORT_DELETE_CANCELED_MEETING;

    @Override
    public void drawBitmapExtend(Canvas canvas, float setDefaultDeletedCoord,
            float setDefaultTop, ConversationItemViewModel ctm)
    {
        if(SUPPORT_DELETE_CANCELED_MEETING &&
                getConversationFlag(ctm.conversation,CANCEL_MEETING) ){
            // A replied, forwarded or invite item gets no icon; otherwise the bitmap is decoded on
            // each draw and placed at the given left and top.
            if((ctm.hasBeenRepliedTo && ctm.hasBeenForwarded) || ctm.hasBeenRepliedTo || ctm.hasBeenForwarded || ctm.isInvite){
                // replied, forwarded or invite: no cancel icon
            } else {
                Bitmap bitmapCalendarCancel = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.ic_calendar_cancel);
                canvas.drawBitmap(bitmapCalendarCancel, setDefaultDeletedCoord, setDefaultTop, null);
            }
        }
    }

    @Override
    public boolean isListDisplayTypeEnabled()
    {
        return HwCustGeneralPreferencesImpl.ENABLED_LIST_DISPLAY_TYPE;
    }

    @Override
    public void customizeSubjectDisplay(TextView senderTextView,
            TextView subjectTextView, Spannable subjectSpannable)
    {
        if(senderTextView == null || subjectTextView == null) {
            return;
        }
        // When isSubjectOnTop is true the subject goes into senderTextView, and
        // customizeSenderDisplay does the mirror, so the two texts trade places.
        if(isSubjectOnTop()){
            senderTextView.setText(subjectSpannable);
        } else {
            subjectTextView.setText(subjectSpannable);
        }
    }

    @Override
    public void customizeSenderDisplay(TextView senderTextView,
            TextView subjectTextView, Spannable senderSpannable)
    {
        if(senderTextView == null || subjectTextView == null) {
            return;
        }
        if(isSubjectOnTop()){
            subjectTextView.setText(senderSpannable);
        } else {
            senderTextView.setText(senderSpannable);
        }
    }

    /**
     * Example: "email_display_type" stored as "1" gives false and each text stays in its own view;
     * "0", a missing key, no preferences or a null context give true.
     */
    private boolean isSubjectOnTop() {
        if(mContext == null){
            return true;
        }
        SharedPreferences sharePrefe = Preferences.getPreferences(mContext).getSharedPreferences();
        if(sharePrefe != null) {
            String listTypeFlag = sharePrefe.getString("email_display_type", "0");
            if("1".equals(listTypeFlag)){
                return false;
            } else {
                return true;
            }
        }
        return true;
    }
}
