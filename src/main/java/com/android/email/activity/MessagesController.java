/*
 * Drives a single message or conversation details screen: it resolves which message to show from
 * fragment arguments, loads it on a background task, then loads its attachments and rewrites the
 * HTML body so inline images point at their attachments, publishing the results as MessagesEvent
 * posts keyed by the fragment id. User actions such as reply, delete, archive, move, label, flag
 * and read all act on the shared MessageDetailsState, most of them on either the expanded message
 * or every message in the conversation depending on whether the fragment has all messages
 * collapsed. Read and flag state seen through status events is kept per message id in a sparse map
 * that each successful load clears. The owner must call initViews before resume, pair resume with
 * pause (event subscription and hidden-message listening), and call destroyView and destroy to
 * drop listeners, tasks and the observer.
 */
package com.android.email.activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.widget.TableLayout;

import com.amazon.pim.calendar.CalendarResponseGroupBase;
import com.amazon.pim.email.ui.controller.EmailMessageActionController;
import com.amazon.pim.email.ui.controller.MessageActionController;
import com.amazon.pim.logging.Logging;
import com.amazon.pim.metrics.EmailMetricsLoggingHelper;
import com.amazon.pim.platform.utils.ArrayUtils;
import com.amazon.pim.utils.CommonConnectivityManager;
import com.amazon.pim.utils.HTMLPrintHelper;
import com.amazon.pim.utils.IdFilterProvider;
import com.android.common.contacts.ContactListView;
import com.android.email.AttachmentInfo;
import com.android.email.Email;
import com.android.email.EmptyUIControllerCallback;
import com.android.email.MessageDetailsFragmentDelegate;
import com.android.email.OnMessageContentLoadedListener;
import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.Throttle;
import com.android.email.UIControllerCallback;
import com.android.email.activity.setup.SetupDialogsHelper;
import com.android.email.events.ConfigurationChangedEvent;
import com.android.email.events.MessageStatusEvent;
import com.android.email.events.MessagesEvent;
import com.android.email.provider.ConversationHelper;
import com.android.email.service.ServiceController;
import com.android.email.util.HideMessageManager;
import com.android.email.util.MessageUtils;
import com.android.email.view.MessageDetailsListView;
import com.android.emailcommon.mail.PackedString;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.OutboxMessageStatus;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.ConversationUtils;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.Utility;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Controller for the message details view: loads the message, its attachments and
 * inline images, and handles the user actions on the message.
 */
public class MessagesController
    implements AbstractAttachmentViewHelper.AttachmentViewContainer,
        ContactListView.OnShowQuickContactListener,
        MoveMessageToDialog.MoveMessagesDialogListener {

  public static final String TAG = MessagesController.class.getSimpleName();
  /**
   * Selection passed to the mailbox query in deleteAttachmentMessages to pick the mailboxes whose
   * messages and files are removed.
   */
  private static final String WHERE_TYPE_ATTACHMENT = "type=257";
  /**
   * Bound with one mailbox id per delete, so each matched mailbox clears only its own messages.
   */
  private static final String WHERE_MAILBOX_KEY = "mailboxKey=?";
  /**
   * Message ids whose quoted or prefooter content should start expanded; read from the arguments
   * on the first getMessageId call and replaced by every clearHeaderAndReload call, even one that
   * does not reload.
   */
  protected long[] mFullTextSet;
  protected MessageDetailsFragmentCallback mFragment;
  /**
   * Registered with HideMessageManager in resume and removed in pause, so hidden-set changes only
   * reach hideMessages while the screen is resumed.
   */
  private IdFilterProvider.IdFilterListener mFilterListener =
      new IdFilterProvider.IdFilterListener() {
        @Override
        public void onFilter(Set<Long> hiddenSet) {
          hideMessages(hiddenSet);
        }
      };

  /**
   * Starts as the empty callback rather than null, so calls such as onMessageNotExists and
   * setOutboxMessageBanner need no null check before a real callback is set.
   */
  private UIControllerCallback mCallback =
      EmptyUIControllerCallback.INSTANCE;
  /**
   * Last loaded attachments, set by the attachment tasks and reset to null when a new
   * LoadAttachmentsTask is built, which keeps onConfigurationChanged from re-rendering stale rows.
   */
  private EmailContent.Attachment[] mAttachments;
  /**
   * Whether the last attachment load produced a non-empty body; passed back into rendering on
   * rotation.
   */
  private boolean mHasBody;
  /**
   * Table the attachment rows are rendered into; assigned by each LoadAttachmentsTask constructor,
   * not by initViews.
   */
  private TableLayout mAttachmentsView;

  /**
   * Helper to load attachment thumbnails
   */
  private AbstractAttachmentViewHelper mAttachmentViewHelper;
  /**
   * Callback implemented by the owning fragment.
   */
  public interface MessageDetailsFragmentCallback
      extends MessageDetailsFragmentDelegate, OnMessageContentLoadedListener {
  }
  /**
   * Shared by every background task here, so cancelAllTasks reaches message, attachment and
   * body-reload tasks alike.
   */
  private final EmailAsyncTask.Tracker mTaskTracker = new EmailAsyncTask.Tracker();

  private final HTMLPrintHelper mPrintHelper = HTMLPrintHelper.getInstance();
  /**
   * True until the first logExpandMetrics call, which is how the automatic first expansion is left
   * out of the expand counters.
   */
  private boolean mFirstMessage = true;
  /**
   * messageDetailsExpanded indicates the messageId of the specific message that one should expand.
   */
  public static final String ARG_MESSAGE_DETAILS_EXPANDED = "messageDetailsExpanded";
  /**
   * messageId indicates the messageId of the representative message of the conversation.
   */
  public static final String ARG_MESSAGE_ID = "messageId";
  /**
   * messageExpandedId indicates the messageId of the specific message that one should expand.
   */
  public static final String ARG_MESSAGE_EXPANDED_ID = "messageExpandedId";
  /**
   * messageQuotedExpanded indicates the array of messageIds that includes prefooter content.
   */
  public static final String ARG_MESSAGE_QUOTED_EXPANDED = "messageQuotedExpanded";

  /**
   * Set once by setFileUri; a second set throws.
   */
  public Uri mFileEmailUri;

  /**
   * Observes changes to the expanded message and reloads it.
   */
  private class MessageObserver extends ContentObserver implements Runnable{
    /**
     * Guards both onChange and run, so a notification or throttled callback that arrives after
     * unregister does no reload.
     */
    private boolean mRegistered;
    private final ContentResolver mContentResolver;
    private final Throttle mThrottle;
    /**
     * The throttle is given this observer as its runnable, so change notifications reach run()
     * through the throttle rather than directly from onChange.
     */
    public MessageObserver(final Handler handler, final Context context) {
        super(handler);
        mContentResolver = context.getContentResolver();
        mThrottle = new Throttle(MessageObserver.class.getSimpleName(), this, handler);
    }

    /**
     * Cancels any pending throttled callback before unregistering, so a change queued just before
     * teardown cannot trigger a load afterwards.
     */
    public void unregister() {
      if (mRegistered) {
        mThrottle.cancelScheduledCallback();
        mContentResolver.unregisterContentObserver(this);
        mRegistered = false;
      }
    }

    public void register(final Uri notifyUri) {
      // Make sure there's only one watcher registered at any time.
      unregister();
      mContentResolver.registerContentObserver(notifyUri, true, this);
      mRegistered = true;
    }

    @Override
    public boolean deliverSelfNotifications() {
      return false;
    }

    /**
     * Ignored when not registered; otherwise only signals the throttle, which later invokes run on
     * the handler.
     */
    @Override
    public void onChange(final boolean selfChange) {
      if (mRegistered) {
        mThrottle.onEvent();
      }
    }

    /**
     * Re-saves the current expanded id before reloading so the reload keeps the same message
     * expanded instead of falling back to the default choice.
     */
    @Override
    public void run() {
      // Only load message body if the observer is valid.
      if (mRegistered) {
        setMessageToExpand(getExpandedMessageId());
        loadMessageTask();
      }
    }
  }

  /**
   * Shared between the UI thread and LoadMessageTask, which writes the ids, account, mailbox and
   * message from its background step.
   */
  protected MessageDetailsState mMessageState = new MessageDetailsState();
  protected Bundle mArguments;
  protected String mFragmentId;
  protected Activity mActivity;
  private FragmentManager mFragmentManager;

  /**
   * Null Boolean fields mean the state has not been seen in a status event yet; isReadUpdated and
   * isFlaggedUpdated test exactly that.
   */
  public static class MessageStatus {
    Boolean mIsRead = null;
    Boolean mIsFlagged = null;
    /**
     * Starts at 0, so responseToCalendarInvite skips sending any response whose server code is
     * also 0 until another response has been stored.
     */
    Integer mPreviousMeetingResponse = 0;

    boolean isReadUpdated() {
      return mIsRead != null;
    }
    boolean isFlaggedUpdated() {
      return mIsFlagged != null;
    }
  }
  /**
   * Hold message details status information.
   */
  public static class MessageDetailsState {
    /**
     * -1 until LoadMessageTask copies the loaded message's mailbox key.
     */
    public long mMailboxKey = -1;
    // current account info for this message.
    public long mAccountId = -1;

    /**
     * Id of the message currently expanded; set by load, conversationLoaded and messageBodyLoaded,
     * and used as the target of most single-message actions.
     */
    public long mExpandedMessageId = -1;

    /**
     * The loaded representative message; print reads its subject and header data from here.
     */
    public EmailContent.Message mMessage;
    /**
     * Contains the representative message which is passed from the caller.
     */
    public long mMessageId = -2;
    /**
     * This indicates a message Id which should be expanded by default.
     */
    public long mSavedExpandedMessageId = -1;
    /**
     * All message ids in the conversation, set by conversationLoaded and refreshed by
     * hideMessages; null until then, and several actions read its length directly.
     */
    public long[] mAllMessageIds;
    /**
     * Combined with the mailbox key by appendConversationIdToMessageIds to compute the
     * conversation id.
     */
    public String mConversationHash;
  }

  /**
   * Cumulative image size that is automatically downloaded over WAN for a single message
   */
  private int mWanCumulativeSizeLimit;
  /**
   * Current label ids; replaced wholesale by updateLabels and returned as the live set by
   * getLabels.
   */
  protected Set<Long> mLabels =
      new HashSet<Long>();
  /**
   * Local AttachmentInfo cache to prevent frequent DB access
   */
  private final LongSparseArray<AttachmentInfo> mInlineImageCache =
          new LongSparseArray<AttachmentInfo>();
  /**
   * Set of current inline attachments (inline images target)
   */
  public HashSet<Long> mInlineAttachmentIds = new HashSet<Long>();
  /**
   * Whether remote images are shown automatically over WAN.
   */
  private boolean mShowRemoteImagesOverWan;
  /**
   * Per-message read, flag and meeting-response state, filled lazily by getMessageStatus and
   * cleared on each successful message load.
   */
  private LongSparseArray<MessageStatus> mMessageStatusList =
      new LongSparseArray<MessageStatus>();
  /**
   * Reloads the message when one of the watched preferences changes.
   */
  private SharedPreferences.OnSharedPreferenceChangeListener mPreferencesListener;

  /**
   * Performs all message changes (read, flag, move, delete, labels, meeting responses) requested
   * by this controller.
   */
  private final MessageActionController mActionController;

  /** Display density used to convert the list width to the inline image width. */
  private float mDensity;

  /**
   * Screen margin in pixels, subtracted on both sides of the list width when computing the inline
   * image width.
   */
  private float mListViewMargin;
  /** Observer of the expanded message. */
  private MessageObserver mMessageObserver;

  /**
   * Source of the list view whose width bounds inline images; null until setWebViewHandler and
   * again after destroyView, in which case getMaxInlineWidth returns -1.
   */
  private MessageWebViewHandler mWebViewHandler;

  /** Existing move label dialog. */
  private DialogFragment mMoveDialog;

  /**
   * Creates the observer and the preference listener and reads display and WAN settings, but loads
   * nothing; loading starts from initialize, clearHeaderAndReload or a watched preference change.
   */
  public MessagesController(final Activity activity, final MessageDetailsFragmentCallback fragment,
      final UIControllerCallback callback, final String fragmentId,
      final FragmentManager fragmentManager, final Bundle arguments) {
    mFragmentManager = fragmentManager;
    mFragment = fragment;
    mArguments = arguments;
    mFragmentId = fragmentId;
    mActivity = activity;
    // Built from the activity passed in, so it lives as long as this controller.
    mActionController = EmailMessageActionController.createController(mActivity);
    mCallback = callback;

    // This watcher reloads the message when the text zoom, picture or conversation
    // preferences change.
    final Context applicationContext = mActivity.getApplicationContext();
    // The Handler is created on the calling thread, so throttled reloads run on that thread's
    // looper.
    mMessageObserver = new MessageObserver(new Handler(), applicationContext);
    // Only the three keys in the watch set trigger a reload; any other preference change is
    // ignored.
    mPreferencesListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
      private final Set<String> mWatchSet =
          new HashSet<String>() {
            {
              add("textZoom");
              add("autoShowPictures");
              add("conversationView");
            }
          };

      @Override
      public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (mWatchSet.contains(key)) {
          loadMessageTask();
        }
      }
    };
    // Registered on the application preferences and unregistered only in destroy, so destroy must
    // run to stop reloads after the screen goes away.
    Preferences.getSharedPreferences(applicationContext)
        .registerOnSharedPreferenceChangeListener(mPreferencesListener);
    final Resources res = mActivity.getResources();
    // When this resource is true, shouldShowImagesFor shows images with auto-show on even off
    // Wi-Fi.
    mShowRemoteImagesOverWan = res.getBoolean(
        R.bool.auto_show_remote_images_over_wan);
    mWanCumulativeSizeLimit = res.getInteger(
            R.integer.cumulative_wan_download_size);
    mDensity = res.getDisplayMetrics().density;
    mListViewMargin = res.getDimension(R.dimen.screen_margin);
  }

  /**
   * Sends the response to a meeting invite (once per distinct response) and shows a toast.
   */
  public void responseToCalendarInvite(final long messageId,
      final CalendarResponseGroupBase.ResponseState response) {
    // Accepted, Maybe and Declined map to 1, 2 and 3; any other state maps to 0.
    final int serverType = convertResponseToServerType(response);
    MessageStatus messageStatus = getMessageStatus(messageId);
    // Sends only when the response differs from the last one stored for this message: accepting
    // twice sends once, while accepting then declining sends both; the toast is shown either way.
    if (messageStatus.mPreviousMeetingResponse == null ||
            messageStatus.mPreviousMeetingResponse != serverType) {
      // Just use the message ID to respond since the service knows how to find the message
      // in its database and obtain all of the other information
      // needed to send the response.
      mActionController.respondToMeeting(messageId, serverType);
      messageStatus.mPreviousMeetingResponse = serverType;
    }
    showResponseToast(response);
    long[] messages = mMessageState.mAllMessageIds;
    // Reads mAllMessageIds, so the conversation must have been loaded through conversationLoaded
    // before a response is sent.
    boolean shouldConversationPane =  messages.length > 1;
    if (shouldConversationPane) {
      mFragment.changeVisibleMessages(false, -1);
    }
  }

  // Server response codes: 1 accepted, 2 tentative, 3 declined, 0 otherwise.
  private static int convertResponseToServerType(
      final CalendarResponseGroupBase.ResponseState response) {
    int serverType = 0;
    if (response == CalendarResponseGroupBase.ResponseState.Accepted) {
      serverType = 1;
    } else if (response == CalendarResponseGroupBase.ResponseState.Maybe) {
      serverType = 2;
    } else if (response == CalendarResponseGroupBase.ResponseState.Declined) {
      serverType = 3;
    }
    return serverType;
  }

  /**
   * States other than the three handled ones return before any toast is shown.
   */
  private void showResponseToast(final CalendarResponseGroupBase.ResponseState response) {
    int messageId = -1;
    if (response == CalendarResponseGroupBase.ResponseState.Accepted) {
      messageId = R.string.invite_toast_yes;
    } else if (response == CalendarResponseGroupBase.ResponseState.Maybe) {
      messageId = R.string.invite_toast_maybe;
    } else if (response == CalendarResponseGroupBase.ResponseState.Declined) {
      messageId = R.string.invite_toast_no;
    } else {
      return;
    }
    Utility.showToast(mActivity, messageId);
  }

  /**
   * Depends on the mailbox key, so before the message loads it is checked against -1.
   */
  public boolean isConversationSupported() {
    return ConversationHelper.isSupported(mActivity, mMessageState.mMailboxKey);
  }
  /**
   * Gets message body width for purposes of determining the maximum dimensions for an inline image.
   * @return float message body width in DPI or -1 if there's no webview yet
   */
  private float getMaxInlineWidth() {
    if (mWebViewHandler == null || mWebViewHandler.getListView() == null) {
      return -1;
    }
    // Worked example: a 1080 px wide list, 16 px margin and density 3 give (1080 - 32) / 3, about
    // 349.3 density-independent pixels.
    return (mWebViewHandler.getListView().getWidth() - mListViewMargin * 2) / mDensity;
  }

  /**
   * Returns whether the helper rendered inline content; LoadAttachmentsTask keeps that result.
   */
  private boolean renderAttachmentsView(final TableLayout attachmentsLayout,
      final EmailContent.Attachment[] attachments, final boolean hasHtmlBody) {
    return mAttachmentViewHelper.render(attachmentsLayout, attachments, hasHtmlBody);
  }

  /**
   * Each call builds a new task, which resets the stored attachments and body flag before running
   * on the shared tracker.
   */
  void loadAttachments(final long messageId, final TableLayout attachmentsLayout,
      final String htmlText) {
    new LoadAttachmentsTask(attachmentsLayout, htmlText)
        .cancelPreviousAndExecuteSerial(messageId);
  }

  /**
   * Setup the attachment view helper.
   */
  public void initViews(final MessageDetailsListView messagesListView) {
    // Must run before resume, because resume calls updateAttachments, which uses this helper
    // without a null check.
    mAttachmentViewHelper = AbstractAttachmentViewHelper.create(mActivity,
        this, messagesListView);
    mAttachmentViewHelper.register();
  }

  /**
   * Initialize this controller
   */
  public void initialize() {
    // If the MessageId is not initialized, the fragment is not ready.
    if (getMessageId() != -2 && getMessageId() != -1) {
      loadMessageTask();
    }
  }

  /**
   * Loads the message in the background, cancelling any previous load.
   */
  public void loadMessageTask() {
    // Only the uninitialized id -2 blocks a load here; -1 and the attachment marker -3 still start
    // a task.
    if (getMessageId() != -2) {
      Logging.log(TAG, "try load message task");
      new LoadMessageTask().cancelPreviousAndExecuteParallel();
    } else {
      Logging.log(TAG, "fragment is not initialized. don't load content");
    }
  }

  /**
   * Read back by getInitialMessageToExpand, where any value other than -1 overrides the default
   * choice.
   */
  public void setMessageToExpand(final long messageId) {
    mMessageState.mSavedExpandedMessageId = messageId;
  }

  /**
   * Resumes the controller; this should be called by the Activity in onResume().
   */
  public void resume() {
    // Relies on initViews having created the attachment helper.
    updateAttachments();
    HideMessageManager.getInstance().addListener(mFilterListener);

    // Subscribes this controller to the event bus so the Subscribe methods receive read, flag and
    // configuration events until pause unsubscribes it.
    Email.subscribeEvent(this);
  }

  /**
   * Update the attachment tab status.
   */
  private void updateAttachments() {
    mAttachmentViewHelper.updateAttachmentTab();
  }

  /**
   * Detach the view hierarchy from the controller.
   */
  public void destroyView() {
    // Print state is released both here and in pause.
    mPrintHelper.destroy();
    if (mAttachmentViewHelper != null) {
      mAttachmentViewHelper.destroy();
      mAttachmentViewHelper = null;
    }

    if (mMoveDialog != null) {
      mMoveDialog.dismissAllowingStateLoss();
    }
    // Cleared so later inline-width calculations return -1 instead of using a detached list.
    mWebViewHandler = null;

    // Background tasks are cancelled before the observer is dropped, so no pending load outlives
    // the views.
    cancelAllTasks();
    unregisterObserver();
  }

  /**
   * Delete all attachment messages.
   */
  public void deleteAttachmentMessages() {
    // Runs the queries and deletes on the calling thread, with no background task.
    final ContentResolver resolver = mActivity.getContentResolver();
    final Cursor c = resolver.query(Mailbox.CONTENT_URI, EmailContent.ID_PROJECTION,
        WHERE_TYPE_ATTACHMENT, null, null);
    if (c != null) {
      try {
        while (c.moveToNext()) {
          // For each mailbox, the attachment files are removed before the message rows that refer
          // to them.
          final long mailboxId = c.getLong(0);
          // Delete all attachment files
          AttachmentUtilities.deleteAllMailboxAttachmentFiles(
                  mActivity.getApplicationContext(), 0L, mailboxId);
          // Delete the actual messages
          resolver.delete(EmailContent.Message.CONTENT_URI, WHERE_MAILBOX_KEY,
              new String[] {Long.toString(mailboxId)});
        }
      } finally {
        c.close();
      }
    }
  }

  /**
   * Release hard reference held by the controller. Unregister callback and observers.
   */
  public void destroy() {
    // Only the preference listener and fragment manager are released here; observer and tasks are
    // handled by destroyView.
    Preferences.getSharedPreferences(mActivity.getApplicationContext())
        .unregisterOnSharedPreferenceChangeListener(mPreferencesListener);
    mPreferencesListener = null;
    mFragmentManager = null;
  }

  public void cancelAllTasks() {
    // Cancels every task created with mTaskTracker, including load, attachment and body-reload
    // tasks.
    mTaskTracker.cancellAllInterrupt();
  }

  /**
   * Null is replaced by the empty callback, so mCallback is never null after this call.
   */
  public void setCallback(final UIControllerCallback callback) {
    mCallback = (callback == null) ? EmptyUIControllerCallback.INSTANCE : callback;
  }

  /**
   * Final so subclasses read the callback but cannot change how it is looked up.
   */
  protected final UIControllerCallback getCallback() {
    return mCallback;
  }

  /**
   * Returns the Message ID associated with this controller.
   * @return id of the message
   */
  public long getMessageId() {
    // Reads the arguments only while the id is still -2, so a later clearHeaderAndReload or load
    // result is not overwritten by the original arguments; the expanded id and quoted set are read
    // only if no expanded id was saved first.
    if (mMessageState.mMessageId == -2 && mArguments != null) {
      mMessageState.mMessageId = mArguments.getLong(ARG_MESSAGE_ID);
      if (mMessageState.mSavedExpandedMessageId == -1) {
        mMessageState.mSavedExpandedMessageId = mArguments.getLong(ARG_MESSAGE_EXPANDED_ID);
        mFullTextSet = mArguments.getLongArray(ARG_MESSAGE_QUOTED_EXPANDED);
      }
    }
    return mMessageState.mMessageId;
  }

  /**
   * Is current conversation open?
   *
   * @return true if the conversation adapter of the fragment exists.
   */
  @Override
  public boolean isMessageOpen() {
    // The adapter exists only once the fragment has built it, so this is false during the initial
    // load.
    return mFragment.getAdapter() != null;
  }

  /**
   * Returns the account ID associated with this conversation.
   * @return id of the account, or -1 if not yet known
   */
  public long getAccountId() {
    // Set from the loaded message's account key by LoadMessageTask.
    return mMessageState.mAccountId;
  }

  /**
   * Null before initViews and after destroyView.
   */
  public AbstractAttachmentViewHelper getAttachmentHelper() {
    return mAttachmentViewHelper;
  }

  /**
   * Get the number of messages in this conversation. Valid only after the message cursor is loaded.
   */
  int getNumberOfMessages() {
    // Counts adapter groups, returning 0 before the adapter exists.
    MessageDetailsConversationAdapter adapter = mFragment.getAdapter();
    if (adapter != null) {
      return adapter.getGroupCount();
    }
    return 0;
  }

  /**
   * Whether or not images should always be shown for the given email address
   * @param senderEmail email address to check
   * @return Returns true if images should be shown always. False otherwise
   */
  boolean shouldShowImagesFor(final String senderEmail) {
    // Example: auto-show on and on Wi-Fi returns true for any sender; auto-show off falls through
    // to the per-sender preference.
    Preferences pref = Preferences.getPreferences(mActivity);
    // With auto show pictures on, show images for all emails when on Wi-Fi or allowed over WAN
    if (pref.getAutoShowPictures()) {
      if (mShowRemoteImagesOverWan
          || CommonConnectivityManager.isOnWifi(mActivity.getApplicationContext())) {
        return true;
      }
    }
    return Preferences.getPreferences(mActivity).shouldShowImagesFor(
        senderEmail);
  }

  /**
   * Set when a load finds no message; read and cleared once by checkAndResetMessageExistingStatus.
   */
  private boolean mMessageNotExist;

  /**
   * Returns false exactly once after a failed load and true otherwise, clearing the flag on the
   * way out.
   */
  public boolean checkAndResetMessageExistingStatus() {
    boolean messageClear = false;
    if (!mMessageNotExist) {
      messageClear = true;
    }
    if (mMessageNotExist) {
      mMessageNotExist = false;
    }
    return messageClear;
  }
  /**
   * Open URL in new tab.
   * @param url URL to open.
   * @return true if url was opened successfully.
   */
  public boolean onUrlInMessageClicked(final String url) {
    // Mail links are composed from the account of the message being shown.
    return openUrlInMessage(url, mMessageState.mAccountId);
  }

  /**
   * Returns true only if an activity was actually started; a missing handler for the view intent
   * yields false without an error.
   */
  private boolean openUrlInMessage(final String url, final long senderAccountId) {
    boolean subActivityLaunched = false;
    // The scheme test is case-insensitive, so MAILTO: is handled the same as mailto:.
    if (url != null && url.toLowerCase().startsWith("mailto:")) {
      subActivityLaunched = MessageCompose.actionCompose(mActivity, url, senderAccountId);
    } else {
      // Non-mail links open in a browsable activity and ask for a new tab through an extra.
      final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      intent.addCategory(Intent.CATEGORY_BROWSABLE);
      intent.putExtra("create_new_tab", true);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

      try {
        mActivity.startActivity(intent);
        subActivityLaunched = true;
      } catch (final android.content.ActivityNotFoundException anf) {
      }
    }
    return subActivityLaunched;
  }

  /**
   * Becoming active marks the expanded message read, but only once a real expanded id exists.
   */
  public void onActiveFragmentChanged(final boolean active) {
    if (active && mMessageState.mExpandedMessageId != -2 &&
        mMessageState.mExpandedMessageId != -1) {
      setRead(mMessageState.mExpandedMessageId, true);
    }
  }

  /**
   * False while no adapter exists.
   */
  @Override
  public boolean isCurrentMessage(final long messageId) {
    MessageDetailsConversationAdapter adapter = mFragment.getAdapter();
    if (adapter != null) {
      return adapter.isCurrentMessage(messageId);
    }
    return false;
  }

  /**
   * Requires the adapter to exist; starts from its raw HTML copy so inline image rewriting is
   * applied to the unprocessed body again.
   */
  @Override
  public void reloadBody() {
    final MessageDetailsConversationAdapter adapter = mFragment.getAdapter();
    new ReloadBodyWithInlineImagesTask(adapter.mRawHtmlCopy)
            .cancelPreviousAndExecuteSerial(mMessageState.mExpandedMessageId);
  }

  /**
   * Intentionally does nothing for quick-contact events.
   */
  @Override
  public void onShowQuickContact() {
  }

  /**
   * Needs a fragment manager, which destroy clears.
   */
  @Override
  public void showAttachmentDialog(final AttachmentInfo info) {
    DialogFragment newFragment;
    newFragment = AttachmentDialogFragment.newInstance(info, this);
    newFragment.show(mFragmentManager, null);
  }

  /**
   * Load errors reported through the container interface are ignored.
   */
  @Override
  public void onLoadMessageError(final String error) {
  }

  /**
   * Delegates to the fragment; getInitialMessageToExpand uses it to skip the newest-non-draft
   * search.
   */
  public boolean expandSpecificMessage() {
    return mFragment.expandSpecificMessage();
  }

  /**
   * Returns the "position of count" text, or an empty string if there are no items.
   */
  public String getPositionText(final int currentPosition, final int totalPosition) {
    String positionOfCount;
    // Example: position 0 of 5 formats the string with 1 and 5, because the position is
    // zero-based.
    if (totalPosition == 0) {
      positionOfCount = "";
    } else {
      positionOfCount = mActivity.getResources().getString(R.string.position_of_count,
          currentPosition + 1, totalPosition);
    }
    return positionOfCount;
  }

  /**
   * Does nothing unless the conversation adapter exists or the packed info has a DTSTART value.
   */
  protected void onCalendarPreviewClicked(final String calInfo) {
    if (isMessageOpen()) {
      // If this ICS message is part of the current thread, handle it
      final PackedString info = new PackedString(calInfo);
      final String startTimeStr = info.get("DTSTART");
      if (startTimeStr != null) {
        try {
          onCalendarLinkClicked(Utility.parseEmailDateTimeToMillis(startTimeStr));
        } catch (java.text.ParseException e) {
          // An unreadable DTSTART opens nothing, as a missing one.
        }
      }
    }
  }
  private void onCalendarLinkClicked(final long startTime) {
    ActivityHelper.openCalendar(mActivity, startTime);
  }

  /**
   * Reload the fragment content if the message item has different message id.
   * @param messageId message id of the item to display.
   * @param expandedMessageId message id of the item to be expanded.
   */
  public void clearHeaderAndReload(final long messageId, final long expandedMessageId,
      final long[] fullTextExpanded, final boolean forceReload) {
    // Stored before the visibility check, so the quoted set is replaced even when no reload
    // happens.
    mFullTextSet = fullTextExpanded;
    // Reloads only when visible and the message id changed or a reload is forced; the move dialog
    // is closed first so it does not act on the old message.
    if (mFragment.isVisible() && (messageId != mMessageState.mMessageId || forceReload)) {
      mMessageState.mMessageId = messageId;
      mMessageState.mSavedExpandedMessageId = expandedMessageId;

      if (mMoveDialog != null) {
        mMoveDialog.dismissAllowingStateLoss();
      }
      loadMessageTask();
    }
  }
  /**
   * Passes -1, meaning no specific message is saved for expansion.
   */
  public void clearHeaderAndReload(final long messageId, final boolean forceReload) {
    clearHeaderAndReload(messageId, -1, forceReload);
  }
  /**
   * Passes no quoted-expanded set, so mFullTextSet becomes null.
   */
  public void clearHeaderAndReload(final long messageId, final long expandedMessageId,
      final boolean forceReload) {
    clearHeaderAndReload(messageId, expandedMessageId, null, forceReload);
  }

  /**
   * Looks in the attachment helper first and falls back to the inline image cache filled by
   * LoadAttachmentsTask.
   */
  public AttachmentInfo findAttachmentInfo(final long attachmentId) {
    AttachmentInfo attachmentInfo = mAttachmentViewHelper.findAttachmentInfo(attachmentId);
    if (attachmentInfo == null) {
      synchronized (mInlineImageCache) {
        attachmentInfo = mInlineImageCache.get(attachmentId);
      }
    }
    return attachmentInfo;
  }

  /**
   * Rejects a second call even with the same URI, and checks that before rejecting null.
   */
  public void setFileUri(final Uri fileEmailUri) {
    if (Logging.DEBUG_LIFECYCLE) {
      Log.d("Email", this + " openMessage");
    }
    if (mFileEmailUri != null) {
      throw new IllegalStateException();
    }
    if (fileEmailUri == null) {
      throw new IllegalArgumentException();
    }
    mFileEmailUri = fileEmailUri;
  }

  public Uri getFileUri() {
    return mFileEmailUri;
  }

  /**
   * Loads the message's attachments, rewrites inline image references in the HTML, requests
   * downloads for non-inline images within the WAN budget, then renders attachment rows and posts
   * AttachmentsLoaded.
   */
  private class LoadAttachmentsTask extends
      EmailAsyncTask<Long, Void, LoadAttachmentsTask.LoadAttachmentResults> {
    /**
     * Body HTML to rewrite; when null the background step returns the attachments without touching
     * inline images or downloads.
     */
    String mHtmlText;
    /**
     * Result of the last render call from onSuccess.
     */
    private boolean mHasInline;

    /**
     * Writes the outer attachment state at construction time, so rotation will not re-render until
     * this task succeeds.
     */
    public LoadAttachmentsTask(final TableLayout attachmentsLayout,
                               final String htmlText) {
      super(mTaskTracker);
      mAttachmentsView = attachmentsLayout;
      mHtmlText = htmlText;
      mAttachments = null;
      mHasBody = false;
    }

    /**
     * Expects exactly one message id; with no id it returns null, which makes onSuccess fail on
     * the null result.
     */
    @Override
    protected LoadAttachmentResults doInBackground(final Long... params) {
      if (params == null || params.length < 1) {
        return null;
      }
      final Context context = mActivity.getApplicationContext();
      // Reads the attachment rows for the message from the provider on the background thread.
      final EmailContent.Attachment[] attachments =
              EmailContent.Attachment.restoreAttachmentsWithMessageId(context, params[0]);
      String htmlText = mHtmlText;

      // The inline-id set is cleared only on this path, so a null body keeps the previous inline
      // ids.
      if (htmlText != null) {
        // Image attachments that are not inline and not downloaded yet.
        final List<EmailContent.Attachment> attachmentList = new ArrayList<EmailContent.Attachment>();
        long totalImagesSize = 0;
        final boolean onWifi = CommonConnectivityManager.isOnWifi(context);
        // Rebuilt from scratch each run so ids from a previous message do not linger.
        mInlineAttachmentIds.clear();
        for (final EmailContent.Attachment attachment : attachments) {
          final AttachmentInfo attachmentInfo = new AttachmentInfo(context, attachment);
          // Only images that AttachmentInfo reports as eligible for download count toward the size
          // total or can be queued.
          final boolean isImageAndEligibleToDownload =
                  attachmentInfo.isEligibleForDownload() &&
                  AttachmentUtilities.isImage(attachmentInfo.mContentType);
          if (isImageAndEligibleToDownload) {
            // The total includes inline images, so large inline images can push the non-inline
            // downloads over the WAN limit.
            totalImagesSize += attachment.mSize;
            // An attachment with both a content id and a content URI is treated as inline and
            // rewritten in the body instead of being queued for download.
            final boolean shouldInline = attachment.mContentId != null
                && attachment.mContentUri != null;
            final boolean isAlreadyDownloaded = Utility.attachmentExists(
                    mActivity.getApplicationContext(), attachment);
            if (shouldInline) {
              Logging.protocol("Email", "load attachment task - processInline:", attachment.mId);
              // May be -1 when no list view exists yet; the value is passed through to the rewrite
              // and the adapter unchanged.
              final float maxInlineAttachmentWidth = getMaxInlineWidth();
              htmlText = MessageUtils.processInlineImages(attachment, htmlText,
                  maxInlineAttachmentWidth);
              // Uses the fragment adapter from the background thread, so the adapter must exist
              // before attachments are loaded.
              mFragment.getAdapter().processInline(attachment, maxInlineAttachmentWidth);
              mInlineAttachmentIds.add(attachmentInfo.mId);
              // The cache is locked because it is filled here on the background thread and read on
              // the UI thread.
              synchronized (mInlineImageCache) {
                mInlineImageCache.put(attachment.mId,
                    new AttachmentInfo(mActivity, attachment));
              }
            } else if (!isAlreadyDownloaded) {
              attachmentList.add(attachment);
            }
          }
        }
        // Example: with a limit of 500000 bytes and two eligible images of 300000 bytes each, off
        // Wi-Fi the total 600000 exceeds the limit and no downloads are requested; on Wi-Fi both
        // are.
        if (onWifi || totalImagesSize <= mWanCumulativeSizeLimit) {
          for (final EmailContent.Attachment att : attachmentList) {
            Logging.protocol("Email", "load attachment task - download:", att.mId);

            // Request the download of the image unless it is already requested.
            if ((att.mFlags & 2) != 2) {
              final ContentValues cv = new ContentValues();
              cv.put("flags", att.mFlags | 2);
              att.update(mActivity, cv);
              Logging.protocol("Email", "post-process unloaded image:", att.mId);
            }
          }
        }
      }

      // The rewritten HTML travels with the attachments so onSuccess can post the body matching
      // the rendered rows.
      return new LoadAttachmentResults(htmlText, attachments);
    }

    /**
     * Skips everything when the attachments are missing, leaving mAttachments null from the
     * constructor.
     */
    @Override
    protected void onSuccess(final LoadAttachmentResults loadResults) {
      final String newHtmlText = loadResults.getRawHtmlText();
      final EmailContent.Attachment[] attachments = loadResults.getAttachments();

      // Stores the attachments and body flag before rendering so a later rotation re-renders the
      // same rows.
      if (attachments != null && mActivity != null) {
        mAttachments = attachments;
        mHasBody = !TextUtils.isEmpty(newHtmlText);
        // call to render or re-render attachments
        mHasInline = renderAttachmentsView(mAttachmentsView, attachments,
            TextUtils.isEmpty(newHtmlText) ? false : true);

        // Posted with this controller's fragment id so the event can be matched to its fragment.
        final MessagesEvent.EventData eventResult =
                new MessagesEvent.EventData(newHtmlText);
        Email.postEvent(MessagesEvent.create(TAG,
            MessagesEvent.Type.AttachmentsLoaded,
            mFragmentId,
            eventResult));
      }
    }
    /**
     * Pairs the rewritten HTML with the attachment array so both come back from the background
     * step together.
     */
    private class LoadAttachmentResults {
      private String mRawHtmlText;
      private EmailContent.Attachment[] mAttachments;

      public LoadAttachmentResults(String htmlText, EmailContent.Attachment[] attachments) {
        mRawHtmlText = htmlText;
        mAttachments = attachments;
      }
      public String getRawHtmlText() {
        return mRawHtmlText;
      }

      public EmailContent.Attachment[] getAttachments() {
        return mAttachments;
      }
    }
  }

  /**
   * Reprocesses the body with the inline images and re-renders the attachments.
   */
  private class ReloadBodyWithInlineImagesTask extends EmailAsyncTask<Long, Void, String> {
    /**
     * Raw HTML copy taken from the adapter when the task is created, so later adapter changes do
     * not affect this run.
     */
    String mRawHtml;
    public ReloadBodyWithInlineImagesTask(String rawHtml) {
      super(mTaskTracker);
      mRawHtml = rawHtml;
    }

    /**
     * Returns null when the id, the attachments or the HTML are missing, in which case onSuccess
     * posts nothing.
     */
    @Override
    protected String doInBackground(Long... params) {
      if (params == null || params.length < 1) {
        return null;
      }
      String anotherCopy = null;
      final Context context = mActivity.getApplicationContext();
      EmailContent.Attachment[] attachments = EmailContent.Attachment.restoreAttachmentsWithMessageId(
          context, params[0]);
      // Starts from the raw copy each time so images already rewritten in an earlier pass are not
      // processed twice.
      anotherCopy = mRawHtml;
      // Unlike LoadAttachmentsTask, this pass requests no downloads and does not clear the inline
      // id set, it only adds to it.
      if (attachments != null && anotherCopy != null) {
        for (EmailContent.Attachment attachment : attachments) {
          final AttachmentInfo attachmentInfo = new AttachmentInfo(context, attachment);
          final boolean isInline = attachment.mContentId != null &&
              attachment.mContentUri != null;
          if (isInline && AttachmentUtilities.isImage(attachmentInfo.mContentType)) {
            final float maxInlineAttachmentWidth = getMaxInlineWidth();
            anotherCopy = MessageUtils.processInlineImages(attachment, anotherCopy,
                maxInlineAttachmentWidth);
            mFragment.getAdapter().processInline(attachment, maxInlineAttachmentWidth);
            mInlineAttachmentIds.add(attachmentInfo.mId);
          }
        }
        // Replaces the stored attachments so the render in onSuccess and later rotations use this
        // set.
        mAttachments = attachments;
      } else {
        anotherCopy = null;
      }
      return anotherCopy;
    }

    /**
     * Posts the body event before re-rendering the attachment rows.
     */
    @Override
    protected void onSuccess(final String anotherCopy) {
      if (anotherCopy != null) {
        final MessagesEvent.EventData eventResult =
          new MessagesEvent.EventData(anotherCopy);
        Email.postEvent(MessagesEvent.create(TAG,
            MessagesEvent.Type.AttachmentsLoaded,
            mFragmentId,
            eventResult));
        // Renders into the table set by the last LoadAttachmentsTask.
        renderAttachmentsView(mAttachmentsView, mAttachments,
            TextUtils.isEmpty(anotherCopy) ? false : true);
      }
    }
  }

  /**
   * Main asynchronous operation to load a message
   * Load the message and determine the mailboxId.
   */
  private class LoadMessageTask extends EmailAsyncTask<Void, Void, EmailContent.Message> {
    /**
     * Decided in the background from the message's mailbox type and read in onSuccess to choose
     * whether to set the outbox banner.
     */
    private boolean mIsOutbox = false;

    /**
     * Runs on the shared tracker, so cancelAllTasks also cancels message loads.
     */
    public LoadMessageTask() {
      super(mTaskTracker, true);
    }

    /**
     * Resolves the message id (possibly from the arguments), opens it through the fragment and
     * copies its ids, account, mailbox and conversation hash into the shared state.
     */
    @Override
    protected EmailContent.Message doInBackground(final Void... params) {
      final EmailContent.Message message;
      // Skips the load when the activity is gone or finishing; the null result then goes through
      // the not-exists path in onSuccess.
      if (mActivity != null && !mActivity.isFinishing()) {
        final long messageId = getMessageId();
        Logging.log(TAG, "LoadMessageTask: loading message ", messageId);
        // Opens the message synchronously on this background thread through the fragment.
        message = mFragment.openMessageSync(mActivity, messageId);
        if (message != null) {
          Logging.log(TAG, "LoadMessageTask: message found");Mailbox mailbox =
              Mailbox.restoreMailboxWithId(mActivity, message.mMailboxKey);
          // The representative and expanded ids are both set to the loaded message; the
          // conversation later narrows the expanded id through conversationLoaded.
          mMessageState.mMessageId = message.mId;
          mMessageState.mExpandedMessageId = message.mId;
          mMessageState.mAccountId = message.mAccountKey;
          mMessageState.mMailboxKey = message.mMailboxKey;
          mMessageState.mConversationHash = message.mConversationHash;
          mMessageState.mMessage = message;

          // A missing mailbox leaves the outbox flag false, so no banner is shown.
          if (mailbox != null) {
            mIsOutbox = mailbox.mType == Mailbox.TYPE_OUTBOX;
          }
        } else {
          Logging.log(TAG, "LoadMessageTask: message not found");
        }
      } else {
        message = null;
      }
      return message;
    }

    /**
     * A null message sets the not-exists flag and notifies the callback; otherwise stale
     * per-message status is cleared before the fragment is told data is ready.
     */
    @Override
    protected void onSuccess(EmailContent.Message message) {
      if (message == null) {
        mMessageNotExist = true;
        mCallback.onMessageNotExists();
      } else {
        // Cleared on every successful load, so read and flag state from an earlier message cannot
        // drive toggleReadFlag or setFlagged.
        mMessageStatusList.clear();
        mFragment.onMessageDataLoaded();
        if (mIsOutbox) {
          int errorMessageId = 0;
          String errorString;
          // When this flag bit is set, the error text and status come from the message's sync
          // data; otherwise a fixed no-error string is used with action id 0.
          if ((message.mFlags & 0x1000000) != 0) {
            OutboxMessageStatus.OutboxErrorData status =
              OutboxMessageStatus.toErrorData(mActivity, message.mSyncData);
            if (status == null) {
              // Something is amiss with the syncData; bail out
              return;
            }
            errorString = status.mErrorString;
            // Every status other than a failed login gets the edit action suffix; a failed login
            // leaves the id at 0.
            if (!status.mStatus.equals(OutboxMessageStatus.LOGIN_FAILED)) {
              // Offer the edit action unless the login failed.
              errorMessageId = R.string.error_message_action_suffix_edit;
            }
          } else {
            errorString = mActivity.getString(R.string.outbox_no_error);
          }
          // Not reached when decoding the sync data fails, so the banner is left as it was.
          mCallback.setOutboxMessageBanner(message, errorString, errorMessageId);
        }
      }
    }
  }

  /**
   * Requires the adapter; throws if it has not been built yet.
   */
  public Cursor getCursor() {
    return mFragment.getAdapter().getCursor();
  }

  public long getMailboxKey() {
    return mMessageState.mMailboxKey;
  }
  /**
   * Localized label names from the last onMoveLabelsSelected; updateLabels with only a set leaves
   * it unchanged.
   */
  protected String mLabelNames;

  /**
   * Stores the names before replacing the ids and posting the change.
   */
  public void updateLabels(final String labelNamesString, final Set<Long> labels) {
    mLabelNames = labelNamesString;
    updateLabels(labels);
  }

  /**
   * Copies the ids into the existing set, so references returned earlier by getLabels see the new
   * contents, and posts LabelsChanged with the caller's set.
   */
  public void updateLabels(final Set<Long> labels) {
    mLabels.clear();
    mLabels.addAll(labels);
    final MessagesEvent.EventData eventResult = new MessagesEvent.EventData(labels);
    Email.postEvent(MessagesEvent.create(TAG, MessagesEvent.Type.LabelsChanged, mFragmentId,
        eventResult));
  }

  /**
   * Returns the live set; archive copies it before editing.
   */
  public Set<Long> getLabels() {
    return mLabels;
  }

  /**
   * Forwards the cursor to the fragment and always returns null.
   */
  public Cursor loadNewChildCursor(final Cursor children) {
    mFragment.loadNewChildCursor(children);
    return null;
  }

  /**
   * Allowed when the message id is real (not -1 or -2) and either every conversation is collapsed
   * or the expanded message is not hidden.
   */
  private boolean canPerformUserAction() {
    return mMessageState.mMessageId != -1 && mMessageState.mMessageId != -2
        && (mFragment.isAllConversationsCollapsed()
            || !HideMessageManager.getInstance().contains(mMessageState.mExpandedMessageId));
  }

  /**
   * Fetches labels synchronously only when opened from the label menu; otherwise the dialog gets
   * null labels.
   */
  public void moveAll(final boolean fromLabelMenu) {
    if (canPerformUserAction()) {
      EmailMetricsLoggingHelper.incrementCounters(
          EmailMetricsLoggingHelper.Components.EMAIL_MESSAGE_DETAILS,
          EmailMetricsLoggingHelper.Events.MESSAGE_MOVE_ALL);

      final long mailboxId = mMessageState.mMailboxKey;
      Set<Long> messageLabels = null;
      // The label lookup covers every message in the conversation, converted to a set of ids.
      if (fromLabelMenu) {
        messageLabels = mActionController.getMessageLabelsSync(mMessageState.mAccountId,
            ArrayUtils.convertArrayToSet(mMessageState.mAllMessageIds));
      }
      // A label id of -1 marks missing labels: sync the labels and tell the user.
      if (messageLabels != null && messageLabels.contains(Long.valueOf(-1l))) {
        ServiceController.startSync(mActivity, mailboxId, 9);
        SetupDialogsHelper.newAlertDialog(mActivity, R.string.missing_labels_dialog_title,
            R.string.missing_labels).show();
      } else {
        // Kept so destroyView and clearHeaderAndReload can dismiss it, and cleared by onDismiss.
        mMoveDialog =
            MoveMessageToDialog.newInstance(mMessageState.mAllMessageIds, this, messageLabels);
        mMoveDialog.show(mFragmentManager, "dialog");
      }
    }
  }

  /**
   * Archives every message in the conversation from the current mailbox.
   */
  public void archive() {
    if (canPerformUserAction()) {
      EmailMetricsLoggingHelper.incrementCounters(
          EmailMetricsLoggingHelper.Components.EMAIL_APP,
          EmailMetricsLoggingHelper.Events.MESSAGE_ARCHIVED,
          EmailMetricsLoggingHelper.MessageOperationMode.NON_BULK_MODE);

      // When the controller reports no label change, the inbox label is removed locally so the
      // shown labels match without waiting for a reload.
      final boolean changingLabels = mActionController
          .archiveMessages(mMessageState.mAllMessageIds, mMessageState.mAccountId,
          mMessageState.mMailboxKey);
      // Example: labels {inbox, 7} become {7} and are posted; labels without the inbox id are left
      // alone.
      if (!changingLabels) {
        long inboxId = Mailbox.findMailboxOfType(mActivity, mMessageState.mAccountId,
            Mailbox.TYPE_INBOX);
        Set<Long> labels = getLabels();
        if (labels.contains(inboxId)) {
          Set<Long> updatedLabels = new HashSet<Long>(labels);
          updatedLabels.remove(inboxId);
          updateLabels(updatedLabels);
        }
      }
    }
  }

  /**
   * With more than one message in the conversation the fragment handles visibility with the
   * expanded id; with one message scheduleDelete deletes the expanded message.
   */
  public void delete() {
    if (canPerformUserAction()) {
      final long nextMessage = mMessageState.mExpandedMessageId;
      EmailMetricsLoggingHelper.incrementCounters(
          EmailMetricsLoggingHelper.Components.EMAIL_MESSAGE_DETAILS,
          EmailMetricsLoggingHelper.Events.MESSAGE_DELETE);

      final long[] allMessageIds = mMessageState.mAllMessageIds;
      // Reads mAllMessageIds directly, so the conversation must be loaded first.
      boolean shouldConversationPane =  allMessageIds.length > 1;
      if (shouldConversationPane) {
        mFragment.changeVisibleMessages(true, nextMessage);
      } else {
        final long[] ids = allMessageIds.length < 2 ? getAllItemIds() :
            new long[] { nextMessage };
        scheduleDelete(shouldConversationPane, ids);
      }
    }
  }

  /**
   * Replies to the expanded message and counts the reply as to the latest message only when that
   * is the representative message.
   */
  public void reply() {
    if (canPerformUserAction()) {
      long selectedMessage = mMessageState.mExpandedMessageId;
      if (selectedMessage == mMessageState.mMessageId) {
        EmailMetricsLoggingHelper.incrementCounters(
            EmailMetricsLoggingHelper.Components.EMAIL_MESSAGE_DETAILS,
            EmailMetricsLoggingHelper.Events.MESSAGE_REPLY_LATEST);
      } else {
        EmailMetricsLoggingHelper.incrementCounters(
            EmailMetricsLoggingHelper.Components.EMAIL_MESSAGE_DETAILS,
            EmailMetricsLoggingHelper.Events.MESSAGE_REPLY_OLDER);
      }
      MessageCompose.startReply(mActivity, selectedMessage, false /* replyAll */);
    }
  }

  /**
   * Replies to all recipients of the expanded message.
   */
  public void replyAll() {
    if (canPerformUserAction()) {
      MessageCompose.startReply(mActivity, mMessageState.mExpandedMessageId, true/* replyAll */);
    }
  }

  /**
   * Forwards the expanded message.
   */
  public void forward() {
    if (canPerformUserAction()) {
      MessageCompose.startForward(mActivity, mMessageState.mExpandedMessageId);
    }
  }

  /**
   * Deletes every message in the conversation from the current mailbox.
   */
  void deleteAll() {
    if (canPerformUserAction()) {
      EmailMetricsLoggingHelper.incrementCounters(
          EmailMetricsLoggingHelper.Components.EMAIL_MESSAGE_DETAILS,
          EmailMetricsLoggingHelper.Events.MESSAGE_DELETE_ALL);
      final long[] allMessageIds = mMessageState.mAllMessageIds;
      mActionController.deleteMessages(allMessageIds, mMessageState.mMailboxKey);
    }
  }

  /**
   * Deletes only the expanded message through the action controller.
   */
  public void scheduleDelete(final boolean replaceNextConversation, final long[] ids) {
    mActionController.deleteMessage(mMessageState.mExpandedMessageId);
  }

  /**
   * Refreshes the conversation id list from the adapter and reloads it only when the adapter
   * matches the hidden set; the adapter must already exist.
   */
  public void hideMessages(Set<Long> hiddenIds) {
    MessageDetailsConversationAdapter adapter = mFragment.getAdapter();
    if (adapter.isSetSubsetOfMessage(hiddenIds)) {
      mMessageState.mAllMessageIds = adapter.getAllMessageIdsInMailbox(getMailboxKey());
      adapter.reload();
    }
  }

  /**
   * -1 until a message is loaded.
   */
  public long getExpandedMessageId() {
    return mMessageState.mExpandedMessageId;
  }
  /**
   * -1 means no message was saved for expansion.
   */
  public long getSavedExpandedMessageId() {
    return mMessageState.mSavedExpandedMessageId;
  }

  /**
   * Archive the given messages.
   * @param messageIds Ids of messages to be archived.
   */
  private void archiveMessages(long[] messageIds) {
    // Used by onMoveLabelsSelected when the new labels drop the current mailbox.
    mActionController.archiveMessages(messageIds, mMessageState.mAccountId,
        mMessageState.mMailboxKey);
    EmailMetricsLoggingHelper.incrementCounters(
        EmailMetricsLoggingHelper.Components.EMAIL_APP,
        EmailMetricsLoggingHelper.Events.MESSAGE_ARCHIVED,
        EmailMetricsLoggingHelper.MessageOperationMode.NON_BULK_MODE);
  }

  /**
   * Moves the ids chosen in the dialog and counts it as a non-bulk move.
   */
  @Override
  public void onMoveToMailboxSelected(final long newMailboxId, final long[] ids) {
    mActionController.moveMessages(ids, newMailboxId);
    EmailMetricsLoggingHelper.incrementCounters(
        EmailMetricsLoggingHelper.Components.EMAIL_APP,
        EmailMetricsLoggingHelper.Events.MESSAGE_MOVED,
        EmailMetricsLoggingHelper.MessageOperationMode.NON_BULK_MODE);
  }

  /**
   * Clears the reference so later dismiss calls skip a closed dialog.
   */
  @Override
  public void onDismiss() {
    mMoveDialog = null;
  }

  /**
   * Returns the live array, not a copy.
   */
  public long[] getAllItemIds() {
    return mMessageState.mAllMessageIds;
  }

  /**
   * Mutates the caller's label set by removing the current mailbox before saving the labels.
   */
  @Override
  public void onMoveLabelsSelected(final Set<Long> newLabelSet, final long[] ids) {
    final Context applicationContext = mActivity.getApplicationContext();
    boolean archiveRequired = false;
    // Mailbox type 10 is the "all mail" mailbox.
    long allMailId = Mailbox.findMailboxOfType(mActivity, mMessageState.mAccountId, 10);
    // Example: viewing mailbox 5 with all-mail 7 and new labels {3}: 5 is neither all-mail nor
    // kept, so the messages are archived and labels become {3}; with {5, 3} no archive happens and
    // the saved labels are still {3}.
    if (mMessageState.mMailboxKey != allMailId
        && !newLabelSet.contains(mMessageState.mMailboxKey)) {
      archiveRequired = true;
    }

    // If one of the labels selected is what is already shown, remove it.
    newLabelSet.remove(mMessageState.mMailboxKey);
    // Names are computed after the current mailbox is removed, so they match the saved set.
    final String localizedLabelNames = MessageUtils.getStringLabels(applicationContext,
        newLabelSet);
    // Labels are written synchronously before any archive runs.
    mActionController.setMessageLabelsSync(mMessageState.mAccountId, ids, newLabelSet);
    if (archiveRequired) {
      archiveMessages(ids);
    }
    updateLabels(localizedLabelNames, newLabelSet);
  }
  /**
   * Resets to -1 so the next getInitialMessageToExpand uses its default choice.
   */
  public void resetSavedExpandedMessageId() {
    mMessageState.mSavedExpandedMessageId = -1;
  }

  /**
   * Called once the conversation is known; sets the ids used by delete, archive, move and
   * collapsed read or flag updates.
   */
  public void conversationLoaded(long expandedMessageId, long[] messageIds) {
    mMessageState.mExpandedMessageId = expandedMessageId;
    mMessageState.mAllMessageIds = messageIds;
  }

  /**
   * Returns a new array with the computed conversation id added at the end, for example {4, 7}
   * becomes {4, 7, conversationId}; the input is left unchanged.
   */
  protected long[] appendConversationIdToMessageIds(long [] messageIds) {
    final long conversationId = ConversationUtils.computeId(getMailboxKey(),
        mMessageState.mConversationHash);
    return org.apache.commons.lang.ArrayUtils.add(messageIds, conversationId);
  }

  /**
   * Records the message whose body finished loading as the expanded one.
   */
  public void messageBodyLoaded(long expandedMessageId) {
    mMessageState.mExpandedMessageId = expandedMessageId;
  }

  public void toggleReadFlag() {
    // This toggles only when the read state of the expanded message is known, that is, after a
    // read update event for it.
    if (mMessageStatusList.get(mMessageState.mExpandedMessageId) != null) {
      final long messageId = mMessageState.mExpandedMessageId;
      MessageStatus messageStatus = mMessageStatusList.get(messageId);
      // Example: a status with mIsRead true sets the message unread; a status with no read value
      // yet does nothing.
      if (messageStatus != null && messageStatus.isReadUpdated()) {
        boolean flag = !messageStatus.mIsRead;
        setRead(messageId, flag);
      }
    }
  }

  /**
   * Collapsed conversations flag every message; otherwise only an expanded message with a known
   * status entry is flagged.
   */
  public void setFlagged(final boolean flag) {
    EmailMetricsLoggingHelper.incrementCounters(
        EmailMetricsLoggingHelper.Components.EMAIL_MESSAGE_DETAILS,
        EmailMetricsLoggingHelper.Events.MESSAGE_FLAG);
    // The counter is incremented before either branch, even when nothing is flagged.
    if (mFragment.isAllConversationsCollapsed()) {
      setFlagged(flag, mMessageState.mAllMessageIds);
    } else if (mMessageStatusList.get(mMessageState.mExpandedMessageId) != null) {
      setFlagged(flag, mMessageState.mExpandedMessageId);
    }
  }

  /**
   * Marks a single message read or unread through the action controller.
   */
  public void setRead(long itemId, boolean flag) {
    mActionController.setMessageRead(itemId, flag);
  }

  /**
   * Records the new read value for each id in the event, creating status entries as needed;
   * delivered only between resume and pause.
   */
  @Subscribe
  public void onReadUpdateStarted(MessageStatusEvent.ReadUpdateStarted event) {
    final boolean read = event.isRead();
    for (long messageId : event.getMessageIds()) {
      final MessageStatus messageStatus = getMessageStatus(messageId);
      messageStatus.mIsRead = read;
    }
  }

  /**
   * Records the new flag value for each id in the event the same way as read updates.
   */
  @Subscribe
  public void onFlaggedUpdateStarted(MessageStatusEvent.FlaggedUpdateStarted event) {
    final boolean flagged = event.isFlagged();
    for (long messageId : event.getMessageIds()) {
      final MessageStatus messageStatus = getMessageStatus(messageId);
      messageStatus.mIsFlagged = flagged;
    }
  }

  /**
   * Converts the ids to a set, so duplicate ids are updated once.
   */
  public void setRead(final long[] messageId, final boolean flag) {
    mActionController.setMessagesRead(ArrayUtils.convertArrayToSet(messageId), flag);
  }

  /**
   * Flags one message and records both the flagged event and the flagged count.
   */
  public void setFlagged(final boolean flag, final long messageId) {
    mActionController.setMessageFlagged(messageId, flag);
    EmailMetricsLoggingHelper.incrementCounters(
        EmailMetricsLoggingHelper.Components.EMAIL_APP,
        EmailMetricsLoggingHelper.Events.MESSAGE_FLAGGED,
        EmailMetricsLoggingHelper.MessageOperationMode.NON_BULK_MODE);
    EmailMetricsLoggingHelper.incrementCounter(
        EmailMetricsLoggingHelper.Components.EMAIL_APP,
        EmailMetricsLoggingHelper.Events.MESSAGE_FLAGGED_COUNT);
  }

  /**
   * Flags a set of messages; duplicate ids collapse in the set conversion.
   */
  public void setFlagged(final boolean flag, final long[] messageId) {
    mActionController.setMessagesFlagged(
        ArrayUtils.convertArrayToSet(messageId), flag);
    EmailMetricsLoggingHelper.incrementCounters(
        EmailMetricsLoggingHelper.Components.EMAIL_APP,
        EmailMetricsLoggingHelper.Events.MESSAGE_FLAGGED,
        EmailMetricsLoggingHelper.MessageOperationMode.NON_BULK_MODE);
    EmailMetricsLoggingHelper.incrementCounter(
        EmailMetricsLoggingHelper.Components.EMAIL_APP,
        EmailMetricsLoggingHelper.Events.MESSAGE_FLAGGED_COUNT);
  }

  /**
   * Always returns an entry, creating and storing an empty one on first use, so callers can write
   * into it.
   */
  public MessageStatus getMessageStatus(final long messageId) {
    MessageStatus messageStatus = mMessageStatusList.get(messageId);
    if (messageStatus == null) {
      messageStatus = new MessageStatus();
      mMessageStatusList.put(messageId, messageStatus);
    }
    return messageStatus;
  }

  /**
   * Expanding a message marks it read.
   */
  public void messageExpanded(long messageId) {
    setRead(messageId, true);
  }

  /**
   * Unboxes the read value, so the message's read state must already be recorded by a read update
   * event.
   */
  public void logExpandMetrics(final long messageId) {
    final boolean isMessageAlreadyRead = getMessageStatus(messageId).mIsRead;
    // Only expansions after the first are counted as read or unread expansions.
    if (!mFirstMessage) {
      if (!isMessageAlreadyRead){
        EmailMetricsLoggingHelper.incrementCounters(
                EmailMetricsLoggingHelper.Components.EMAIL_MESSAGE_DETAILS,
                EmailMetricsLoggingHelper.Events.MESSAGE_DETAILS_UNREAD_EXPANDED);
      } else {
        EmailMetricsLoggingHelper.incrementCounters(
                EmailMetricsLoggingHelper.Components.EMAIL_MESSAGE_DETAILS,
                EmailMetricsLoggingHelper.Events.MESSAGE_DETAILS_READ_EXPANDED);
      }
    }
    // Ignore the first expansion since its not a user action.
    mFirstMessage = false;
  }
  /**
   * Click event handler for inline attachments
   * @param attachmentId inline attachment Id that was clicked on
   */
  public void onInlineAttachmentClicked(long attachmentId) {
    AttachmentInfo attachmentInfo;
    // Checks the inline cache first, the reverse of findAttachmentInfo, and falls back to the
    // helper.
    synchronized (mInlineImageCache) {
      attachmentInfo = mInlineImageCache.get(attachmentId);
    }
    // The dialog is shown even if neither source finds the attachment.
    if (attachmentInfo == null) {
      attachmentInfo = mAttachmentViewHelper.findAttachmentInfo(attachmentId);
    }
    showAttachmentDialog(attachmentInfo);
  }
  /**
   * Navigation is delegated to the callback.
   */
  public void moveToOlder() {
    if (mCallback != null) {
      mCallback.onMoveToOlder();
    }
  }

  public void moveToNewer() {
    if (mCallback != null) {
      mCallback.onMoveToNewer();
    }
  }
  /**
   * Collapsed conversations update every message id; otherwise only the expanded one.
   */
  public void setRead(final boolean isRead) {
    // Since the user can collapse all messages, So we have to set state of all the messages to
    // read or unread.
    if (mFragment.isAllConversationsCollapsed()) {
      setRead(mMessageState.mAllMessageIds, isRead);
    } else {
      setRead(mMessageState.mExpandedMessageId, isRead);
    }
  }

  /**
   * Needed before inline image width can be computed.
   */
  public void setWebViewHandler(MessageWebViewHandler webViewHandler) {
    mWebViewHandler = webViewHandler;
  }

  public MessageWebViewHandler getWebViewHandler() {
    return mWebViewHandler;
  }

  /**
   * Returns the live state object, so callers see later updates.
   */
  public MessageDetailsState getCurrentMessageState() {
    return mMessageState;
  }

  /**
   * Mark the fragment as attachment message fragment.
   */
  public void setAttachmentMessage() {
    // -3 is neither -2 nor -1, so loads and the user-action check treat it as a real id.
    mMessageState.mMessageId = -3;
  }

  /**
   * Only orientation changes re-render, and only after a LoadAttachmentsTask has succeeded.
   */
  @Subscribe
  public void onConfigurationChanged(final ConfigurationChangedEvent event) {
    // Re-render the attachment buttons only when the device is rotated and
    // attachments have finished loading.
    if (event.mType == ConfigurationChangedEvent.Type.Orientation && mAttachmentsView != null
            && mAttachments != null ) {
      renderAttachmentsView(mAttachmentsView, mAttachments, mHasBody);
    }
  }

  /**
   * The attachment actions below all go through the helper created by initViews.
   */
  public void openAttachment(AttachmentInfo info) {
    mAttachmentViewHelper.openAttachment(info);
  }

  public void saveAttachment(AttachmentInfo attachment) {
    mAttachmentViewHelper.saveAttachment(attachment);
  }

  public void loadAttachment(AttachmentInfo attachment) {
    mAttachmentViewHelper.loadAttachment(attachment);
  }

  /**
   * Undoes resume: stops print work, event delivery and hidden-message updates.
   */
  public void pause() {
    mPrintHelper.destroy();
    Email.unsubscribeEvent(this);
    HideMessageManager.getInstance().removeListener(mFilterListener);
  }
  /**
   * Uses the last loaded message and the adapter's raw HTML, so a message must be loaded and the
   * adapter built before printing.
   */
  void print() {
    Account account = Account.restoreAccountWithId(mActivity,
        mMessageState.mAccountId);
    EmailContent.Message msg = mMessageState.mMessage;

    LinkedHashMap<String, String> generalInfo =
        MessageUtils.generateEmailHeaderForPrint(mActivity,
            account, msg);
    String accountName = null;
    if (account != null) {
      accountName = account.mDisplayName;
    }
    // The adapter's raw HTML is printed rather than the processed body.
    String htmlBody = mFragment.getAdapter().mRawHtml;
    String title = (msg.mSubject != null) ? msg.mSubject : mActivity
        .getResources().getString(
            R.string.message_view_no_message_subject);
    mPrintHelper.print(mActivity,
        title, accountName,htmlBody, generalInfo);
  }

  /**
   * Passes the message view resume on to the callback.
   */
  public void onMessageViewResume() {
    mCallback.onMessageViewResume();
  }

  /**
   * Get the message id that should be expanded first.
   */
  public long getInitialMessageToExpand(final MessageGroupCursor.MessageGroupCursorWrapper cursor) {
    // Starts from the cursor's representative message id and returns it unchanged when the cursor
    // is empty or a specific message is to be expanded.
    long messageId = cursor.mMessageId;

    // Unless a specific message is to be expanded, expand the newest message that is
    // not a draft.
    if (cursor != null && cursor.moveToLast()) {
      if (!expandSpecificMessage()) {
        int mailboxType = Mailbox.TYPE_DRAFTS;
        if (cursor != null && cursor.moveToLast()) {
          // Walks from the newest row backwards while the message is a draft, for example rows A
          // (inbox), B (drafts) give A; if every row is a draft the oldest row is chosen.
          do {
            messageId = cursor.getLong(0);
            // Column 0 holds the message id and column 12 its mailbox key.
            Mailbox mailbox = Mailbox.restoreMailboxWithId(mActivity, cursor.getLong(12));
            // When the mailbox is not found the previous type is kept, and since it starts as
            // drafts, an unknown newest mailbox keeps the walk going.
            if (mailbox != null) {
              mailboxType = mailbox.mType;
            }
          } while (mailboxType == Mailbox.TYPE_DRAFTS && cursor.moveToPrevious());
        }
      }
    }

    // A saved expanded message takes precedence.
    if (getSavedExpandedMessageId() != -1) {
      messageId = getSavedExpandedMessageId();
    }
    return messageId;
  }

  /**
   * Safe to call repeatedly; the observer only unregisters when registered.
   */
  public void unregisterObserver() {
    mMessageObserver.unregister();
  }

  /**
   * Watches the update notifications for the current expanded message, so call it after the
   * expanded id is known; registering again replaces the earlier registration.
   */
  public void registerObserver() {
    Uri notifyUri = EmailContent.Message.NOTIFIER_URI;
    // Adds the update path segment before the message id is appended.
    notifyUri = notifyUri.buildUpon().appendEncodedPath("update").build();
    mMessageObserver.register(ContentUris.withAppendedId(notifyUri, getExpandedMessageId()));
  }
}
