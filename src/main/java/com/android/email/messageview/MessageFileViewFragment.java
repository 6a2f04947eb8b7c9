/*
 * Shows one email message read from an .eml file, or from an attachment URI when opened from
 * inside the email app, in a web view on top of MessageViewFragmentBase. openMessage (or
 * setFileUri) stores the URI under mLock and starts LoadFileMessageTask, which fills mMessage and
 * mAccountId through the Controller in the background. Its onSuccess either closes the activity on
 * failure or hands the message to the base class, which then calls back into openMessageSync and
 * updateHeaderView. The options menu is switched on only after that load, and reply, reply-all and
 * forward pass the same file URI to the compose screen. A static count of live instances lets the
 * last one destroyed delete the attachment messages built from the file.
 */
package com.android.email.messageview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.android.email.Controller;
import com.android.email.EmailUtility;
import com.android.email.Log;
import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.activity.MessageFileView;
import com.android.email.activity.MessageListXL;
import com.android.email.activity.UiUtilities;
import com.android.email.activity.messagelist.FontSizeDialog;
import com.android.email.activity.setup.AccountSettingsXL;
import com.android.email.activity.utils.PackageInfo;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.EasRefs;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.Utility;
import com.samsung.android.feature.FloatingFeature;

import java.io.File;
import java.security.InvalidParameterException;

/**
 * Fragment for the stand-alone message file viewer; its activity must be a MessageFileView, since
 * onCreate, onResume and the load task all cast to it.
 */
public class MessageFileViewFragment extends MessageViewFragmentBase {
    /**
     * Offset that maps font dialog choices to zoom levels: 7 on seven-font devices, otherwise 5.
     */
    public static final int SYSTEM_FONT_NUM = EmailFeature.isSevenFontDevice() ? 7 : 5;

    /**
     * Counts instances between onCreate and onDestroy across the whole process, so cleanup runs
     * only when the last one goes.
     */
    private static int sFragmentCount;

    /** Account ID used for messages opened from a file outside the email app */
    public static int EML_ACCOUNTID = Integer.MAX_VALUE - 1;

    /** Message ID reported while no message is loaded */
    public static long EML_MESSAGEID = Long.MAX_VALUE - 1;

    /**
     * Account the message belongs to: the first URI path segment in email context, EML_ACCOUNTID
     * for an outside file, or -1 while a load is starting.
     */
    private int mAccountId;
    /**
     * Message parsed by the load task; null until it finishes, and still null if parsing failed.
     */
    private EmailContent.Message mMessage;

    /**
     * MIME type of the launching intent, checked with the file path to decide whether Delete is
     * allowed.
     */
    private String mStrMimeType;
    /**
     * Set true by the load task once the controller call returns; together with a null mMessage it
     * marks a failed load.
     */
    private boolean mMessageLoadComplete = false;

    /**
     * When true, onPrepareOptionsMenu hides every menu item, Delete included.
     */
    public boolean mIsAttachmentView = false;

    /**
     * Guards mFileEmailUri, which the UI thread sets and clears while the base class asks
     * isMessageSpecified.
     */
    private final Object mLock = new Object();
    private boolean mIsEasyMode;
    /**
     * URI of the file being shown; used for loading, for the Delete path check and as the stream
     * in reply and forward intents.
     */
    private Uri mFileEmailUri;
    private Uri mfileEmailUri;

    public int mPermissionType = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the decrement in onDestroy; a missed pairing would stop the final cleanup
        // from running.
        sFragmentCount++;

        // Marks the base fragment as showing an .eml file rather than a stored message.
        mIsEMLView = true;
        Intent i = getActivity().getIntent();
        mStrMimeType = i.getType();
        mMessageFileView = (MessageFileView) getActivity();

        // Clears any cancel flag left by an earlier viewer so this instance's parse can run.
        Controller.setParseCancel(false);
    }

    @Override
    public void onDestroy() {
        sFragmentCount--;
        // Only the last live instance deletes the attachment messages, and not during a rotation
        // or other config change, where a new instance takes over right away.
        if (sFragmentCount == 0) {
            if (!getActivity().isChangingConfigurations()) {
                getController().deleteAttachmentMessages(mMessage);
            }
        }
        super.onDestroy();
        // If the background parse has not finished, ask the Controller to stop it, since nothing
        // will show its result.
        if(!mMessageLoadComplete) {
            Controller.setParseCancel(true);
        }
    }

    @Override
    public void onResume() {
        // Records a change in the autofit setting since the last resume so the base class can
        // re-lay the text in super.onResume.
        if (mIsAutoFitUsed != EmailFeature.IsUseAutofit()) {
            mIsAutoFitUsed       = EmailFeature.IsUseAutofit();
            autoFitchanged = true;
        }
        super.onResume();

        // Reapplies the font size if the user changed the default size in settings while this
        // screen was paused.
        if (mMessage != null) {
            if (getDefaultFontSizeBySettings() != currentFontsize) {
                float density = mContext.getResources().getDisplayMetrics().density;

                setViewFontSize(getDefaultFontSizeBySettings(), density);
            }
        }
        try{
            // In email context the URI path is "<accountId>/<attachmentId>/..." and names a stored
            // attachment file; otherwise the path is a file path. In both cases the viewer closes
            // if the file has been deleted while paused, e.g. a URI ".../3/17" checks attachment
            // 17 of account 3.
            if (((MessageFileView) getActivity()).isFromEmailContext
                    && mFileEmailUri != null) {
                mAccountId = Integer.valueOf(mFileEmailUri.getPathSegments().get(0));
                int attachmentId = Integer.valueOf(mFileEmailUri.getPathSegments().get(1));
                File file = AttachmentUtilities.getAttachmentFilename(mContext, mAccountId,
                        attachmentId);
                if (!file.exists()) {
                    getActivity().finish();
                }
            } else if (mFileEmailUri != null){
            File file = new File(mFileEmailUri.getPath());
            if (!file.exists()) {
                getActivity().finish();
            }
         }
        } catch(NullPointerException e){
            e.printStackTrace();
        }


    }

    /**
     * Check if there is any account other than the '##snc##' one, for the
     * purpose of enabling/disabling the menu
     * @return True if an account exists
     */
    private boolean isAccountExist() {
        // Counts accounts whose display name is not the literal '##snc##'; the cursor is closed in
        // finally even when the count is returned.
        Cursor c = getActivity().getContentResolver().query(
                Account.CONTENT_URI, Account.CONTENT_PROJECTION,
                "displayName is not '##snc##'", null, null);
        try {
            return (c.getCount() != 0);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }


    /**
     * Called by the containing Activity to tell the fragment to show the given message file.
     * This will trigger a load of the message.
     *
     * @param fileEmailUri uri of .eml file
     */
    public void openMessage(Uri fileEmailUri) {
        // Timing logs for opening a file, active only under the debug flag.
        if (EmailFeature.DEBUG_EML_OPEN_TIME_CHECK) {
            EmailFeature.debugTime("DEBUG_EML_OPEN_TIME_CHECK", "MessageFileViewFragment::openMessage() - start");
        }

        mfileEmailUri = fileEmailUri;
        mMessageLoadComplete = false;
        // A null URI is rejected with an exception, so callers must pass a real file URI.
        if (fileEmailUri == null) {
            throw new InvalidParameterException();
        }

        // Written under mLock because clearContent and isMessageSpecified read and clear it under
        // the same lock.
        synchronized (mLock) {
            mFileEmailUri = fileEmailUri;
        }

        // Load the message in the background
        super.onShowLoadingProgress(true);
        EmailUtility.showToast(getActivity(),
                R.string.message_view_parse_message_toast, Toast.LENGTH_SHORT);
        // Runs in parallel with other EmailAsyncTasks so a long parse does not wait behind them;
        // the result arrives in LoadFileMessageTask.onSuccess.
        new LoadFileMessageTask(mFileEmailUri).executeParallel(new Void[0]);
        
        if (EmailFeature.DEBUG_EML_OPEN_TIME_CHECK) {
            EmailFeature.debugTime("DEBUG_EML_OPEN_TIME_CHECK", "MessageFileViewFragment::openMessage() - end");
        }
    }

    @Override
    public void clearContent() {
        // Clears the base content and the URI together so isMessageSpecified cannot report a
        // message whose content is gone.
        synchronized (mLock) {
            super.clearContent();
            mFileEmailUri = null;
        }
    }

    @Override
    protected boolean isMessageSpecified() {
        synchronized (mLock) {
            return mFileEmailUri != null;
        }
    }

    @Override
    protected EmailContent.Message openMessageSync(Activity activity) {
        synchronized (mLock) {
            // A completed load with no message means the parse failed, so a toast is shown and
            // null is returned; before completion null is returned quietly.
            if( mMessage==null && mMessageLoadComplete==true ) {
                Log.e("Email", "Message cannnot be loaded");
                EmailUtility.showToast(activity, R.string.message_view_display_attachment_toast,
                        Toast.LENGTH_LONG);
                return null;
            } else {
                return mMessage;
            }
        }
    }

    @Override
    public Address getSenderAddress() {

        Address address = null;
        if (mMessage != null && mMessage.mFrom != null) {
            address = Address.unpackFirst(mMessage.mFrom);
        }
        return address;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Builds the menu; onPrepareOptionsMenu then decides which items show.
        inflater.inflate(R.menu.message_view_fragment_option_eml_white, menu);

        mIsEasyMode = EmailFeature.isEasyHomeMode(mContext);

        try {
            // Delete is enabled only for a file in the external storage "Saved Email" folder with
            // MIME type application/eml (any case). For example, content named "a.eml" must
            // resolve to "<external storage>/Saved Email/a.eml".
            if (mFileEmailUri.getPath().equals(Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/Saved Email/" + Utility.getContentFileName(getActivity(), mFileEmailUri)) &&
                    "application/eml".equalsIgnoreCase(mStrMimeType)) {               
                menu.findItem(R.id.delete).setEnabled(true);                
            } else {
                menu.findItem(R.id.delete).setEnabled(false);
            }
            menu.findItem(R.id.mobile_print).setVisible(false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Easy-mode reply and forward items have action views, and taps on an action view do not
        // reach onOptionsItemSelected, so click listeners are attached here instead.
        if (mIsEasyMode) {
            int size = menu.size();
            for (int i = 0; i < size; i++) {

                MenuItem item = menu.getItem(i);

                if (item.getItemId() == R.id.reply_easyMode) {
                    // Reply
                    View itemChooser = item.getActionView();
                    if (itemChooser != null) {
                        itemChooser.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final String[] replyArray = {
                                        getString(R.string.reply_to_sender_action),
                                        getString(R.string.reply_all_action) };
                                // Replies straight to the sender when there are no To/Cc
                                // recipients, or exactly one that is the user's own address.
                                // Otherwise a chooser offers reply or reply all. For example, 0
                                // recipients replies directly, 1 foreign recipient shows the
                                // chooser, and 3 recipients show the chooser.
                                if (getRecipientlength() <= 1
                                        && (getRecipientlength() != 1 || isExistMyAddressInRecipient())) {
                                    onReply();
                                } else {
                                    AlertDialog.Builder replyPopup = new AlertDialog.Builder(
                                            getActivity());
                                    replyPopup.setTitle(R.string.reply_action);
                                    replyPopup.setItems(replyArray,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Item 0 is reply to sender and item 1 is reply all,
                                                    // matching the order of replyArray.
                                                    switch (which) {
                                                    case 0:
                                                        onReply();
                                                        break;
                                                    case 1:
                                                        onReplyAll();
                                                        break;
                                                    }
                                                }
                                            });
                                    replyPopup.setNegativeButton(
                                            getString(R.string.cancel_action).toUpperCase(),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    replyPopup.show();
                                }
                            }
                        });
                    }
                } else if (item.getItemId() == R.id.forward_easyMode) {
                    // Forward
                    View itemChooser = item.getActionView();
                    if (itemChooser != null) {
                        itemChooser.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onForward();
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Reread on every prepare so a switch into or out of easy mode after creation is honoured.
        mIsEasyMode = EmailFeature.isEasyHomeMode(mContext);
        if (menu != null) {

            Log.d("Email", "MessageFileViewFragment onPrepareOptionsMenu() ");
            MenuItem mobilePrintItem = menu.findItem(R.id.mobile_print);
            MenuItem refreshBodyHtmlItem = menu.findItem(R.id.refresh_messagebody_html);
            MenuItem refreshBodyMimeItem = menu.findItem(R.id.refresh_messagebody_mime);
            MenuItem refreshBodyHtmlSaveItem =
                    menu.findItem(R.id.refresh_messagebody_html_save);
            MenuItem refreshBodyMimeSaveItem =
                    menu.findItem(R.id.refresh_messagebody_mime_save);
            MenuItem changeViewFontSize = menu.findItem(R.id.change_view_font_size);
            MenuItem setVIP = menu.findItem(R.id.set_vip);
            MenuItem removeVIP = menu.findItem(R.id.remove_vip);
            MenuItem composeItem = menu.findItem(R.id.compose_onview);
            MenuItem replyAll = menu.findItem(R.id.reply_all);
            MenuItem reply = menu.findItem(R.id.reply);
            MenuItem forwardItem = menu.findItem(R.id.forward);
            MenuItem settings = menu.findItem(R.id.account_settings);
            MenuItem helpItem = menu.findItem(R.id.help_menu);
            MenuItem replyItemEasyMode = menu.findItem(R.id.reply_easyMode);
            MenuItem forwardItemEasyMode = menu.findItem(R.id.forward_easyMode);
            // In portrait all reply and forward menu items are hidden; they are offered only in
            // landscape.
            int Orientation = getResources().getConfiguration().orientation;

            // Each block below has its own NullPointerException catch, so a missing item in one
            // block does not stop the later blocks from running.
            try {
                if (mIsEasyMode == true) {
                    mobilePrintItem.setVisible(false);
                } else {
                    Utility.notSupportMobilePrint(getActivity());
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            try {
                if (mIsEasyMode == true) {
                    setVIP.setVisible(false);
                    removeVIP.setVisible(false);
                } else if (getSenderAddress() == null) {
                    setVIP.setVisible(false);
                    removeVIP.setVisible(false);
                } else {
                    if (isExistVIP(getSenderAddress())) {
                        setVIP.setVisible(false);
                        removeVIP.setVisible(true);
                    } else {
                        setVIP.setVisible(true);
                        removeVIP.setVisible(false);
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            try {
                // The font size item is shown only on five-font models that are not using autofit.
                if (EmailFeature.is5FontModel() == false) {
                    changeViewFontSize.setVisible(false);
                } else if (EmailFeature.IsUseAutofit()) {
                    changeViewFontSize.setVisible(false);
                } else {
                    changeViewFontSize.setVisible(true);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            try {
                helpItem.setVisible(false);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            try {
                // VIP and settings actions are enabled only when at least one account matches
                // isAccountExist's filter; settings stays hidden either way.
                if (isAccountExist()) {
                    setVIP.setEnabled(true);
                    removeVIP.setEnabled(true);
                    settings.setEnabled(true);

                } else {
                    setVIP.setEnabled(false);
                    removeVIP.setEnabled(false);
                    settings.setEnabled(false);
                }
                settings.setVisible(false);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            try {
                refreshBodyHtmlItem.setVisible(false);
                refreshBodyMimeItem.setVisible(false);
                refreshBodyHtmlSaveItem.setVisible(false);
                refreshBodyMimeSaveItem.setVisible(false);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            try {
                // Compose is always hidden here. The block ends by hiding both VIP items, which
                // overrides the visibility chosen above, while their enabled state still stands.
                composeItem.setVisible(false);
                if (Orientation == Configuration.ORIENTATION_LANDSCAPE) {

                    if (mIsEasyMode == true) {
                        replyAll.setEnabled(false);
                        replyAll.setVisible(false);
                        replyAll.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    } else {
                        // Reply all is enabled only with more than one To/Cc recipient, e.g. 2
                        // recipients enable it and 1 disables it.
                        if (getRecipientlength() > 1) {
                            replyAll.setEnabled(true);
                        } else {
                            replyAll.setEnabled(false);

                        }
                    }

                    if (mIsEasyMode == true) {
                        reply.setEnabled(false);
                        reply.setVisible(false);
                        reply.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                        // Uses the shorter screen side. For example, 480x800 gives 480, which is
                        // at most 480 and counts as low resolution, while 720x1280 gives 720,
                        // which does not; on a low-resolution screen the easy-mode items are
                        // forced into the action bar.
                        boolean isLowResolution = false;
                        if (mMessage.mFrom != null) {
                            int  w  = mContext.getResources().getDisplayMetrics().widthPixels;
                            int  h  = mContext.getResources().getDisplayMetrics().heightPixels;
                            if (w >= h) {
                                w = h;
                            }
                            if (w <= 480) {
                                isLowResolution = true;
                            }
                            if (isLowResolution) {
                                replyItemEasyMode.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                                forwardItemEasyMode.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                            }
                            // Same direct-reply rule as the action view listener: the plain icon
                            // means a direct reply and the popup icon means a chooser will open.
                            if (getRecipientlength() <= 1
                                    && (getRecipientlength() != 1 || isExistMyAddressInRecipient())) {

                                replyItemEasyMode
                                        .setIcon(R.drawable.actionbar_easymode_icon_reply_selector_white);
                            } else {
                                replyItemEasyMode
                                        .setIcon(R.drawable.actionbar_easymode_icon_reply_popup_selector_white);
                            }
                        }
                        // Without a sender there is no one to reply to, so the easy-mode reply is
                        // disabled.
                        if (mMessage.mFrom == null) {
                            replyItemEasyMode.setEnabled(false);
                        }
                        forwardItem.setVisible(false);
                        forwardItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    } else {
                        replyItemEasyMode.setVisible(false);
                        forwardItemEasyMode.setVisible(false);
                        // In normal mode, reply is disabled for a message with no sender; reply
                        // all and forward keep their state.
                        if (mMessage.mFrom == null) {
                            reply.setEnabled(false);
                        }
                    }
                } else {
                    replyAll.setVisible(false);
                    reply.setVisible(false);
                    forwardItem.setVisible(false);
                    replyItemEasyMode.setVisible(false);
                    forwardItemEasyMode.setVisible(false);
                }
                setVIP.setVisible(false);
                removeVIP.setVisible(false);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            try {
                // An attachment view hides every item, overriding all the choices above.
                if (mIsAttachmentView == true) {
                    mobilePrintItem.setVisible(false);
                    refreshBodyHtmlItem.setVisible(false);
                    refreshBodyMimeItem.setVisible(false);
                    refreshBodyHtmlSaveItem.setVisible(false);
                    refreshBodyMimeSaveItem.setVisible(false);
                    changeViewFontSize.setVisible(false);
                    setVIP.setVisible(false);
                    removeVIP.setVisible(false);
                    composeItem.setVisible(false);
                    replyAll.setVisible(false);
                    reply.setVisible(false);
                    forwardItem.setVisible(false);
                    settings.setVisible(false);
                    helpItem.setVisible(false);
                    replyItemEasyMode.setVisible(false);
                    forwardItemEasyMode.setVisible(false);
                    menu.findItem(R.id.delete).setVisible(false);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // Only logs the screen density; nothing in the menu depends on it.
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenDensity = dm.densityDpi;
            Log.d("density", "screenDensity : " + screenDensity);

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Cases that break fall through to the superclass handler after acting; cases that return
        // true stop here.
        switch (item.getItemId()) {

        case R.id.delete:
            onDelete();
            break;

        case R.id.reply:
            onReply();
            break;

        case R.id.reply_all:
            onReplyAll();
            break;

        case R.id.forward:
        case R.id.forward_easyMode:
            onForward();
            break;

        case R.id.mobile_print:
            onPrint();
            return true;

        case R.id.account_settings:
            AccountSettingsXL.actionSettings(getActivity(),
                    Account.getDefaultAccountId(getActivity()));
            return true;

        case R.id.help_menu:
            // When help is configured as a downloadable package and the help plug-in is not
            // installed, a download request is made and nothing else happens.
            if ("downloadable".equals(FloatingFeature.getInstance().getString(
                    "SEC_FLOATING_FEATURE_HELP_HUB_APK_TYPE",
                    "preload"))) {
                if (!PackageInfo.hasPackage(mContext, "com.samsung.helpplugin")) {
                    MessageListXL.requestDownloadingResource(null, getActivity());
                    return true;
                }
            }

            // Opens the help screen at its email section only if the help package is enabled; a
            // missing activity is logged and ignored.
            if (PackageInfo.isEnabledPkg(mContext, "com.samsung.helphub")) {
                try {
                    Intent i = new Intent("com.samsung.helphub.HELP");
                    i.putExtra("helphub:section", "email");
                    startActivity(i);
                } catch (ActivityNotFoundException exception) {
                    Log.d("Email", "onOptionsItemSelected : ActivityNotFoundException");
                }
            }
            return true;

        case R.id.compose_onview:
            UiUtilities.actionCompose(getActivity(),
                    Account.getDefaultAccountId(getActivity()));
            return true;

        case R.id.change_view_font_size:
            selectFontSize();
            return true;


        case R.id.reply_easyMode:

            final String[] replyArray = {
                    getString(R.string.reply_to_sender_action),
                    getString(R.string.reply_all_action) };
            // Same direct-reply-or-chooser rule as the easy-mode action view listener in
            // onCreateOptionsMenu.
            if (getRecipientlength() <= 1
                    && (getRecipientlength() != 1 || isExistMyAddressInRecipient())) {
                onReply();
            } else {
                AlertDialog.Builder replyPopup = new AlertDialog.Builder(getActivity());
                replyPopup.setTitle(R.string.reply_action);
                replyPopup.setItems(replyArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case 0:
                            onReply();
                            break;
                        case 1:
                            onReplyAll();
                            break;
                        }
                    }
                });
                replyPopup.setNegativeButton(
                        getString(R.string.cancel_action).toUpperCase(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                replyPopup.show();
            }
            break;

        case R.id.set_vip:
            // VIP changes return the result of the base class call instead of falling through.
            return setSenderAsVIP();

        case R.id.remove_vip:
            return removeSenderFromVIP();

        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public boolean onDelete() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.delete_action));
        builder.setMessage(getResources().getString(R.string.message_view_delete_saved_email));
        builder.setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The activity is finished first; the file path is built from the saved-email
                // folder and the content's file name, as in the Delete check in
                // onCreateOptionsMenu.
                getActivity().finish();

                File file = new File(Environment.getExternalStorageDirectory()
                        .getAbsolutePath()
                        + "/Saved Email/"
                        + Utility.getContentFileName(getActivity(), mFileEmailUri));
                if (file.exists()) {
                    file.delete();

                    // After deleting, a media-scan action for the saved-email folder is broadcast,
                    // if a context is still held, so other views of that folder can update.
                    Intent intent = new Intent("com.samsung.MEDIA_SCAN",
                            Uri.parse("file://"
                                    + Environment.getExternalStorageDirectory().toString()
                                    + "/Saved Email/"));
                    if (mContext != null) {
                        mContext.sendBroadcast(intent);
                    }
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel_action).toUpperCase(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();

        return true;
    }

    @Override
    public void onReply() {

        // Sends the .eml file to the app's own compose activity as a stream, addressed to the
        // first From address. The subject is the reply prefix, a space and the trimmed subject; a
        // null subject gives the prefix and a space. Nothing happens without a loaded message.
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);

        if (mMessage != null) {
            String s = mMessage.mSubject == null ? "" : mMessage.mSubject.trim();
            Address[] mfrom = Address.unpack(mMessage.mFrom);
            String[] to = { mfrom[0].getAddress() };
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    getString(R.string.messagecompose_check_reply) + " " + s);
            intent.putExtra(android.content.Intent.EXTRA_STREAM, mFileEmailUri);
            intent.setType("message/rfc822");

            intent.setClassName("com.android.email", "com.android.email.activity.MessageCompose");

            startActivity(intent);
        }
    }

    @Override
    public void onReplyAll() {


        if (mMessage != null) {

            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            String s = mMessage.mSubject == null ? "" : mMessage.mSubject.trim();
            Address[] mfrom = Address.unpack(mMessage.mFrom);
            Address[] mto = Address.unpack(mMessage.mTo);
            Address[] mcc = Address.unpack(mMessage.mCc);

            // To has one slot more than the original To list so the sender goes last. For example,
            // To [a, b] from s gives [a, b, s], and Cc is copied as it is.
            String[] to = new String[mto.length + 1];
            String[] cc = new String[mcc.length];

            for (int i = 0; i < mto.length; i++) {
                to[i] = mto[i].getAddress();
            }
            to[mto.length] = mfrom[0].getAddress();

            for (int j = 0; j < mcc.length; j++) {
                cc[j] = mcc[j].getAddress();
            }

            intent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
            intent.putExtra(android.content.Intent.EXTRA_CC, cc);
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    getString(R.string.messagecompose_check_reply) + " " + s);
            intent.putExtra(android.content.Intent.EXTRA_STREAM, mFileEmailUri);
            intent.setType("message/rfc822");

            intent.setClassName("com.android.email", "com.android.email.activity.MessageCompose");

            startActivity(intent);

        }
    }

    @Override
    public void onForward() {
        if (mMessage != null) {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            String s = mMessage.mSubject == null ? "" : mMessage.mSubject.trim();
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    getString(R.string.messagecompose_check_fwd) + " " + s);
            intent.putExtra(android.content.Intent.EXTRA_STREAM, mFileEmailUri);
            intent.setType("message/rfc822");

            intent.setClassName("com.android.email", "com.android.email.activity.MessageCompose");

            startActivity(intent);

        }
    }

    /**
     * True when no message is loaded or its From field unpacks to no addresses; false only when at
     * least one sender address is found.
     */
    public boolean isMessageFromFieldEmpty() {
        boolean isFromEmpty = true;

        if (mMessage != null) {
            Address[] mFrom = Address.unpack(mMessage.mFrom);
            int fromLengtht = 0;
            if (mFrom != null) {
                fromLengtht += mFrom.length;
            }

            if (fromLengtht != 0) {
                isFromEmpty = false;
            }
        }

        return isFromEmpty;
    }

    @Override
    public int getRecipientlength() {

        if (mMessage == null) {
            return 0;
        } else {
            int recipientlength = 0;
            Address[] mto = Address.unpack(mMessage.mTo);
            Address[] mcc = Address.unpack(mMessage.mCc);

            if (mto != null) {
                recipientlength += mto.length;
            }
            if (mcc != null) {
                recipientlength += mcc.length;
            }

            return recipientlength;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Waits 70 ms before handling the change. The finally block makes sure the base handling
        // and the menu rebuild still run if the wait is interrupted.
        try {
            Thread.sleep(70);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            super.onConfigurationChanged(newConfig);
            getActivity().invalidateOptionsMenu();
        }
    }

    private void selectFontSize() {
        // The dialog fragment is shown only while resumed; otherwise the request is ignored.
        if (isResumed()) {
            final Preferences settingValue = Preferences.getPreferences(mContext);
            final float density = getResources().getDisplayMetrics().density;

            DialogInterface.OnClickListener choiceListner = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Choice 0 uses the system font_size setting, falling back to the phone
                    // default. Any other choice maps to SYSTEM_FONT_NUM + which - 1: on a
                    // five-font device, choice 1 gives 5 and choice 3 gives 7. The value is saved
                    // and applied at once.
                    if (which == 0) {
                        int zoom = Settings.System.getInt(mContext.getContentResolver(), "font_size",
                                Preferences.TEXT_ZOOM_PHONE_DEFAULT);

                        settingValue.setTextZoom(zoom);
                        setViewFontSize(zoom, density);
                    } else {
                        settingValue.setTextZoom(SYSTEM_FONT_NUM + which - 1);
                        setViewFontSize(SYSTEM_FONT_NUM + which - 1, density);
                    }
                    dialog.cancel();
                }
            };

            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };

            FontSizeDialog d = new FontSizeDialog(choiceListner, cancelListener);
            d.show(getFragmentManager(), "FontSize");
        }
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public void closeAttachmentLayout() {
        super.closeAttachmentLayout();
    }

    /**
     * AsyncTask for loading a message from file
     */
    private class LoadFileMessageTask extends EmailAsyncTask<Void, Void, Void> {
        private final Uri mMessageUri;

        public LoadFileMessageTask(Uri contentUri) {
            super(mTaskTracker);
            mMessageUri = contentUri;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (EmailFeature.DEBUG_EML_OPEN_TIME_CHECK) {
                    EmailFeature.debugTime("DEBUG_EML_OPEN_TIME_CHECK", "MessageFileViewFragment::LoadFileMessageTask - doInBackground() - start");
                }

                if (mMessageUri != null ) {
                    // -1 marks the account as not yet known while the URI is read.
                    mAccountId = -1;
                    // From inside the email app the account comes from the first path segment; an
                    // outside file gets EML_ACCOUNTID.
                    if (((MessageFileView) getActivity()).isFromEmailContext) {
                        if (mMessageUri.getPathSegments().get(0)==null) {
                            return null;
                        }
                        mAccountId = Integer.valueOf(mMessageUri.getPathSegments().get(0));
                    } else {
                        mAccountId = EML_ACCOUNTID;
                    }
                    // The message and completion flag are written from this background thread and
                    // read later on the UI thread in onSuccess and openMessageSync.
                    mMessage = getController().loadMessageFromUri(mMessageUri, mAccountId);
                    mMessageLoadComplete = true;

                    if (EmailFeature.DEBUG_EML_OPEN_TIME_CHECK) {
                        EmailFeature.debugTime("DEBUG_EML_OPEN_TIME_CHECK", "MessageFileViewFragment::LoadFileMessageTask - doInBackground() - end");
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onSuccess(Void result) {
            if (EmailFeature.DEBUG_EML_OPEN_TIME_CHECK) {
                EmailFeature.debugTime("DEBUG_EML_OPEN_TIME_CHECK", "MessageFileViewFragment::LoadFileMessageTask - onSuccess() - start");
            }

            // A failed parse shows an error, returns RESULT_CANCELED to the caller and closes the
            // screen; otherwise the base class is told to display the message.
            if (mMessage == null) {
                EmailUtility.showToast(getActivity(), R.string.message_open_error, Toast.LENGTH_SHORT);
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            } else {
                onLoadMessage();
            }

            mMessageFileView.setEnableBottomActionBarButton();
             // The menu is rebuilt only if the fragment is still attached, and the menu is
             // switched on only now, after the load, so it reflects the loaded message.
             if (getActivity() != null) {               
                getActivity().invalidateOptionsMenu();
            }
            MessageFileViewFragment.this.setHasOptionsMenu(true);

            if (EmailFeature.DEBUG_EML_OPEN_TIME_CHECK) {
                EmailFeature.debugTime("DEBUG_EML_OPEN_TIME_CHECK", "MessageFileViewFragment::LoadFileMessageTask - onSuccess() - end");
            }
        }

    }

    @Override
    public Long getMessageId() {
        return (mMessage != null) ? mMessage.mId : Long.valueOf(EML_MESSAGEID);
    }

    @Override
    protected boolean IsEAS() {
        // Based on whatever account the load chose, including EML_ACCOUNTID for outside files.
        return Controller.isExchange(mAccountId);
    }

    /**
     * Reads the account's protocol version as a number; for example "14.1" gives true and "12.1"
     * gives false. A null version also gives false.
     */
    protected boolean IsSupportIRM() {
        boolean mIsSupportIRM = false;
     // check if protocol version of Account is at least 14.1
        Account mAccount =
                Account.restoreAccountWithId(mContext, mAccountId);
        if (mAccount.mProtocolVersion != null) {

            if (EasRefs.getProtocolVersionDouble(mAccount.mProtocolVersion)
                    >= 14.1) {
                mIsSupportIRM = true;
            } else {
                mIsSupportIRM = false;
            }
        }
        return mIsSupportIRM;
    }

    /** The screen's taps (its gesture detector hears the page's touches). */
    private android.view.GestureDetector mGestureDetector;

    /** The page: the message's body in the message web view, its touches handed to the screen's detector. */
    @Override
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container,
            Bundle savedInstanceState) {
        // The fragment's whole view is a MessageWebView.
        mMessageWebView = new MessageWebView(getActivity());
        // A touch is consumed only when a detector exists and handles it; otherwise the web view
        // handles it as usual.
        mMessageWebView.setOnTouchListener((v, event) -> mGestureDetector != null
                && mGestureDetector.onTouchEvent(event));
        return mMessageWebView;
    }

    /** The loaded message's body shown on the page (its HTML, else its text). */
    @Override
    protected void updateHeaderView(EmailContent.Message message, boolean nextMessage) {
        // Runs the base header update first. The body is then read by message id: HTML is shown as
        // is, and plain text is HTML-escaped inside a pre block, e.g. "a<b" becomes
        // "<pre>a&lt;b</pre>". Null text shows as an empty block.
        super.updateHeaderView(message, nextMessage);
        if (mMessageWebView == null || message == null) {
            return;
        }
        EmailContent.Body.BodyContent body = EmailContent.Body.restoreBodyContentWithMessageId(mContext, message.mId);
        String html = body.mIsHtml ? body.mContent
                : "<pre>" + android.text.TextUtils.htmlEncode(body.mContent == null ? "" : body.mContent) + "</pre>";
        // Loaded as UTF-8 HTML with no base URL.
        mMessageWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    /** The screen's .eml file: loaded and shown. */
    public void setFileUri(Uri uri) {
        // Same rules as openMessage: a null URI throws and a background load starts.
        openMessage(uri);
    }

    public void setGestureDetector(android.view.GestureDetector detector) {
        mGestureDetector = detector;
    }

    /** The page under the screen's bars, or, in full screen (bars hidden), over the whole window. */
    public void setFullScreen(boolean fullScreen, boolean animate) {
        // Turning off fitsSystemWindows lets the page extend under the system bars, and
        // requestApplyInsets makes the change take effect; nothing happens before the view exists.
        if (getView() != null) {
            getView().setFitsSystemWindows(!fullScreen);
            getView().requestApplyInsets();
        }
    }

    /** The loaded message shown on the page again. */
    public void refreshWebContent() {
        // Re-runs the whole header update, base part included, and does nothing before a message
        // is loaded.
        if (mMessage != null) {
            updateHeaderView(mMessage, false);
        }
    }
}
