/*
 * Reuses the message composer as an HTML signature editor. Recipient, subject and sender fields
 * are hidden, sending, drafts and S/MIME are switched off, and the body is limited to 2048
 * characters. onCreate loads a saved, account or carrier signature into the editor. Done asks the
 * editor for its contents through a callback and returns html + "HTML_SIGNATURE" + trimmed plain
 * text in the result extra "account_html_signature"; cancel, back and home simply finish. In
 * interactive tutorial mode a help popup anchored on the composer frame is drawn after a 900 ms
 * delay and redrawn after resume, configuration changes and keyboard changes. The static
 * isSignature flag is true from onCreate until onDestroy.
 */
package com.android.email.activity.setup;

import androidx.appcompat.app.ActionBar;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.email.Email;
import com.android.email.R;
import com.android.email.activity.MessageCompose;
import com.android.email.activity.utils.InteractiveTutorialHelper;
import com.android.email.activity.utils.InteractiveTutorialPopup;
import com.android.email.htmleditor.HtmlEditingView;
import com.android.email.util.EmailFeature;
import com.android.email.util.EmailSignature;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.EmailLog;
import com.android.emailcommon.utility.Log;
import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;
import java.util.Vector;

public class AccountSettingsHtmlSignature extends MessageCompose {

    private ActionBar mActionBar;
    
    private InteractiveTutorialPopup mInteractivePopup = null;
    private View mDoneView = null;
    private Button mCancelButton;
    private Button mDoneButton;
    private int mResultCode = RESULT_CANCELED;
    /**
     * True while a delayed popup update is pending, so forceUpdatePopup never queues a second one.
     */
    private boolean mForce = false;
    /**
     * Static: set in onCreate and cleared in onDestroy, and readable from other classes while this
     * editor exists.
     */
    public static boolean isSignature = false;
    private FrameLayout mESView = null;
    /**
     * Serialized signature carried across recreation; when non-empty it overrides the stored
     * signature in changeToSignautureEditingMode.
     */
    private String restoreString = null;
    private static Context mContext;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("AccountSettingsHtmlSignature", "onSaveInstanceState START");
        final Bundle outTemp = outState;

         // The contents arrive through a callback, so "EditingText" is written into outState only
         // when onResult runs.
         mNewBody.getMailContents(new HtmlEditingView.CallBackResult() {
             @Override
             public void onResult(final Object result, int callBackCase) {
                         mWebHTMLMarkupData_NewBody = (HtmlEditingView.WebHTMLMarkupData) result;
                         if (mWebHTMLMarkupData_NewBody != null) {
                             String res = "";
                             String htmlBody = "";
                             String plainBody = "";
                             htmlBody = mWebHTMLMarkupData_NewBody.htmlFragment();
                             plainBody = mWebHTMLMarkupData_NewBody.plainText();

                             // Replace each inline part's quoted cid with its quoted content URI
                             Vector<HtmlEditingView.WebSubPart> subParts_Signature = mWebHTMLMarkupData_NewBody.subPartList();
                             // Each inline part's cid, wrapped in double quotes, is replaced by
                             // its quoted content URI; the quotes limit matches to whole attribute
                             // values, so src="img1" becomes src="<that part's URI>".
                             for (HtmlEditingView.WebSubPart subPart : subParts_Signature) {
                                 if (subPart != null) {
                                     String tempCid = "\"";
                                     StringBuffer tempCid2 = new StringBuffer(tempCid);
                                     tempCid2.append(subPart.getCid());
                                     tempCid2.append("\"");
                                     tempCid = tempCid2.toString();

                                     if (htmlBody.contains(tempCid)) {
                                         String newContentUri = "\"";
                                         StringBuffer newContentUri2 = new StringBuffer(newContentUri);

                                         newContentUri2.append(subPart.getContentUri());

                                         newContentUri2.append("\"");
                                         newContentUri = newContentUri2.toString();

                                         htmlBody = htmlBody.replace(tempCid, newContentUri);
                                     }
                                 }
                             }
                             if (htmlBody == null) {
                                 htmlBody = "";
                             }
                             if (plainBody == null) {
                                 plainBody = "";
                             }

                             // An empty HTML fragment saves an empty string even if plain text
                             // exists; otherwise html, marker and trimmed plain text are joined in
                             // the format onSaveSetting returns.
                             if (htmlBody.length() == 0){
                                 res = "";
                             } else {
                                 res = htmlBody + "HTML_SIGNATURE" + plainBody.toString().trim();
                             }

                             outTemp.putString("EditingText", res);
                         }
             }
         }, 0);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            restoreString = savedInstanceState.getString("EditingText");
            // Copied only when the saved value is true, so a saved false leaves the current value
            // unchanged.
            if (savedInstanceState.getBoolean("mbCheckUserInputExist"))
                mbCheckUserInputExist = savedInstanceState.getBoolean("mbCheckUserInputExist");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String signature = null;
        mContext = this;
        restoreString = null;
        // Set before super.onCreate, so the flag is already true while the inherited setup runs.
        isSignature = true;
        
        if (savedInstanceState != null) {
            // Reading the text before super.onCreate sets restoreString in time for
            // changeToSignautureEditingMode. The framework calls onRestoreInstanceState after
            // onStart, once the compose views it restores exist, which sets the same value.
            restoreString = savedInstanceState.getString("EditingText");
        }
        super.onCreate(savedInstanceState);

        setSignatureCustomize();
        // Passes the account's stored signature, or null when mAccount is null;
        // changeToSignautureEditingMode then falls back to the carrier signature.
        changeToSignautureEditingMode(mAccount != null?mAccount.mSignature : signature);

        getSupportActionBar().setTitle(getString(R.string.account_settings_signature_label));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mCurrentOrientation = getResources().getConfiguration().orientation;
        // The popup runnable reads mESView only after its 900 ms delay, by which time the
        // assignment below has run.
        setupInteractiveHelp();

        mNewBody.setOnTouchListener(this);
        findViewById(R.id.bottom_dummy).setOnTouchListener(this);

        // After the page loads, it marks the page finished and moves the cursor to the end of the
        // signature.
        mNewBody.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                mPageFinished = true;
                super.onPageFinished(view, url);
                MoveToCursorPosition();
            }
        });

        mESView = (FrameLayout) findViewById(R.id.message_composer);

    }

    @Override
    public void onResume() {
        // The popup is dismissed with dismissBeforeForceUpdate before the base resume; if
        // isShowingBeforeForceUpdate then reports true, forceUpdatePopup redraws it afterwards.
        if (mInteractivePopup != null && mInteractivePopup.isShowing()) {
            mInteractivePopup.dismissBeforeForceUpdate();
        }
        super.onResume();

        if (mInteractivePopup != null && mInteractivePopup.isShowingBeforeForceUpdate()) {
            forceUpdatePopup();
        }
    }

    @Override
    public void onDestroy() {
        if (mInteractivePopup != null) {
            mInteractivePopup.destroyPopupWindow();
        }
        isSignature = false;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Installs the done/cancel custom view. Cancel goes to onCancel and Done to
        // onSaveSignature. Without a custom view both buttons stay null, and forceUpdatePopup then
        // skips its update.
        configureActionBar(0);
        if (mActionBar != null) {
            View customView = mActionBar.getCustomView();
            if (customView != null) {
                mCancelButton = (Button) customView.findViewById(R.id.menu_cancel);

                mCancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        exitEditSignature();
                    }

                });
                mDoneButton = (Button) customView.findViewById(R.id.menu_done);

                mDoneButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onSaveSignature();
                    }
                });
            }
        }

        return true;
    }
    
    private void setupInteractiveHelp() {
        if (InteractiveTutorialHelper.isInteractiveTutorialMode(this)) {
            View toResize = findViewById(R.id.composer_html_body_layout);
            // For example, at density 2.0, 350 dips becomes (int)(700 + 0.5) = 700 pixels.
            toResize.setMinimumHeight(convertDipToPixels(350));

            if (mInteractivePopup != null && mInteractivePopup.isShowingBeforeForceUpdate()) {
                forceUpdatePopup();
            } else if (mInteractivePopup == null || !mInteractivePopup.isShowing()) {
                // After 900 ms, any earlier popup window is destroyed and a new done-help popup is
                // drawn on the composer frame.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    public void run() {
                        if (mInteractivePopup != null) {
                            mInteractivePopup.destroyPopupWindow();
                        }
                        if (mInteractivePopup == null || !mInteractivePopup.isShowing()) {
                            mInteractivePopup = new InteractiveTutorialPopup(
                                AccountSettingsHtmlSignature.this,
                                InteractiveTutorialPopup.LAYOUT_TYPE.HELP_EDIT_SIGNATURE_DONE);
                            mInteractivePopup.drawPopupAtLocation(mESView);
                        }
                    }
                }, 900L);
            }
        }
    }

    private int convertDipToPixels(float dips) {
        // Adds 0.5 before truncating so the result rounds, e.g. density 1.5 × 350 = 525, + 0.5 =
        // 525.5, which gives 525.
        return (int) (getResources().getDisplayMetrics().density * dips + 0.5f);
    }

    private void exitHelpOnDone() {
        if (InteractiveTutorialHelper.isInteractiveTutorialMode(this)) {
            InteractiveTutorialHelper.showHelpCompleteToast(this,getString(R.string.help_signature_saved));
            mResultCode = RESULT_OK;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides every inherited composer menu item; the only actions are the custom action bar
        // buttons.
        int numMenu = menu.size();
        for (int i = 0; i < numMenu; i++) {
            MenuItem mi = menu.getItem(i);
            mi.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flagExit = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Home/up behaves like cancel and finishes without setting a result.
                onCancel();
                flagExit = true;
                break;
            default:
                flagExit = super.onOptionsItemSelected(item);
                break;
        }
        return flagExit;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) { 
        if (mInteractivePopup != null && mInteractivePopup.isShowing()) {
            mInteractivePopup.dismissBeforeForceUpdate();
        }
        super.onConfigurationChanged(newConfig);
        if (mInteractivePopup != null && mInteractivePopup.isShowingBeforeForceUpdate()) {
            forceUpdatePopup();
        }
    }

    private void forceUpdatePopup() {
        // While mForce is true, further calls do nothing until the posted runnable clears it. The
        // runnable skips forceUpdate until mDoneButton exists, that is, after onCreateOptionsMenu.
        if (InteractiveTutorialHelper.isInteractiveTutorialMode(this)
            && !mForce) {
            mForce = true;

            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                public void run() {
                    if (mInteractivePopup != null && mDoneButton != null) {
                        mInteractivePopup.forceUpdate(mESView);
                    }
                    mForce = false;
                }
            }, 900L);
        }
    }
    
    @Override
    public void onBackPressed() {
        // Back finishes like cancel, so the caller gets RESULT_CANCELED unless a successful save
        // already set RESULT_OK.
        onCancel();
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        findViewById(R.id.recipient_to_layout).setVisibility(View.GONE);
        findViewById(R.id.composer_subject_layout).setVisibility(View.GONE);
        if (mIsAllowContactsLayoutVisible) {
            findViewById(R.id.allow_contacts_layout).setVisibility(View.GONE);
        }
        findViewById(R.id.recipient_to_edit_layout).setFocusable(false);
        findViewById(R.id.composer_subject_edit).setFocusable(false);
        findViewById(R.id.noscroll_toolbar_scroller).setFocusable(false);
        if (mNewBody != null) {
            // Matches the 2048-character check in onSaveSetting.
            mNewBody.setMaxLength(2048);
        }
    }

    @Override
    protected void setFromAccount() {
        super.setFromAccount();
        findViewById(R.id.recipient_from_layout).setVisibility(View.GONE);
    }

    private void onCancel() {
        // In tutorial mode an existing popup is dismissed and tutorial mode is reset; both
        // branches finish the activity.
        if (InteractiveTutorialHelper.isInteractiveTutorialMode(this)) {
            if (mInteractivePopup != null) {
                mInteractivePopup.dismiss();
                InteractiveTutorialHelper.resetInteractiveTutorialMode(this);
            }
            finish();
        } else {
            finish();
        }
    }
    
    @Override
    protected void sendOrSaveMessage(boolean send, boolean mAttachmentsChanged) {
        // Left empty: the signature editor never sends or saves a message.
        return;
    }

    @Override
    protected void setDraftNeedsSaving(boolean needsSaving) {
        // Always passes false, whatever the caller asks, so the inherited draft flag is never set.
        super.setDraftNeedsSaving(false);
    }
    
    /**
     * Returns false, leaving the editor open, when no editor contents are available or the
     * fragment is too long. The 2048 limit applies to the HTML fragment after cid replacement, not
     * to the joined string, so a 2000-character fragment with 500 characters of plain text still
     * saves. Substituted URIs can push a fragment over the limit.
     */
    private boolean onSaveSetting() {
        String temp_signature = null;
        boolean result_save = false;
        if (mWebHTMLMarkupData_NewBody != null) {
            String tmp = mWebHTMLMarkupData_NewBody.htmlFragment();

            Vector<HtmlEditingView.WebSubPart> subParts_Signature = mWebHTMLMarkupData_NewBody.subPartList();
            for (HtmlEditingView.WebSubPart subPart : subParts_Signature) {
                if (subPart != null) {
                    String tempCid = "\"";
                    StringBuffer tempCid2 = new StringBuffer(tempCid);
                    tempCid2.append(subPart.getCid());
                    tempCid2.append("\"");
                    tempCid = tempCid2.toString();
                    EmailLog.d("AccountSettingsHtmlSignature", "cid : " + tempCid +
                        "Uri.decode(part.getContentUri() : " + Uri.decode(subPart.getContentUri()));
                    if (tmp.contains(tempCid)) {
                        String newContentUri = "\"";
                        StringBuffer newContentUri2 = new StringBuffer(newContentUri);

                        newContentUri2.append(subPart.getContentUri());

                        newContentUri2.append("\"");
                        newContentUri = newContentUri2.toString();

                        tmp = tmp.replace(tempCid, newContentUri);
                    }
                }
            }
            if (tmp != null) {
                if (tmp.length() == 0) {
                    temp_signature = "";
                } else {
                    // The stored format is html, then "HTML_SIGNATURE", then the trimmed plain
                    // text; changeToSignautureEditingMode splits on the same marker.
                    temp_signature = tmp + "HTML_SIGNATURE" + mWebHTMLMarkupData_NewBody.plainText().trim();
                }

                if (tmp.length() <= 2048) {
                    Intent intent = new Intent();
                    intent.putExtra("account_html_signature", temp_signature);
                    setResult(RESULT_OK, intent);
                    result_save = true;
                } else {
                    Toast.makeText(this,
                            getString(R.string.operation_not_allowed) + " : " + getString(R.string.exceeded_maxlength),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
        return result_save;
    }

    @Override
    public boolean isHtmlSignatureSetting() {
        // Always true here; MoveToCursorPosition checks it before moving the cursor.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // In tutorial mode, any touch anywhere dismisses the help popup before normal dispatch.
        if (InteractiveTutorialHelper.isInteractiveTutorialMode(this)) {
            if (mInteractivePopup != null) {
                mInteractivePopup.dismiss();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        return super.onTouch(v, event);
    }

    @Override
    protected void configureSmimeOptions(final EmailContent.Message baseMsg) {
        // Left empty, so no S/MIME options are set up for the signature.
        return;
    }
    
    void MoveToCursorPosition() {
        Handler h = new Handler();
        // Posted rather than run inline, so it runs after onPageFinished has returned.
        h.post(new Runnable() {
            public void run() {
                if (isHtmlSignatureSetting() && mNewBody != null) {
                    mNewBody.requestFocus();
                    mNewBody.moveCursorToLastOfContent();
                }
            }
        });
    }

    private void configureActionBar(int option) {
        // Replaces the standard title display with the done/cancel layout whose buttons
        // onCreateOptionsMenu wires.
        mActionBar = getSupportActionBar();

        if (mActionBar != null) {
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionBar.setCustomView(R.layout.custom_action_bar_donecancel);
        }
        return;
    }

    private void exitEditSignature() {
        onCancel();
    }
    private void onSaveSignature() {
            // Saving is asynchronous; the callback below decides the outcome once the editor
            // returns its contents.
            mNewBody.getMailContents(mCallback_MailContentsOfSignatureBody, 0);
    }
    
    HtmlEditingView.CallBackResult mCallback_MailContentsOfSignatureBody = new HtmlEditingView.CallBackResult() {
        public void onResult(Object result, int callBackCase) {
                mWebHTMLMarkupData_NewBody = (HtmlEditingView.WebHTMLMarkupData) result;
                // Only a successful save shows the tutorial-complete toast and finishes; after a
                // failed save the editor stays open with its text.
                if (onSaveSetting()) {
                    exitHelpOnDone();
                    onCancel();
                }
        }
    };
    

    public void changeToSignautureEditingMode(String signature) {
        boolean IsHtmlSignature = true;
        // The carrier signature is used when none is given or the account's signature was never
        // edited; a non-empty restoreString then overrides either one.
        if (signature == null || (mAccount != null && !mAccount.isSignatureEdited())){
            EmailSignature emailSig = new EmailSignature(AccountSettingsHtmlSignature.this);

            signature = emailSig.getSignatureByCarrier(mAccount);
        }
        
        if (restoreString != null && !restoreString.isEmpty()) {
            signature = restoreString;
        }

        // Text without the marker is treated as plain text.
        if (signature.contains("HTML_SIGNATURE") == false) {
            IsHtmlSignature = false;
        }

        if (IsHtmlSignature == false) {
            try {
                // A non-empty plain signature is wrapped in a styled div; an empty one is
                // registered unwrapped.
                if (signature.length() > 0) {
                    StringBuffer changedSignature = new StringBuffer();
                    changedSignature
                    .append("<div style=\"font-size:88%;color:#364f67\">");
                    changedSignature.append(signature);
                    changedSignature.append("</div>");
                    signature = changedSignature.toString();
                }
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
            mNewBody.registerSignature(signature);
        } else {
            try {
                if (mAccount != null) {
                    // Keeps the HTML part before the marker, e.g. "<p>Hi</p>HTML_SIGNATURE Hi"
                    // becomes "<p>Hi</p>". With no account the whole string, marker included, is
                    // kept.
                    String[] Carriers = signature.split("HTML_SIGNATURE");
                    signature = Carriers[0];
                }

                if(EmailFeature.isRTLLanguage()) {
                    if(signature != null && signature.startsWith("<body") && signature.contains("</body")) {
                        // For RTL languages the body tags are stripped and the content is wrapped
                        // in a div: the first '>' ends the opening tag, so "<body
                        // dir=rtl>X</body>" becomes "<div>X</div>".
                        final int index_start = signature.indexOf('>');
                        final int index_end = signature.indexOf("</body");
                        final String temp_signature = signature.substring(index_start + 1, index_end);
                        signature = "<div>" + temp_signature + "</div>";
                    }
                }
            } catch (Exception pe) {
                // Exceptions are only logged, and the signature as processed so far is still used.
                Email.logd("AccountSettingsHtmlSignature", pe.toString());
            }

            // An empty HTML signature is not registered.
            if (!TextUtils.isEmpty(signature)) {
                mNewBody.registerSignature(signature);
            }
        }

        // The body is rebuilt from the signature the editor reports as registered, not from the
        // local variable.
        restoreNewBody(mNewBody.getRegisteredSignature(), "");
    }

    private void setSignatureCustomize(){

        // Drops are handled only when multi-window is supported. Text items are only logged.
        // Dropped URIs, including single or multiple ACTION_SEND streams, are inserted as images
        // only when IS_CARRIER_CHINA is set and IsImageFile accepts them; 2001 is passed to
        // insertImage as given.
        if (EmailFeature.isMultiWindowSupport(getBaseContext())) {
            mScrollView.setOnDragListener(new MWOnDragListener() {
                @Override
                public void onDrop(DragEvent event) {
                    
                    ClipData clipData = event.getClipData();
                    if (clipData != null) {
                        int count = clipData.getItemCount();
                        for (int i = 0; i < count; i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            
                            if (item.getText() != null) {
                                EmailLog.d("Email", "item is text ");
                            }
                            
                            if (item.getUri() != null) {
                                EmailLog.d("Email", "item is Uri");
                                if(Utility.IS_CARRIER_CHINA == true && IsImageFile(item.getUri())) {
                                    insertImage(2001, item.getUri()); 
                                }
                            } else if (item.getIntent() != null) {
                                EmailLog.d("Email", "item is intent");

                                Intent intent = item.getIntent();
                                if (Intent.ACTION_SEND.equals(intent.getAction())) {
                                    Bundle extras = intent.getExtras();
                                    Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
                                    if(Utility.IS_CARRIER_CHINA == true && IsImageFile(uri)) {
                                        insertImage(2001, uri); 
                                    }
                                }

                                if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
                                    ArrayList<Parcelable> attachments = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                                    for (Parcelable accmt : attachments) {
                                        Uri uri = (Uri) accmt;
                                        if(Utility.IS_CARRIER_CHINA == true && IsImageFile(uri)) {
                                            insertImage(2001, uri); 
                                        }
                                    }
                                } 
                            }

                        } 
                    }
                }
            });
        }
    }

    @Override
    public void onKeyboardShown() {
        if (mInteractivePopup != null && mInteractivePopup.isShowing()) {
            mInteractivePopup.dismissBeforeForceUpdate();
        }
        if (mInteractivePopup != null && mInteractivePopup.isShowingBeforeForceUpdate()) {
            forceUpdatePopup();
        }
    }

    @Override
    public void onKeyboardHidden() {
        if (mInteractivePopup != null && mInteractivePopup.isShowing()) {
            mInteractivePopup.dismissBeforeForceUpdate();
        }
        if (mInteractivePopup != null && mInteractivePopup.isShowingBeforeForceUpdate()) {
            forceUpdatePopup();
        }
    }
}
