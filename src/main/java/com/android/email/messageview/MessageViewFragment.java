/*
 * Shows one email, or one member of a conversation, in the reading screen hosted by MessageListXL,
 * and adds the actions around it: the options menu, the header popup, star and follow-up toggling,
 * reply, forward, delete, move, save-as-file and IRM removal. newInstance or
 * onMessageviewValueUpdated set the message id, mailbox id and conversation list; onCreate then
 * derives the mailbox type and resolves the host's UIHandler, because both need an attached
 * activity. onCreateOptionsMenu inflates the menu and onPrepareOptionsMenu adjusts it in passes,
 * driven by mailbox type, account kind, IRM license flags, orientation and split mode. Menu, click
 * and popup handlers call helpers that go on to the controller, ActivityHelper, UiUtilities or
 * dialogs, and results come back through onActivityResult and the blacklist callbacks. The current
 * id mImmutableMessageId and the conversation list mMessageInfoList are shared state, changed
 * under mLock by the setters, openMessage and clearContent.
 */
package com.android.email.messageview;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.GateConfig;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.Controller;
import com.android.email.DataConnectionUtil;
import com.android.email.Email;
import com.android.email.EmailUtility;
import com.android.email.Log;
import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.RefreshManager;
import com.android.email.activity.ActivityHelper;
import com.android.email.activity.CustomSpinner;
import com.android.email.activity.MessageListXL;
import com.android.email.activity.MoveToDialog;
import com.android.email.activity.UIHandler;
import com.android.email.activity.UiUtilities;
import com.android.email.activity.Welcome;
import com.android.email.activity.blacklist.BlacklistSendersDialog;
import com.android.email.activity.blacklist.UnBlacklistSendersDialog;
import com.android.email.activity.messagelist.ConversationData;
import com.android.email.activity.messagelist.FolderWatcher;
import com.android.email.activity.setup.SpinnerOption;
import com.android.email.activity.utils.PackageInfo;
import com.android.email.irm.IRMEnforcer;
import com.android.email.messageview.messageviewpager.MessageViewValue;
import com.android.email.messageview.util.DVFSHelperWrapper;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.cac.CACException;
import com.android.emailcommon.internet.Rfc822Output;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.PackedString;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent.Attachment;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.EmailContent.Message;
import com.android.emailcommon.utility.AppLogging;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.PermissionUtil;
import com.android.emailcommon.utility.Utility;
import com.samsung.android.sdk.look.smartclip.SlookSmartClip;
import com.samsung.android.sdk.look.smartclip.SlookSmartClipMetaTag;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * This fragment shows a message.
 */
public class MessageViewFragment extends
        MessageViewFragmentBase implements BlacklistSendersDialog.Callback,
        UnBlacklistSendersDialog.Callback {
    private static final String TAG = "MessageViewFragment >>";

    /**
     * Static, so every instance shares one value. Each options-item selection first resets it to
     * false. Move, mark-unread, block, unblock, save and print set it to true, whether they come
     * from the options menu or from the header popup.
     */
    public static boolean mIsAirJumpDeactivation = false;
    private Activity mActivity;
    /**
     * Stays -1 until setMailboxId runs. A negative id is not a database row: setMailboxId and
     * setMailboxType copy it straight into mMailboxType, except -10, which they resolve from the
     * open message's own mailbox.
     */
    private long mMailboxId = -1L;
    /**
     * Drives most of the menu decisions. It is compared against the Mailbox type constants and
     * also against the literal values that come straight from negative mailbox ids, plus 9.
     */
    private int mMailboxType = -1;
    // lock for mImmutableMessageId
    private final Object mLock = new Object();

    /**
     * Never null. It starts as the shared no-op EmptyCallback, and setCallback puts that object
     * back when it is given null, so calls such as mCallback.onEditScheduledMail() need no check.
     */
    private MessageViewFragment.Callback mCallback = MessageViewFragment.EmptyCallback.INSTANCE;

    // The reading screen's handler (its host MessageListXL's) and the pager's folder state, held here: their types
    // belong to the reading cycle, which the base is built without.
    protected com.android.email.activity.UIHandler mUIHandler;
    /**
     * Set only by setCallback. onClickFavorite, onActivityResult and onCompose read its mailbox
     * and account ids, so setCallback must run before any of those paths is reached.
     */
    protected FolderWatcher mFolderWatcher;

    // Drawables for the favorite and follow-up flag icons
    private Drawable mFavoriteIconOn;
    /**
     * onCreate loads all five drawables once and onDestroy drops them. updateHeaderView and
     * onClickFavorite put them onto mFavoriteIcon, depending on the star or follow-up state.
     */
    private Drawable mFavoriteIconOff;
    private Drawable mFollowUpFlagSet;
    private Drawable mFollowUpFlagComplete;
    private Drawable mFollowUpFlagClear;

    // Menu
    private MenuItem mReplyItem;
    /**
     * onPrepareOptionsMenu refreshes these from the current menu on every pass, so they always
     * point at items of the latest menu. onDestroy drops them.
     */
    private MenuItem mReplyPopupItem;
    private MenuItem mForwardItem;
    /**
     * Kept so that setNavigationMenu can enable or disable the newer and older arrows directly,
     * without rebuilding the whole menu.
     */
    private MenuItem mNewerMessage = null;
    private MenuItem mOlderMessage = null;
    private MenuItem mReplyItemEasyMode; // easymode of menu
    private MenuItem mForwardItemEasyMode;

    /**
     * When true, onCreateOptionsMenu hides the mark-as-unread item.
     */
    private boolean mFromSocialHub;
    /**
     * Read again from EmailFeature.isEasyHomeMode in onPrepareOptionsMenu, updateHeaderView and
     * enableHelpMenu. onCreateOptionsMenu uses whatever value the last of those calls left here.
     */
    private boolean mIsEasyMode;

    final boolean USE_INTENT = true;

    /**
     * onCreate registers it with the controller and onDestroy removes it. It overrides only the
     * meeting-edited response, and it acts only for the message this fragment shows while the page
     * is visible.
     */
    private Controller.Result mResultCallback = null;
    /**
     * Created together with the fragment. onDestroy sets it to null, and onActivityResult creates
     * a new one before posting the delayed move.
     */
    private Handler mHandler = new Handler();

    /**
     * Holds the open delete confirmation. Both delete dialogs refuse to open a second one while
     * this one is non-null and showing, and every button and cancel path clears it again.
     */
    private AlertDialog mDeleteDialog = null;
    private AlertDialog mConfirmationDialog = null;

    /**
     * showSaveEmailDialog builds these again on each call. The trimmed text of the edit field
     * becomes the file name handed to SaveEmailTask.
     */
    private View mSaveEmailDialogView = null;
    private EditText mSaveEmailEditText = null;
    private AlertDialog mSaveEmailDialog = null;

    // Maximum length of the file name typed in the save dialog
    private int MAX_EDITTEXT_LENGTH = 50;

    // IRM removal flag of the current message
    public int mRemoveIrmProtectionFlag = -1;

    /**
     * Gate used in onPrepareOptionsMenu: while it is false the move item stays hidden, whatever
     * the mailbox or message allow.
     */
    private boolean hasMailboxToMove = true;
    // Async task for saving email
    private SaveEmailTask mSaveEmailTask;
    /**
     * Two-entry adapter built by setupReplyAllView. Position 0 maps to onReply and position 1 to
     * onReplyAll.
     */
    private ArrayAdapter<SpinnerOption> mReplyAllAdapter;
    private CustomSpinner mReplyAllViewSpinner;

    /**
     * Dismissed in onDestroy if it is still showing.
     */
    private AlertDialog mInvitationDialog = null;

    /**
     * Makes the GATE message-opened log line appear once per display. onMarkAsRead clears it after
     * logging, and setExtraUserVisibleHint arms it again when the page is hidden after its load
     * finished.
     */
    private boolean mCheckGateMessage = true;

    /**
     * -1 means no message. setMessageId, setMessageInfoList and openMessage change it under mLock;
     * clearContent resets it under mLock and showNoSelect resets it directly. Reply, forward,
     * save, IRM and move all act on this id.
     */
    Long mImmutableMessageId = -1L;
    /**
     * newInstance and onMessageviewValueUpdated set it to the pager value's message id;
     * getParentId exposes it.
     */
    private Long mParentId = -1L;

    private ActionBar mActionBar;
    private View mActionBarMessageViewCustomView;
    private LinearLayout mMessageViewActionBar;
    private TextView mActionBarTitle;
    /**
     * Members of the shown conversation, or null for a single message. setMessageInfoList makes
     * its first entry the current message, and openMessage switches to another entry by id.
     */
    private ArrayList<ConversationData> mMessageInfoList = null;
    private int mPositionOfPager = -1;
    private boolean mIsCreateOpen = false;
    private int mOpenMode = UIHandler.SELECT_MESSAGE_NORMAL;

    /**
     * Same value as the literal 4 that moveMessage hands MoveToDialog and that onActivityResult
     * checks as the request code of a move result.
     */
    private final int MAILBOXES_MOVE_TO_MESSAGE = 4;

    /**
     * Public no-argument constructor, which the framework needs to re-create fragments.
     * newInstance fills in the state afterwards through the setters.
     */
    public MessageViewFragment() {
        mCallback = MessageViewFragment.EmptyCallback.INSTANCE;
    }

    @Override
    public Long getMessageId() {
        // Returns the boxed id. Comparisons with a long, as in the meeting callback, unbox it, and
        // -1 means that no message is selected.
        return mImmutableMessageId;
    }

    public Long getParentId() {
        return mParentId;
    }

    @Override
    public boolean getCreateOpen() {
        return mIsCreateOpen;
    }

    @Override
    public int getOpenMode() {
        return mOpenMode;
    }

    @Override
    public ArrayList<ConversationData> getMessageInfoList() {
        return mMessageInfoList;
    }

    @Override
    public void restoreDeleteId(long deleteId, boolean restore) {
        if (restore == true) {
            if (mMessageInfoList != null && mDeletedMessageData != null &&
                    mDeletedMessageData.mMessageId == deleteId &&
                    mDeletedView != null) {
                // Acts only while the base still holds the deleted view and data for this same id.
                // A stale id skips the restore, but the bookkeeping below is still cleared.
                makeVisible(mDeletedView, true);
                new RenderMessageTask().executeParallel();

                mDeletedMessageOnConversationView = false;
                mOpenMessageAfterDeleteAction = false;
            }
        } else {
            if (mMessageInfoList != null) {
                // Removes only the first entry with this id. The break stops the loop before the
                // element that shifted into index i could be skipped or examined again.
                for (int i = 0; i < mMessageInfoList.size(); i++) {
                    if (mMessageInfoList.get(i).mMessageId == deleteId) {
                        mMessageInfoList.remove(i);
                        break;
                    }
                }
                // -1 means no next message is recorded, so the header index is left as it is.
                if (mNextMessageIdforConversation != -1L) {
                    setIndexOfHeader(findIndexById(mNextMessageIdforConversation));
                }
            }
        }
        // Cleared on both branches, so that the next delete starts from a clean state.
        mDeletedMessageId = -1;
        mDeletedView = null;
        mDeletedMessageData = null;
        mDeleteCheckStatus = false;
        mCreateConversationCompleted = true;
        updateActionBarTitle();
        // The fragment may already be detached, in which case no menu is rebuilt.
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
        updateLayoutHeight();
    }

    public void initializeDeleteItem() {
        // Clears only the base's delete-pending flag; the deleted view and data are left for
        // restoreDeleteId.
        if (mDeleteCheckStatus == true) {
            mDeleteCheckStatus = false;
        }
    }

    @Override
    public ConversationData getMessageInfo(Object messageId) {
        synchronized (mLock) {
            if (mMessageInfoList != null) {
                for (int i = 0; i < mMessageInfoList.size(); i++) {
                    if (messageId.equals(mMessageInfoList.get(i).mMessageId)) {
                        return mMessageInfoList.get(i);
                    }
                }
            }
            // null when there is no list or when no entry has this id.
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
        // Under any other host activity mUIHandler stays null, which is why most uses below check
        // it first.
        if (mActivity instanceof com.android.email.activity.MessageListXL) {
            mUIHandler = ((com.android.email.activity.MessageListXL) mActivity).getUIHandler();
        }
        // Runs after mActivity is set, because setMailboxType does nothing without an activity.
        // The mailbox id must already have been set, normally by newInstance.
        setMailboxType();
        Resources res = getActivity().getResources();
        mFavoriteIconOn = res.getDrawable(R.drawable.message_view_favorite_on_selector_white);
        mFavoriteIconOff = res.getDrawable(R.drawable.message_view_favorite_off_selector_white);

        mFollowUpFlagSet = res.getDrawable(R.drawable.message_view_flag_on_selector);
        mFollowUpFlagComplete = res.getDrawable(R.drawable.message_view_flag_complete_selector);
        mFollowUpFlagClear = res.getDrawable(R.drawable.message_view_flag_off_selector_white);

        // Needs mActivity, so it comes after the assignment above. It inflates the custom title
        // view that controlVi ewCustomView later installs in the action bar.
        loadViewCustomView();

        mResultCallback = new Controller.Result() {

            @Override
            public void sendMeetingEditedResponseCallback(boolean success, final long messageId,
                    final long draftId) {
                // Ignores results for other messages and results arriving while this page is not
                // the visible one.
                if (messageId == getMessageId() && mUserVisible) {
                    if (success) {
                        // UI and callback work is posted through mHandler to the thread that
                        // created the fragment, instead of running on the thread that delivered
                        // the result.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setPreviousMeetingResponseMsgId(messageId);
                                mCallback.onSendMeetingEditedResponse(true);
                            }
                        });
                    } else {
                        // Change the mPreviousResponse to be -1
                        final Message message = getMessage();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (message != null) {
                                    PackedString meetinginfo = new PackedString(
                                            message.mMeetingInfo);
                                    // With no draft (draftId -1), the failure toast is shown
                                    // unless the message is EAS and its RESPONSE entry is "0". For
                                    // example, an EAS message with RESPONSE "2" still gets the
                                    // toast.
                                    if (meetinginfo != null && draftId == -1) {
                                        if (!"0".equals(meetinginfo.get("RESPONSE"))
                                                || !"eas".equals(message.mAccountSchema)) {
                                            Toast.makeText(
                                                    Email.getEmailContext(),
                                                    R.string.toast_when_sending_failed,
                                                    Toast.LENGTH_LONG).show();
                                        }

                                    }
                                    // The invitation controls come back only if the failed
                                    // response was recorded for this message. The recorded
                                    // response is then cleared in both places.
                                    if (sPreviousMeetingResponseMsgId == messageId) {
                                        mInvitationContent.setVisibility(View.VISIBLE);
                                    }
                                    mPreviousMeetingResponse = -1;
                                    setPreviousMeetingResponseMsgId(-1);
                                }
                            }
                        });
                        // delete the draft if draftId > -1
                        if (draftId > -1) {
                            // The draft is reloaded to get its account key for deleteMessage; a
                            // draft that cannot be found is skipped. This part runs on the
                            // delivering thread, not through mHandler.
                            final Message draft = Message.restoreMessageWithId(getActivity(), draftId);
                            if (draft != null) {
                                getController().deleteMessage(new long[] {draftId},
                                        draft.mAccountKey);
                            }
                        }
                    }
                }
            }
        };
        getController().addResultCallback(mResultCallback);

        // Opening a message closes an open account drawer, so the drawer does not cover the
        // reading screen.
        if (mUIHandler != null && mUIHandler.isAccountDrawerOpen() == true) {
            mUIHandler.closeDrawer();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // In this feature mode, focus starts on the action bar and the parent of the home button
        // is made non-focusable.
        if (EmailFeature.isChinesePremiumFolder(mContext) == true) {
            if (getActionBarView() != null) {
                getActionBarView().requestFocus();
            }
            if (getActionBarHomeView() != null) {
                LinearLayout homeParent = (LinearLayout)getActionBarHomeView().getParent();
                if (homeParent != null && homeParent instanceof LinearLayout) {
                    homeParent.setFocusable(false);
                }
            }
        }
        AppLogging.insertLog(mContext, "com.android.email", "VIEW");
        // Only the visible page gets the smart-clip deep-link tag. Its value ends with view@
        // followed by getMessageId(); message 42 gives view@42.
        if (mUserVisible) {
            SlookSmartClip sm = new SlookSmartClip(view);
            sm.addMetaTag(new SlookSmartClipMetaTag("app_deep_link","appto://com.android.email/welcome?panel=view@" + getMessageId()));
        }
        return view;
    }

    @Override
    protected boolean onLoadContentView(View view, long messageId) {

        boolean retVal = super.onLoadContentView(view, messageId);

        // Without the content layout none of the views below can be found, so the result is forced
        // to false even when the base succeeded.
        if (mLinearLayoutCurMsgContent == null) {
            retVal = false;
            Log.e("Email", "mLinearLayoutCurrentMessageContent is null in onContentView");
        } else {

            // The reply and reply-all spinner is wired only when the host's split mode is off.
            if (mUIHandler != null && mUIHandler.getSplitEnabled() == false) {
                mReplyAllViewSpinner = (CustomSpinner)mLinearLayoutCurMsgContent.findViewById(R.id.reply_all_spinner);
                setupReplyAllView();
            }
            // Update Favorites icon
            if (mFavoriteIcon == null) {
                // Looked up once and then reused. closeContentsView leaves it in place; onDestroy
                // clears it.
                mFavoriteIcon = (ImageView)mLinearLayoutCurMsgContent.findViewById(R.id.favorite);
            }
            if (mFavoriteIcon != null) {
                // This fragment handles the click itself, and onClick sends R.id.favorite to
                // onClickFavorite.
                mFavoriteIcon.setOnClickListener(this);
            }
        }
        return retVal;
    }

    @Override
    protected void setActionBarTitle(String title, boolean bViewAttachmentMode) {

        // In landscape with the right pane showing and split mode off, the home, up and default
        // title are hidden so that only the custom title shows.
        if (mUIHandler != null && mUIHandler.getSplitEnabled() == false && mUIHandler.isRightPaneVisible() == true
                && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayHomeAsUpEnabled(false);
            mActionBar.setDisplayShowTitleEnabled(false);
        }

        // Schedules the custom title view for the visible page; the text is then set below on the
        // same TextView.
        setActionBarTitle(false);

        if (mActionBarTitle != null) {
            // Attachment mode uses 22dip with a light shadow. Otherwise portrait allows two lines
            // at 17dip and landscape one line at 19dip, both without shadow.
            if (bViewAttachmentMode == true) {
                mActionBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                mActionBarTitle.setShadowLayer(0.1f, 0, 1, getResources().getColor(R.color.actionbartitle_textshadow));
            } else {
                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mActionBarTitle.setSingleLine(false);
                    mActionBarTitle.setMaxLines(2);
                    mActionBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                } else {
                    mActionBarTitle.setSingleLine(true);
                    mActionBarTitle.setMaxLines(1);
                    mActionBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
                }
                mActionBarTitle.setShadowLayer(0, 0, 0, 0);
            }

            // In conversation mode the count from getMessageListInfoSize is appended. If it
            // returns 3, subject "Lunch" becomes "Lunch (3)" and an empty subject becomes " (3)".
            if (EmailFeature.isConversationViewMode() &&
                    mMessageInfoList != null &&
                    mActionBarTitle != null &&
                    isAttachmentLayout() == false && getMessageListInfoSize(mMessageInfoList) > 0) {
                if (title == null || "".equals(title)) {
                    mActionBarTitle.setText(" (" + getMessageListInfoSize(mMessageInfoList) + ")");
                } else {
                    mActionBarTitle.setText(title + " (" + getMessageListInfoSize(mMessageInfoList) + ")");
                }
            } else if (isAttachmentLayout() == true) {
                mActionBarTitle.setText(mContext.getResources().getString(R.string.attachments_action));
            } else {
                if (title == null || "".equals(title)) {
                    mActionBarTitle.setText("");
                } else {
                    mActionBarTitle.setText(title);
                }
            }
        }
    }

    @Override
    protected void closeContentsView(boolean unbindLinearLayout) {
        super.closeContentsView(unbindLinearLayout);
        if (unbindLinearLayout == true) {
            mReplyAllViewSpinner = null;
        }
    }

    @Override
    public void onResume() {
        EmailFeature.CheckTranslate(mContext);
        super.onResume();
    }

    @Override
    public void onPause() {
        // The assistant-menu entry is withdrawn only for the visible page, and only while the
        // system setting is on.
        if (isUserVisible() && getEnableAssistantMenu(mActivity) != 0) {
            unregisterAssistantMenu();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops any running save task before its dialog is dismissed and the task reference is
        // dropped.
        Utility.cancelTaskAndInterrupt(mSaveEmailTask);
        if (mSaveEmailDialog != null && mSaveEmailDialog.isShowing()) {
            mSaveEmailDialog.dismiss();
        }
        mSaveEmailTask = null;
        // Removes the callback added in onCreate, so the controller stops calling into this
        // fragment.
        if (getController() != null && mResultCallback != null) {
            getController().removeResultCallback(mResultCallback);
        }
        unregisterAssistantMenu();

        // References are dropped so that the destroyed fragment no longer keeps views, drawables
        // or its activity reachable.
        mActionBarMessageViewCustomView = null;
        mMessageViewActionBar = null;
        mActionBarTitle = null;
        mFavoriteIcon = null;
        mFavoriteIconOn = null;
        mFavoriteIconOff = null;
        mFollowUpFlagSet = null;
        mFollowUpFlagComplete = null;
        mFollowUpFlagClear = null;
        mReplyAllAdapter = null;
        if (mReplyAllViewSpinner != null) {
            mReplyAllViewSpinner.setAdapter(null);
            mReplyAllViewSpinner = null;
        }
        mActivity = null;
        if (mInvitationDialog != null
                && mInvitationDialog.isShowing()) {
            mInvitationDialog.dismiss();
            mInvitationDialog = null;
        }

        // mHandler becomes null here. onActivityResult creates a new one if it needs to post, and
        // the meeting callback that posts to it was removed above.
        mHandler = null;
        mAm = null;
        mReplyItem = null;
        mReplyPopupItem = null;
        mForwardItem = null;

        mNewerMessage = null;
        mOlderMessage = null;
        mReplyItemEasyMode = null;

        mForwardItemEasyMode = null;

        super.onDestroy();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Skipped while the fragment is not in or the account drawer is showing. The cast assumes
        // the host is MessageListXL.
        if (menu != null && mIsFragmentIn == true && !((MessageListXL)mActivity).isAccountDrawerVisible()) {
            Account account = getAccount();
            mIsEasyMode = EmailFeature.isEasyHomeMode(mContext);

            Log.d(TAG,"[MVF] onPrepareOptionsMenu() ");

            final MenuItem replyItem = menu.findItem(R.id.reply);
            final MenuItem replyPopupItem = menu.findItem(R.id.reply_popup);
            final MenuItem readUnReadItem = menu.findItem(R.id.mark_as_unread);
            final MenuItem blockSenders = menu.findItem(R.id.block_sender);
            final MenuItem unblockSenders = menu.findItem(R.id.unblock_sender);
            final MenuItem forwardItem = menu.findItem(R.id.forward);
            final MenuItem deleteItem = menu.findItem(R.id.delete);
            final MenuItem moveItem = menu.findItem(R.id.move);
            final MenuItem saveItem = menu.findItem(R.id.save_email);
            final MenuItem removeIrm = menu.findItem(R.id.remove_irm_protection);
            final MenuItem mobilePrintItem = menu.findItem(R.id.mobile_print);
            final MenuItem refreshBodyHtmlItem = menu.findItem(R.id.refresh_messagebody_html);
            final MenuItem refreshBodyMimeItem = menu.findItem(R.id.refresh_messagebody_mime);
            final MenuItem refreshBodyHtmlSaveItem = menu.findItem(R.id.refresh_messagebody_html_save);
            final MenuItem refreshBodyMimeSaveItem = menu.findItem(R.id.refresh_messagebody_mime_save);

            final MenuItem editSchduledItem = menu.findItem(R.id.edit_scheduled_mail);
            final MenuItem setVIP = menu.findItem(R.id.set_vip);
            final MenuItem removeVIP = menu.findItem(R.id.remove_vip);

            final MenuItem composeItem = menu.findItem(R.id.compose_onview);
            final MenuItem ruleForFiltering = menu.findItem(R.id.rule_for_filtering);
            // The navigation and easy-mode items are kept in fields, for setNavigationMenu and for
            // the later passes here.
            mNewerMessage = menu.findItem(R.id.newer);
            mOlderMessage = menu.findItem(R.id.older);

            final MenuItem translateMessage = menu.findItem(R.id.translate);

            mReplyItemEasyMode = menu.findItem(R.id.reply_easyMode);
            mForwardItemEasyMode = menu.findItem(R.id.forward_easyMode);

            mReplyItem = replyItem;
            mReplyPopupItem = replyPopupItem;
            mForwardItem = forwardItem;

            int Orientation = getResources().getConfiguration().orientation;

            try {
                // Move shows only when the mailbox allows moving messages out and either the
                // loaded message is not an SMS or, with no message loaded, a conversation of more
                // than one message is shown.
                if (!Mailbox.canMoveFrom(mActivity, mMailboxId)) {
                    moveItem.setVisible(false);
                } else {
                    if (hasMailboxToMove == true) {
                        Message msg = getMessage();
                        if (msg != null) {
                            if (isSMS(msg)) {
                                moveItem.setVisible(false);
                            } else {
                                moveItem.setVisible(true);
                            }
                        } else if ( (EmailFeature.isConversationViewMode() &&
                                mMessageInfoList != null && mMessageInfoList.size() > 1) ) {
                            moveItem.setVisible(true);
                        } else {
                            moveItem.setVisible(false);
                        }
                    } else {
                        moveItem.setVisible(false);
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            try {
                if (!Mailbox.isMailboxTypeReplyAndForwardable(mMailboxType)) {
                    replyItem.setVisible(false);
                    replyPopupItem.setVisible(false);
                    forwardItem.setVisible(false);
                } else {
                    // Reply-all, the popup item, is offered with more than one recipient, or with
                    // exactly one that is not the user's own address. A message sent only to the
                    // user gets reply alone.
                    if ( getRecipientlength() > 1 || ( (getRecipientlength() == 1) && !isExistMyAddressInRecipient() ) ) {
                        replyItem.setVisible(true);
                        replyPopupItem.setVisible(true);
                    } else {
                        replyItem.setVisible(true);
                        replyPopupItem.setVisible(false);
                    }
                    forwardItem.setVisible(true);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            try {
                // An account id of -1 hides delete; its enabled state follows the base's
                // isDeleteItemEnable flag either way.
                if (getAccountId() == -1) {
                    deleteItem.setVisible(false);
                } else {
                    deleteItem.setVisible(true);
                }
                deleteItem.setEnabled(isDeleteItemEnable);

                readUnReadItem.setVisible(true);
                boolean isReadUnreadPossible = true;
                boolean isOutBox = false;
                boolean isDraftBox = false;
                // Outbox-like and draft-like mailboxes are matched both by the constants and by
                // the literal values 9, -6 and -5 that come from the mailbox id.
                if ( (mMailboxType == Mailbox.TYPE_OUTBOX) || (mMailboxType == 9) || (mMailboxType == -6) ) {
                    Log.d(TAG,"[onPrepareOptionsMenu] OutBox");
                    isOutBox = true;
                }
                if ( (mMailboxType == Mailbox.TYPE_DRAFTS) || (mMailboxType == -5) ) {
                    Log.d(TAG,"[onPrepareOptionsMenu] Draft");
                    isDraftBox = true;
                }
                if ( isOutBox || isDraftBox ) {
                    isReadUnreadPossible = false;
                }

                // Delete disappears in drafts, and in the outbox only while a send is running.
                // getSendingProgressFlag asks RefreshManager again on every pass.
                if ( (getSendingProgressFlag() && isOutBox) || isDraftBox ) {
                    deleteItem.setVisible(false);
                    deleteItem.setEnabled(false);
                }
                if (isReadUnreadPossible == false) {
                    readUnReadItem.setVisible(false);
                }

            } catch (NullPointerException e) {
            }

            try {
                // Easy mode hides every secondary item and swaps the normal reply and forward for
                // their easy-mode versions.
                if (mIsEasyMode) {
                    mobilePrintItem.setVisible(false);
                    ruleForFiltering.setVisible(false);
                    composeItem.setVisible(false);
                    saveItem.setVisible(false);

                    setVIP.setVisible(false);
                    removeVIP.setVisible(false);

                    blockSenders.setVisible(false);
                    unblockSenders.setVisible(false);

                    readUnReadItem.setVisible(false);
                    moveItem.setVisible(false);
                    mNewerMessage.setVisible(false);
                    mOlderMessage.setVisible(false);

                    mReplyItem.setVisible(false);
                    mReplyPopupItem.setVisible(false);
                    mForwardItem.setVisible(false);

                    mReplyItemEasyMode.setVisible(true);
                    mForwardItemEasyMode.setVisible(true);
                } else {
                    mReplyItemEasyMode.setVisible(false);
                    mForwardItemEasyMode.setVisible(false);

                    if (!Utility.notSupportMobilePrint(mActivity)) {
                    }
                    ruleForFiltering.setVisible(true);
                    composeItem.setVisible(true);

                    saveItem.setVisible(true);

                    // VIP items are hidden in outbox, sent and the literal types listed. Elsewhere
                    // set or remove shows, depending on whether the sender is already a VIP; with
                    // no sender address both are hidden.
                    if (mMailboxType == Mailbox.TYPE_OUTBOX ||
                        mMailboxType == Mailbox.TYPE_SENT ||
                        mMailboxType == 9 ||
                        mMailboxType == -6 ||
                        mMailboxType == -8) {
                        setVIP.setVisible(false);
                        removeVIP.setVisible(false);
                    } else {
                        if (getSenderAddress() == null) {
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
                    }

                    boolean isPOP3Account = false;
                    if (account != null) {
                        isPOP3Account = Controller.isPop(account.mId);
                    }
                    // Block and unblock are offered for non-POP accounts outside drafts, sent,
                    // outbox and type 9, when the sender can be blacklisted. Inside the account's
                    // spam folder, unblock replaces block.
                    if ((mMailboxType != Mailbox.TYPE_DRAFTS)
                            && (mMailboxType != Mailbox.TYPE_SENT)
                            && (mMailboxType != Mailbox.TYPE_OUTBOX)
                            && (mMailboxType != 9)
                            && fromAbletoAddBlackList() && !isPOP3Account) {
                        if (account != null
                                && account.mSpamfolderkey == getMailboxId()) {
                            blockSenders.setVisible(false);
                            unblockSenders.setVisible(true);
                        } else {
                            blockSenders.setVisible(true);
                            unblockSenders.setVisible(false);
                        }
                    } else {
                        blockSenders.setVisible(false);
                        unblockSenders.setVisible(false);
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            try {
                removeIrm.setVisible(false);
                // For EAS with IRM support, the license flag limits print, reply, reply-all and
                // forward. Each result is ANDed with the item's current state, so an item hidden
                // by an earlier pass stays hidden. Remove-protection shows only when export is
                // allowed and the removal flag is not already 1.
                if (IsEAS()) {
                    Message msg = getMessage();
                    if (mIsSupportIRM) {
                        IRMEnforcer enf = IRMEnforcer.getInstance();
                        boolean bIsIRMmsg = enf.isIRMEnabled(mImmutableMessageId);
                        // Show Remove IRM protection menu
                        removeIrm.setVisible(bIsIRMmsg);
                        // Disable save email menu
                        if (!isSMS()) {
                            saveItem.setEnabled(!bIsIRMmsg);
                        }
                        int tmpIRMLicenseFlag = enf.getIRMLicenseFlag(mImmutableMessageId);
                        // Disable print menu
                        mobilePrintItem.setEnabled(
                            mobilePrintItem.isEnabled() && IRMEnforcer.isPrintAllowed(tmpIRMLicenseFlag));
                        // Disable reply menu
                        mReplyItem = replyItem.setVisible(
                                replyItem.isVisible() && IRMEnforcer.isReplyAllowed(tmpIRMLicenseFlag));
                        mReplyPopupItem = replyPopupItem.setVisible(
                                replyPopupItem.isVisible() && IRMEnforcer.isReplyAllAllowed(tmpIRMLicenseFlag));
                        // Disable forward menu
                        mForwardItem = forwardItem.setVisible(
                                forwardItem.isVisible() && IRMEnforcer.isForwardAllowed(tmpIRMLicenseFlag));

                        // Check if IRM Removal is allowed
                        if (enf.isExportAllowed(mImmutableMessageId)) {
                            int IRMRemovalFlag = enf.getIRMRemovalFlag(mImmutableMessageId);
                            removeIrm.setVisible(IRMRemovalFlag == 1 ? false : true);
                        } else {
                            removeIrm.setVisible(false);
                        }
                    }

                    // Encrypted or signed messages cannot be saved, whatever their IRM state.
                    if (msg != null && (msg.mEncrypted || msg.mSigned)) {
                        saveItem.setEnabled(false);
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            try {
                // Edit-scheduled shows only for mailbox type 9, outside the attachment layout.
                if (!isAttachmentLayout() && mMailboxType == 9) {
                    editSchduledItem.setVisible(true);
                } else {
                    editSchduledItem.setVisible(false);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            try {
                boolean showRefresh = false;
                // The four body-refresh test items show only when both debug switches are on.
                if (EmailFeature.IsUseBodyRefreshTestMode() && EmailFeature.DEBUG_VIEW_REFRESH_BODY_MENU) {
                    showRefresh = true;
                }
                refreshBodyHtmlItem.setVisible(showRefresh);
                refreshBodyMimeItem.setVisible(showRefresh);
                refreshBodyHtmlSaveItem.setVisible(showRefresh);
                refreshBodyMimeSaveItem.setVisible(showRefresh);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            int width = mContext.getResources().getDisplayMetrics().widthPixels;
            int height = mContext.getResources().getDisplayMetrics().heightPixels;
            // Low resolution means the shorter screen side is at most 480 pixels: 480x800
            // qualifies, 720x1280 does not.
            boolean isLowResolution = (Math.min(width , height) <= 480)? true:false;
            Log.d("density", "display w : " + width + " h : " + height);

            try {
                // Easy mode, low-resolution portrait and split landscape move newer and older into
                // the overflow. Low resolution also pins the easy-mode items to the bar and pushes
                // the normal reply and forward into the overflow.
                if (mIsEasyMode || ((isLowResolution && Orientation == Configuration.ORIENTATION_PORTRAIT) ||
                        (mUIHandler != null && mUIHandler.getSplitEnabled() && Orientation == Configuration.ORIENTATION_LANDSCAPE))) {
                    // Newer/older move into the overflow.
                    mNewerMessage.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    mOlderMessage.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

                    if (isLowResolution) {
                        mReplyItemEasyMode.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        mForwardItemEasyMode.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    }

                    if (mIsEasyMode || isLowResolution) {
                        mReplyItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                        mForwardItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                        mReplyPopupItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    }
                } else {
                    mNewerMessage.setVisible(true);
                    mOlderMessage.setVisible(true);
                }

                // Whether the arrows are enabled follows the flags set by setNavigationMenu.
                mNewerMessage.setEnabled(mEnabletNewer);
                mOlderMessage.setEnabled(mEnabletOlder);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            try {
                // Outside easy mode, visibility is turned into enablement: each item stays in the
                // bar but is disabled where the passes above hid it. An SMS never gets reply-all
                // enabled.
                if (mIsEasyMode == false) {
                    replyItem.setEnabled(replyItem.isVisible());
                    replyItem.setVisible(true);
                    if (isSMS()) {
                        replyPopupItem.setEnabled(false);
                    } else {
                        replyPopupItem.setEnabled(replyPopupItem.isVisible());
                    }
                    replyPopupItem.setVisible(true);
                    forwardItem.setEnabled(forwardItem.isVisible());
                    forwardItem.setVisible(true);
                }
                // In split landscape with no message selected, and no multi-message conversation,
                // the placeholder shows. While search is open, reply, forward, navigation and
                // delete are hidden, and most secondary items are hidden in this layout in any
                // case.
                if (Orientation == Configuration.ORIENTATION_LANDSCAPE &&
                    mUIHandler != null && mUIHandler.getSplitEnabled()) {
                    if (mImmutableMessageId == -1 && !(EmailFeature.isConversationViewMode() && mMessageInfoList != null && mMessageInfoList.size() > 1)) {
                        showNoSelect(true);
                        replyPopupItem.setVisible(false);
                        editSchduledItem.setVisible(false);
                        mNewerMessage.setVisible(false);
                        mOlderMessage.setVisible(false);
                        translateMessage.setVisible(false);
                    }
                    if (mUIHandler != null && mUIHandler.isSearchOpen()) {
                        replyItem.setVisible(false);
                        replyPopupItem.setVisible(false);
                        forwardItem.setVisible(false);
                        mNewerMessage.setVisible(false);
                        mOlderMessage.setVisible(false);
                        deleteItem.setVisible(false);
                        deleteItem.setEnabled(deleteItem.isVisible());
                    }
                    ruleForFiltering.setVisible(false);
                    saveItem.setVisible(false);
                    moveItem.setVisible(false);

                    readUnReadItem.setVisible(false);
                    blockSenders.setVisible(false);
                    unblockSenders.setVisible(false);
                    setVIP.setVisible(false);
                    removeVIP.setVisible(false);

                    mobilePrintItem.setVisible(false);
                    composeItem.setVisible(false);
                }

                // Until the conversation is built and its message visible, the actions are
                // disabled and the secondary items hidden.
                if (EmailFeature.isConversationViewMode() && (!mConversationMessageVisible || !mCreateConversationCompleted)) {
                    replyItem.setEnabled(false);
                    replyPopupItem.setEnabled(false);
                    forwardItem.setEnabled(false);
                    deleteItem.setEnabled(false);
                    readUnReadItem.setVisible(false);
                    blockSenders.setVisible(false);
                    unblockSenders.setVisible(false);
                    setVIP.setVisible(false);
                    removeVIP.setVisible(false);
                    mobilePrintItem.setVisible(false);
                    translateMessage.setVisible(false);

                    saveItem.setVisible(false);
                }

                // These items are hidden without condition, overriding every earlier pass that
                // showed them.
                setVIP.setVisible(false);
                removeVIP.setVisible(false);
                readUnReadItem.setVisible(false);
                blockSenders.setVisible(false);
                unblockSenders.setVisible(false);
                moveItem.setVisible(false);
                saveItem.setVisible(false);
                removeIrm.setVisible(false);
                composeItem.setVisible(false);
                ruleForFiltering.setVisible(false);
                translateMessage.setVisible(false);

                // On split-action-bar devices, portrait hides the main actions. Easy-mode
                // landscape picks the reply-popup icon when reply-all is allowed, else the plain
                // reply icon when reply is.
                if (EmailFeature.isSplitActionBarDevice()) {
                    if ( Orientation == Configuration.ORIENTATION_PORTRAIT ) {
                        replyItem.setVisible(false);
                        replyPopupItem.setVisible(false);
                        forwardItem.setVisible(false);
                        mNewerMessage.setVisible(false);
                        mOlderMessage.setVisible(false);
                    }
                    if ( mIsEasyMode ) {
                        if ( Orientation == Configuration.ORIENTATION_PORTRAIT ) {
                            mReplyItemEasyMode.setVisible(false);
                            mForwardItemEasyMode.setVisible(false);
                        } else {
                            if ( enableReplyPopupItem() ) {
                                mReplyItemEasyMode.setIcon(R.drawable.actionbar_easymode_icon_reply_popup_selector_white);
                            } else if (enableReplyItem()) {
                                mReplyItemEasyMode.setIcon(R.drawable.actionbar_easymode_icon_reply_selector_white);
                            }
                            mReplyItemEasyMode.setEnabled(enableReplyItem());
                            mReplyItemEasyMode.setVisible(true);

                            mForwardItemEasyMode.setEnabled(enableForwardItem());
                            mForwardItemEasyMode.setVisible(true);
                        }
                    }
                }

                // The attachment layout hides delete, and in landscape also reply, forward and
                // navigation.
                if (isAttachmentLayout()) {
                    if (Orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if ( mIsEasyMode ) {
                            mReplyItemEasyMode.setVisible(false);
                            mForwardItemEasyMode.setVisible(false);
                        }
                        replyItem.setVisible(false);
                        replyPopupItem.setVisible(false);
                        forwardItem.setVisible(false);
                        mNewerMessage.setVisible(false);
                        mOlderMessage.setVisible(false);
                    }
                    deleteItem.setVisible(false);

                }
                if (isSMS()) {
                    replyPopupItem.setEnabled(false);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            if (getVisiblePictureLoading() == true) {
                updatePictureLoadingProgress(true, false);
            }
            // While action mode is open in split landscape, the options menu is closed again.
            if (mIsActionModeOpen == true && mUIHandler != null && mUIHandler.getSplitEnabled() == true && Orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mActivity.closeOptionsMenu();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Nothing is inflated unless the fragment is in and its page is the visible one.
        if (mIsFragmentIn == false || mUserVisible == false) {
            Log.d(TAG,"[MVF] onCreateOptionsMenu() - return mIsFragmentIn:" + mIsFragmentIn + ", mUserVisible:" + mUserVisible);

            return;
        }
        if (mActivity != null && ((MessageListXL)mActivity).isAccountDrawerVisible()) {
            return;
        }
        Log.d(TAG,"[MVF] onCreateOptionsMenu() ");
        Log.d(TAG,"[MVF] newConfig.orientation = " + getResources().getConfiguration().orientation);
        // Without split mode, or in portrait, the message view owns the action bar and shows its
        // custom title. Otherwise the message list's action bar is restored, or the attachments
        // bar in the attachment layout.
        if ( (mUIHandler != null && !mUIHandler.getSplitEnabled() ||
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) &&
                mIsFragmentIn == true ) {
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayHomeAsUpEnabled(false);
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setDisplayShowCustomEnabled(true);
        } else {
            if (mUserVisible == true && mUIHandler != null && mUIHandler.getMessageListFragment() != null) {
                mUIHandler.removeMessageListActionBar();
                if (isAttachmentLayout()) {
                    mUIHandler.attachMessageListActionBar();
                } else {
                    mUIHandler.getMessageListFragment().updateActionBar();
                }
            }
        }

        inflater.inflate(R.menu.message_view_fragment_option_white, menu);

        // An SMS hides forward, reply, reply-all, move and save. Outside easy mode, several
        // recipients show reply-all in place of reply.
        if (isSMS()) {
            menu.findItem(R.id.forward).setVisible(false);
            menu.findItem(R.id.reply).setVisible(false);
            menu.findItem(R.id.reply_popup).setVisible(false);
            menu.findItem(R.id.move).setVisible(false);
            menu.findItem(R.id.save_email).setVisible(false);
        } else if (mIsEasyMode == false) {
            menu.findItem(R.id.forward).setVisible(true);
            if ( getRecipientlength() > 1 || ( (getRecipientlength() == 1) && !isExistMyAddressInRecipient() ) ) {
                menu.findItem(R.id.reply).setVisible(false);
                menu.findItem(R.id.reply_popup).setVisible(true);
            } else {
                menu.findItem(R.id.reply).setVisible(true);
                menu.findItem(R.id.reply_popup).setVisible(false);
            }
            menu.findItem(R.id.move).setVisible(true);
        }
        // Items with action views receive clicks on the view itself, so listeners are set here.
        // Reply offers the choice dialog under the same rule as the reply_easyMode case in
        // onOptionsItemSelected.
        if (mIsEasyMode) {
            final int menuSize = menu.size();
            for (int i = 0; i < menuSize; i++) {
                final MenuItem item1 = menu.getItem(i);

                if (item1.getItemId() == R.id.reply_easyMode) {
                    final View itemChooser = item1.getActionView();
                    if (itemChooser != null) {
                        itemChooser.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // In the dialog, position 0 is reply to sender and position 1 is
                                // reply all.
                                String[] replyArray = new String[] {
                                        getString(R.string.reply_to_sender_action),
                                        getString(R.string.reply_all_action) };
                                boolean allowReplyAll = true;
                                if ( IsEAS() && mIsSupportIRM ) {
                                    IRMEnforcer enf = IRMEnforcer.getInstance();
                                    int tmpIRMLicenseFlag = enf.getIRMLicenseFlag(getMessageId());
                                    allowReplyAll = IRMEnforcer.isReplyAllAllowed(tmpIRMLicenseFlag);
                                }
                                if (!isSMS() && allowReplyAll
                                        && ( getRecipientlength() > 1 || (getRecipientlength() == 1 && !isExistMyAddressInRecipient()) )) {
                                    AlertDialog.Builder replyPopup = new AlertDialog.Builder(
                                            getActivity());
                                    replyPopup.setTitle(R.string.reply_action);
                                    replyPopup.setItems(replyArray,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                        int selected) {

                                                    switch (selected) {
                                                        case 0:
                                                            onReply();
                                                            break;
                                                        case 1:
                                                            onReplyAll();
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                }
                                            });
                                    replyPopup
                                            .setNegativeButton(
                                                    getString(
                                                            R.string.cancel_action)
                                                            .toUpperCase(),
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                    replyPopup.show();
                                } else {
                                    onReply();
                                }
                            }
                        });
                    }
                } else if (item1.getItemId() == R.id.forward_easyMode) {
                    final View itemChooser = item1.getActionView();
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
        final int actionBarOrientation = getActivity().getResources().getConfiguration().orientation;
        // Portrait outside easy mode keeps reply, reply-all and forward in the bar, disabling
        // those that were hidden, and pins newer and older to the bar.
        if (actionBarOrientation == Configuration.ORIENTATION_PORTRAIT && mIsEasyMode == false) {

            menu.findItem(R.id.forward).setEnabled(menu.findItem(R.id.forward).isVisible());
            menu.findItem(R.id.forward).setVisible(true);

            menu.findItem(R.id.reply).setEnabled(menu.findItem(R.id.reply).isVisible());
            menu.findItem(R.id.reply).setVisible(true);
            if (isSMS()) {
                menu.findItem(R.id.reply_popup).setEnabled(false);
            } else {
                menu.findItem(R.id.reply_popup).setEnabled(menu.findItem(R.id.reply_popup).isVisible());
            }
            menu.findItem(R.id.reply_popup).setVisible(true);

            menu.findItem(R.id.newer).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.findItem(R.id.older).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        menu.findItem(R.id.newer).setEnabled(mEnabletNewer);
        menu.findItem(R.id.older).setEnabled(mEnabletOlder);
        if (mFromSocialHub == true) {
            menu.findItem(R.id.mark_as_unread).setVisible(false);
        }
        // Translate follows its feature switch; print is hidden here.
        menu.findItem(R.id.translate).setVisible(EmailFeature.IsUseTranslate());
        menu.findItem(R.id.mobile_print).setVisible(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if ( (mUIHandler != null && !mUIHandler.getSplitEnabled() ||
                newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) &&
                mIsFragmentIn == true && mUserVisible == true) {
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayHomeAsUpEnabled(false);
            mActionBar.setDisplayShowTitleEnabled(false);
        }

        Message message = getMessage();
        updateHeaderView(message, false);

        setActionBarTitle(false);
    }

    public void setCallback(MessageViewFragment.Callback callback, FolderWatcher folderWatcher) {
        // The same non-null callback is stored here and in the base, so both layers call one
        // object. The folder watcher is given only here.
        mCallback = callback == null ? MessageViewFragment.EmptyCallback.INSTANCE : callback;
        super.setCallback(this.mCallback);
        mFolderWatcher = folderWatcher;
    }

    @Override
    public void clearContent() {
        synchronized (mLock) {
            super.clearContent();
            mImmutableMessageId = -1L;
            setHasOptionsMenu(false);
        }
    }

    @Override
    public void onShowLoadingProgress(boolean bShow) {
        super.onShowLoadingProgress(bShow);
    }

    @Override
    protected void resetView() {
        // Reset the UI.
        super.resetView();

    }

    @Override
    protected boolean isMessageSpecified() {
        // -1, as set by clearContent, showNoSelect or a fresh fragment, means there is nothing to
        // load.
        synchronized (mLock) {
            return mImmutableMessageId != -1;
        }
    }

    @Override
    protected Message openMessageSync(Activity activity) {
        return Message.restoreMessageWithId(activity, getMessageId());
    }

    /**
     * The same confirmation flow as showDeleteConfirmationDialog, with the SMS question text. With
     * confirmation off it deletes at once; otherwise it shows one dialog at a time, and both
     * buttons read the don't-ask checkbox.
     */
    private void onDeleteSmsPopup() {
        boolean mDeleteEmailConfirm = Preferences.getPreferences(mActivity)
                .getDeleteEmailConfirm();
        if (mDeleteEmailConfirm != true) {
            onDeleteAction();
        } else {
            if(mDeleteDialog == null || !mDeleteDialog.isShowing()) {
                AlertDialog.Builder backWarning = new AlertDialog.Builder(getActivity());
                backWarning.setTitle(R.string.delete_action);
                String reportString = getResources().getString(R.string.sms_delete_question_message);
                backWarning.setMessage(reportString);
                final LinearLayout delDlgCheckBoxLyt = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.delete_dialog_checkbox, null);
                if (delDlgCheckBoxLyt != null) {
                    if (EmailFeature.isEmailDeleteConfirmFeatureEnabled()) {
                        backWarning.setView(delDlgCheckBoxLyt);
                    }
                }
                backWarning.setPositiveButton(R.string.okay_action,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            updateMailDeleteConfirmationPreference(delDlgCheckBoxLyt);
                            DataConnectionUtil.getInstance(mContext).IsDataConnection(mActivity, true);
                            onDeleteAction();
                            dialog.dismiss();
                            mDeleteDialog = null;
                        }
                    });
                backWarning.setNegativeButton(getString(R.string.cancel_action).toUpperCase(),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            updateMailDeleteConfirmationPreference(delDlgCheckBoxLyt);
                            dialog.dismiss();
                            mDeleteDialog = null;
                        }
                    });
                // Back or an outside tap skips the checkbox update and only clears the dialog
                // reference.
                backWarning.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mDeleteDialog = null;
                    }
                });
                mDeleteDialog = backWarning.show();
            }
        }
    }

    @Override
    protected void onMessageShown(long currentMessageId, int mailboxType) {
        if (EmailFeature.DEBUG_MESSAGE_OPEN_TIME_CHECK && mUserVisible)
            EmailFeature.debugTime("DEBUG_MESSAGE_OPEN_TIME_CHECK", "MessageViewFragment::onMessageShown() - start");

        if (mUIHandler != null && mUIHandler.getMessageListFragment() != null) {
            String query = mUIHandler.getMessageListFragment().getMessageQuery();
            setQueryString(query);
            mUIHandler.getMessageListFragment().mTempFromAdd = mFromAddress;
        }
        super.onMessageShown(currentMessageId, mailboxType);

        if (mUserVisible == true && mActivity != null) {
            mActivity.invalidateOptionsMenu();
        }
        setHasOptionsMenu(true);

        if (EmailFeature.DEBUG_MESSAGE_OPEN_TIME_CHECK && mUserVisible)
            EmailFeature.debugTime("DEBUG_MESSAGE_OPEN_TIME_CHECK", "MessageViewFragment::onMessageShown() - end");
    }

    @Override
    public void openMessage(Object messageId) {
        synchronized (mLock) {
            if (mMessageInfoList != null) {
                for (int i = 0, size = mMessageInfoList.size(); i < size; i++) {
                    if (messageId.equals(mMessageInfoList.get(i).mMessageId)) {
                        // mark the opened message as read
                        mMessageInfoList.get(i).mReadStatus = 1;
                        mImmutableMessageId = mMessageInfoList.get(i).mMessageId;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Message id specifies the email that'll be opened next; {@link #openMessageSync} will open
     * this email.
     */
    public void setMessageId(final long messageId) {
        // The next setMessageInfoList call replaces this id with the first entry of its list.
        synchronized (mLock) {
            // Only the reference is dropped; the list object is left intact for any other
            // holder of the same list.
            mMessageInfoList = null;
            mImmutableMessageId = messageId;
        }
    }

    public void setParentId(final long parentId) {
        mParentId = parentId;
    }

    public void setQueryString(String query) {
        mQueryString = query;
    }

    public void setMessageInfoList(final ArrayList<ConversationData> messageInfoList) {
        // A null or empty list is only logged, and the old list and id stay. Otherwise the
        // previous list object is emptied with clear() before being replaced; a new list [7, 9]
        // makes 7 the current message.
        if (messageInfoList != null && messageInfoList.size() >= 1) {
            synchronized (mLock) {
                if (mMessageInfoList != null) {
                    mMessageInfoList.clear();
                    mMessageInfoList = null;
                }

                mMessageInfoList = messageInfoList;
                mImmutableMessageId = mMessageInfoList.get(0).mMessageId;
            }
        } else {
            Log.e(TAG, "setMessageInfoList() size is zero");
        }
    }

    public void setMailboxId(final long mailboxId) {
        // Records the id and derives mMailboxType only while attached: -10 uses the open message's
        // mailbox, other negatives become the type itself (-5 gives type -5), and real ids are
        // looked up. Before attach, onCreate's setMailboxType computes the type instead.
        mMailboxId = mailboxId;
        Activity activity = getActivity();
        if (activity != null) {
            if (mailboxId < 0) {
                if (mailboxId == -10) {
                    Message message = openMessageSync(activity);
                    if (message != null) {
                        mMailboxType = Mailbox.getMailboxType(mContext, message.mMailboxKey);
                    }
                } else {
                    mMailboxType = (int)mailboxId;
                }
            } else {
                mMailboxType = Mailbox.getMailboxType(activity, mailboxId);
            }
        } else {
            Log.d(TAG, "[setMailboxId] Activity is not set. So mMailboxType is not set");
        }
    }

    public void setCreateOpen(boolean createOpen) {
        mIsCreateOpen = createOpen;
    }
    public void setOpenMode(int OpenMode) {
        mOpenMode = OpenMode;
    }

    public void setPositionOfPager(int position) {
        mPositionOfPager = position;
    }

    /**
     * Same derivation as setMailboxId, using the stored id. In the -10 case it reads the database
     * on the calling thread, and a missing message leaves the type unchanged.
     */
    public void setMailboxType() {
        if (mActivity != null) {
            if (mMailboxId < 0) {
                if (mMailboxId == -10) {
                    Message message = openMessageSync(mActivity);
                    if (message != null) {
                        mMailboxType = Mailbox.getMailboxType(mContext, message.mMailboxKey);
                    }
                } else {
                    mMailboxType = (int)mMailboxId;
                }
            } else {
                mMailboxType = Mailbox.getMailboxType(mActivity, mMailboxId);
            }
        } else {
            Log.d(TAG, "[setMailboxType] Activity is not set. Do nothing");
        }
    }

    public long getMailboxId() {
        return mMailboxId;
    }

    private void onClickFavorite() {
        // Toggles the star, or for EAS messages cycles the follow-up flag. The icon changes at
        // once and the message list is then asked to store the change. Outbox-like and draft-like
        // mailboxes ignore the click.
        Message message = getMessage();
        if ( (mMailboxType == Mailbox.TYPE_OUTBOX) || (mMailboxType == Mailbox.TYPE_DRAFTS) ||
             (mMailboxType == 9) || (mMailboxType == -6) ||
             (mMailboxType == -5) ) {
            Log.d(TAG,"[onClickFavorite] OutBox of Draft. Do nothing");
        } else {
            DataConnectionUtil.getInstance(mContext).IsDataConnection(mActivity, true);
            if (message != null) {
                if (mFavoriteIcon == null) {
                    if (mLinearLayoutCurMsgContent == null) {
                        return;
                    }
                    mFavoriteIcon = (ImageView)mLinearLayoutCurMsgContent.findViewById(R.id.favorite);
                }
                // EAS cycle: 0 becomes 2, 2 becomes 1, 1 becomes 0, and any other value stays. The
                // icon then shows the new state, and its hover text names the next action.
                if ("eas".equals(message.mAccountSchema)) {
                    int nFollowUpFlag = message.mFlagStatus;

                    // Get new follow-up flag
                    switch (nFollowUpFlag) {
                        case 0:
                          nFollowUpFlag = 2;
                          break;
                        case 1:
                          nFollowUpFlag = 0;
                          break;
                        case 2:
                          nFollowUpFlag = 1;
                          break;
                    }

                    // Change follow-up flag icon
                    if (mFavoriteIcon != null) {
                        switch (nFollowUpFlag) {
                            case 0:
                                mFavoriteIcon.setImageDrawable(mFollowUpFlagClear);
                                initIconHoverPopup(mFavoriteIcon, mContext.getString(R.string.follow_up_flag_set));
                                mFavoriteIcon.setContentDescription(mContext.getString(R.string.follow_up_flag_set));
                              break;
                            case 1:
                                mFavoriteIcon.setImageDrawable(mFollowUpFlagComplete);
                                initIconHoverPopup(mFavoriteIcon, mContext.getString(R.string.follow_up_flag_clear));
                                mFavoriteIcon.setContentDescription(mContext.getString(R.string.follow_up_flag_clear));
                              break;
                            case 2:
                                mFavoriteIcon.setImageDrawable(mFollowUpFlagSet);
                                initIconHoverPopup(mFavoriteIcon, mContext.getString(R.string.follow_up_flag_complete));
                                mFavoriteIcon.setContentDescription(mContext.getString(R.string.follow_up_flag_complete));
                              break;
                        }
                    }

                    // The cached message is updated in memory, so the next click cycles from the
                    // new value.
                    message.mFlagStatus = nFollowUpFlag;
                    long messageIds[] = {
                        message.mId
                    };

                    // The message list stores the flag. If its folder option asks for auto
                    // advance, the callback decides the next message.
                    if (mUIHandler != null && mUIHandler.getMessageListFragment() != null) {
                        mUIHandler.getMessageListFragment().onSetMessageFollowUpFlag(messageIds, nFollowUpFlag, getAccountId(), true);
                        if (mUIHandler.getMessageListFragment().folderOptionCheckForAutoadvanced() == true) {
                            onMessagechangedCheckAutoadvanced();
                        }
                    }
                } else {
                    boolean newFavorite = !message.mFlagFavorite;
                    if (mFavoriteIcon != null) {
                        mFavoriteIcon.setImageDrawable(newFavorite ? mFavoriteIconOn : mFavoriteIconOff);
                        mFavoriteIcon.setContentDescription(newFavorite ? mContext.getString(R.string.remove_star_action) : mContext.getString(R.string.set_star_action));
                        initIconHoverPopup(mFavoriteIcon, newFavorite ? mContext.getString(R.string.remove_star_action) :  mContext.getString(R.string.set_star_action));
                    }

                    // In mailbox type -4, mFlagFavoriteUnChecked is raised on each toggle, in
                    // either direction.
                    if (mMailboxType == -4) {
                        mFlagFavoriteUnChecked = true;
                    }
                    message.mFlagFavorite = newFavorite;
                    long messageIds[] = {
                        message.mId
                    };

                    if (mUIHandler != null && mUIHandler.getMessageListFragment() != null) {
                        mUIHandler.getMessageListFragment().onSetMessageFavorite(messageIds, newFavorite, getAccountId(), true);
                    }

                    // Unstarring in these folders in portrait leaves the view, unless auto advance handles it
                    if ( ((mFolderWatcher.getMailboxId() == -12) ||
                          (mFolderWatcher.getMailboxId() == -4) ||
                          (mFolderWatcher.getMailboxId() == -13)) &&
                         (mActivity != null) &&
                         (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) &&
                         !newFavorite &&
                         !((Preferences.getPreferences(mActivity).getAutoAdvanceDirection() != 2) &&
                           (mUIHandler != null && mUIHandler.onCurrentMessageViewFragmentGone() != null)) ) {
                        ((MessageListXL)mActivity).onBackPressed(false);
                    } else {
                        // Otherwise, if the folder option asks for auto advance, conversation mode
                        // refreshes the conversation and single view lets the callback advance.
                        if (mUIHandler != null && mUIHandler.getMessageListFragment() != null &&
                                mUIHandler.getMessageListFragment().folderOptionCheckForAutoadvanced() == true) {
                            if (EmailFeature.isConversationViewMode()) {
                                updateConversationView();
                            } else {
                                onMessagechangedCheckAutoadvanced();
                            }
                        }
                    }
                }
            }
        }


    }

    /**
     * Extends the base callback with the meeting-response, loader-restart and scheduled-mail hooks
     * that this fragment triggers.
     */
    public interface Callback extends MessageViewFragmentBase.Callback {

        void onSendMeetingEditedResponse(boolean send);

        void restartAccountLoader();

        void onEditScheduledMail();
    }

    /**
     * Shared do-nothing implementation, used whenever no callback is set. It also answers the
     * base's onViewCurrentMessageGone with nothing.
     */
    public static final class EmptyCallback extends MessageViewFragmentBase.EmptyCallback
            implements MessageViewFragment.Callback {
        public static final MessageViewFragment.Callback INSTANCE = new EmptyCallback();

        @Override
        public void onSendMeetingEditedResponse(boolean send) {
        }

        @Override
        public void restartAccountLoader() {
        }

        @Override
        public void onEditScheduledMail() {
        }

        @Override
        public void onViewCurrentMessageGone() {
        }
    }

    public void onMessagechangedCheckAutoadvanced() {
        // Leaves the auto-advance decision to the host through the callback.
        if (mCallback != null) {
            mCallback.onCheckAutoAdvance();
        }
    }

    @Override
    protected boolean onMarkAsRead(boolean isRead, boolean fromOpenMessage) {
        if (mUserVisible == true) {
            if (super.onMarkAsRead(isRead, fromOpenMessage) || isRead) {
                final Message message = getMessage();

                // The write is skipped when the flag already matches, for example when an already
                // read message is reopened.
                if (message != null && message.mFlagRead != isRead) {
                    message.mFlagRead = isRead;

                    long messageIds[] = {
                        message.mId
                    };

                    getController().setMessagesRead(messageIds, isRead, false);

                    if (!isRead) {
                        if (EmailFeature.isConversationViewMode()) {
                            mUIHandler.showMessageList();
                        } else {
                            onMessagechangedCheckAutoadvanced();
                        }
                    }
                }

                // The GATE line is logged for the first read mark only, until
                // setExtraUserVisibleHint arms it again.
                if (isRead == true && mCheckGateMessage) {
                    if (GateConfig.isGateEnabled()) {
                        android.util.Log.i("GATE", "<GATE-M>EMAIL_MSG_OPENED</GATE-M>");
                    }
                    mCheckGateMessage = false;
                }
                return true;

            } else {
                onMessagechangedCheckAutoadvanced();

            }
        }
        return false;
    }

    public void onBlockMessageSender() {
        // Opens the blacklist dialog for the current message alone. The dialog reports back
        // through onBlacklistMessages, with this fragment as its callback.
        Message message = getMessage();
        if (message != null) {

            long[] mMessages = {
                    message.mId
            };

            BlacklistSendersDialog dialog = BlacklistSendersDialog.newInstance(mMessages,
                getAccountId(), this);
            dialog.show(getFragmentManager(), "BlacklistSenderDialog");

        }
    }

    public void onUnBlockMessageSender() {
        // Opens the unblock dialog for the current message alone; the result comes back through
        // onUnBlacklistMessages.
        Message message = getMessage();
        if (message != null) {

            long[] mMessages = {
                    message.mId
            };

            UnBlacklistSendersDialog mDialog = UnBlacklistSendersDialog.newInstance(mMessages,
                    getAccountId(), this);
            mDialog.show(getFragmentManager(), "UnBlackSenderDialog");

        }
    }

    @Override
    public void onBlacklistMessages(final long[] mMessageIds, final long accountId,
            final boolean domain) {
        // Applies the block with the domain flag passed through, then either advances in single
        // view or refreshes the conversation.
        ActivityHelper.blockMessages(getActivity(), mMessageIds, accountId, domain);
        if (EmailFeature.isConversationViewMode() == false) {
            onMessagechangedCheckAutoadvanced();
        } else {
            updateConversationView();
        }

    }

    @Override
    public void onUnBlacklistMessages(long[] mIds, final long accountId) {
        // Removes the block, then advances in single view or refreshes the conversation, like
        // onBlacklistMessages.
        ActivityHelper.unBlockMessages(getActivity(), mIds, accountId);
        if (EmailFeature.isConversationViewMode() == false) {
            onMessagechangedCheckAutoadvanced();
        } else {
            updateConversationView();
        }
    }

    @Override
    public void onBlacklistMessagesAirJumpReg() {
    }

    @Override
    public void onUnBlacklistMessagesAirJumpReg() {
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Acts only while a message is open and, with the pager, only for the visible page. The
        // four mail actions are stopped with a toast when the POP/IMAP IT policy forbids them.
        if (isMessageOpen() && (EmailFeature.IsUsePager() == false || mUserVisible == true)) {
            switch (view.getId()) {
                case R.id.favorite:
                case R.id.forward:
                case R.id.reply:
                case R.id.reply_all:
                    if (!checkITPolicy_AllowPOPIMAP()) {
                        showPop3ImapITPolicyToast();
                        return;
                    }
                    break;
            }

            switch (view.getId()) {
                case R.id.favorite:
                    // The assistant-menu entry is registered again around the toggle, because its
                    // icon name depends on the star or flag state.
                    if (!isEASBadSyncKeyRecoveryMode()) {
                        unregisterAssistantMenu();
                        onClickFavorite();
                        registerAssistantMenu();
                    }
                    break;
                case R.id.forward:
                    onForward(mImmutableMessageId);
                    break;
                case R.id.reply:
                    onReply(mImmutableMessageId);
                    break;
                case R.id.reply_all:
                    onReplyAll(mImmutableMessageId);
                    break;
                case R.id.edit_scheduled_mail:
                    mCallback.onEditScheduledMail();
                    break;
            }
        }
    }

    public void setupReplyAllView() {
        // Uses mActivity, so it must run after onCreate. Selecting position 0 replies and position
        // 1 replies to all.
        final SpinnerOption mReplyAllString[] = {
                new SpinnerOption(0, mActivity.getString(R.string.reply_action)),
                new SpinnerOption(1, mActivity.getString(R.string.reply_all_action))
        };
        mReplyAllAdapter = new ArrayAdapter<SpinnerOption>(
                mActivity, R.layout.spinner_style_custom_white, mReplyAllString);
        mReplyAllAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        if (mReplyAllViewSpinner != null) {
            mReplyAllViewSpinner.setAdapter(mReplyAllAdapter);
            mReplyAllViewSpinner.setSelection(-1);
            mReplyAllViewSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        onReply();
                    } else if (position == 1) {
                        onReplyAll();
                    }

                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        mIsAirJumpDeactivation = false;
        // Any pending undo popup is dealt with before the selected action runs.
        progressUndoPopup();
        switch (item.getItemId()) {
            case R.id.favorite:
            case R.id.delete:
            case R.id.forward:
            case R.id.move:
            case R.id.reply:
            case R.id.reply_all:
            case R.id.reply_popup:
            case R.id.mark_as_unread:
            case R.id.block_sender:
            case R.id.unblock_sender:
            case R.id.save_email:
                // Returning true consumes the selection, so the base never sees a blocked action.
                if (!checkITPolicy_AllowPOPIMAP()) {
                    showPop3ImapITPolicyToast();
                    return true;
                }
                break;
            default:
                break;
        }
        switch (item.getItemId()) {
            case R.id.delete:
                // During EAS bad-sync-key recovery, delete and move are consumed without acting.
                if (isEASBadSyncKeyRecoveryMode()) {
                    return true;
                }
                return onDelete();
            case R.id.reply:
                onReply();
                break;
            case R.id.reply_easyMode: {
                // Same choice rule as the easy-mode action view: an SMS, an IRM license that
                // forbids reply-all, or a lone recipient who is the user leads straight to reply.
                String[] replyArray = new String[] {
                        getString(R.string.reply_to_sender_action), getString(R.string.reply_all_action) };
                boolean allowReplyAll = true;
                if ( IsEAS() && mIsSupportIRM ) {
                    IRMEnforcer enf = IRMEnforcer.getInstance();
                    int tmpIRMLicenseFlag = enf.getIRMLicenseFlag(getMessageId());
                    allowReplyAll = IRMEnforcer.isReplyAllAllowed(tmpIRMLicenseFlag);
                }
                if (!isSMS() && allowReplyAll
                        && (getRecipientlength() > 1 || ( (getRecipientlength() == 1) && !isExistMyAddressInRecipient() ))) {
                    AlertDialog.Builder replyPopup = new AlertDialog.Builder(getActivity());
                    replyPopup.setTitle(R.string.reply_action);
                    replyPopup.setItems(replyArray, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int selected) {

                            switch (selected) {
                                case 0:onReply();
                                    break;
                                case 1:onReplyAll();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    replyPopup.setNegativeButton(getString(R.string.cancel_action).toUpperCase(),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    replyPopup.show();
                } else {
                    onReply();
                }
                break;
            }
            case R.id.move:
                if (isEASBadSyncKeyRecoveryMode()) {
                    return true;
                }
                mIsAirJumpDeactivation = true;
                // mConversationMessageVisible false moves the whole conversation; true moves only
                // the open message.
                if (mConversationMessageVisible != true) {
                    onMoveConversions();
                } else {
                    onMove();
                }
                return true;

            // The reply_popup item means reply all.
            case R.id.reply_popup:
                onReplyAll();
                break;
            case R.id.forward:
            case R.id.forward_easyMode:
                onForward();
                break;
            case R.id.mark_as_unread:
                mIsAirJumpDeactivation = true;
                mActivity.closeOptionsMenu();
                DataConnectionUtil.getInstance(mContext).IsDataConnection(mActivity, true);
                if (!isEASBadSyncKeyRecoveryMode()) {
                    onMarkAsUnread();
                }
                return true;
            case R.id.block_sender:
                onBlockMessageSender();
                mIsAirJumpDeactivation = true;
                return true;
            case R.id.unblock_sender:
                onUnBlockMessageSender();
                mIsAirJumpDeactivation = true;
                return true;
            case R.id.save_email:
                mIsAirJumpDeactivation = true;
                onSave();
                break;

            case R.id.translate:
                onTranslate();
                return true;

            case R.id.remove_irm_protection: {
                // Needs a data connection. Reads IRMRemovalFlag for this message and, unless it is
                // already 1, stores 1 and reloads the message through removeIrmProtection(long).
                // An empty cursor makes getInt throw, and the catch turns that into false.
                if (!DataConnectionUtil.getInstance(mContext).IsDataConnection(mActivity, true)) {
                    return false;
                }
                Cursor irmRemovalCursor = null;
                try {
                    irmRemovalCursor = getActivity().getContentResolver().query(
                            ContentUris.withAppendedId(Message.CONTENT_URI, mImmutableMessageId),
                            new String[] {
                                "IRMRemovalFlag"
                            }, null, null, null);
                    if (irmRemovalCursor != null) {
                        irmRemovalCursor.moveToFirst();
                        mRemoveIrmProtectionFlag = irmRemovalCursor.getInt(0);
                        // The cursor is closed here as soon as it has been read; the finally
                        // closes it only if it is still open.
                        if (irmRemovalCursor != null && !irmRemovalCursor.isClosed())
                            irmRemovalCursor.close();
                        if (mRemoveIrmProtectionFlag != 1) {
                            mRemoveIrmProtectionFlag = 1;
                            ContentValues cv = new ContentValues();
                            cv.put("IRMRemovalFlag", mRemoveIrmProtectionFlag);
                            getActivity().getContentResolver().update(Message.CONTENT_URI, cv,
                                    "_id=" + mImmutableMessageId, null);
                            removeIrmProtection(mImmutableMessageId);
                        }
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception occured at remove_irm_protection", e);
                    return false;
                } finally {
                    if (irmRemovalCursor != null && !irmRemovalCursor.isClosed())
                        irmRemovalCursor.close();
                }
                return true;
            }
            case R.id.mobile_print: {
                onPrint();
                mIsAirJumpDeactivation = true;
                return true;
            }

            case R.id.refresh_messagebody_html: {
                doRefreshMessageBodyTest(false, false);
                return true;
            }
            case R.id.refresh_messagebody_mime: {
                doRefreshMessageBodyTest(true, false);
                return true;
            }
            case R.id.refresh_messagebody_html_save: {
                doRefreshMessageBodyTest(false, true);
                return true;
            }
            case R.id.refresh_messagebody_mime_save: {
                doRefreshMessageBodyTest(true, true);
                return true;
            }
            case R.id.edit_scheduled_mail:
                onEditScheduledMail();
                break;

            case R.id.compose_onview:
                onCompose();
                return true;

            case R.id.set_vip:
                return (setSenderAsVIP());
            case R.id.remove_vip:
                return (removeSenderFromVIP());

            case R.id.newer:
                // Moving to the newer or older message is left to the host through the callback.
                mCallback.moveToNewerView();
                return true;
            case R.id.older:
                mCallback.moveToOlderView();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onMove() {
        // Moves only the open message, after the usual connection check.
        DataConnectionUtil.getInstance(mContext).IsDataConnection(mActivity, true);
        long[] messageIds = {
            mImmutableMessageId
        };
        moveMessage(messageIds);
    }
    private void onMoveConversions() {
        // Collects the id of every conversation member in list order; it needs a non-null list.
        DataConnectionUtil.getInstance(mContext).IsDataConnection(mActivity, true);
        long[] messageIds = new long[mMessageInfoList.size()];
        for (int i = 0, size = mMessageInfoList.size(); i < size; i++) {
            messageIds[i] = mMessageInfoList.get(i).mMessageId;
        }
        moveMessage(messageIds);
    }

    private void moveMessage(long[] messagesId) {

        Bundle bld = new Bundle();
        bld.putLongArray("bundle_extradata_moveto", messagesId);

        MoveToDialog dialog = MoveToDialog.newInstanceAllAccount(this, getAccountId(),
                4, bld, false);
        dialog.setDisabledMailboxIds(new long[] {mMailboxId});
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            dialog.show(fm, "MessageMoveFromView");
        }
    }

    private void onSave() {

        if (!com.android.emailcommon.utility.RuntimePermission.hasSelfPermission(3, mActivity)) {
            String permissionRequest = getString(R.string.permission_function_save_as_file);
            PermissionUtil.checkPermissions(8007, 3, getActivity(), permissionRequest,
                    null);
        } else {
            Message message = Message.restoreMessageWithId(getActivity(), mImmutableMessageId);
            if (EmailFeature.isPGPEnabled() && (message != null) &&
                    ( message.mEncrypted || message.mSigned ) ) {
                EmailUtility.showToast(getActivity(), R.string.message_view_email_is_not_allowed_to_save_toast,
                        Toast.LENGTH_LONG);
            } else {
                // A null message skips both checks and reaches the dialog; the save task then does
                // nothing for a missing message.
                if ((message != null)
                        && (message.mFlagLoaded != Message.FLAG_LOADED_COMPLETE || (IsEAS()
                        && message.mFlagTruncated == 1))) {
                    EmailUtility.showToast(getActivity(), R.string.message_view_email_can_not_be_saved_toast,
                            Toast.LENGTH_LONG);
                    return;
                } else {
                    showSaveEmailDialog();
                }
            }
        }
    }

    private void showSaveEmailDialog() {
        // Builds a new dialog on each call. The name field is filtered by getEditTextFilter and
        // pre-filled from getEMLFileName, and OK replaces any running SaveEmailTask with one for
        // the trimmed name.
        if (mActivity != null) {
            mSaveEmailDialogView = LayoutInflater.from(mActivity).inflate(
                    R.layout.message_view_save_email_dialog, null);
            mSaveEmailEditText = (EditText)mSaveEmailDialogView
                    .findViewById(R.id.dialog_text_edittext);
            mSaveEmailEditText.setPrivateImeOptions("inputType=filename");
            mSaveEmailEditText.setFilters(getEditTextFilter());
            AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
            dialog.setView(mSaveEmailDialogView).setTitle(R.string.save_email_action)
            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        if (mSaveEmailDialog.isShowing()) {
                            mSaveEmailDialog.dismiss();
                        }
                    }
                    // Returning false lets the dialog's own key handling continue after the back
                    // key dismissed it.
                    return false;
                }

            });
            dialog.setPositiveButton(R.string.okay_action,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // An earlier save that is still running is stopped before the new task
                            // starts.
                            Utility.cancelTaskAndInterrupt(mSaveEmailTask);
                            mSaveEmailTask = null;

                            // An AsyncTask can run only once, so each OK builds a new task.
                            mSaveEmailTask = new SaveEmailTask(mSaveEmailEditText
                                    .getText().toString().trim());
                            try {
                                    mSaveEmailTask.execute();
                            } catch ( Exception e) {
                                Log.d("Email", "mSaveEmailTask.execute(); failed once : " + e);
                                EmailUtility.showToast(getActivity(), R.string.account_settings_mail_empty_trash_failure,
                                        Toast.LENGTH_LONG);
                            }
                            hideSoftKeyboard(mSaveEmailEditText);
                            AppLogging.insertLog(mContext, "com.android.email", "SAVE");
                            dialog.dismiss();
                        }
                    });
            dialog.setNegativeButton(getString(R.string.cancel_action).toUpperCase(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mSaveEmailDialog.isShowing()) {
                                hideSoftKeyboard(mSaveEmailEditText);
                                mSaveEmailDialog.dismiss();
                            }
                            dialog.dismiss();
                        }
                    });
            // The name is filled in before the text watcher is attached, so the pre-fill does not
            // set off the empty-name or length handling.
            mSaveEmailDialog = dialog.create();
            if (getEMLFileName() != null) {
                mSaveEmailEditText.setText(getEMLFileName());
            }
            mSaveEmailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (getActivity() == null) {
                        Log.d(TAG, "Activity has already destroyed. Do nothing");
                        return;
                    }
                    if (hasFocus) {
                        mSaveEmailDialog.getWindow().setSoftInputMode(
                                android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });
            mSaveEmailEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // OK is disabled while the trimmed text is empty. Reaching MAX_EDITTEXT_LENGTH
                    // characters shows a toast, starting with the edit that makes the text 50
                    // characters long.
                    String temp = s.toString().trim();
                    Button positive_button = mSaveEmailDialog
                            .getButton(DialogInterface.BUTTON_POSITIVE);
                    if (temp != null && temp.length() == 0
                            && positive_button != null) {
                        positive_button.setEnabled(false);
                    } else if (positive_button != null) {
                        positive_button.setEnabled(true);
                    }
                    if (s.toString().length() >= MAX_EDITTEXT_LENGTH) {
                        Toast.makeText(getActivity(), R.string.exceeded_maxlength, Toast.LENGTH_SHORT)
                                .show();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (mSaveEmailDialog == null) {
                        return;
                    }
                }
            });
            mSaveEmailDialog.show();
        }
    }

    private String getEMLFileName() {
        // Builds the default file name as subject, underscore and date. An empty subject becomes
        // the no-subject string, subjects are cut to 100 characters, characters matched by either
        // character class become underscores, and the date has slashes, dots and spaces removed.
        // "Re: a.b" gives "Re_ a_b_" followed by the date digits.
        Message message = Message
                .restoreMessageWithId(getActivity(), mImmutableMessageId);
        if (message == null) {
            return null;
        }

        String subject = message.mSubject;
        final int max_email_subject_len = 100;

        if (subject == null || "".equals(subject)) {
            subject = mActivity.getString(R.string.no_subject);
        }

        if(subject.length() > max_email_subject_len){
            subject = subject.substring(0, max_email_subject_len);
        }

        // replace invalid character in subject with '_'
        StringBuffer sb = new StringBuffer();
        for (int i = 0, size = subject.length(); i < size; i++) {
            // Each character is tested on its own, as a one-character string.
            sb.append(String.valueOf(subject.charAt(i)).replaceAll("[\u2100-\u27ff\ud7a4-\udfff]", "_"));
        }
        subject = sb.toString().replaceAll("["
                + "\\|"
                + "\\?"
                + "\\*"
                + "\\\""
                + "\\:"
                + "\\<"
                + "\\>"
                + "\\."
                + "\\\\"
                + "]", "_");

        SimpleDateFormat dateFormat;
        String tempDate = "";

        try {
            // In the China locale, the format is assembled from the system date-format setting and
            // localized unit strings. An unrecognised setting leaves chinaFormat null, the
            // SimpleDateFormat constructor then throws, and the catch leaves the date part empty.
            if (Locale.getDefault().equals(Locale.CHINA)) {
                String currentFormat = Settings.System.getString(mContext.getContentResolver(),
                        android.provider.Settings.System.DATE_FORMAT);

                String chinaFormat = null;
                if (currentFormat != null){
                    if (currentFormat.equalsIgnoreCase("MM-dd-yyyy")) {
                        chinaFormat = " MM" + getResources().getString(R.string.policy_Month) + "EEE, d"
                                + getResources().getString(R.string.policy_Day) + " yyyy"
                                + getResources().getString(R.string.policy_Year);
                    } else if (currentFormat.equalsIgnoreCase("yyyy-MM-dd")) {
                        chinaFormat = " yyyy" + getResources().getString(R.string.policy_Year) + " MM"
                                + getResources().getString(R.string.policy_Month) + "d"
                                + getResources().getString(R.string.policy_Day) + ", EEE";
                    } else if (currentFormat.equalsIgnoreCase("dd-MM-yyyy")) {
                        chinaFormat = "EEE, d" + getResources().getString(R.string.policy_Day) + " MM"
                                + getResources().getString(R.string.policy_Month) + " yyyy"
                                + getResources().getString(R.string.policy_Year);
                    }
                } else {
                    chinaFormat = "EEE, d" + getResources().getString(R.string.policy_Day) + " MM"
                            + getResources().getString(R.string.policy_Month) + " yyyy"
                            + getResources().getString(R.string.policy_Year);
                }
                dateFormat = new SimpleDateFormat(chinaFormat, Locale.getDefault());
            } else {
                  // The cast expects DateFormat to hand back a SimpleDateFormat; any failure is
                  // caught below and the date left empty.
                  dateFormat = (SimpleDateFormat) DateFormat.getDateFormat(mContext);
            }
            tempDate = dateFormat.format(new Date(message.mTimeStamp));
            tempDate = tempDate.replaceAll("[/\\. ]", "");
        } catch (Exception e) {
            Log.d(TAG, "DateFormat error?");
            e.printStackTrace();
        }

        // Any slash left becomes a space and the outer spaces are trimmed. With an empty date
        // part, the name ends in an underscore.
        String filename = (subject + "_" + tempDate).replace('/', ' ');
        Log.e(TAG, "FORMAT " + filename);

        return filename.trim();
    }

    public void onEditScheduledMail() {
        mCallback.onEditScheduledMail();
    }

    @Override
    public void onReply() {
        onReply(mImmutableMessageId);
    }

    @Override
    public void onReplyAll() {
        onReplyAll(mImmutableMessageId);
    }

    @Override
    public void onForward() {
        onForward(mImmutableMessageId);
    }

    @Override
    public boolean onDelete() {
        if (isSMS()) {
            onDeleteSmsPopup();
            return true;
        }
        onDeletePopUp();
        return true;
    }

    private void showDeleteConfirmationDialog() {
        // The positive button reads OK when EmailFeature.isKoreaIspAccountsetup() is non-null, and
        // Delete otherwise.
        int defaultPositiveText = R.string.delete_action;
        if(mDeleteDialog == null || !mDeleteDialog.isShowing()) {
            AlertDialog.Builder deleteDialog = new AlertDialog.Builder(mActivity);
            deleteDialog.setTitle(R.string.delete_action);
            final LinearLayout delDlgCheckBoxLyt = (LinearLayout) mActivity.getLayoutInflater()
                    .inflate(R.layout.delete_dialog_checkbox, null);
            if (delDlgCheckBoxLyt != null) {
                if (EmailFeature.isEmailDeleteConfirmFeatureEnabled()) {
                    deleteDialog.setView(delDlgCheckBoxLyt);
                }
            }
            deleteDialog.setMessage(R.string.email_delete_text);
            deleteDialog.setPositiveButton(
                    ((EmailFeature.isKoreaIspAccountsetup()) != null) ? R.string.okay_action : defaultPositiveText,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    updateMailDeleteConfirmationPreference(delDlgCheckBoxLyt);
                                    // If the activity is gone by the time OK is pressed, nothing
                                    // is deleted and only the reference is cleared.
                                    if(mActivity != null){
                                        DataConnectionUtil.getInstance(mActivity).IsDataConnection(
                                                mActivity, true);
                                        mDeleteDialog = null;
                                        onDeleteAction();
                                    }else{
                                        mDeleteDialog = null;
                                    }
                                }
                    });
            deleteDialog.setNegativeButton(getString(R.string.cancel_action).toUpperCase(),
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        updateMailDeleteConfirmationPreference(delDlgCheckBoxLyt);
                        mDeleteDialog = null;
                        dialog.dismiss();
                    }
                  });
            deleteDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mDeleteDialog = null;
                }
            });
            mDeleteDialog = deleteDialog.show();
        }
    }

    private void updateMailDeleteConfirmationPreference(LinearLayout delDlgCheckBoxLyt) {
        // A ticked checkbox turns confirmation off for later deletes. An unticked one leaves the
        // preference alone, so this method never turns confirmation back on.
        if (delDlgCheckBoxLyt != null) {
            if (EmailFeature.isEmailDeleteConfirmFeatureEnabled()) {
                CheckBox dlgCheckBox = (CheckBox) delDlgCheckBoxLyt.findViewById(R.id.del_dlg_checkbox);
                if (dlgCheckBox != null && dlgCheckBox.isChecked()) {
                    Preferences.getPreferences(mActivity).setDeleteEmailConfirm(false);
                }
            }
        }
    }

    private void onDeletePopUp() {
        // Follows the stored preference: confirmation on shows the dialog, off deletes at once.
        boolean mDeleteEmailConfirm = Preferences.getPreferences(mActivity).getDeleteEmailConfirm();
        if (mDeleteEmailConfirm == true) {
            showDeleteConfirmationDialog();
        } else {
            onDeleteAction();
        }
    }

    private void onMarkAsUnread() {
        // Goes through onMarkAsRead, so the base may veto it and the host may auto-advance.
        onMarkAsRead(false, false);
    }

    @Override
    protected void updateActionBarTitle() {
        if (mActionBarTitle != null && getMessage() != null) {
            String title = getMessage().mSubject;

            if (EmailFeature.isConversationViewMode() && mMessageInfoList != null &&
                    isAttachmentLayout() == false && getMessageListInfoSize(mMessageInfoList) > 0) {
                if (title == null || "".equals(title)) {
                    mActionBarTitle.setText(" (" + getMessageListInfoSize(mMessageInfoList) + ")");
                } else {
                    mActionBarTitle.setText(title + " (" + getMessageListInfoSize(mMessageInfoList) + ")");
                }
            } else if (isAttachmentLayout() == true) {
                mActionBarTitle.setText(mContext.getResources().getString(R.string.attachments_action));
            } else {
                if (title == null || "".equals(title)) {
                    mActionBarTitle.setText("");
                } else {
                    mActionBarTitle.setText(title);
                }
            }

            // The feature mode asks for focus on the title view.
            if (EmailFeature.isChinesePremiumFolder(mContext) == true) {
                setActionBarTitle(true);
            } else {
                setActionBarTitle(false);
            }
        }
    }

    @Override
    protected void updateHeaderView(Message message, boolean nextMessage) {
        if (message != null) {
            mIsEasyMode = EmailFeature.isEasyHomeMode(mContext);

                if (EmailFeature.DEBUG_MESSAGE_OPEN_TIME_CHECK && mUserVisible)
                    EmailFeature.debugTime("DEBUG_MESSAGE_OPEN_TIME_CHECK", "MessageViewFragment::updateHeaderView() - start");

                try {
                    super.updateHeaderView(message, nextMessage);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                // EAS shows the follow-up state (0 clear, 1 complete, 2 set), with the next action
                // as hover text; other accounts show the star.
                if ("eas".equals(message.mAccountSchema) && mFavoriteIcon != null) {
                    int nFollowUpFlag = message.mFlagStatus;
                    switch (nFollowUpFlag) {
                        case 0:
                            mFavoriteIcon.setImageDrawable(mFollowUpFlagClear);
                            initIconHoverPopup(mFavoriteIcon, mContext.getString(R.string.follow_up_flag_set));
                            mFavoriteIcon.setContentDescription(mContext.getString(R.string.follow_up_flag_set));
                            break;
                        case 1:
                            mFavoriteIcon.setImageDrawable(mFollowUpFlagComplete);
                            initIconHoverPopup(mFavoriteIcon, mContext.getString(R.string.follow_up_flag_clear));
                            mFavoriteIcon.setContentDescription(mContext.getString(R.string.follow_up_flag_clear));
                            break;
                        case 2:
                            mFavoriteIcon.setImageDrawable(mFollowUpFlagSet);
                            initIconHoverPopup(mFavoriteIcon, mContext.getString(R.string.follow_up_flag_complete));
                            mFavoriteIcon.setContentDescription(mContext.getString(R.string.follow_up_flag_complete));
                            break;
                    }
                } else {
                    if (mFavoriteIcon != null) {
                        mFavoriteIcon.setImageDrawable(message.mFlagFavorite ? mFavoriteIconOn : mFavoriteIconOff);
                        mFavoriteIcon.setContentDescription(message.mFlagFavorite ? mContext.getString(R.string.remove_star_action) : mContext.getString(R.string.set_star_action));
                        initIconHoverPopup(mFavoriteIcon, message.mFlagFavorite ? mContext.getString(R.string.remove_star_action) :  mContext.getString(R.string.set_star_action));
                    }
                }

                if (EmailFeature.DEBUG_MESSAGE_OPEN_TIME_CHECK && mUserVisible)
                    EmailFeature.debugTime("DEBUG_MESSAGE_OPEN_TIME_CHECK", "MessageViewFragment::updateHeaderView() - end");


        }
    }

    /**
     * Last value from getSendingProgressFlag or setSendingProgressFlag. It is kept as it was when
     * the RefreshManager query throws.
     */
    private boolean mIsSending = false;

    public boolean getSendingProgressFlag() {
        // For the combined-view id, any account sending counts; otherwise only this account's
        // sending.
        try {
            // combined view account
            if (getAccountId() == 1152921504606846976L) {
                mIsSending = RefreshManager.getInstance(mActivity).isSendingAny();
            } else {
                mIsSending = RefreshManager.getInstance(mActivity).isSending(getAccountId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mIsSending;
    }

    public void setSendingProgressFlag(boolean bool) {
        // The rebuilt menu calls getSendingProgressFlag, which queries RefreshManager again.
        mIsSending = bool;
        mActivity.invalidateOptionsMenu();
    }

    public void updateStatusShowPicture() {
        clearFlags(8);
    }

    @Override
    public void showNoSelect(boolean isSelect) {
        super.showNoSelect(isSelect);
        if (isSelect) {
            mImmutableMessageId = -1L;
        }
    }

    public void setNavigationMenu(boolean bEnableNext, boolean bEnablePrev) {
        // Works only on a change. In landscape the kept items are updated directly, and without
        // the pager the whole menu is invalidated; (true, false) after (true, true) changes only
        // the older arrow.
        boolean bChanged = false;

        if (mEnabletNewer != bEnableNext) {
            mEnabletNewer = bEnableNext;
            bChanged = true;
        }
        if (mEnabletOlder != bEnablePrev) {
            mEnabletOlder = bEnablePrev;
            bChanged = true;
        }

        if (bChanged == true && mActivity != null) {
            if (mNewerMessage != null &&
                    mOlderMessage != null &&
                    mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mNewerMessage.setEnabled(mEnabletNewer);
                mOlderMessage.setEnabled(mEnabletOlder);
            }
        }

        if (EmailFeature.IsUsePager() == false && bChanged == true && mActivity != null) {
            mActivity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onShowDetails(boolean bShowDetails) {
        super.onShowDetails(bShowDetails);

        if (EmailFeature.isEasyHomeMode(mContext) == true) {
            viewSubjectLayout(true);
        } else {
            setSubtitleViewVisible(bShowDetails);
        }
    }

    public void setSubtitleViewVisible(boolean bDisplayMode) {
        // The animation is attached only when the subject is about to show.
        if (mTextAnimation != null) {
            if (bDisplayMode == true) {
                mSubjectView.setAnimation(mTextAnimation);
            }
        }
        makeVisible(mSubjectView, bDisplayMode);
    }

    public void loadViewCustomView() {
        // Needs mActivity. Tapping the custom title deals with any undo popup, clears
        // Welcome.needFull and goes back through the host's onBackPressed(true).
        mActionBarMessageViewCustomView = null;
        if (mActivity != null) {
            mActionBar = mActivity.getActionBar();
            mActionBarMessageViewCustomView = mActivity.getLayoutInflater().inflate(R.layout.action_bar_message_view_title, null);
            mMessageViewActionBar = (LinearLayout)mActionBarMessageViewCustomView
                    .findViewById(R.id.message_view_action_bar_custom);
            mActionBarTitle = (TextView)mActionBarMessageViewCustomView
                    .findViewById(R.id.messageview_actionbar_title);

            mActionBarTitle.setTextColor(getResources().getColor(R.color.text_white_selector));

            mMessageViewActionBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mActivity != null) {
                        progressUndoPopup();
                        Welcome.needFull = false;
                        ((MessageListXL)mActivity).onBackPressed(true);
                    }
                }
            });
        }
    }

    public void setActionBarCustomForMessageView() {
        // Installs the custom view only with split mode off and the right pane visible.
        if (mActionBar != null && mUIHandler != null) {
            if (mUIHandler.getSplitEnabled() == false && mUIHandler.isRightPaneVisible() == true) {
                mActionBar.setCustomView(mActionBarMessageViewCustomView);
            }
        }
    }

    public void controlViewCustomView(boolean bDisplayMode) {
        // Shows the custom title only for the visible page, with the same sizes as
        // setActionBarTitle(String, boolean); otherwise hides it.
        if (mActionBar != null && mActionBarMessageViewCustomView != null) {
            if (bDisplayMode == true && mUserVisible) {
                if (isAttachmentLayout() == true) {
                    mActionBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                } else {
                    if (mActionBarTitle != null) {
                        if (mContext != null && mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            mActionBarTitle.setSingleLine(false);
                            mActionBarTitle.setMaxLines(2);
                            mActionBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                        } else {
                            mActionBarTitle.setSingleLine(true);
                            mActionBarTitle.setMaxLines(1);
                            mActionBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
                        }
                    }
                }
                mActionBar.setCustomView(mActionBarMessageViewCustomView);
                mActionBarMessageViewCustomView.setVisibility(View.VISIBLE);
            } else {
                mActionBarMessageViewCustomView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // request code 4: move to another mailbox
        if (requestCode == 4) {
            // Only result 1 is handled. The moved ids come back in the extras bundle that
            // moveMessage filled.
            if (resultCode == 1) {
                final long mailboxId = MoveToDialog.getMailboxId(data);
                final long accountId = MoveToDialog.getAccountId(data);
                final String mailboxName = MoveToDialog.getMailboxName(data);

                final Bundle extra = MoveToDialog.getExtraData(data);
                long[] messages = null;
                if (extra != null) {
                    messages = extra.getLongArray("bundle_extradata_moveto");
                }

                // Single view moves first and then lets the host auto-advance.
                if (EmailFeature.isConversationViewMode() == false) {
                    ActivityHelper.moveMessages(getActivity(), mFolderWatcher.getAccountId(), accountId, mailboxId,
                            messages, mailboxName);
                    mCallback.onCheckAutoAdvance();
                } else {
                    final long[] ls = messages;
                    ArrayList<ConversationData> messageInfoList = getMessageInfoList();
                    // In a multi-message conversation the view is refreshed first and the move
                    // follows 200 ms later on mHandler, which is created again here because
                    // onDestroy may have nulled it.
                    if (messageInfoList != null && messageInfoList.size() > 1) {
                        updateConversationView();
                        if (mHandler == null) {
                            mHandler = new Handler();
                        }
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ActivityHelper.moveMessages(getActivity(), mFolderWatcher.getAccountId(), accountId, mailboxId,
                                        ls, mailboxName);
                            }
                        }, 200);

                    } else {
                        // A one-message conversation moves first and refreshes afterwards.
                        ActivityHelper.moveMessages(getActivity(), mFolderWatcher.getAccountId(), accountId, mailboxId,
                                messages, mailboxName);
                        updateConversationView();
                    }
                }
                // The layout height is updated after every accepted move result.
                updateLayoutHeight();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void hideSoftKeyboard(View view) {
        // Hides the keyboard only when there is a context, a manager and a view.
        if (mContext != null) {
            InputMethodManager imm =
                    (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    private InputFilter[] getEditTextFilter() {
        // Three filters, applied in order: length cap, forbidden characters, emoji. Returns null
        // once the activity is gone.
        InputFilter[] FilterArray = null;
        if (getActivity() == null) {
            Log.d(TAG, "Activity has already destroyed. Do nothing");
        } else {
            FilterArray = new InputFilter[] {
                    new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end,
                                Spanned dest, int dstart, int dend) {
                            // An empty source range, as a deletion produces, is passed through
                            // untouched.
                            if ((start == 0 && end == 0)) {
                                return null;
                            }
                            // keep is the number of characters still allowed once the replaced
                            // span is removed. With 48 characters present, nothing replaced and 5
                            // pasted, keep is 2: only 2 characters go in and the toast shows. At
                            // 50 characters, keep is 0 and the input is dropped.
                            int keep = MAX_EDITTEXT_LENGTH - (dest.length() - (dend - dstart));

                            if (keep <= 0) {
                                if (mToast == null) {
                                    mToast = Toast.makeText(getActivity(), getString(
                                            R.string.saveas_max_character, MAX_EDITTEXT_LENGTH),
                                            Toast.LENGTH_SHORT);
                                } else {
                                    mToast.setText(getString(R.string.saveas_max_character,
                                            MAX_EDITTEXT_LENGTH));
                                }
                                mToast.show();
                                return "";
                            } else if (keep >= end - start) {
                                return null; // keep original
                            } else {
                                if (keep < end - start) {
                                    try {
                                        if (mToast == null) {
                                            mToast = Toast.makeText(getActivity(), getString(
                                                    R.string.saveas_max_character,
                                                    MAX_EDITTEXT_LENGTH), Toast.LENGTH_SHORT);
                                        } else {
                                            mToast.setText(getString(R.string.saveas_max_character,
                                                    MAX_EDITTEXT_LENGTH));
                                        }
                                        mToast.show();
                                        return source.subSequence(start, start + keep); // truncate
                                    } catch (IndexOutOfBoundsException e) {
                                        return "";
                                    }
                                } else {
                                    return "";
                                }
                            }
                        }
                    }, new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end,
                                Spanned dest, int dstart, int dend) {
                            // Strips every character listed in INVALID_CHAR from the incoming text
                            // and shows a toast if any was found; typing "a/b" inserts "ab".
                            boolean flag_invaild = false;
                            String newSource = source.toString();
                            for (int i = 0; i < INVALID_CHAR.length; i++) {
                                if (newSource.indexOf(INVALID_CHAR[i]) >= 0) {
                                    flag_invaild = true;
                                    try {
                                        // The backslash entry makes this bracket pattern an
                                        // invalid regex, so backslashes are removed in the catch
                                        // with an escaped pattern instead.
                                        newSource = newSource.replaceAll("[" + INVALID_CHAR[i]
                                                + "]", "");
                                    } catch (Exception e) {
                                        newSource = newSource.replaceAll("\\"+"\\",
                                                "");
                                    }
                                }
                            }
                            if (flag_invaild) {
                                if (mToast == null) {
                                    mToast = Toast.makeText(mActivity,
                                            R.string.saveas_invalid_character, Toast.LENGTH_SHORT);
                                } else {
                                    mToast.setText(R.string.saveas_invalid_character);
                                }
                                mToast.show();
                                // Returning the cleaned text replaces the inserted text; null
                                // keeps the input as it was typed.
                                return newSource;
                            } else {
                                return null;
                            }

                        }
                    },
                    new EmojiInputFilter(mContext)
            };
        }
        return FilterArray;
    }

    /**
     * Characters removed from typed file names; the default name from getEMLFileName already has
     * most of them replaced.
     */
    private static final String[] INVALID_CHAR = {
            "\\", "/", ":", "*", "?", "\"", "<", ">", "|", "\n"
    };

    public static void setPreviousMeetingResponseMsgId(long messageId) {
        // Static, so one id is shared by all fragments. The meeting callback sets it on success
        // and resets it to -1 on failure.
        sPreviousMeetingResponseMsgId = messageId;
    }

    @Override
    protected void onShowHeaderMenu() {
        MenuItem pSaveItem = mHeaderPopupMenu.getMenu().findItem(R.id.messageview_header_popup_save_email);
        MenuItem pAddtoSpam = mHeaderPopupMenu.getMenu().findItem(R.id.messageview_header_add_to_spam);
        MenuItem pRemoveFromSpam = mHeaderPopupMenu.getMenu().findItem(R.id.messageview_header_remove_spam);
        MenuItem pSetVIP = mHeaderPopupMenu.getMenu().findItem(R.id.messageview_header_priority);
        MenuItem pRemoveVIP = mHeaderPopupMenu.getMenu().findItem(R.id.messageview_header_remove_priority);
        MenuItem pRemoveIRM = mHeaderPopupMenu.getMenu().findItem(R.id.messageview_header_popup_remove_irm);
        MenuItem pMobilePrint = mHeaderPopupMenu.getMenu().findItem(R.id.messageview_header_mobile_print);
        pRemoveIRM.setVisible(false);
        Message msg = getMessage();
        Account account = getAccount();
        try {
            boolean isPOP3Account = false;
            if (account != null) {
                isPOP3Account = Controller.isPop(account.mId);
            }
            if ((mMailboxType != Mailbox.TYPE_DRAFTS)
                    && (mMailboxType != Mailbox.TYPE_SENT)
                    && (mMailboxType != Mailbox.TYPE_OUTBOX)
                    && (mMailboxType != 9)
                    && fromAbletoAddBlackList() && !isPOP3Account) {
                if (account != null
                        && account.mSpamfolderkey == Message.getMailboxId(mContext, getMessageId())) {
                    pAddtoSpam.setVisible(false);
                    pRemoveFromSpam.setVisible(true);
                } else {
                    pAddtoSpam.setVisible(true);
                    pRemoveFromSpam.setVisible(false);
                }
            } else {
                pAddtoSpam.setVisible(false);
                pRemoveFromSpam.setVisible(false);
            }

            if (mMailboxType == Mailbox.TYPE_OUTBOX ||
                mMailboxType == Mailbox.TYPE_SENT ||
                mMailboxType == 9 ||
                mMailboxType == -6 ||
                mMailboxType == -8) {
                pSetVIP.setVisible(false);
                pRemoveVIP.setVisible(false);
            } else {
                if (getSenderAddress() == null) {
                    pSetVIP.setVisible(false);
                    pRemoveVIP.setVisible(false);
                } else {
                    if (isExistVIP(getSenderAddress())) {
                        pSetVIP.setVisible(false);
                        pRemoveVIP.setVisible(true);
                    } else {
                        pSetVIP.setVisible(true);
                        pRemoveVIP.setVisible(false);
                    }
                }
            }

            if (IsEAS()) {
                if (mIsSupportIRM) {
                    IRMEnforcer enf = IRMEnforcer.getInstance();
                    boolean bIsIRMmsg = enf.isIRMEnabled(mImmutableMessageId);
                    pRemoveIRM.setVisible(bIsIRMmsg);
                    if (!isSMS()) {
                        pSaveItem.setEnabled(!bIsIRMmsg);
                    }
                    if (enf.isExportAllowed(mImmutableMessageId)) {
                        int IRMRemovalFlag = enf.getIRMRemovalFlag(mImmutableMessageId);
                        pRemoveIRM.setVisible(IRMRemovalFlag == 1 ? false : true);
                    } else {
                        pRemoveIRM.setVisible(false);
                    }
                    int tmpIRMLicenseFlag = enf.getIRMLicenseFlag(mImmutableMessageId);
                    pMobilePrint.setEnabled(
                            pMobilePrint.isEnabled() && IRMEnforcer.isPrintAllowed(tmpIRMLicenseFlag));
                    if (enf.isExportAllowed(mImmutableMessageId)) {
                        int IRMRemovalFlag = enf.getIRMRemovalFlag(mImmutableMessageId);
                        pRemoveIRM.setVisible(IRMRemovalFlag == 1 ? false : true);
                    } else {
                        pRemoveIRM.setVisible(false);
                    }
                }

                if (msg != null && (msg.mEncrypted || msg.mSigned)) {
                    pSaveItem.setEnabled(false);
                }
            }
        } catch (NullPointerException e1) {
            e1.printStackTrace();
        }

        // The popup is dismissed before acting. Each matched item returns true, except remove-IRM
        // and the VIP items, which return their helpers' results.
        mHeaderPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean handled = false;
                if (mHeaderPopupMenu != null) {
                    mHeaderPopupMenu.dismiss();
                }
                if (mContext != null) {
                    switch (item.getItemId()) {
                        case R.id.messageview_header_popup_remove_irm:
                            handled = removeIrmProtection();
                            break;
                        case R.id.messageview_header_popup_mark_as_unread:
                            mIsAirJumpDeactivation = true;
                            DataConnectionUtil.getInstance(mContext).IsDataConnection(mActivity, true);
                            onMarkAsUnread();
                            handled = true;
                            break;
                        case R.id.messageview_header_popup_move:
                            mIsAirJumpDeactivation = true;
                            if (mConversationMessageVisible != true) {
                                onMoveConversions();
                            } else {
                                onMove();
                            }
                            updateActionBarTitle();
                            handled = true;
                            break;
                        case R.id.messageview_header_popup_save_email:
                            mIsAirJumpDeactivation = true;
                            onSave();
                            handled = true;
                            break;
                        case R.id.messageview_header_add_to_spam:
                            onBlockMessageSender();
                            mIsAirJumpDeactivation = true;
                            handled = true;
                            break;
                        case R.id.messageview_header_remove_spam:
                            onUnBlockMessageSender();
                            mIsAirJumpDeactivation = true;
                            handled = true;
                            break;
                        case R.id.messageview_header_priority:
                            handled = setSenderAsVIP();
                            break;
                        case R.id.messageview_header_remove_priority:
                            handled = removeSenderFromVIP();
                            break;
                        case R.id.messageview_header_mobile_print:
                            onPrint();
                            mIsAirJumpDeactivation = true;
                            handled = true;
                            break;
                        case R.id.messageview_header_translate:
                            onTranslate();
                            handled = true;
                            break;
                        default:
                            break;
                    }
                }
                return handled;
            }
        });
        // mHeaderPopupMenu becomes null on dismiss, which is why the click handler checks it
        // first.
        mHeaderPopupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                mHeaderPopupMenu = null;
            }
        });
        super.onShowHeaderMenu();
    }

    private boolean removeIrmProtection() {
        // Header-popup version of the remove_irm_protection menu case. Its explicit moveToFirst
        // check makes an empty cursor return false.
        if (!DataConnectionUtil.getInstance(mContext).IsDataConnection(mActivity, true)) {
            return false;
        }
        Cursor irmRemovalCursor = getActivity().getContentResolver().query(
                ContentUris.withAppendedId(Message.CONTENT_URI, mImmutableMessageId),
                new String[] {
                    "IRMRemovalFlag"
                }, null, null, null);
        if (irmRemovalCursor == null) {
            return false;
        }
        if (!irmRemovalCursor.moveToFirst()) {
            irmRemovalCursor.close();
            return false;
        }
        mRemoveIrmProtectionFlag = irmRemovalCursor.getInt(0);
        if (!irmRemovalCursor.isClosed()) {
            irmRemovalCursor.close();
        }
        if (mRemoveIrmProtectionFlag != 1) {
            mRemoveIrmProtectionFlag = 1;
            ContentValues cv = new ContentValues();
            cv.put("IRMRemovalFlag", mRemoveIrmProtectionFlag);
            getActivity().getContentResolver().update(Message.CONTENT_URI, cv,
                    "_id=" + mImmutableMessageId, null);
            removeIrmProtection(mImmutableMessageId);
        }
        return true;
    }

    /**
     * Writes the current message as an .eml file into a Saved Email folder on external storage.
     * onPostExecute then restarts the account loader and hands the path to the media scanner.
     */
    private class SaveEmailTask extends AsyncTask<Void, Void, Message> {
        private String mFileName;
        /**
         * Constructor for saving email
         * @param  filename : filename
         */
        public SaveEmailTask(String filename) {
            this.mFileName = filename;
            // In the China locale, names longer than 99 characters are cut to their first 33, so a
            // 120-character name keeps 33.
            if (Locale.getDefault().equals(Locale.CHINA)) {
                if(mFileName.length() > 99){
                    this.mFileName = mFileName.substring(0, 33);
                }
            }
        }

        /**
         * Instance fields, so the try and the finally in doInBackground share them.
         */
        File file = null;
        FileOutputStream fos = null;

        @Override
        protected Message doInBackground(Void... param) {
            Message message = Message
                    .restoreMessageWithId(getActivity(), mImmutableMessageId);

            if (message != null) {
                Attachment[] Attachments = Attachment.restoreAttachmentsWithMessageId(mContext,
                        mImmutableMessageId);

                if (Attachments != null) {
                    // A single attachment that is not present locally is enough for one toast
                    // saying only the message will be saved; the loop stops there.
                    for (Attachment attachment : Attachments) {
                        if (!Utility.attachmentExists(mContext, attachment)) {
                            EmailUtility.showToast(getActivity(),
                                    R.string.message_view_email_only_message_will_be_saved_toast,
                                    Toast.LENGTH_LONG);
                            Log.i(TAG, "isAllAttachmentsDownloaded-  " + "2131361959");
                            break;
                        }
                    }
                }
                String targetDir = Environment.getExternalStorageDirectory().toString()
                        + "/Saved Email/";

                // .eml is added before the unique name is chosen. mFileName then takes the real
                // name, so onPostExecute scans the file that was written.
                mFileName = mFileName + ".eml";

                try {

                    File targetDirectory = new File(targetDir);
                    if (!targetDirectory.isDirectory())
                        targetDirectory.mkdirs();

                    file = MessageViewFragmentBase.createUniqueFile(targetDirectory, mFileName);
                    mFileName = file.getName();
                    fos = new FileOutputStream(file);
                    Rfc822Output.writeTo(getActivity(), mImmutableMessageId, fos, true, false);
                    EmailUtility.showToast(getActivity(),
                            String.format(
                                    mActivity.getString(R.string.message_view_email_saved_toast),
                                    file.getName()), Toast.LENGTH_LONG);
                } catch (FileNotFoundException e) {
                    // Every failure kind shows the same failure toast.
                    Log.d("Email", "FileNotFoundException");
                    EmailUtility.showToast(getActivity(), R.string.account_settings_mail_empty_trash_failure,
                                           Toast.LENGTH_LONG);
                } catch (IOException e) {
                    Log.d("Email", "IOException");
                    EmailUtility.showToast(getActivity(), R.string.account_settings_mail_empty_trash_failure,
                                           Toast.LENGTH_LONG);
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    Log.d("Email", "NullPointerException");
                    EmailUtility.showToast(getActivity(), R.string.account_settings_mail_empty_trash_failure,
                                           Toast.LENGTH_LONG);
                    e.printStackTrace();
                } catch (MessagingException e) {
                    Log.d("Email", "MessagingException");
                    EmailUtility.showToast(getActivity(), R.string.account_settings_mail_empty_trash_failure,
                                           Toast.LENGTH_LONG);
                    e.printStackTrace();
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                    }
                }
            }

            // Returns null in every case; onPostExecute only passes the result on to the base
            // AsyncTask.
            return null;
        }

        @Override
        protected void onPostExecute(Message result) {
            mCallback.restartAccountLoader();
            String targetDir = Environment.getExternalStorageDirectory().toString()
                    + "/Saved Email/";

            // Make the saved file known to the media scanner
            MediaScannerConnection.scanFile(mContext, new String[] {targetDir + mFileName},
                    null, null);
            super.onPostExecute(result);
        }
    }

    public static MessageViewFragment newInstance(MessageViewValue value, boolean createOpen) {

        MessageViewFragment instance = new MessageViewFragment();
        instance.setMessageId(value.mMessageId);
        instance.setMailboxId(value.mMailboxId);
        if (value.mMessageInfoList != null) {
            instance.setMessageInfoList(value.mMessageInfoList);
        }
        instance.setPositionOfPager(value.mPosition);
        instance.setParentId(value.mMessageId);
        instance.setCreateOpen(createOpen);
        instance.setOpenMode(value.mMessageOpenMode);
        return instance;
    }

    public void onMessageviewValueUpdated(MessageViewValue value) {
        // After a delete in a multi-message conversation, only the deleted member is dropped and
        // the title redone. Otherwise the fragment is reloaded for the new value, with the setters
        // in newInstance's order, and the message is then opened and loaded.
        if (mOpenMessageAfterDeleteAction == true && EmailFeature.isConversationViewMode() && mMessageInfoList != null && mMessageInfoList.size() > 1) {
            Log.d(TAG, "onMessageviewValueUpdated : open message after delete");
            setParentId(value.mMessageId);
            if (mMessageInfoList != null) {
                for (int i = 0; i <mMessageInfoList.size(); i++) {
                    if (mMessageInfoList.get(i).mMessageId == mDeletedMessageId) {
                        mMessageInfoList.remove(i);
                        break;
                    }
                }
            }
            mOpenMessageAfterDeleteAction = false;
            updateActionBarTitle();
        } else {
            Log.d(TAG, "onMessageviewValueUpdated : open next message");
            setMessageId(value.mMessageId);
            setMailboxId(value.mMailboxId);
            if (value.mMessageInfoList != null) {
                setMessageInfoList(value.mMessageInfoList);
            }
            setPositionOfPager(value.mPosition);
            setParentId(value.mMessageId);


            // The base's messageInfoList field gets the current list before openMessage marks the
            // entry read.
            messageInfoList = getMessageInfoList();
            openMessage(value.mMessageId);
            onLoadContentView(null, value.mMessageId);
            loadMessageIfResumed();

            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    public void setExtraUserVisibleHint(boolean isVisibleToUser) {
        // Works only on a change. Hiding reloads decrypted content, hides the page, arms the GATE
        // log again if the load finished, dismisses progress and releases the lock; showing marks
        // the message read. Both then re-post the title view.
        if (EmailFeature.DEBUG_NEWPAGER)
            Email.logv2("DEBUG_NEWPAGER", "MessasgeViewFragmnet::setExtraUserVisibleHint(index[%d], isVisible[%s]) (%s)", mMessageViewFragmentIndex, isVisibleToUser, this);

        if (EmailFeature.DEBUG_MESSAGE_OPEN_TIME_CHECK && getCreateOpen()) {
            EmailFeature.debugTime("DEBUG_MESSAGE_OPEN_TIME_CHECK", "MVF[" + mMessageViewFragmentIndex + "]::setExtraUserVisibleHint() - start - isVisibleToUser[" + isVisibleToUser + "]");
        }
        if (mUserVisible != isVisibleToUser) {
            mUserVisible = isVisibleToUser;

            if (!mUserVisible) {
                if (getMessage() != null && getMessage().mEncrypted) {
                    clearAndReloadDecryptMessage();
                }
                pageHide();

                if (mPageLoadFinish) {
                    mCheckGateMessage = true;
                }

                if (mProgressController != null) {
                    mProgressController.dismissLoadingStatus();
                }

                DVFSHelperWrapper.getInstance(mContext).setMinlock(false,getMessageId());

            }


            if (mUserVisible == true) {
                onMarkAsRead(true, true);
            }

            if (EmailFeature.isChinesePremiumFolder(mContext) == true) {
                setActionBarTitle(true);
            } else {
                setActionBarTitle(false);
            }
        }


        if (EmailFeature.DEBUG_MESSAGE_OPEN_TIME_CHECK && getCreateOpen()) {
           EmailFeature.debugTime("DEBUG_MESSAGE_OPEN_TIME_CHECK", "MVF[" + mMessageViewFragmentIndex + "]::setExtraUserVisibleHint() - end");
        }
    }

    public void setActionBarTitle(final boolean bFocus) {
        // Only the visible page touches the action bar. The work is posted through a new Handler
        // on the calling thread's looper: split landscape hides the custom view, otherwise it is
        // installed, shown and focused on request.
        if (mUserVisible == true) {

            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (mContext != null
                            && mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                            && mUIHandler.getMessageViewPagerController().getIsSplitMode() == true) {

                        controlViewCustomView(false);

                    } else {

                        setActionBarCustomForMessageView();
                        controlViewCustomView(true);

                        if (mActionBar != null && mActionBarMessageViewCustomView != null) {
                            if (bFocus == true) {
                                mActionBarMessageViewCustomView.requestFocus();
                            }
                        }
                    }
                }
            });
        }
    }

    public boolean isUserVisible() {
        return mUserVisible;
    }

    @Override
    public void onFragmentOut() {
        super.onFragmentOut();
    }

    @Override
    public void onFragmentIn() {
        super.onFragmentIn();
    }

    /** The dialog that saves the recipients as a contact group: the program keeps no such groups, so none. */
    public android.app.Dialog saveRecipientAsGroupDialog() {
        return null;
    }

    /** The loading indicator over the message; the view shows none, so it stays null. */
    private com.android.email.messageview.newlayout.MessageViewProgressController mProgressController;

    /** The decrypted copy of the shown message: the view keeps none (the S/MIME helper is not built), so null. */
    private Message getDecryptedMsg() {
        return null;
    }

    private void onReplyFromView(long messageId) {
        // getDecryptedMsg returns null here, so -1 is passed as the decrypted id.
        final long decryptedMsgId = (getDecryptedMsg() != null) ? getDecryptedMsg().mDecryptedMessageId
                : -1;
        UiUtilities.actionReply(mActivity, messageId, decryptedMsgId, false);
    }

    private void onReplyAllFromView(long messageId) {
        final long decryptedMsgId = (getDecryptedMsg() != null) ? getDecryptedMsg().mDecryptedMessageId
                : -1;
        UiUtilities.actionReply(mActivity, messageId, decryptedMsgId, true);
    }

    private void onForwardFromView(long messageId) {
        // Where the feature is on, the attachment warning comes first; the forward follows either
        // way.
        if (EmailFeature.isNotiAttachmentDownAtForward()) {
            long accountId = Account.getAccountIdForMessageId(mActivity , messageId);
            showNotiIfUnloadAttachmetExist(accountId, messageId);
        }
        final long decryptedMsgId = (getDecryptedMsg() != null) ? getDecryptedMsg().mDecryptedMessageId
                : -1;
        UiUtilities.actionForward(mActivity, messageId, decryptedMsgId);
    }

    private void showNotiIfUnloadAttachmetExist(long accountId, long messageId) {
        // For accounts whose store URI does not start with "pop", one unsaved attachment is enough
        // for a toast, worded by the forward_with_files preference (default true). For POP
        // accounts it warns only when the message is not fully loaded. The return only skips the
        // second toast; the caller forwards in every case.
        Toast toast = null;
        Attachment[] attaches = Attachment.restoreAttachmentsWithMessageId(mActivity, messageId);

        if ((attaches != null) && (attaches.length > 0)) {
            Account account = Account.restoreAccountWithId(mActivity, accountId);
            Message message = Message.restoreMessageWithId(mActivity, messageId);

            if (account != null) {
                String uri = account.getStoreUri(mActivity);
                // attachments are checked for every account type except POP
                boolean isNeedAttachmentLoad = false;
                // The length check guards substring; a URI starting "pop3" counts as POP, one
                // starting "imap" does not.
                if ((uri != null) && (uri.length() >= 3) && !("pop".equals(uri.substring(0, 3)))) {
                    isNeedAttachmentLoad = true;
                }

                if (isNeedAttachmentLoad) {
                    boolean attachmentsDownloaded = true;
                    for (int i = 0; i < attaches.length; i++) {
                        if ((attaches[i] != null)
                                && !attachmentSaveCheck(accountId, attaches[i].mId,
                                        attaches[i].mContentUri)) {
                            attachmentsDownloaded = false;
                            break;
                        }
                    }
                    if (!attachmentsDownloaded) {
                        SharedPreferences sharedPref =
                                PreferenceManager.getDefaultSharedPreferences(mActivity);

                        if ((sharedPref != null)
                                && !sharedPref.getBoolean("forward_with_files", true)) {
                            Toast.makeText(mActivity,
                                    mActivity.getString(R.string.message_truncated_forward),
                                    Toast.LENGTH_LONG).show();
                            return;
                        }

                        toast = Toast.makeText(mActivity,
                                mActivity.getString(R.string.message_truncated_forward_after_download),
                                Toast.LENGTH_LONG);
                        toast.show();
                    }
                } else if ((message != null) && (message.mFlagLoaded != Message.FLAG_LOADED_COMPLETE)) {
                    Toast.makeText(mActivity,
                            mActivity.getString(R.string.message_truncated_forward),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private boolean attachmentSaveCheck(long accountId, long mAttachmentId, String mContentUriString) {
        // A file: URI counts as saved. Otherwise a numeric second path segment replaces the
        // attachment id, and the attachment file for that id is checked; segments [x, 57] check
        // attachment 57. A segment that is not a number keeps the given id.
        boolean isFileSaved = false;
        try {
            Uri saveUri = Uri.parse(mContentUriString);
            if (saveUri.toString().startsWith("file://")) {
                isFileSaved = true;
            } else {
                long tmpAttachmentId = mAttachmentId;
                if (saveUri.getPathSegments().size() > 1) {
                    String attachmentId = saveUri.getPathSegments().get(1);
                    if (!TextUtils.isEmpty(attachmentId)) {
                        try {
                            tmpAttachmentId = Integer.parseInt(attachmentId);
                        } catch (Exception e) {
                        }
                    }
                }

                if (AttachmentUtilities.getAttachmentFilename(mActivity, accountId, tmpAttachmentId).exists()) {
                    isFileSaved = true;
                }
            }
        } catch (NullPointerException e) {
        }

        return isFileSaved;
    }

    private void checkBeforeReplyOrForward(final int messageType, final int actionType, final long messageId) {
        // Warns that parts of the message can be lost. OK runs the chosen action, and cancel only
        // closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(mActivity.getResources().getString(R.string.warning));
        builder.setMessage(mActivity.getResources().getString(R.string.some_parts_of_message_can_be_lost));
        builder.setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                actionReplyOrForward(messageType, actionType, messageId);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel_action).toUpperCase(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
        builder.show();
    }

    // actionType: 1 = reply, 2 = reply all, 3 = forward
    private void actionReplyOrForward(final int messageType, final int actionType, final long messageId) {
        // Every caller passes messageType 2; any other type, or any action outside 1 to 3, is only
        // logged.
        if (messageType == 2) {
            switch (actionType) {
                case 1:
                    onReplyFromView(messageId);
                    break;
                case 2:
                    onReplyAllFromView(messageId);
                    break;
                case 3:
                    onForwardFromView(messageId);
                    break;
                default:
                    Log.e(TAG, "actionReplyOrForward : Something is wrong. Never here");
                    break;
            }
        } else {
            Log.e(TAG, "actionReplyOrForward : Something is wrong. Can not reach here");
        }
    }

    private boolean isMsgDownloadCompleted(long messageId) {
        // A missing message counts as not complete, which sends callers through the warning
        // dialog. On Exchange, a message with truncation 1 but MIME loaded 1 still counts as
        // complete.
        boolean isMsgDownloadCompleted = false;

        final Message orgMsg = Message.restoreMessageWithId(mActivity, messageId);

        if (orgMsg == null) {
            Log.d(TAG, "isMsgDownloadCompleted : orgMsg is null");
        } else {
            // An Exchange message is complete unless it is truncated and its MIME body is not loaded
            if (Controller.isExchange(getAccountId())) {
                if (orgMsg.mFlagTruncated != 1 ||
                        orgMsg.mIsMimeLoaded != 0) {
                    isMsgDownloadCompleted = true;
                } else {
                    isMsgDownloadCompleted = false;
                }
            } else if (orgMsg.mFlagLoaded != Message.FLAG_LOADED_COMPLETE) {
                isMsgDownloadCompleted = false;
            } else {
                isMsgDownloadCompleted = true;
            }
        }

        return isMsgDownloadCompleted;
    }

    public void onForward(long messageId) {
        // -1 does nothing. An incomplete download goes through the warning dialog with action 3.
        if (messageId != -1) {
            if (isMsgDownloadCompleted(messageId) == true) {
                onForwardFromView(messageId);
            } else {
                checkBeforeReplyOrForward(2, 3, messageId);
            }
        }
    }

    public void onReply(long messageId) {
        // For an SMS the number is the text between "MOBILE:" and the next "]": "x [MOBILE:555]"
        // gives "555". Without the marker, or with no loaded message, the exception leaves the
        // empty default.
        if (messageId != -1) {
            if (isSMS() == true) {
                String phoneNumber = "";
                try {
                    phoneNumber = getMessage().mFrom.split("MOBILE:")[1].split("]")[0];
                } catch (Exception e) {
                    //default phoneNumber
                }
                ActivityHelper.openMMS(mActivity, phoneNumber);
            } else if (isMsgDownloadCompleted(messageId) == true) {
                onReplyFromView(messageId);
            } else {
                checkBeforeReplyOrForward(2, 1, messageId);
            }
        }
    }

    public void onReplyAll(long messageId) {
        // -1 does nothing. An incomplete download goes through the warning dialog with action 2.
        if (messageId != -1) {
            if (isMsgDownloadCompleted(messageId) == true) {
                onReplyAllFromView(messageId);
            } else {
                checkBeforeReplyOrForward(2, 2, messageId);
            }
        }
    }

    public void onCompose() {
        // Composes in the folder watcher's account, not in the message's own account.
        UiUtilities.actionCompose(mActivity, mFolderWatcher.getAccountId());
    }

    public void removeIrmProtection(long messageId) {
        // Removal is done by reloading the message through Controller.loadMore, after the caller
        // has stored the removal flag.
        Controller.getInstance().loadMore(messageId);
    }

    public void onActionModeOpen(boolean bIsActionModeOpen) {
        mIsActionModeOpen = bIsActionModeOpen;
    }

    public boolean enableReplyItem() {
        // Drives the easy-mode reply item: true in a mailbox that allows reply, with the message
        // visible in conversation mode, subject to the IRM reply license on EAS.
        if (Mailbox.isMailboxTypeReplyAndForwardable(mMailboxType)
                && ((!EmailFeature.isConversationViewMode())
                        || (EmailFeature.isConversationViewMode() && mConversationMessageVisible == true))) {
            if (IsEAS() && mIsSupportIRM ) {
                IRMEnforcer enf = IRMEnforcer.getInstance();
                int tmpIRMLicenseFlag = enf.getIRMLicenseFlag(mImmutableMessageId);
                if ( IRMEnforcer.isReplyAllowed(tmpIRMLicenseFlag) ) {
                    return true;
                } else {
                    return false;
                }
            } else{
                return true;
            }
        } else {
            return false;
        }
    }
    public boolean enableReplyPopupItem() {
        // Uses the same recipient rule as the menu. EAS non-SMS checks the IRM reply-all license
        // when IRM is supported, an EAS SMS gives false and non-EAS gives true.
        if (Mailbox.isMailboxTypeReplyAndForwardable(mMailboxType)
                && ((!EmailFeature.isConversationViewMode())
                        || (EmailFeature.isConversationViewMode() && mConversationMessageVisible == true))) {
            if (( getRecipientlength() > 1 ) || ( (getRecipientlength() == 1) && !isExistMyAddressInRecipient() )) { //reply, reply all

                if (IsEAS() && !isSMS()) {
                    if(mIsSupportIRM ){
                        IRMEnforcer enf = IRMEnforcer.getInstance();
                        int tmpIRMLicenseFlag = enf.getIRMLicenseFlag(mImmutableMessageId);
                        if ( IRMEnforcer.isReplyAllAllowed(tmpIRMLicenseFlag) ) {
                            return true;
                        }
                    }else{
                        return true;
                    }
                } else if ( !IsEAS() ){
                    return true;
                }
            }
        }
        return false;
    }
    public boolean enableForwardItem() {
        // Same gating as enableReplyItem, using the IRM forward license.
        if (Mailbox.isMailboxTypeReplyAndForwardable(mMailboxType)
                && ((!EmailFeature.isConversationViewMode())
                        || (EmailFeature.isConversationViewMode() && mConversationMessageVisible == true))) {
            if (IsEAS() && mIsSupportIRM ) {
                IRMEnforcer enf = IRMEnforcer.getInstance();
                int tmpIRMLicenseFlag = enf.getIRMLicenseFlag(mImmutableMessageId);
                if ( IRMEnforcer.isForwardAllowed(tmpIRMLicenseFlag) ) {
                    return true;
                } else {
                    return false;
                }
            } else{
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public void progressUndoPopup() {
        super.progressUndoPopup();
    }

    // Assistant Menu
    private AccessibilityManager mAm = null;
    /**
     * Broadcast action that toggles the favorite from the assistant menu; mAmReceiver listens for
     * it while registered.
     */
    private static String ACTION_FAVORITE = "com.android.email.intent.messageviewfragment.favorite";

    private static int getEnableAssistantMenu(Context context) {
        // Reads the system setting assistant_menu, giving 0 when it is absent or when there is no
        // context.
        return (context != null) ? Settings.System.getInt(context.getContentResolver(),
                "assistant_menu", 0) : 0;
    }

    private static void updateAssistantMenu(AccessibilityManager am, String activityName, String fragmentName, String iconName, boolean isRegister) {
        // Packs the activity, fragment, icon name and register flag into a Bundle and logs the
        // icon and flag. Returns early without an accessibility manager.
        if (am == null) {
            Log.d(TAG,"updateAssistantMenu am is null");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("ActivityName", activityName);
        bundle.putString("FragmentName", fragmentName);
        bundle.putString("IconName", iconName);
        bundle.putBoolean("register", isRegister);
        if ((am != null) && (iconName != null)) {
            Log.d(TAG,"updateAssistantMenu = " + iconName + ", " + isRegister);
        }
    }

    private final BroadcastReceiver mAmReceiver = new BroadcastReceiver() {
        // Re-registers around the toggle, as onClick does, so that the icon name follows the new
        // state.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG,"AM broadcast : " + action);

            if (action.equals(ACTION_FAVORITE)) {
                unregisterAssistantMenu();
                onClickFavorite();
                registerAssistantMenu();
            }
        }
    };

    @Override
    public void registerAssistantMenu() {
        // Registers only while the setting is on, the window has focus and the fragment is
        // resumed. mAm serves as the registered marker, so a second call while registered does
        // nothing.
        if ((mActivity != null && (getEnableAssistantMenu(mActivity) == 0 || !mActivity.hasWindowFocus())) || (!isResumed())) {
            if (mActivity != null) {
                Log.d(TAG,"Unable to register AssistantMenu, getEnableAssistantMenu(mActivity) : " + getEnableAssistantMenu(mActivity) +
                        " mActivity.hasWindowFocus() : " + mActivity.hasWindowFocus() + " !isResumed() : "+ !isResumed());
            } else {
                Log.d(TAG,"Unable to register AssistantMenu, mActivity is null");
            }

        } else {
            String iconName = getAssistantMenuIconName();
            if ((mAm == null) && (iconName != null)) {
                mAm = (AccessibilityManager) mActivity.getSystemService(Context.ACCESSIBILITY_SERVICE);

                updateAssistantMenu(mAm, "com.android.email.activity.MessageListXL", "com.android.email.MessageViewFragment", iconName, true);

                // Assistant Menu broadcast intent register
                IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_FAVORITE);
                mActivity.registerReceiver(mAmReceiver, filter);
            } else {
                Log.d(TAG,"Unable to register AssistantMenu 2, " + mAm + ",  iconName : " + iconName);
            }
        }
    }

    @Override
    public void unregisterAssistantMenu() {
        // Also needs an icon name, that is, a loaded message; without one the receiver stays
        // registered and mAm is kept.
        String iconName = getAssistantMenuIconName();
        if ((mAm != null) && (iconName != null)) {
            Log.d(TAG,"unregisterAssistantMenu in messageViewFragment");
            updateAssistantMenu(mAm, "com.android.email.activity.MessageListXL", "com.android.email.MessageViewFragment", iconName, false);
            if (mActivity != null) {
                mActivity.unregisterReceiver(mAmReceiver);
            }

            mAm = null;
        } else {
            Log.d(TAG,"Unable to unregister AssistantMenu, " + mAm + ", iconName : " + iconName);
        }
    }

    private String getAssistantMenuIconName() {
        // The name describes the result of the next toggle, following the EAS cycle: flag 0 gives
        // "Flagged message" because 0 becomes 2. A starred message gives "Unstarred message". With
        // no message it returns null.
        String iconName = null;
        Message message = getMessage();

        if (message != null) {
            if ("eas".equals(message.mAccountSchema)) {
                int nFollowUpFlag = message.mFlagStatus;
                switch (nFollowUpFlag) {
                    case 0:
                        iconName = "Flagged message";
                        break;
                    case 1:
                        iconName = "Unflagged message";
                        break;
                    case 2:
                        iconName = "Message marked as complete";
                        break;
                }
            } else {
                boolean newFavorite = message.mFlagFavorite;
                if (newFavorite) {
                    iconName = "Unstarred message";
                } else {
                    iconName = "Starred message";
                }
            }
        }
        return iconName;
    }
    public boolean mFlagFavoriteUnChecked = false;

    private View getActionBarView() {
        // Finds the platform action-bar view by its resource name in the decor view; needs
        // mActivity.
        Window window = mActivity.getWindow();
        View v = window.getDecorView();
        int resId = this.getResources().getIdentifier("action_bar", "id", "android");
        return  v.findViewById(resId);
    }
    private View getActionBarHomeView() {
        // Returns the parent of the platform home icon view.
        View v = null;
        int resId = this.getResources().getIdentifier("home", "id", "android");
        View homeimage = getActionBarView().findViewById(resId); //android.R.id.home
        View homeview = (View)homeimage.getParent();
        if (homeview instanceof View) {
            v = homeview;
        }
        Log.d("ROWAN", "getActionBarHomeView(), v=" + v );
        return  v;
    }

    public boolean enableHelpMenu() {
        // True only when the help app is installed and enabled, the app is not running in a
        // container, the settings menu is visible and emergency mode is off. In easy mode the
        // floating-feature theme type must also not be "J".
        boolean result = false;
        boolean help_app_enable = false;
        boolean isEasyMode = false;
        if (mContext != null) {
            try {
                help_app_enable = Utility.isCheckEnableHelp(mContext.getPackageManager().getPackageInfo("com.samsung.helphub", 0));
                if (Utility.isInContainer(mContext))
                    help_app_enable = false;

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (mUIHandler.isSettingsMenuVisible() && PackageInfo.isEnabledPkg(mContext, "com.samsung.helphub") && help_app_enable && !EmailFeature.isEnableEmergencyMode(Email.getEmailContext())) {
                mIsEasyMode = EmailFeature.isEasyHomeMode(mContext);
                isEasyMode = mIsEasyMode;

                if (isEasyMode) {
                    if (!MessageListXL.mFloatingFeature.getString("SEC_FLOATING_FEATURE_HELP_CONFIG_THEME_TYPE").equals("J"))
                        result = true;
                    else
                        result = false;
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        // Any denied entry counts as denied, and an empty result array counts as granted.
        boolean permissionGranted = true;
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                permissionGranted = false;
                break;
            }
        }
        Log.d(TAG, "onRequestPermissionsResult - requestCode, granted" + requestCode + permissionGranted);
        switch (requestCode) {
            // storage permission requested by onSave()
            case 8007: {
                if (permissionGranted) {
                    onSave();
                } else {
                    Log.d(TAG,
                            "onRequestPermissionsResult - permissions were denied");
                }
                break;
            }
            default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
    }

}
