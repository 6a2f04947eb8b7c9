/*
 * Shows a dialog-only screen where the user types a short reply to a received message, taking the
 * sender line, recipients, subject, preview text and account key from intent extras. The reply
 * button is enabled only while the edit box holds text. Tapping it fills the shared mDraft, saves
 * it to the drafts mailbox through the Controller, writes its body row, then asks the Controller
 * to send it. Every dismissal of the dialog, whether by send or cancel, finishes the activity
 * through the dismiss listener. On resume, pending notifications for the draft's account are
 * cleared.
 */
package com.android.email.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.StatusBarManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.android.email.Controller;
import com.android.email.Log;
import com.android.email.NotificationController;
import com.android.email.R;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.Utility;

public class QuickReplyActivity extends Activity {
    
    /**
     * Read by the TextWatcher and by setButtonEnable, so it must be assigned before
     * setButtonEnable is first called.
     */
    private TextView replyTextButton=null;
    private Controller mController;
    /**
     * One draft object reused by every send click; its account key is set in onCreate and read
     * again in onResume.
     */
    private EmailContent.Message mDraft = new EmailContent.Message();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before any content is attached, as the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
               
        final Intent intent = getIntent();
        String addressFrom = intent.getStringExtra("address");
        final String from = intent.getStringExtra("com.android.email.QuickReplyActivity_from");
        final String to = intent.getStringExtra("com.android.email.QuickReplyActivity_to");
        final String cc = intent.getStringExtra("com.android.email.QuickReplyActivity_cc");
        final String subject = intent.getStringExtra("subject");
        String text = intent.getStringExtra("text");
        // Falls back to -1 when the extra is absent, and onResume then cancels notifications for
        // that key.
        mDraft.mAccountKey = intent.getLongExtra("com.android.email.QuickReplyActivity_account_key", -1);
                    
        final Dialog dialog = new Dialog(QuickReplyActivity.this);
        dialog.setContentView(R.layout.quick_reply_dialog);
        
        TextView addressFromTextView = (TextView) dialog.findViewById(R.id.quick_dialog_address_from);
        addressFromTextView.setText(addressFrom);
        
        TextView bodyTextReceivedTextView = (TextView) dialog.findViewById(R.id.quick_dialog_body_text_received);
        bodyTextReceivedTextView.setText(text);
        // Together with the next line this cuts the received preview to three lines ending in an
        // ellipsis.
        bodyTextReceivedTextView.setEllipsize(TextUtils.TruncateAt.END);
        bodyTextReceivedTextView.setMaxLines(3);
        
        final EditText bodyTextToSendEditText = (EditText) dialog.findViewById(R.id.quick_dialog_body_text_to_send);
        
        replyTextButton = (TextView) dialog.findViewById(R.id.quick_dialog_reply_button);
        // Starts disabled because the edit box starts empty.
        setButtonEnable(false);        
        mController = Controller.getInstance(getApplication());
        

        bodyTextToSendEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {  
                // Typing "ok" gives length 2, so the button is enabled; deleting everything gives
                // 0, so it is disabled. The isEnabled check skips redundant enables while typing.
                if (s.length() > 0) {
                    if (!replyTextButton.isEnabled()) {
                        setButtonEnable(true);
                    }
                } else {
                    setButtonEnable(false);
                }
            }

            public void beforeTextChanged(CharSequence s, int after, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        
        replyTextButton.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                Context context = getApplicationContext();
                // Each send gets a fresh message id and the current time.
                mDraft.mMessageId = Utility.generateMessageId();
                mDraft.mTimeStamp = System.currentTimeMillis();
                mDraft.mText = bodyTextToSendEditText.getText().toString();
                mDraft.mHtml = null;
                mDraft.mFrom = from;
                mDraft.mTo = to;
                mDraft.mCc = cc;
                mDraft.mBcc = null;
                // A subject of "Lunch" becomes "Re: Lunch".
                mDraft.mSubject = "Re: " + subject;
                mDraft.introText = null;
                mDraft.textReply = null;
                mDraft.htmlReply = null;
                // Clearing the source key and the reply and forward flags stores the draft as a
                // plain new message, not linked to the received one.
                mDraft.sourceMessageKey = 0;
                mDraft.mFlags &= ~(EmailContent.Message.FLAG_TYPE_REPLY|EmailContent.Message.FLAG_TYPE_FORWARD);
                
                // 3 is the drafts mailbox type
                mController.saveToMailbox(mDraft, 3);
                // This saves the actual body.  This must be done after saveToMailbox in order to
                // have the messageId for foreign key
                ContentValues cv = new ContentValues();
                cv.put(EmailContent.BodyColumns.TEXT_CONTENT, mDraft.mText);
                cv.put(EmailContent.BodyColumns.HTML_CONTENT, mDraft.mHtml);
                cv.put(EmailContent.BodyColumns.TEXT_REPLY, mDraft.textReply);
                cv.put(EmailContent.BodyColumns.HTML_REPLY, mDraft.htmlReply);
                cv.put(EmailContent.BodyColumns.INTRO_TEXT, mDraft.introText);
                cv.put(EmailContent.BodyColumns.SOURCE_MESSAGE_KEY, mDraft.sourceMessageKey);
                EmailContent.Body.updateBodyWithMessageId(context, mDraft.mId, cv);                
                // A send failure is only logged, and the dialog is dismissed either way.
                try {
                    mController.sendMessage(mDraft.mId, mDraft.mAccountKey);
                } catch (Exception e) {
                  Log.e("Quick Reply", "Failed to send Email");
                }

                // Triggers the dismiss listener below, which finishes the activity.
                dialog.dismiss();
            }
        });
        
        TextView cancelTextButton = (TextView) dialog.findViewById(R.id.quick_dialog_cancel_button);
        cancelTextButton.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        
        // Ties the activity's lifetime to the dialog, so closing it by send, cancel or any other
        // dismissal ends the activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        
        // A transparent window background leaves only the dialog layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent_color);
        dialog.show();
        
        StatusBarManager mStatusBarManager = (StatusBarManager)getSystemService(Context.STATUS_BAR_SERVICE);
    }
    
    @Override
    public void onResume() {
        // Runs each time the screen returns to the foreground, using the account key read in
        // onCreate.
        NotificationController.getInstance(this).cancelForAccount(mDraft.mAccountKey);
        super.onResume();
    }
       
    private void setButtonEnable(boolean bool) {
        replyTextButton.setEnabled(bool);
    }
}
