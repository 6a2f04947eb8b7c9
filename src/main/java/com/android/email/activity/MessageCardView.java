/*
 * Shows one email message as a card in a scrolling list of cards: a header with sender, time,
 * recipients and subject, a web view for the body, an attachment list, a reminder countdown and a
 * bottom options bar. The constructor registers a controller callback. The owner then sets the
 * action listener, data loader and index, and generate or reload hands the card to the data
 * loader. loadBodyAndAttachments reads the body and attachments and posts EVENT_ON_LOAD_COMPLETE,
 * whose handler builds the layout once and fills the views; the card counts as ready only after
 * both that native step and the web view's show-content callback have fired. Controller callbacks,
 * filtered to this message, update download progress and attachment state, and reload the body
 * when a download completes, while destroy releases the callback, web view, attachment controller
 * and broadcast receiver.
 */
package com.android.email.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.provider.CalendarContract;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;

import com.android.email.Controller;
import com.android.email.ControllerResultUiThreadWrapper;
import com.android.email.Email;
import com.android.email.MessagingExceptionStrings;
import com.android.email.MzUtility;
import com.android.email.NotificationController;
import com.android.email.R;
import com.android.email.RefreshManager;
import com.android.email.SaveFileTask;
import android.net.WebAddress;
import com.android.email.mail.internet.EmailHtmlUtil;
import com.android.email.utility.AnimationUtility;
import com.android.email.view.AddressGroupLayout;
import com.android.email.view.AddressTextView;
import com.android.email.view.CardWebView;
import com.android.email.view.CountDownTextView;
import com.android.email.view.ExpandAttachmentAnimListener;
import com.android.email.view.MessageLoadInfoView;
import com.android.email.view.MorePopupMenu;
import com.android.email.view.UnReadView;
import com.android.email.view.card.CardScrollView;
import com.android.email.view.card.CardViewDataLoader;
import com.android.email.view.card.MessageCardListView;
import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.PackedString;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.LogUtils;
import com.android.emailcommon.utility.UsageStatsManager;
import com.android.emailcommon.utility.Utility;
import com.meizu.common.animator.MzPressAnimationHelper;
import com.meizu.common.util.DateTimeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A vertical LinearLayout that is its own click listener for the header and bottom buttons, its
 * own touch listener for the header, the callback for the reminder time picker and the item
 * listener for the more-options popup. Its views exist only after setupLayout has run createView,
 * so methods that touch views assume the first load-complete event has been handled.
 */
public class MessageCardView extends LinearLayout implements View.OnClickListener, View.OnTouchListener,
        TimePickerDialogFragment.TimePickerCallback, MorePopupMenu.OnMenuItemClickListener {

    /**
     * linkify returns a body of 102400 characters or more unchanged and skips the regex pass;
     * shorter bodies get their URLs wrapped in anchors.
     */
    private static int maxBodyLength = 102400;

    protected String protocol;
    protected String accountEmail;
    protected long mailboxType;
    protected int folderType;
    public EmailContent.Body body;
    public EmailContent.Message message;
    protected MessageCardListFragment.MessageCardViewActionListener actionListener;
    protected Activity activity;
    protected Controller controller;
    protected boolean webReady;
    protected boolean nativeReady;
    protected boolean contentReady;
    /**
     * Set by destroy and cleared again by createView; a load-complete message handled after
     * destroy leaves the views untouched instead of rebuilding them.
     */
    private boolean destroyed = false;
    /**
     * Guards setupLayout so the header view is created and added only on the first load-complete
     * event; later reloads only refresh the existing views through updateViews.
     */
    private boolean headerInitialized;
    /**
     * Lets updateHeader set the reminder view from the stored timestamp only on its first run, so
     * a countdown later changed by the broadcast receiver or by toggleTodo is not reset by a
     * reload.
     */
    boolean headerBound;
    private CardScrollView cardScrollView;
    private RefreshManager refreshManager;
    public MessageCardUiHandler uiHandler;
    /**
     * True while a body download for this message runs. The constructor seeds it from
     * RefreshManager, so a card recreated during a download shows progress instead of starting a
     * second request.
     */
    private boolean loadingMore = false;
    private ControllerResultUiThreadWrapper<ControllerResults> resultWrapper;
    private boolean autoDownloadEnabled;
    /**
     * Cleared by every setRead call, whether automatic or from the menu, so once the read state
     * has been set the card never marks itself read again.
     */
    public boolean autoMarkReadEnabled;
    /**
     * True from the moment checkAutoMarkRead posts the delayed event until the handler has
     * processed it; this keeps repeated layout passes from posting more than one pending check.
     */
    public boolean autoMarked;
    /**
     * Copied from the message id in the constructor; getKey returns this value.
     */
    private long messageKey;
    public ArrayList<EmailContent.Attachment> attachments;
    /**
     * Maps attachment id to the same objects held in attachments, so controller callbacks update
     * the instance the views show and a reload does not add an attachment twice.
     */
    protected HashMap<Long, EmailContent.Attachment> attachmentMap = new HashMap<Long, EmailContent.Attachment>();
    /**
     * Assigned by the owner; onShowContent notifies on it, waking any thread waiting on this
     * object once the web view reports its content shown.
     */
    public Object syncLock;
    /**
     * Set to true when a link or an inline image in the body is handled; nothing in this class
     * resets it.
     */
    public boolean webClicked;

    /**
     * splitBody joins these with '|' into one DOTALL regex. Each one matches a marker that begins
     * quoted text in a reply or forward: a divider br or hr, a localized "On/At … wrote:" or "在/于
     * … 写道:" line holding a date and a time, a dashed banner such as "Original Message" or a
     * forwarded-message title, or a header block running from a From/Sender label to Subject,
     * first inside a border-top styled tag and then bare. The split cuts at the leftmost match in
     * the text; where several alternatives match at the same spot, the earlier one in this array
     * wins.
     */
    private static final String[] quotePatterns = new String[]{ "<br id=\"mzDivider\">",
            "<hr tabindex=\"-1\">",
            "<([^>]*)>([^<|^>]*)[于|於](\\s|&nbsp;)((\\d{1,4}[-|/]\\d{1,2}[-|/]\\d{1,4})|(\\d{1,4}年\\d{1,2}月\\d{1,2}日)).{0,10}\\d{1,2}:\\d{1,2}.{0,10}[,|，]((?!(写|寫)道).)*[写|寫]道(\\s|&nbsp;)?[:|：]([^<|^>]*)<([^>]*)>",
            "<([^>]*)>([^<|^>]*)在(\\s|&nbsp;)((\\d{1,4}[-|/]\\d{1,2}[-|/]\\d{1,4})|(\\d{1,4}年\\d{1,2}月\\d{1,2}日)).{0,10}\\d{1,2}:\\d{1,2}.{0,10}[,|，]((?!(写|寫)道).)*[写|寫]道(\\s|&nbsp;)?[:|：]([^<|^>]*)<([^>]*)>",
            "<([^>]*)>([^<|^>]*)On(\\s|&nbsp;)((\\d{1,4}[-|/]\\d{1,2}[-|/]\\d{1,4})|(\\d{1,4}年\\d{1,2}月\\d{1,2}日)|([a-zA-Z]{3,4}(\\s|&nbsp;)\\d{1,2}[,|，](\\s|&nbsp;)?\\d{1,4}(\\s|&nbsp;)?)).{0,10}\\d{1,2}:\\d{1,2}.{0,10}[,|，]((?!wrote).)*wrote(\\s|&nbsp;)?[:|：]([^<|^>]*)<([^>]*)>",
            "<([^>]*)>([^<|^>]*)At(\\s|&nbsp;)((\\d{1,4}[-|/]\\d{1,2}[-|/]\\d{1,4})|(\\d{1,4}年\\d{1,2}月\\d{1,2}日)|([a-zA-Z]{3,4}(\\s|&nbsp;)\\d{1,2}[,|，](\\s|&nbsp;)?\\d{1,4}(\\s|&nbsp;)?)).{0,10}\\d{1,2}:\\d{1,2}.{0,10}[,|，]((?!wrote).)*wrote(\\s|&nbsp;)?[:|：]([^<|^>]*)<([^>]*)>",
            "<([^>]*)>-+([^>]*)原始[邮|郵]件([^<]*)-+<([^>]*)>",
            "<([^>]*)>-+([^>]*)[邮|郵]件原件([^<]*)-+<([^>]*)>",
            "<([^>]*)>-+([^>]*)原文([^<]*)-+<([^>]*)>",
            "<([^>]*)>-+([^>]*)[转|轉][发|發][邮|郵]件信息([^<]*)-+<([^>]*)>",
            "<([^>]*)>-+([^>]*)已[转|轉][发|發][邮|郵]件([^<]*)-+<([^>]*)>",
            "<([^>]*)>-+([^>]*)Original Message([^<]*)-+<([^>]*)>",
            "<([^>]*)>-+([^>]*)Forwarding messages([^<]*)-+<([^>]*)>",
            "<([^>]*)>-+([^>]*)Forwarded Message([^<]*)-+<([^>]*)>",
            "<([^>]*)border-top:([^/]*)[发|發]件人((?!发件人|發件人|寄件人|From|Sender).)*?[主|标|標](&nbsp;|\\s|\\t){0,3}[题|題]",
            "<([^>]*)border-top:([^/]*)寄件人((?!发件人|發件人|寄件人|From|Sender).)*?[主|标|標](&nbsp;|\\s|\\t){0,3}[题|題]",
            "<([^>]*)border-top:([^/]*)From((?!发件人|發件人|寄件人|From|Sender).)*?Subject",
            "<([^>]*)border-top:([^/]*)Sender((?!发件人|發件人|寄件人|From|Sender).)*?Subject",
            "[发|發]件人((?!发件人|發件人|寄件人|From|Sender).)*?[主|标|標](&nbsp;|\\s|\\t){0,3}[题|題]",
            "寄件人((?!发件人|發件人|寄件人|From|Sender).)*?[主|标|標](&nbsp;|\\s|\\t){0,3}[题|題]",
            "From((?!发件人|發件人|寄件人|From|Sender).)*?Subject",
            "Sender((?!发件人|發件人|寄件人|From|Sender).)*?Subject"};

    /**
     * Notified when a card has finished generating its content.
     */
    public interface OnGenerateCompleteListener {
        public void onGenerateComplete(MessageCardView messageCardView);
    }

    /**
     * Null until setGestureDetector; onTouch consumes header touches only once one is set.
     */
    private GestureDetector gestureDetector;
    /**
     * Parent of the web view; toggleAttachments slides this instead of the web view when the web
     * view is taller than the minimum content height.
     */
    private RelativeLayout webContentParent;

    /**
     * Receives controller events through the ControllerResultUiThreadWrapper built in the
     * constructor with a new Handler, so the callbacks run on the looper of the thread that built
     * the card. Both load callbacks drop events for other messages.
     */
    private class ControllerResults extends Controller.Result {
        @Override
        public void onProgress(long accountId) {
        }

        @Override
        public void loadAttachmentCallback(MessagingException result, long accountId, long messageId,
                long attachmentId, int progress, int status) {
            if (message == null || messageId != message.mId) {
                return;
            }

            // Null when the attachment was never restored into this card; the state updates below
            // are then skipped, though the error prompt still shows.
            EmailContent.Attachment attachment = attachmentMap.get(attachmentId);
            if (result != null) {
                // A non-zero exception type shows the download-error prompt through the listener;
                // type 0 fails without a prompt.
                if (result.getExceptionType() != 0) {
                    actionListener
                            .onForwardTo(getContext().getResources().getString(
                                    R.string.attachment_download_error_prompt));
                }
                if (attachment != null) {
                    // State 3 makes loadBodyAndAttachments request this attachment again on the
                    // next load, the same as state 0.
                    attachment.mUiState = 3;
                    if (attachmentController != null) {
                        attachmentController.resetAttachmentView(attachment.mId);
                    }
                }
                return;
            }
            // Only status 100 counts as finished; any other status leaves the attachment in state
            // 1, which was set when the download was requested.
            if (attachment != null && status == 100) {
                // The row is reloaded first so that fields written by the download are current
                // before state 2 and flag 0x1000 are set and the whole row is written back.
                attachment.refresh(getContext());
                attachment.mUiState = 2;
                attachment.mFlags |= 0x1000;
                attachment.update(getContext(), attachment.toContentValues());

                // A thumbnail that comes back non-null goes into the listener's cache, which is
                // where getThumbnail in the attachment action listener reads it.
                MzUtility.prepareAttachmentImage(getContext(), attachment);
                Bitmap bm = attachment.thumbnail;
                if (bm != null) {
                    actionListener.cacheBitmap(attachment.mId, bm);
                }

                updateAttachmentView(attachment);
            }
        }

        @Override
        public void loadMessageForViewCallback(MessagingException result, long accountId, long messageId,
                int progress, int status) {
            // Same filter as loadAttachmentCallback: events for other messages are ignored.
            if (message == null || messageId != message.mId) {
                return;
            }

            // A card made while the load runs reads its state from the refresh manager.
            refreshManager.setMessageLoadProgress(messageId, result != null ? -1 : status != 100 ? progress : 100);

            if (result != null) {
                // Errors are reported through onReplyTo unless silent mode is on or the exception
                // type is 0 or 1. In every error case the hint becomes a clickable download hint
                // so the user can retry.
                if (!Utility.isSilentMode()
                        && result.getExceptionType() != 0
                        && result.getExceptionType() != 1) {
                    actionListener.onReplyTo(MessagingExceptionStrings.getErrorString(
                            getContext(), result));
                }

                loadingMore = false;
                if (loadInfoView != null) {
                    loadInfoView.setVisibility(View.VISIBLE);
                    loadInfoView.setClickable(true);
                    loadInfoView.setLoadInfo(MzUtility.getDownloadHint(getContext(), message.mSize));
                }
                return;
            }

            // While the download runs, only pop3 cards show progress text here; for other
            // protocols loadInfoView keeps the state updateLoadInfo gave it.
            if (status != 100) {
                loadingMore = true;
                if (loadInfoView != null && "pop3".equals(MessageCardView.this.protocol)) {
                    loadInfoView.setVisibility(View.VISIBLE);
                    loadInfoView.setClickable(false);
                    loadInfoView.setLoadInfo(MzUtility.getLoadProgressText(getContext(), progress,
                            message.mSize));
                }
            } else {
                loadingMore = false;
                // Marking the message complete in memory means the next loadBodyAndAttachments
                // will not request the body again and will restore attachments even for pop3.
                message.mFlagLoaded = EmailContent.Message.FLAG_LOADED_COMPLETE;
                if (loadInfoView != null) {
                    loadInfoView.setVisibility(View.GONE);
                }

                // reload bodies to show new body
                loadData();
            }
        }

        @Override
        public void onSyncResult(MessagingException result, long accountId, long messageId,
                int progress, int status, ArrayList<Long> futureIds) {
            if (result != null) {
                showError(result);
            }
        }

        private void showError(MessagingException e) {
        }
    }

    protected AddressGroupLayout ccAddressGroup;
    protected AddressGroupLayout toAddressGroup;
    protected View replyButton;
    protected View replyAllButton;
    protected View forwardButton;
    protected View indexParent;
    protected View bottomOptionsContent;
    protected View bottomOptionsBar;
    protected View moreButton;
    protected MorePopupMenu moreMenu;

    private long lastClickTime;
    private int lastOrientation;
    private boolean detailsExpanded;

    protected View invitationView;
    protected TextView invitationTitle;
    protected TextView invitationLocation;
    protected TextView invitationTime;
    protected View invitationButtons;
    protected View acceptButton;
    protected View maybeButton;
    protected View declineButton;
    private ImageView attachmentOpenerIcon;
    private RelativeLayout attachmentOpener;
    private TextView attachmentInfoView;
    protected AttachmentListViewController attachmentController;
    private LinearLayout attachmentList;
    private LinearLayout attachmentShortcutList;
    private View attachmentListParent;
    private MessageLoadInfoView loadInfoView;
    private LinearLayout invitationContent;
    private LinearLayout cardLayout;
    private TextView indexView;
    protected CountDownTextView countDownView;
    protected LinearLayout remindContainer;

    protected TextView timeView;
    private TextView subjectView;
    protected AddressTextView senderView;
    private View senderContainer;
    protected TextView delegateText;
    protected ImageView favorIcon;
    protected LinearLayout addressLayout;
    protected TextView detailsButton;
    protected UnReadView unreadView;

    public CardWebView webView;
    protected View showHiddenTextView;
    protected View headerView;
    protected String[] bodyParts;

    private OnGenerateCompleteListener generateListener;
    /**
     * Registered in createView for system time changes and the remind-later action, and
     * unregistered in destroy.
     */
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (Utility.isEmpty(action)) {
                return;
            }
            // A clock change makes the running countdown wrong, so it is cancelled and restarted
            // from the real remaining time. Example: remindTimeStamp 1000000 and a new current
            // time of 910000 restart it at 90000 ms; a reminder already in the past stays
            // cancelled.
            if (action.equals(Intent.ACTION_TIME_CHANGED)) {
                if (countDownView != null && message != null) {
                    // refresh countdowntextview value if sys time changes
                    countDownView.cancelTimers();
                    long currentTime = System.currentTimeMillis();
                    if ((currentTime < message.remindTimeStamp)) {
                        countDownView.setCountdown(message.remindTimeStamp - currentTime);
                    }
                }
            }

            if (action.equals("com.android.email.NotificationController.ACTION_REMIND_MAIL_LATER")) {
                long messageId = intent.getLongExtra(
                        "com.android.email.NotificationController.EXTRA_MESSAGE_ID", -1);
                long timeInterval = intent
                        .getLongExtra(
                                "com.android.email.NotificationController.EXTRA_REMIND_MAIL_TIME", 0);
                if ((message != null) && (message.mId == messageId)
                        && countDownView != null) {
                    if (timeInterval > 0
                            || (timeInterval == 0 && remindContainer
                                    .getVisibility() == View.VISIBLE)) {
                        countDownView.cancelTimers();
                        updateRemindView(true, timeInterval);
                    }
                }
            }
        }
    };

    /**
     * Collects only inlined attachments and saves them together with one SaveFileTask into
     * Email.getSaveDirectory(); this runs for the web context menu's save-all item.
     */
    private void saveAllAttachments() {
        ArrayList<EmailContent.Attachment> attachments1 = new ArrayList<EmailContent.Attachment>();
        for (EmailContent.Attachment att : attachments) {
            if (att.mInlined) {
                attachments1.add(att);
            }
        }

        new SaveFileTask(activity, new ArrayList<EmailContent.Attachment>(attachments1),
                Email.getSaveDirectory())
                .executeParallel();
    }

    /**
     * Wraps one attachment in a list so the same SaveFileTask path as save-all is used.
     */
    private void saveAttachment(EmailContent.Attachment att) {
        ArrayList<EmailContent.Attachment> attachments1 = new ArrayList<EmailContent.Attachment>();
        attachments1.add(att);

        new SaveFileTask(activity, attachments1,
                Email.getSaveDirectory())
                .executeParallel();
    }

    private void openAttachment(EmailContent.Attachment att) {
        MzUtility.openAttachment(getContext(), att);
    }

    /**
     * Returns true for a click within 500 ms of the last accepted one and does not move
     * lastClickTime for a rejected click. Example: clicks at 1000, 1300 and 1600 ms: 1300 is
     * rejected (300 < 500), and 1600 is accepted because it is compared with 1000. Math.abs also
     * rejects a click that lands just before the stored time after the clock is set back.
     */
    private boolean isRapidRepeat() {
        boolean isRapid = false;
        long curTime = System.currentTimeMillis();
        if (Math.abs(curTime - lastClickTime) < 500) {
            isRapid = true;
        } else {
            lastClickTime = curTime;
        }
        return isRapid;
    }

    /**
     * Called from the load-complete handler after setupLayout, so the header, body and attachment
     * views all exist when these run.
     */
    private void updateViews() {
        updateHeader();
        updateLoadInfo();
        updateAttachmentInfo();
    }

    protected void updateRemindView(boolean isTodo, long timeInterval) {
        LayoutParams params = (LayoutParams) getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
        }
        int cardItemMarginTop = getResources().getDimensionPixelOffset(
                R.dimen.message_card_list_item_margin_top);
        int countDownMarginTop = getResources().getDimensionPixelOffset(
                R.dimen.message_card_list_item_no_margin_top);
        if (timeInterval > 0) {
            remindContainer.setVisibility(View.VISIBLE);
            params.topMargin = countDownMarginTop;
            countDownView.setCountdown(timeInterval);
        } else if (isTodo) {
            remindContainer.setVisibility(View.VISIBLE);
            params.topMargin = countDownMarginTop;
            countDownView.setTodoText();
        } else {
            remindContainer.setVisibility(View.GONE);
            params.topMargin = cardItemMarginTop;
            countDownView.cancelTimers();
        }
        setLayoutParams(params);
    }

    /**
     * Builds a new popup each time, so item visibility always reflects the current flags; moreMenu
     * is kept so onConfigurationChanged can dismiss it when orientation changes.
     */
    private void showMoreMenu(View anchor) {
        moreMenu = new MorePopupMenu(getContext(), anchor);
        moreMenu.inflateMenu(R.menu.message_view_fragment_more_option);
        moreMenu.setItemClickListener(this);
        Menu menu = moreMenu.getMenu();

        MenuItem setTodoMenuItem = menu.findItem(R.id.set_todo);
        MenuItem removeTodoMenuItem = menu.findItem(R.id.remove_todo);
        MenuItem setStarMenuItem = menu.findItem(R.id.set_star);
        MenuItem removeStarMenuItem = menu.findItem(R.id.remove_star);
        MenuItem sendInviteMenuItem = menu.findItem(R.id.send_invitation);

        MenuItem markAsReadMenuItem = menu.findItem(R.id.read);
        MenuItem markAsUnreadMenuItem = menu.findItem(R.id.unread);
        MenuItem moveToMenuItem = menu.findItem(R.id.move_other_boxes);
        MenuItem copyToMenuItem = menu.findItem(R.id.copy_other_boxes);
        MenuItem deleteMenuItem = menu.findItem(R.id.delete_email);
        MenuItem deleteTotallyMenuItem = menu.findItem(R.id.delete_email_completely);
        MenuItem undeleteMenuItem = menu.findItem(R.id.undelete_email);
        MenuItem addBlacklistMenuItem = menu.findItem(R.id.filter);
        MenuItem printMenuItem = menu.findItem(R.id.print_html);

        setTodoMenuItem.setVisible(!message.flagTodo);
        removeTodoMenuItem.setVisible(message.flagTodo);
        setStarMenuItem.setVisible(!message.mFlagFavorite);
        removeStarMenuItem.setVisible(message.mFlagFavorite);
        // Folder type 4 swaps plain delete for delete-completely and undelete.
        deleteMenuItem.setVisible(folderType != 4);
        deleteTotallyMenuItem.setVisible(folderType == 4);
        undeleteMenuItem.setVisible(folderType == 4);
        markAsReadMenuItem.setVisible(!message.mFlagRead);
        markAsUnreadMenuItem.setVisible(message.mFlagRead);
        // Invitation sending is offered only for protocol "eas"; move and copy depend on what
        // Account reports for the protocol.
        sendInviteMenuItem.setVisible("eas".equals(protocol));
        moveToMenuItem.setVisible(Account.supportsMove(protocol));
        copyToMenuItem.setVisible(Account.supportsCopy(protocol));
        // The filter item is hidden when isWhitelisted returns true for the sender.
        addBlacklistMenuItem.setVisible(!isWhitelisted(message.mFrom, accountEmail));
        printMenuItem.setVisible(Email.sPrintEnabled);

        // Both delete titles are drawn in opaque red (ARGB 0xffff0000) by replacing each title
        // with a colored span over its full length.
        SpannableString span = new SpannableString(deleteMenuItem.getTitle());
        span.setSpan(new ForegroundColorSpan(0xffff0000), 0, span.length(), 0);
        deleteMenuItem.setTitle(span);
        SpannableString spanTwo = new SpannableString(deleteTotallyMenuItem.getTitle());
        spanTwo.setSpan(new ForegroundColorSpan(0xffff0000), 0, spanTwo.length(), 0);
        deleteTotallyMenuItem.setTitle(spanTwo);
        moreMenu.show();
    }

    /**
     * Ignores a second tap within 500 ms so two dialogs cannot be stacked. The dialog reports back
     * through this card's TimePickerCallback methods: onRemindDelayChosen, onRemindCancel and
     * onCustomTimeChosen.
     */
    private void showTimePicker() {
        if (isRapidRepeat()) {
            return;
        }

        TimePickerDialogFragment dialog = TimePickerDialogFragment
                .newInstance(null);
        dialog.setCallback(this);
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        dialog.show(fm, "menu_dialog");
    }

    /**
     * Receives events from the card's web view; it is installed in createView.
     */
    public class MessageContentCallback implements CardWebView.CardWebViewCallback {

        @Override
        public boolean shouldOverrideUrl(WebView view, String url) {
            webClicked = true;
            return actionListener.onLinkLongClick(view, url, message);
        }

        @Override
        public void onViewImage(String url) {
            EmailContent.Attachment attachment = null;
            synchronized (attachments) {
                for (EmailContent.Attachment att : attachments) {
                    if (att.mContentId != null && att.mContentId.equals(url)) {
                        attachment = att;
                    }
                }
            }
            if (attachment != null) {
                webClicked = true;
                openAttachment(attachment);
            }
        }

        @Override
        public void onShowExpandButton() {
            uiHandler.sendShowHiddenText();
        }

        @Override
        public void onShowContent() {
            setWebShowReady(true);

            synchronized (syncLock) {
                syncLock.notify();
            }
        }
    }

    /**
     * The target starts as the hit-test extra string and becomes an attachment only when an image
     * hit matches one. The open and save cases cast only an Attachment target, so for any other
     * target they pass null.
     */
    private class WebMenuItemClickListener implements MenuItem.OnMenuItemClickListener {
        private Object target;

        public void setTarget(Object target) {
            this.target = target;
        }

        public void setType(int type) {
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Returning false with no target leaves the menu item unhandled.
            if (target == null) {
                return false;
            }
            EmailContent.Attachment attachment = null;
            if (target instanceof EmailContent.Attachment) {
                attachment = (EmailContent.Attachment) target;
            }
            switch (item.getItemId()) {
                case R.id.open:
                    MzUtility.openAttachment(getContext(), attachment);
                    return true;
                case R.id.save:
                    saveAttachment(attachment);
                    return true;
                case R.id.save_all:
                    saveAllAttachments();
                    return true;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Gives AttachmentListViewController access to this card's open, save and download actions,
     * its thumbnail cache and its activity.
     */
    private class MessageCardViewAttachmentActionListener implements
            AttachmentActionListener {

        @Override
        public void openAttachment(EmailContent.Attachment attachment) {
            MessageCardView.this.openAttachment(attachment);
        }

        @Override
        public void saveAttachment(EmailContent.Attachment attachment) {
            MessageCardView.this.saveAttachment(attachment);
        }

        @Override
        public Bitmap getThumbnail(long attachmentId) {
            // Reads the cache that loadAttachmentCallback and the thumbnail message fill through
            // the listener.
            return actionListener.getCachedBitmap(attachmentId);
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public void downloadAttachment(EmailContent.Attachment attachment) {
            // State 1 is set before the request so the row shows the download in progress; the
            // controller then reports the result through loadAttachmentCallback.
            attachment.mUiState = 1;
            controller.loadAttachment(attachment.mId, attachment.mMessageKey,
                    attachment.mAccountKey, null, 500);
        }
    }

    /**
     * Holds the card weakly so queued messages do not keep a discarded card alive; every send and
     * handle step first checks that the card still exists.
     */
    public static class MessageCardUiHandler extends CardScrollView.ScrollBlockedHandler {

        private final WeakReference<MessageCardView> cardViewRef;

        public MessageCardUiHandler(MessageCardView cardView) {
            super(cardView.cardScrollView);
            cardViewRef = new WeakReference<MessageCardView>(cardView);
        }

        /**
         * Runs after every layout pass. It returns early if the card is gone, already has a
         * pending check, has auto-marking disabled or is already read; otherwise it tests whether
         * the card is in view and, if so, schedules a delayed recheck instead of marking at once.
         */
        public void checkAutoMarkRead() {
            MessageCardView cardView = cardViewRef.get();
            if (LogUtils.isDebugEnabled()) {
                Log.d("MessageCardView", cardView == null ? "cardView == null"
                        : "mAutoMarking = " + cardView.autoMarked
                                + ", mEnableAutoMarkRead = "
                                + cardView.autoMarkReadEnabled
                                + ", mFlagRead = " + cardView.message.mFlagRead);
            }

            if (cardView == null || cardView.autoMarked
                    || !cardView.autoMarkReadEnabled || cardView.message.mFlagRead) {
                return;
            }

            // Height of the area below the top of the card list inside the scroll view, used to
            // judge how far down the card's top may sit.
            int parentMessageViewHeight = cardView.cardScrollView.getHeight()
                    - cardView.cardScrollView.getCardListView().getTop();
            int baseLine = 0;
            // In full-screen mode nothing covers the top, so the visible area starts at 0;
            // otherwise it starts below the action bar.
            if (!cardView.cardScrollView.isFullScreen()) {
                baseLine = MzUtility.getActionBarHeight(cardView.getContext());
            }
            int cardTop = cardView.getCardTopInWindow();
            int cardBottom = cardView.getCardBottomInWindow();

            if (LogUtils.isDebugEnabled()) {
                Log.d("MessageCardView", "cardTop = " + cardTop
                        + ", cardBottom = " + cardBottom
                        + ", baseLine = " + baseLine
                        + ", mParentWindowHeight = "
                        + parentMessageViewHeight
                        + ", cardView.mMessageCardScrollView.getHeight() = "
                        + cardView.cardScrollView.getHeight());
            }
            // The card qualifies if its midpoint lies between baseLine and baseLine plus the
            // scroll view height, or if its midpoint is below baseLine and its top is within the
            // upper half of the list area. Example with baseLine 0, scroll height 1000 and list
            // area 900: a card from 200 to 1600 has midpoint 900 and qualifies by the first test;
            // a card from 300 to 2300 has midpoint 1300 but its top 300 is within 450, so it
            // qualifies by the second.
            int delta = cardBottom - cardTop;

            if ((cardTop + delta / 2) >= baseLine
                    && (cardBottom - delta / 2) <= (baseLine + cardView.cardScrollView
                            .getHeight())
                    || ((cardTop + delta / 2) >= baseLine && cardTop <= baseLine
                            + parentMessageViewHeight / 2)) {
                cardView.autoMarked = true;
                // The 200 ms delay lets a fast scroll move the card out again before it is marked;
                // the handler checks the same condition before calling setRead.
                sendWhatDelayed(EVENT_ON_AUTO_MARKREAD, 200L);
            }
        }

        public void sendShowHiddenText() {
            if (cardViewRef.get() == null) {
                return;
            }
            sendWhat(EVENT_ON_SHOW_HIDDEN_TEXT);
        }

        public void sendIndexUpdate() {
            if (cardViewRef.get() == null) {
                return;
            }
            sendWhat(EVENT_ON_INDEX_UPDATE);
        }

        /**
         * The attachment id and bitmap travel in the message bundle so that caching happens when
         * the handler processes the message, not in the caller.
         */
        public void sendThumbnail(long attachmentId, Bitmap bm) {
            MessageCardView cardView = cardViewRef.get();
            if (cardView == null) {
                return;
            }
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putLong("attachmentId", attachmentId);
            bundle.putParcelable("bitmap", bm);
            msg.setData(bundle);
            msg.what = EVENT_ON_SET_THUMBNAIL;
            sendMessage(msg);
        }

        /**
         * Messages for a card that has been collected are dropped. super.handleMessage runs first
         * for every message, before the card's own event codes are handled.
         */
        @Override
        public void handleMessage(Message msg) {
            MessageCardView cardView = cardViewRef.get();
            if (cardView == null) {
                return;
            }
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case EVENT_ON_GENERATE_COMPLETE:
                    cardView.notifyGenerateComplete();
                    break;
                case EVENT_ON_LOAD_COMPLETE:
                    // A load that finishes after destroy must not rebuild views whose web view has
                    // already been destroyed.
                    if (cardView.destroyed) {
                        break;
                    }
                    if (!cardView.headerInitialized) {
                        cardView.headerInitialized = true;
                        cardView.setupLayout();
                    }

                    cardView.updateViews();
                    cardView.setNativeShowReady(true);
                    break;
                case EVENT_ON_SHOW_HIDDEN_TEXT:
                    if (cardView.showHiddenTextView == null) {
                        break;
                    }
                    if (cardView.showHiddenTextView.getVisibility() != View.VISIBLE) {
                        cardView.showHiddenTextView.setVisibility(View.VISIBLE);
                    }
                    break;
                // Repeats the geometry test from checkAutoMarkRead, because the card may have
                // scrolled during the 200 ms delay.
                case EVENT_ON_AUTO_MARKREAD:
                    int parentMessageViewHeight = cardView.cardScrollView.getHeight()
                            - cardView.cardScrollView.getCardListView().getTop();
                    int baseLine = 0;
                    if (!cardView.cardScrollView.isFullScreen()) {
                        baseLine = MzUtility.getActionBarHeight(cardView.getContext());
                    }
                    int cardTop = cardView.getCardTopInWindow();
                    int cardBottom = cardView.getCardBottomInWindow();

                    if (LogUtils.isDebugEnabled()) {
                        Log.d("MessageCardView", "EVENT_ON_AUTO_MARKREAD" + " cardTop = "
                                + cardTop + ", cardBottom = " + cardBottom
                                + ", baseLine = " + baseLine + ", mParentWindowHeight = "
                                + parentMessageViewHeight
                                + ", cardView.mMessageCardScrollView.getHeight() = "
                                + cardView.cardScrollView.getHeight());
                    }
                    int delta = cardBottom - cardTop;

                    if ((cardTop + delta / 2) >= baseLine
                            && (cardBottom - delta / 2) <= (baseLine + cardView.cardScrollView
                                    .getHeight())
                            || ((cardTop + delta / 2) >= baseLine && cardTop <= baseLine
                                    + parentMessageViewHeight / 2)) {
                        cardView.setRead(true);
                    }
                    // Cleared whatever the outcome, so a later layout pass can schedule a new
                    // check; after a successful setRead, autoMarkReadEnabled is already false.
                    cardView.autoMarked = false;
                    break;
                case EVENT_ON_INDEX_UPDATE:
                    if (cardView.indexView != null) {
                        // The card index is zero-based and the label one-based: index 0 shows "1".
                        cardView.indexView
                                .setText(String.valueOf(cardView.getCardIndex() + 1));
                    }
                    break;
                case EVENT_ON_SET_THUMBNAIL:
                    bundle = msg.getData();
                    Long attachmentId = bundle.getLong("attachmentId");
                    Bitmap bm = (Bitmap) bundle.getParcelable("bitmap");
                    cardView.actionListener.cacheBitmap(attachmentId, bm);
                    break;
            }
        }

        public void sendLoadComplete() {
            if (cardViewRef.get() == null) {
                return;
            }
            sendWhat(EVENT_ON_LOAD_COMPLETE);
        }

        public void sendGenerateComplete() {
            if (cardViewRef.get() == null) {
                return;
            }
            sendWhat(EVENT_ON_GENERATE_COMPLETE);
        }
    };

    ValueAnimator expandAnimator;
    private ExpandAttachmentAnimListener expandAttachmentListener;

    /**
     * Message codes for MessageCardUiHandler; each value is distinct, and the handler's switch
     * dispatches on them.
     */
    private static final int EVENT_ON_LOAD_COMPLETE = 3;
    private static final int EVENT_ON_SHOW_HIDDEN_TEXT = 4;
    private static final int EVENT_ON_GENERATE_COMPLETE = 1;
    private static final int EVENT_ON_AUTO_MARKREAD = 5;
    private static final int EVENT_ON_INDEX_UPDATE = 6;
    private static final int EVENT_ON_SET_THUMBNAIL = 7;

    /**
     * Zero-based position in the card list. splitBody shows the whole body for index 0 and splits
     * off quoted text for every other index.
     */
    protected int cardIndex;
    protected CardViewDataLoader dataLoader;
    /**
     * Read from resources in createView; getOptionsBarParam uses it as the distance below the
     * card's top at which the floating options bar starts to appear.
     */
    private int triggerPoint;

    /**
     * The message must not be null, because its id is read at once. Views are not created here:
     * they come from setupLayout on the first load-complete event, after the owner has set the
     * action listener that createView uses.
     */
    public MessageCardView(Context context, Activity activity,
            CardScrollView scrollView, LoaderManager loaderManager,
            EmailContent.Message message, String protocol, long type,
            int folderType, boolean autoDownloadEnabled, String accountEmail) {
        super(context);
        messageKey = message.mId;
        this.activity = activity;
        this.message = message;
        attachments = new ArrayList<EmailContent.Attachment>();
        cardScrollView = scrollView;
        uiHandler = new MessageCardUiHandler(this);
        this.protocol = protocol;
        this.mailboxType = type;
        this.folderType = folderType;
        this.autoDownloadEnabled = autoDownloadEnabled;
        this.accountEmail = accountEmail;
        autoMarkReadEnabled = true;
        attachmentActionListener = new MessageCardViewAttachmentActionListener();

        controller = Controller.getInstance();
        // The wrapper's Handler is created on the constructing thread, so controller results are
        // delivered on its looper; destroy removes this same wrapper from the controller.
        resultWrapper = new ControllerResultUiThreadWrapper<ControllerResults>(
                new Handler(), new ControllerResults());
        controller.addResultCallback(resultWrapper);
        refreshManager = RefreshManager.getInstance();
        // If RefreshManager already tracks a download for this message, the card starts in the
        // loading state and shows progress instead of requesting the body again.
        loadingMore = refreshManager.isMessageLoading(message.mId);
    }

    /**
     * An inlined attachment is drawn into the web view at its content id with its stored size; the
     * attachment row is reset in every case so it reflects the new state.
     */
    public void updateAttachmentView(EmailContent.Attachment attachment) {
        if (attachment.mInlined) {
            if (webView != null) {
                webView.showImage(attachment.mContentUri, attachment.mContentId,
                        attachment.width, attachment.height);
            }
        }
        if (attachmentController != null) {
            attachmentController.resetAttachmentView(attachment.mId);
        }
    }

    public void toggleTodo() {
        if (message == null || activity == null) {
            return;
        }
        message.flagTodo = !message.flagTodo;
        long[] messageIds = new long[] {
                message.mId
        };
        Controller.setMessagesTodo(getContext(), messageIds,
                message.flagTodo, mailboxType == -6L);
        if (!message.flagTodo) {
            message.remindTimeStamp = 0;
        }

        updateRemindView(message.flagTodo, 0);
        actionListener.invalidateMenu();
    }

    /**
     * Called with true when the attachment list is hidden. Besides showing or hiding the list, it
     * runs expandAnimator to animate the shortcut list and slides the content below by the list's
     * height.
     */
    private void toggleAttachments(boolean expanded) {
        int state;
        if (expanded) {
            state = R.string.description_is_expand;
        } else {
            state = R.string.description_unexpand;
        }
        String expandStatus = getResources().getString(state);
        attachmentOpenerIcon.setContentDescription(expandStatus);
        // Duration 0 turns the arrow instantly; a relative 180-degree turn on every toggle makes
        // the arrow point opposite ways in the two states.
        attachmentOpenerIcon.animate().setDuration(0).rotationBy(180).start();
        // The measured height is read before any visibility change and is the distance the web
        // content, bottom bar and index slide.
        int height = attachmentListParent.getMeasuredHeight();
        int webViewHeight = webView.getHeight();
        int webMinHeight = getResources().getDimensionPixelSize(R.dimen.message_card_web_content_min_height);
        expandAttachmentListener.setExpanded(expanded);
        expandAnimator.start();
        if (expanded) {
            UsageStatsManager.getInstance().submitUsageIfEnabled("attach_expand",
                    String.valueOf(1));
            attachmentListParent.setVisibility(View.VISIBLE);
            attachmentListParent.startAnimation(AnimationUtility.fadeIn(activity));
            // A web view no taller than the minimum content height is moved by itself; a taller
            // one moves together with its parent.
            if (webViewHeight <= webMinHeight) {
                webView.startAnimation(AnimationUtility.translateIn(webView, -height));
            } else {
                webContentParent.startAnimation(AnimationUtility.translateIn(webContentParent, -height));
            }
            bottomOptionsBar.startAnimation(AnimationUtility.translateIn(bottomOptionsBar, -height));
            indexParent.startAnimation(AnimationUtility.translateIn(indexParent, -height));
        } else {
            attachmentListParent.startAnimation(AnimationUtility
                    .createCollapseAnimation(
                            activity,
                            new Runnable() {
                                @Override
                                public void run() {
                                    attachmentListParent
                                            .setVisibility(View.GONE);
                                }
                            }));

            if (webViewHeight <= webMinHeight) {
                webView.startAnimation(AnimationUtility.translateOut(webView, -height));
            } else {
                webContentParent.startAnimation(AnimationUtility.translateOut(webContentParent, -height));
            }
            bottomOptionsBar.startAnimation(AnimationUtility.translateOut(bottomOptionsBar, -height));
            indexParent.startAnimation(AnimationUtility.translateOut(indexParent, -height));
        }
    }

    /**
     * Copies the stored set, since a set returned by SharedPreferences.getStringSet must not be
     * modified. Returns false when the account name is empty or the list is empty, and true when
     * no sender address can be parsed. The account's own address is added to the copy, so with
     * list {a@x}, account me@y and sender "Bob <me@y>" the result is true.
     */
    public boolean isWhitelisted(String from, String accountName) {
        final SharedPreferences prefs = activity.getSharedPreferences(
                "com.android.email_preferences", 0);
        Set<String> whiteList = new HashSet<String>(prefs.getStringSet("white_list",
                EmailContent.PreferenceData.EMPTY_SET));
        if (Utility.isEmpty(accountName) || whiteList.size() <= 0) {
            return false;
        }
        whiteList.add(accountName);
        Address address = Address.getFirstAddress(from);
        if (null == address)
            return true;

        return whiteList.contains(address.getAddress());
    }

    /**
     * The parameter is not used: the dimensions are read again from resources, which resolve
     * against the current configuration, and applied to the sender width limits and the options
     * bar padding.
     */
    public void updateForOrientation(int newOrientation) {
        senderView.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.message_view_header_sender_max_width));
        delegateText.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.message_view_header_sender_max_width));
        int start = getResources().getDimensionPixelSize(R.dimen.threadtopic_menu_padding);
        bottomOptionsContent.setPadding(start, bottomOptionsContent.getPaddingTop(), start,
                bottomOptionsContent.getPaddingBottom());
    }

    /**
     * Returns null for a null body; otherwise part 0 is the shown body with links, and an optional
     * part 1 is the quoted remainder. Example for a card with index 1: content "Hi<br
     * id=\"mzDivider\">old" splits into "Hi" and "<br id=\"mzDivider\">old", because part 1 is
     * rebuilt from part 0's length and so keeps the matched marker.
     */
    protected String[] splitBody(EmailContent.Body body) {
        if (body == null) {
            return null;
        }

        // HTML is preferred; without it the plain text is escaped for display. The extra text is
        // appended next, and the intro text only together with the HTML reply or, without one, the
        // escaped text reply.
        String content = body.mHtmlContent;
        if (Utility.isEmpty(content)) {
            content = EmailHtmlUtil.escapeCharacterToDisplay(body.mTextContent);
        }
        String textExtra = body.mTextExtra;
        if (!Utility.isEmpty(textExtra)) {
            content = content + EmailHtmlUtil.escapeCharacterToDisplay(textExtra);
        }
        String introText = body.mIntroTextPlain;
        if (!Utility.isEmpty(introText)) {
            content = content + EmailHtmlUtil.escapeCharacterToDisplay(introText);
            String htmlReply = body.mHtmlReply;
            if (Utility.isEmpty(htmlReply)) {
                content = content + EmailHtmlUtil.escapeCharacterToDisplay(body.mTextReply);
            } else {
                content = content + htmlReply;
            }
        }

        if (content != null) {
            // Every backslash is doubled, so one "\" in the message becomes "\\" in every part
            // returned.
            content = content.replace("\\", "\\\\");
        }

        String[] inparts = null;
        // The first card keeps its whole body with nothing split off.
        if (cardIndex == 0) {
            inparts = new String[] { content };
        } else {
            StringBuffer sb = new StringBuffer();
            for (String quotePattern : quotePatterns) {
                if (sb.length() > 0) {
                    sb.append('|');
                }
                sb.append(quotePattern);
            }
            Pattern pattern = Pattern.compile(sb.toString(), Pattern.DOTALL);
            // A limit of 2 cuts at most once, at the first quote marker; the second element from
            // split leaves out the marker itself, so it is replaced with the full tail of the
            // content.
            inparts = pattern.split(content, 2);
            if (inparts.length == 2) {
                inparts[1] = content.substring(inparts[0].length());
            }
        }

        // Only the shown part is linkified; the quoted part is returned as it was split.
        inparts[0] = linkify(inparts[0]);
        return inparts;
    }

    /**
     * Describes the floating options bar for the current scroll position; with a list area of
     * height 0 it returns a default param. Case one: the card runs past the bottom of the view
     * while its trigger point plus a full bar fits, so the whole bar shows. With area 1000,
     * cardTop 100, cardBottom 1050, trigger 300 and bar 120: 520 ≤ 1000, so the bar is visible at
     * height 120, and because the card overhangs by only 50 the offset is 120 - 50 = 70. Case two:
     * the trigger point is on screen but a full bar is not. With cardTop 600, 600 + 300 + 120 =
     * 1020 > 1000 and 900 < 1000, so the height is 1000 - 900 = 100.
     */
    public MessageCardListView.OptionsBarParam getOptionsBarParam() {
        MessageCardListView.OptionsBarParam param = new MessageCardListView.OptionsBarParam();
        int cardHeight = cardScrollView.getHeight() - cardScrollView.getCardListView().getTop();
        int cardTop = getTop() - cardScrollView.getScrollY();
        int cardBottom = getBottom() - cardScrollView.getScrollY();

        if (cardHeight == 0) {
            return param;
        }
        if (cardBottom > cardHeight && triggerPoint + cardTop + bottomOptionsBar.getMeasuredHeight() <= cardHeight) {
            param.visible = true;
            param.height = bottomOptionsBar.getMeasuredHeight();
            if (cardBottom - cardHeight < bottomOptionsBar.getMeasuredHeight()) {
                param.offset = bottomOptionsBar.getMeasuredHeight() - (cardBottom - cardHeight);
            }
        } else if (triggerPoint + cardTop + bottomOptionsBar.getMeasuredHeight() > cardHeight && triggerPoint + cardTop < cardHeight) {
            param.visible = true;
            param.height = cardHeight - (cardTop + triggerPoint);
        }
        return param;
    }

    /**
     * Runs once, from the first load-complete event. It creates and adds the header view, then
     * rearranges the inflated header: delegate text below the sender, address block below the
     * delegate text, subject below the addresses, and the star at the top just before the time. It
     * also records the orientation and builds the attachment expand animator.
     */
    public final void setupLayout() {
        setOrientation(LinearLayout.VERTICAL);
        headerView = createView(getContext());
        LayoutParams params = (LayoutParams) headerView
                .getLayoutParams();
        if (params == null) {
            params = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
        } else {
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
        }
        addView(headerView, params);
        // These casts assume that message_card puts these header views inside a RelativeLayout.
        RelativeLayout.LayoutParams delegateParams = (RelativeLayout.LayoutParams) delegateText
                .getLayoutParams();
        delegateParams.addRule(RelativeLayout.BELOW, R.id.sender_container);
        delegateText.setLayoutParams(delegateParams);

        RelativeLayout.LayoutParams subjectParams = (RelativeLayout.LayoutParams) subjectView
                .getLayoutParams();
        RelativeLayout.LayoutParams addressParams = (RelativeLayout.LayoutParams) addressLayout
                .getLayoutParams();
        subjectParams.addRule(RelativeLayout.BELOW, R.id.address_layout);
        subjectParams.topMargin = getResources().getDimensionPixelOffset(
                R.dimen.message_view_header_card_sender_address_between);
        subjectParams.bottomMargin = getResources().getDimensionPixelOffset(
                R.dimen.message_view_header_card_subject_margin_bottom);
        addressParams.addRule(RelativeLayout.BELOW, R.id.sender_real_text);
        addressParams.topMargin = getResources().getDimensionPixelOffset(
                R.dimen.message_view_header_card_address_subject_between);
        subjectView.setLayoutParams(subjectParams);
        addressLayout.setLayoutParams(addressParams);

        RelativeLayout.LayoutParams favorParams = (RelativeLayout.LayoutParams) favorIcon
                .getLayoutParams();
        favorParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        favorParams.addRule(RelativeLayout.START_OF, R.id.time_text);
        favorIcon.setLayoutParams(favorParams);
        favorIcon.setPadding(
                0,
                getResources().getDimensionPixelSize(
                        R.dimen.message_view_header_star_margin_top), 0, 0);

        // The baseline for onConfigurationChanged, which relayouts the header only when the
        // orientation actually differs.
        lastOrientation = getResources().getConfiguration().orientation;

        // Runs from 0 to 1 over 250 ms; its listener receives the expanded flag before each start
        // in toggleAttachments.
        expandAnimator = ValueAnimator.ofFloat(0, 1);
        expandAnimator.setDuration(250);
        expandAttachmentListener = new ExpandAttachmentAnimListener(attachmentShortcutList);
        expandAnimator.addUpdateListener(expandAttachmentListener);
    }

    public boolean isContentReady() {
        return contentReady;
    }

    /**
     * Does nothing when the flag already matches. Otherwise it writes through the controller (last
     * argument true when mailboxType is -5), updates the star icon and menu, and notifies other
     * parts of the app of the message change.
     */
    public void setStarred(boolean nowStarred) {
        if (message.mFlagFavorite != nowStarred) {
            message.mFlagFavorite = nowStarred;
            controller.setMessagesStarred(new long[] {message.mId},
                    nowStarred, mailboxType == -5L);
            favorIcon.setVisibility(nowStarred ? View.VISIBLE : View.INVISIBLE);
            actionListener.invalidateMenu();
            Utility.notifyMessageChanged(getContext(), message, 1);
        }
    }

    /**
     * Always disables auto-marking, even if the state does not change, so a manual choice is never
     * overridden by scrolling. The controller's last argument is true when mailboxType is -3.
     */
    public void setRead(boolean isRead) {
        autoMarkReadEnabled = false;
        if (LogUtils.isDebugEnabled()) {
            Log.d("MessageCardView", "mMessage.mFlagRead = " + message.mFlagRead + ", isRead = " + isRead);
        }
        if (message.mFlagRead != isRead) {
            message.mFlagRead = isRead;
            controller.setMessageRead(message.mId,
                    isRead, mailboxType == -3L);
            unreadView.setVisibility(isRead ? View.GONE : View.VISIBLE);
            actionListener.invalidateMenu();
            Utility.notifyMessageChanged(getContext(), message, 0);
        }
    }

    /**
     * Reads the body, asks for a download when needed, restores attachments and starts their
     * downloads, then posts the load-complete event so the views are filled by the handler and not
     * by the caller.
     */
    public void loadBodyAndAttachments() {
        try {
            // If restoring or splitting throws, bodyParts keeps whatever it held before this call.
            body = EmailContent.Body.restoreBodyWithMessageId(getContext(), message.mId);
            bodyParts = splitBody(body);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no body parts, mFlagLoaded is set to partial. That is not complete, so the download
        // below may still start.
        if (bodyParts == null) {
            message.mFlagLoaded = EmailContent.Message.FLAG_LOADED_PARTIAL;
        }

        // A body request is made only when no download runs, the message is not complete, and the
        // protocol is not pop3 or pop3 with auto download on. A pop3 card with auto download off
        // waits for the user to tap the load hint.
        if (!loadingMore && message.mFlagLoaded != EmailContent.Message.FLAG_LOADED_COMPLETE
                && (!protocol.equals("pop3")
                        || (protocol.equals("pop3") && autoDownloadEnabled))) {
            try {
                controller.loadMessageForView(message.mId);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        // pop3 attachments are restored only for complete messages; other protocols always restore
        // them.
        if (message.mFlagLoaded == EmailContent.Message.FLAG_LOADED_COMPLETE
                || !protocol.equals("pop3")) {
            EmailContent.Attachment[] atts = EmailContent.Attachment.restoreAttachmentsWithMessageId(
                    getContext(), message.mId);
            if (atts != null) {
                for (EmailContent.Attachment att : atts) {
                    // Attachments already known by id are skipped, so reloads do not add
                    // duplicates; any thumbnail reaches the listener's cache through the handler.
                    if (!attachmentMap.containsKey(att.mId)) {
                        MzUtility.prepareAttachmentImage(getContext(), att);
                        Bitmap bm = att.thumbnail;
                        if (bm != null) {
                            uiHandler.sendThumbnail(att.mId, bm);
                        }
                        attachments.add(att);
                        attachmentMap.put(att.mId, att);
                    }
                }
            }

            // Walks from the last attachment to the first. Downloads are requested for attachments
            // that were never fetched or that failed, when auto download is on or the file is an
            // image.
            int i = attachments.size() - 1;
            while (i >= 0) {
                EmailContent.Attachment att = attachments.get(i);
                // 0: not downloaded, 3: download failed
                if ((att.mUiState == 0 || att.mUiState == 3)
                        && (autoDownloadEnabled || MzUtility
                                .isImageFile(att.mMimeType, att.mContentUri))) {
                    att.mUiState = 1;
                    controller.loadAttachment(att.mId,
                            message.mId, message.mAccountKey, null, 0);
                }
                i--;
            }
        }

        // Posted whether or not a download was started, so the card shows the body it has now and
        // reloads when loadMessageForViewCallback reports completion.
        uiHandler.sendLoadComplete();
    }

    /**
     * Runs on the handler after notifyIfReady sees both ready flags.
     */
    protected final void notifyGenerateComplete() {
        if (generateListener != null) {
            generateListener.onGenerateComplete(this);
        }
    }

    /**
     * Inflates message_card and keeps references to its views, wiring this card as click listener
     * for the header details, buttons, invitation controls, attachment opener, load hint,
     * hidden-text link and reminder row. It also registers the time receiver and resets destroyed.
     * actionListener must already be set, because the new web view is reported to it right away.
     */
    protected View createView(Context context) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.message_card, null);

        webView = (CardWebView) layout.findViewById(R.id.card_content);
        actionListener.onWebViewCreated(webView);
        webView.setCardWebViewCallback(new MessageContentCallback());
        webContentParent = (RelativeLayout) layout.findViewById(R.id.card_content_parent);
        layout.findViewById(R.id.message_header).setOnTouchListener(this);

        unreadView = (UnReadView) layout.findViewById(R.id.unread);
        senderView = (AddressTextView) layout.findViewById(R.id.sender_text);
        senderContainer = layout.findViewById(R.id.sender_container);
        delegateText = (TextView) layout.findViewById(R.id.sender_real_text);
        timeView = (TextView) layout.findViewById(R.id.time_text);
        // Lets a long time string scroll sideways in its single line instead of wrapping.
        timeView.setMovementMethod(ScrollingMovementMethod.getInstance());
        timeView.setHorizontallyScrolling(true);
        detailsButton = (TextView) layout.findViewById(R.id.details_button);
        favorIcon = (ImageView) layout.findViewById(R.id.favor_icon);
        addressLayout = (LinearLayout) layout.findViewById(R.id.address_layout);
        subjectView = (TextView) layout.findViewById(R.id.subject_text);
        cardLayout = (LinearLayout) layout.findViewById(R.id.card_parentLayout);
        invitationContent = (LinearLayout) layout.findViewById(R.id.invitation_content_parent);
        attachmentOpener = (RelativeLayout) UiUtilities.getView(
                layout, R.id.attachment_opener);
        attachmentOpenerIcon = (ImageView) UiUtilities.getView(layout,
                R.id.attachment_opener_icon);
        attachmentInfoView = (TextView) UiUtilities.getView(layout,
                R.id.attachment_opener_info);
        attachmentShortcutList = (LinearLayout) UiUtilities.getView(layout,
                R.id.attachment_shortcut_list);
        attachmentOpener.setOnClickListener(this);
        // The To group starts as one line without animation; the CC group is multi-line with its
        // first line animated. setDetailsExpanded switches the To group between the two.
        toAddressGroup = new AddressGroupLayout(getContext());
        toAddressGroup.setLabel(getResources().getString(R.string.message_card_recipient));
        toAddressGroup.setFirstLineHasAnimation(false);
        toAddressGroup.setIsSingleLine(true);
        ccAddressGroup = new AddressGroupLayout(getContext());
        ccAddressGroup.setLabel(getResources().getString(R.string.message_card_cc));
        ccAddressGroup.setIsSingleLine(false);
        ccAddressGroup.setIsSingleLine(false);
        ccAddressGroup.setFirstLineHasAnimation(true);
        detailsButton.setVisibility(TextView.VISIBLE);
        detailsButton.setOnClickListener(this);

        bottomOptionsBar = layout.findViewById(R.id.bottom_options_bar);
        bottomOptionsContent = layout.findViewById(R.id.bottom_options_bar_content);
        indexParent = layout.findViewById(R.id.index_parent);

        replyButton = layout.findViewById(R.id.reply_button);
        // Created on first use; the four bottom buttons get the press animation.
        if (pressAnimationHelper == null) {
            pressAnimationHelper = new MzPressAnimationHelper();
        }
        pressAnimationHelper.addTargetView(replyButton, false);
        replyAllButton = layout.findViewById(R.id.reply_all_button);
        pressAnimationHelper.addTargetView(replyAllButton, false);
        forwardButton = layout.findViewById(R.id.forward_button);
        pressAnimationHelper.addTargetView(forwardButton, false);
        moreButton = layout.findViewById(R.id.more_button);
        pressAnimationHelper.addTargetView(moreButton, false);

        replyButton.setOnClickListener(this);
        replyAllButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        invitationView = layout.findViewById(R.id.invitation);
        invitationButtons = layout
                .findViewById(R.id.invitation_buttons_layout);
        acceptButton = layout.findViewById(R.id.invitation_buttons_accept);
        maybeButton = layout.findViewById(R.id.invitation_buttons_maybe);
        declineButton = layout.findViewById(R.id.invitation_buttons_decline);
        invitationTitle = (TextView) layout.findViewById(R.id.invitation_title);
        invitationLocation = (TextView) layout
                .findViewById(R.id.invitation_location);
        invitationTime = (TextView) layout.findViewById(R.id.invitation_time);
        acceptButton.setOnClickListener(this);
        maybeButton.setOnClickListener(this);
        declineButton.setOnClickListener(this);
        invitationTitle.setOnClickListener(this);

        attachmentListParent = layout
                .findViewById(R.id.attachment_list_parent);
        attachmentList = (LinearLayout) layout
                .findViewById(R.id.attachment_list);
        attachmentController = new AttachmentListViewController(getContext(),
                attachmentList, attachmentShortcutList);
        attachmentController.setActionListener(attachmentActionListener);

        loadInfoView = (MessageLoadInfoView) layout.findViewById(R.id.load_info);
        loadInfoView.setOnClickListener(this);
        showHiddenTextView = layout.findViewById(R.id.show_body_hidden_text);
        showHiddenTextView.setOnClickListener(this);
        indexView = (TextView) layout.findViewById(R.id.index);

        remindContainer = (LinearLayout) layout.findViewById(R.id.remind_time_count_down_view);
        int horMargin = getResources().getDimensionPixelSize(R.dimen.message_card_margin);
        remindContainer.setPadding(horMargin, remindContainer.getPaddingTop(),
                horMargin, remindContainer.getPaddingBottom());
        remindContainer.setOnClickListener(this);

        countDownView = (CountDownTextView) layout.findViewById(R.id.time_count_down_text);
        // destroy unregisters this receiver only when countDownView is non-null, and that field is
        // set just above.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction("com.android.email.NotificationController.ACTION_REMIND_MAIL_LATER");
        try {
            // From API 33 a flags argument is passed to registerReceiver; earlier releases use the
            // two-argument form.
            if (Build.VERSION.SDK_INT >= 33) {
                activity.registerReceiver(timeReceiver, intentFilter, 2);
            } else {
                activity.registerReceiver(timeReceiver, intentFilter);
            }
        } catch (Exception e) {
            // A failed registration is logged and the card goes on without clock and reminder
            // updates.
            Log.e("MessageCardView", e.getLocalizedMessage());
        }

        // A font that cannot be created leaves the default typeface on the index label.
        try {
            int type = Typeface.NORMAL;
            indexView.setTypeface(Typeface.create("SFDIN-medium", type));
        } catch (Exception e) {
        }

        triggerPoint = getResources().getDimensionPixelSize(R.dimen.message_card_options_trigger_point);

        destroyed = false;
        return layout;
    }

    /**
     * Builds the context menu for a long press in the web view when the hit test has an extra
     * value. For image hits that match an inline attachment by content id, the title shows the
     * file name, open and save are shown, and save-all is shown with the image count when there is
     * more than one image.
     */
    public void createWebContextMenu(MenuInflater inflater, ContextMenu menu, TextView title,
            View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v instanceof WebView) {
            WebView.HitTestResult hitTestResult = ((WebView) v)
                    .getHitTestResult();
            if (hitTestResult != null && hitTestResult.getExtra() != null) {
                inflater.inflate(R.menu.threadtopic_card_web_context, menu);

                String extra = hitTestResult.getExtra();
                WebMenuItemClickListener webMenuItemClickListener = new WebMenuItemClickListener();
                webMenuItemClickListener.setTarget(extra);
                webMenuItemClickListener.setType(hitTestResult.getType());
                openMenuItem = menu.findItem(R.id.open);
                openMenuItem.setOnMenuItemClickListener(webMenuItemClickListener);
                saveMenuItem = menu.findItem(R.id.save);
                saveMenuItem.setOnMenuItemClickListener(webMenuItemClickListener);
                saveAllMenuItem = menu.findItem(R.id.save_all);
                saveAllMenuItem.setOnMenuItemClickListener(webMenuItemClickListener);
                switch (hitTestResult.getType()) {
                    case WebView.HitTestResult.IMAGE_TYPE:
                    case WebView.HitTestResult.IMAGE_ANCHOR_TYPE:
                    case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                        EmailContent.Attachment target = null;
                        synchronized (attachments) {
                            for (EmailContent.Attachment att : attachments) {
                                if (att.mContentId != null && att.mContentId.equals(extra)) {
                                    target = att;
                                }
                            }
                        }
                        // Open, save and save-all are shown only when an attachment matched; for
                        // any other hit they keep the visibility the menu resource gives them.
                        if (target != null) {
                            webMenuItemClickListener.setTarget(target);
                            title.setText(target.mFileName);
                            openMenuItem.setVisible(true);
                            saveMenuItem.setVisible(true);
                            // Counts attachments with an image MIME type or a non-null content
                            // URI. Example: three images and one stored PDF count 4, so save-all
                            // shows 4 even though saveAllAttachments saves only inlined ones.
                            int imageCount = 0;
                            synchronized (attachments) {
                                for (EmailContent.Attachment att : attachments) {
                                    if (MimeUtility
                                            .mimeTypeMatchesAny(att.mMimeType,
                                                    MzUtility.imageMimeTypes)
                                            || att.mContentUri != null) {
                                        imageCount++;
                                    }
                                }
                            }
                            if (imageCount > 1) {
                                saveAllMenuItem.setVisible(true);
                                saveAllMenuItem.setTitle(String.format(getContext().getString(R.string.message_attachment_image_saveall_action), imageCount));
                            }
                        }
                        break;
                    default:
                }
            }
        }
    }

    /**
     * Inserts the bookmark view at index 0, above the header, with full width unless the inflated
     * view brings its own params.
     */
    public void addBookmarkView() {
        View bookmarkView = createBookmarkView();
        if (bookmarkView != null) {
            LayoutParams params = (LayoutParams) bookmarkView.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
            }
            addView(bookmarkView, 0, params);
        }
    }

    protected View createBookmarkView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        return inflater.inflate(R.layout.message_card_bookmark, null);
    }

    /**
     * Fills the header from the message and is called on every load complete. Address groups are
     * filled only while empty, and the reminder row is set up only on the first call.
     */
    protected void updateHeader() {
        indexView.setText(String.valueOf(getCardIndex() + 1));
        senderView.setInfo(getContext().getString(R.string.message_compose_sender_hint));
        senderView.setAddress(Address.getFirstAddress(message.mFrom), true);
        senderContainer.setContentDescription(senderView.getText());
        // A separate sender address, when present and parsable, shows the delegate line under the
        // sender.
        if (!Utility.isEmpty(message.mSender)) {
            Address original = Address.getFirstAddress(message.mSender);
            if (original != null && !Utility.isEmpty(original.getAddress())) {
                delegateText.setText(getContext().getString(
                        R.string.message_sender_delegate_text,
                        original.getAddress()));
                delegateText.setVisibility(View.VISIBLE);
                webView.requestFocus();
            }
        }
        String timeSystem = DateTimeUtils.formatTimeStampString(getContext(), message.mTimeStamp, 2);
        timeView.setText(timeSystem);
        String subject = message.mSubject;
        if (Utility.isEmpty(subject)) {
            subject = this.getContext().getResources().getString(R.string.mesasge_view_no_subject);
        }
        subjectView.setText(subject);

        // needInit stays true only when both groups were empty before this call; any group that
        // already held addresses keeps the visibility set by setDetailsExpanded.
        boolean needInit = true;
        if (!toAddressGroup.hasAddresses()) {
            toAddressGroup.setAddresses(Address.parse(message.mTo));
        } else {
            needInit = false;
        }
        if (!ccAddressGroup.hasAddresses()) {
            ccAddressGroup.setAddresses(Address.parse(message.mCc));
        } else {
            needInit = false;
        }

        if (addressLayout.indexOfChild(toAddressGroup) == -1) {
            addressLayout.addView(toAddressGroup, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        if (addressLayout.indexOfChild(ccAddressGroup) == -1) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.message_view_header_address_line_spacing);
            addressLayout.addView(ccAddressGroup, params);
        }

        // Exactly one group is shown at first: To when present, otherwise CC, otherwise To with
        // its empty-address text.
        if (needInit) {
            if (toAddressGroup.hasAddresses()) {
                toAddressGroup.setVisibility(View.VISIBLE);
                ccAddressGroup.setVisibility(View.GONE);
            } else if (ccAddressGroup.hasAddresses()) {
                toAddressGroup.setVisibility(View.GONE);
                ccAddressGroup.setVisibility(View.VISIBLE);
            } else {
                toAddressGroup.showEmptyAddress();
                toAddressGroup.setVisibility(View.VISIBLE);
                ccAddressGroup.setVisibility(View.GONE);
            }
        }

        int details = detailsExpanded ? R.string.description_close_subject
                : R.string.description_open_subject;
        detailsButton.setContentDescription(getResources().getString(details));
        int state;
        if (detailsExpanded) {
            state = R.string.message_card_hidedetails;
        } else {
            state = R.string.message_card_showdetails;
        }
        detailsButton.setText(state);
        // The star stays INVISIBLE, not GONE, when unstarred so the header keeps the same layout.
        favorIcon.setVisibility(message.mFlagFavorite ? View.VISIBLE : View.INVISIBLE);
        unreadView.setVisibility(message.mFlagRead ? View.GONE : View.VISIBLE);

        if ((message.mFlags & EmailContent.Message.FLAG_INCOMING_MEETING_INVITE) != 0) {
            invitationView.setVisibility(View.VISIBLE);
            UsageStatsManager.getInstance().submitUsageIfEnabled("No_rec_meeting",
                    String.valueOf(1));
        }

        // Meeting data is a packed string with keys such as UID, ALLDAYEVENT, DTSTART, DTEND,
        // TITLE and LOC; all-day holds only when ALLDAYEVENT is "1".
        if (message.mMeetingInfo != null) {
            final PackedString info = new PackedString(message.mMeetingInfo);
            final String temp = info.get("UID");
            final String allDay = info.get("ALLDAYEVENT");
            final boolean isAllDay = (allDay != null) && allDay.equals("1");
            final String timeString = Utility.formatMeetingTime(info.get("DTSTART"),
                    info.get("DTEND"), isAllDay, getContext());

            if (temp == null) {
                invitationTitle.setClickable(false);
            } else {
                Cursor cursor = null;
                try {
                    // Looks for a calendar event whose SYNC_DATA2 equals the meeting UID. Without
                    // calendar permission the query throws SecurityException and the cursor stays
                    // null, so the title is not clickable.
                    cursor = getContext().getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                                new String [] {
                            CalendarContract.Events._ID },
                            CalendarContract.Events.SYNC_DATA2 + "=?", new String [] {
                                temp },
                                null);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }

                try {
                    if (cursor != null && cursor.moveToFirst()
                            && cursor.getCount() > 0) {
                        invitationTitle.setClickable(true);
                    } else {
                        invitationTitle.setClickable(false);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            invitationTitle.setText(info.get("TITLE"));
            invitationLocation.setText(info.get("LOC"));
            invitationTime.setText(timeString);
        }


        long nowTimestamp = System.currentTimeMillis();
        long remiderTimestamp = message.remindTimeStamp;
        if (!headerBound) {
            headerBound = true;
            updateRemindView(message.flagTodo, remiderTimestamp
                    - nowTimestamp);
        }
    }

    /**
     * The accept, maybe and decline buttons send responses 1, 2 and 3 for this message.
     */
    protected void respondToInvitation(int response, int toastString) {
        com.android.email.service.ServiceController.sendMeetingResponse(getContext(), message.mId, response);
    }

    public void printContent() {
        webView.printHtml2();
    }

    /**
     * Loads part 0 of the body into the web view and shows the hidden-text link when a quoted part
     * exists or a pop3 body has not been downloaded. It then shows the pop3 load hint: progress
     * while loading, or a clickable download prompt when auto download is off.
     */
    protected void updateLoadInfo() {
        String mainBody = "";
        if (bodyParts != null) {
            if (bodyParts.length > 0) {
                mainBody = bodyParts[0];
            }
            if (bodyParts.length > 1) {
                uiHandler.sendShowHiddenText();
            }
        }

        // pop3 messages not fully loaded, with auto download off and no download running, show the
        // link so the rest can be opened, except in folder type 2.
        if (protocol.equals("pop3")
                && !autoDownloadEnabled && !loadingMore
                && message.mFlagLoaded != EmailContent.Message.FLAG_LOADED_COMPLETE
                && folderType != 2) {
            uiHandler.sendShowHiddenText();
        }

        if (webView != null) {
            webView.setContent(mainBody);
        }

        if (message.mFlagLoaded == EmailContent.Message.FLAG_LOADED_COMPLETE
                || !protocol.equals("pop3")) {
            loadInfoView.setVisibility(View.GONE);
        } else {
            loadInfoView.setVisibility(View.VISIBLE);
            // Progress comes from RefreshManager, which loadMessageForViewCallback updates, so a
            // recreated card shows the current value.
            if (loadingMore) {
                int progress = refreshManager.getMessageLoadProgress(message.mId);
                loadInfoView.setLoadInfo(MzUtility.getLoadProgressText(
                        getContext(), progress, message.mSize));
                loadInfoView.setClickable(false);
            } else if (!autoDownloadEnabled) {
                loadInfoView.setLoadInfo(MzUtility.getDownloadHint(
                        getContext(), message.mSize));
                loadInfoView.setClickable(true);
            }
        }
    }

    /**
     * Hands each attachment to the list controller and draws downloaded inline images, those in
     * state 2, into the web view. The header shows the count and summed size. Example: attachments
     * of 1024 and 2048 bytes give count 2 and a formatted size of 3072 bytes.
     */
    protected void updateAttachmentInfo() {
        float total = 0.0F;
        for (EmailContent.Attachment att : attachments) {
            if (att.mUiState == 2 && att.mInlined) {
                if (webView != null) {
                    webView.showImage(att.mContentUri, att.mContentId,
                            att.width, att.height);
                }
            }
            if (attachmentController != null) {
                attachmentController.addAttachment(att);
            }
            total += att.mSize;
        }
        if (attachments != null && attachments.size() > 0) {
            String formattedMessageSize = UiUtilities.formatSize(getContext(), (long) total);
            String str = String.format(getContext()
                    .getString(R.string.message_compose_attachment_header),
                    attachments.size(), formattedMessageSize);
            attachmentInfoView.setText(str);
            attachmentOpener.setVisibility(View.VISIBLE);
            String expandStatus = getResources().getString(R.string.description_unexpand);
            attachmentOpenerIcon.setContentDescription(expandStatus);
        }
    }

    public String linkify(String body) {
        if (body != null && body.length() < maxBodyLength) {
            String prefix = "";
            Pattern pattern = Pattern.compile(
                    "(" + EmailHtmlUtil.URL_PATTERN.pattern() + ")(?![^<>]*>)(?![^<>]*</a>)|"
                            + EmailHtmlUtil.PLAIN_URL_PATTERN);
            Matcher matcher = pattern.matcher(body);
            StringBuffer buffer = new StringBuffer(prefix);
            int index;
            while (matcher.find()) {
                index = matcher.start();
                if (index != 0 && body.charAt(index - 1) == '@') {
                    matcher.appendReplacement(buffer, "$0");
                } else {
                    String group = matcher.group();
                    // appendReplacement treats '$' as a group reference, so each '$' in the URL is
                    // escaped to stay literal in both the href and the link text.
                    group = group.replaceAll("\\$", "\\\\\\$");
                    // WebAddress normalizes the matched text to build the href, while the visible
                    // link text stays as it appeared in the body.
                    WebAddress address = new WebAddress(group);
                    matcher.appendReplacement(buffer,
                            "<a href=\"" + address.toString() + "\" target=\"_BLANK\">" + group
                                    + "</a>");
                }
            }
            matcher.appendTail(buffer);
            return buffer.toString();
        }

        return body;
    }

    /** Makes the card's content: its body and attachments are read by the list's data loader. */
    public void generate() {
        loadData();
    }

    /** The list opens at this card, the oldest of its unread messages: the card is brought on screen once laid out. */
    public void markOldestUnread() {
        // The post waits until after layout so width and height are real; the rectangle covers the
        // whole card in its own coordinates, and true asks for an immediate scroll without
        // animation.
        post(() -> requestRectangleOnScreen(new android.graphics.Rect(0, 0, getWidth(), getHeight()), true));
    }

    /**
     * Without a data loader nothing happens, which also means the reload after a completed
     * download is skipped.
     */
    protected void loadData() {
        if (dataLoader != null) {
            dataLoader.enqueue(this);
        }
    }

    public int getCardIndex() {
        return cardIndex;
    }

    /**
     * Both card edges include the margins, so neighbouring cards' bounds meet without gaps.
     */
    public int getCardBottom() {
        LayoutParams params = (LayoutParams) getLayoutParams();
        return getBottom() + params.bottomMargin;
    }

    public int getCardTop() {
        LayoutParams params = (LayoutParams) getLayoutParams();
        return getTop() - params.topMargin;
    }

    /**
     * Bottom in window coordinates: the view's window y plus its height plus the bottom margin;
     * checkAutoMarkRead compares it with the visible area.
     */
    public int getCardBottomInWindow() {
        int[] tmp = new int[] {
                0, 0
        };
        getLocationInWindow(tmp);
        LayoutParams params = (LayoutParams) getLayoutParams();
        return tmp[1] + getHeight() + params.bottomMargin;
    }

    /**
     * Top in window coordinates minus the top margin, matching getCardTop's use of the margin.
     */
    public int getCardTopInWindow() {
        int[] tmp = new int[] {
                0, 0
        };
        getLocationInWindow(tmp);
        LayoutParams params = (LayoutParams) getLayoutParams();
        return tmp[1] - params.topMargin;
    }

    public long getKey() {
        return messageKey;
    }

    protected void onFocusChanged(boolean focused) {
    }

    public void notifyAttachmentUpdate(long attachmentId) {
        if (attachmentController != null) {
            attachmentController.refreshAttachmentView(attachmentId);
        }
    }

    /**
     * Content becomes ready once both flags are true; the generate-complete message is posted each
     * time this runs with both set.
     */
    public void notifyIfReady() {
        if (webReady && nativeReady) {
            uiHandler.sendGenerateComplete();
            contentReady = true;
        }
    }

    /**
     * The chosen time is passed unchanged as the delay; the custom picker passes a duration in
     * milliseconds.
     */
    @Override
    public void onRemindDelayChosen(long time) {
        long messageId = message.mId;
        NotificationController.scheduleRemindMail(activity, time,
                messageId);
    }

    @Override
    public void onRemindCancel() {
        UsageStatsManager.getInstance().submitUsageIfEnabled("Clk_untodo",
                "topic_follow");
        toggleTodo();
        actionListener.invalidateMenu();
    }

    /**
     * Opens a picker for hours, minutes and days and turns the choice into milliseconds. The long
     * literals keep the sum from overflowing: for example 25 days as an int would be 2160000000,
     * past the int maximum of 2147483647. Example: 1 day, 2 hours and 30 minutes gives 86400000 +
     * 7200000 + 1800000 = 95400000 ms.
     */
    @Override
    public void onCustomTimeChosen() {
        CustomTimePickerDialogFragment dialog = CustomTimePickerDialogFragment
                .newInstance(null);
        dialog.setCallback(new CustomTimePickerDialogFragment.TimeSetCallback() {
            // The callback is also a Parcelable with no state, so nothing is written to the
            // parcel.
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
            }

            @Override
            public void onTimeSet(int hours, int minutes, int days) {
                long targetTime = hours * 3600000L + minutes * 60000L
                        + days * 86400000L;
                onRemindDelayChosen(targetTime);
            }
        });
        FragmentManager fm = ((FragmentActivity) activity)
                .getSupportFragmentManager();
        dialog.show(fm, "dialog");
    }

    /**
     * Email.canClick gates every click. The if-chain handles the header, menu, reply, forward,
     * attachment, load and reminder views; the switch after it handles the invitation controls by
     * id, independently of the chain.
     */
    @Override
    public void onClick(View view) {
        if (!Email.canClick()) {
            return;
        }
        if (view == detailsButton) {
            setDetailsExpanded(!detailsExpanded);
        } else if (view == showHiddenTextView) {
            actionListener.onOpenMessageViewPager(message.mId);
        } else if (view.getId() == R.id.more_button) {
            showMoreMenu(view);
        } else if (view.getId() == R.id.reply_button
                && Email.canClick()) {
            MessageCompose.startReply(activity, message.mId,
                    false);
            UsageStatsManager.getInstance().submitUsageIfEnabled("Clk_re",
                    "topic_follow");
        } else if (view.getId() == R.id.reply_all_button
                && Email.canClick()) {
            MessageCompose.startReply(activity, message.mId,
                    true);
            UsageStatsManager.getInstance().submitUsageIfEnabled("Clk_reall",
                    "topic_follow");
        } else if (view.getId() == R.id.forward_button
                && Email.canClick()) {
            MessageCompose.startForward(activity, message.mId);
            UsageStatsManager.getInstance().submitUsageIfEnabled("Clk_fw",
                    "topic_follow");
        } else if (view == attachmentOpener) {
            // The list is expanded when hidden (GONE) and collapsed otherwise.
            toggleAttachments(attachmentListParent.getVisibility() == View.GONE);
        } else if (view == loadInfoView) {
            // A manual download for a pop3 card: progress starts at 0 and the hint stops being
            // clickable until the callback reports the outcome.
            controller.loadMessageForView(message.mId);
            loadInfoView.setLoadInfo(MzUtility.getLoadProgressText(
                    getContext(), 0.0F, message.mSize));
            loadInfoView.setClickable(false);
        } else if (view == remindContainer) {
            showTimePicker();
        }
        switch (view.getId()) {
            case R.id.invitation_buttons_accept:
                respondToInvitation(1, R.string.message_view_invite_toast_yes);
                break;
            case R.id.invitation_buttons_maybe:
                respondToInvitation(2, R.string.message_view_invite_toast_maybe);
                break;
            case R.id.invitation_buttons_decline:
                respondToInvitation(3, R.string.message_view_invite_toast_no);
                break;
            case R.id.invitation_title:
                actionListener.onOpenMessage(message);
                break;
        }
    }

    public void refreshConfig() {
        webView.onConfigurationChanged(getResources()
                .getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Orientation changes redo the size-dependent header settings and close an open popup,
        // whose anchor position would be stale.
        if (lastOrientation != newConfig.orientation) {
            lastOrientation = newConfig.orientation;
            updateForOrientation(lastOrientation);
            if (moreMenu != null) {
                moreMenu.dismiss();
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Expands or collapses the header details, sliding the content by headerHeight. It is computed
     * as subject height plus its top and bottom margins, plus CC lines when To exists, plus all To
     * lines, plus line spacing when both groups exist, minus one To line, which stays shown when
     * collapsed. Example: subject 40, margins 10 and 8, CC 40, To 80 in two lines, spacing 6 and a
     * single line of 40 give 40 + 18 + 40 + 80 + 6 - 40 = 144.
     */
    private void setDetailsExpanded(boolean expand) {
        detailsExpanded = expand;
        boolean hasToAddresses = toAddressGroup.hasAddresses();
        boolean hasCcAddresses = ccAddressGroup.hasAddresses();
        int lineSpace = activity.getResources().getDimensionPixelSize(R.dimen.message_view_header_address_line_spacing);
        int extraSpace = hasCcAddresses && hasToAddresses ? lineSpace : 0;
        int headerHeight;
        headerHeight = (subjectView.getMeasuredHeight() +
                ((RelativeLayout.LayoutParams) subjectView.getLayoutParams()).topMargin +
                ((RelativeLayout.LayoutParams) subjectView.getLayoutParams()).bottomMargin +
                (hasToAddresses ? ccAddressGroup.getAllLinesHeight() : 0) +
                toAddressGroup.getAllLinesHeight() +
                extraSpace - toAddressGroup.getSingleLineHeight());
        // Clamped so a short header never produces a negative slide.
        headerHeight = headerHeight < 0 ? 0 : headerHeight;
        int details = expand ? R.string.description_close_subject
                : R.string.description_open_subject;
        detailsButton.setContentDescription(getResources().getString(details));
        int state;
        if (expand) {
            state = R.string.message_card_hidedetails;
        } else {
            state = R.string.message_card_showdetails;
        }
        detailsButton.setText(state);
        if (expand) {
            subjectView.setVisibility(View.VISIBLE);
            subjectView.startAnimation(AnimationUtility.fadeIn(
                    activity));
            cardLayout.startAnimation(AnimationUtility.translateIn(cardLayout, -headerHeight));
            invitationContent.startAnimation(AnimationUtility.translateIn(invitationContent, -headerHeight));
            // Show the to field
            if (hasToAddresses) {
                toAddressGroup.setVisibility(View.VISIBLE);
                toAddressGroup.setIsSingleLine(false);
                toAddressGroup.startAnimation(AnimationUtility.fadeIn(
                        activity));
            } else {
                toAddressGroup.setVisibility(View.GONE);
            }

            // Show the cc field
            if (hasCcAddresses) {
                ccAddressGroup.setIsSingleLine(false);
                ccAddressGroup.setVisibility(View.VISIBLE);
                if (hasToAddresses) {
                    ccAddressGroup.startAnimation(AnimationUtility
                            .fadeIn(activity));
                }
            } else {
                ccAddressGroup.setVisibility(View.GONE);
            }
        } else { //Hide Details
            cardLayout.startAnimation(AnimationUtility.translateOut(cardLayout, -headerHeight));
            invitationContent.startAnimation(AnimationUtility.translateOut(invitationContent, -headerHeight));
            subjectView.startAnimation(AnimationUtility
                    .createCollapseAnimation(activity, new Runnable() {
                        @Override
                        public void run() {
                            subjectView.setVisibility(View.GONE);
                        }
                    }));

            // Hide the to field
            if (hasToAddresses) {
                // When collapsing, To stays visible and shrinks to one line once its collapse
                // animation ends; CC is hidden at the end of its own animation only when To
                // exists.
                toAddressGroup.setVisibility(View.VISIBLE);
                if (hasCcAddresses && hasToAddresses) {
                    ccAddressGroup
                            .startAnimation(AnimationUtility
                                    .createCollapseAnimation(activity,
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    ccAddressGroup
                                                            .setVisibility(View.GONE);
                                                }
                                            }));
                }
                toAddressGroup.setFirstLineHasAnimation(false);
                toAddressGroup.startAnimation(AnimationUtility
                        .createCollapseAnimation(activity, new Runnable() {
                            @Override
                            public void run() {
                                toAddressGroup
                                        .setIsSingleLine(true);
                            }
                        }));
            } else if (hasCcAddresses) {
                toAddressGroup.setVisibility(View.GONE);
                ccAddressGroup.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each layout pass runs the auto mark-read check, since scrolling and resizing change the
     * card's place on screen.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        uiHandler.checkAutoMarkRead();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.set_todo:
            case R.id.remove_todo:
                if (message == null) {
                    break;
                }
                UsageStatsManager.getInstance().submitUsageIfEnabled(
                        item.getItemId() == R.id.set_todo ? "Clk_todo" : "Clk_untodo",
                        "topic_follow");
                toggleTodo();
                break;
            case R.id.set_star:
                UsageStatsManager.getInstance().submitUsageIfEnabled("Clk_star",
                        "topic_follow");
                setStarred(!message.mFlagFavorite);
                break;
            case R.id.remove_star:
                UsageStatsManager.getInstance().submitUsageIfEnabled("Clk_unstar",
                        "topic_follow");
                setStarred(!message.mFlagFavorite);
                break;
            case R.id.read:
                UsageStatsManager.getInstance().submitUsageIfEnabled("Clk_read",
                        "topic_follow");
                setRead(!message.mFlagRead);
                break;
            case R.id.unread:
                UsageStatsManager.getInstance().submitUsageIfEnabled("Clk_unread",
                        "topic_follow");
                setRead(!message.mFlagRead);
                break;
            case R.id.move_other_boxes:
                // The final boolean is true for move and false for copy.
                MailboxChoiceActivity.launchWithoutResult(
                        activity,
                        new long[] {
                            message.mId
                        }, true);
                break;
            case R.id.copy_other_boxes:
                MailboxChoiceActivity.launchWithoutResult(
                        activity,
                        new long[] {
                            message.mId
                        }, false);
                break;
            case R.id.delete_email:
            case R.id.delete_email_completely:
                UsageStatsManager.getInstance().submitUsageIfEnabled("Clk_delete",
                        "topic_follow");
                ActivityHelper.deleteMessage(getContext(),
                        message.mId);
                break;
            case R.id.undelete_email:
                ActivityHelper.restoreMessage(getContext(),
                        message.mId);
                break;
            case R.id.filter:
                UsageStatsManager.getInstance().submitUsageIfEnabled("Clk_filter",
                        "topic_follow");
                actionListener.onSelectCard(message.mId);
                break;
            case R.id.send_invitation:
                UsageStatsManager.getInstance().submitUsageIfEnabled("Clk_meeting",
                        "topic_follow");
                actionListener.onReplyAll(message);
                break;
            case R.id.print_html:
                printContent();
                break;
        }
        return false;
    }

    private MenuItem openMenuItem;
    private MenuItem saveMenuItem;
    private MenuItem saveAllMenuItem;
    protected MessageCardViewAttachmentActionListener attachmentActionListener;
    private MzPressAnimationHelper pressAnimationHelper;

    /**
     * Touches on the header go to the gesture detector when one is set and are then reported as
     * consumed; without one they pass on.
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        boolean handled = false;
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(e);
            handled = true;
        }
        return handled;
    }

    /**
     * Same path as generate: the card is queued again with the data loader.
     */
    public void reload() {
        loadData();
    }

    public void setCardViewActionListener(MessageCardListFragment.MessageCardViewActionListener listener) {
        actionListener = listener;
    }

    /**
     * Posts an index update only when the value changes, so repeated calls with the same index do
     * not touch the label.
     */
    public void setCardIndex(int index) {
        if (cardIndex != index) {
            cardIndex = index;
            uiHandler.sendIndexUpdate();
        }
    }

    /**
     * The web view must already exist, that is, setupLayout must have run.
     */
    public void setGestureDetector(GestureDetector detector) {
        gestureDetector = detector;
        webView.setGestureDetector(detector);
    }

    public final void setIsFocus(boolean focused) {
        onFocusChanged(focused);
    }

    /**
     * Together with setWebShowReady, this supplies one of the two flags that notifyIfReady checks.
     */
    public void setNativeShowReady(boolean ready) {
        nativeReady = ready;
        notifyIfReady();
    }

    public void setOnGenerateCompleteListener(OnGenerateCompleteListener listener) {
        generateListener = listener;
    }

    public void setDataLoader(CardViewDataLoader loader) {
        dataLoader = loader;
    }

    public void setScrollYChangedListener(CardWebView.ScrollYChangedListener listener) {
        if (webView != null) {
            webView.setScrollYChangedListener(listener);
        }
    }

    public void setWebShowReady(boolean ready) {
        webReady = ready;
        notifyIfReady();
    }

    /**
     * Marks the card destroyed, detaches it from the controller, destroys the web view, releases
     * the attachment controller and unregisters the receiver. After this the web view is null, so
     * later calls that reach it through webView would fail.
     */
    public void destroy() {
        destroyed = true;
        controller.removeResultCallback(resultWrapper);

        resultWrapper = null;
        if (webView != null) {
            webView.clearFocus();
            webView.destroy();
            webView = null;
        }

        if (attachmentController != null) {
            attachmentController.release();
        }

        // Unregistering depends on countDownView being non-null, which createView sets next to
        // registration; clearing it below means a second destroy does not unregister again.
        if (activity != null && timeReceiver != null && countDownView != null) {
            activity.unregisterReceiver(timeReceiver);
        }

        if (countDownView != null) {
            countDownView.cancelTimers();
            countDownView = null;
        }
    }
}
