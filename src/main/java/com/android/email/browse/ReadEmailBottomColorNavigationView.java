/*
 * Implements the bottom toolbar of the message reader and the quick-reply dialog it opens. The
 * constructor builds the toolbar items once into itemList. setMenuStatus and refreshItemsAsync
 * later hide or show them, and handleItemClick sends taps to the forward/reply popup, the delete
 * dialog, the move callback or the share chooser. Callers supply the account and message through
 * NavigationData, and updateNavigationData works out the recipient lists without the user's own
 * address and the replyAll flag. The reply dialog caches its editor text under an
 * "account:message" key when it closes, and sending validates recipients, may ask for
 * confirmation, then builds a reply Message and hands it to ComposeAssistant on a background
 * thread shared by all instances.
 */
package com.android.email.browse;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Editable;
import android.text.Html;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AlertDialog;

import com.android.email.EmailApplication;
import com.android.email.QuickReplyCache;
import com.android.email.R;
import com.android.email.compose.ComposeActivity;
import com.android.email.compose.ComposeAssistant;
import com.android.email.compose.EmptyService;
import com.android.email.compose.editor.MailEditor;
import com.android.email.compose.editor.model.RichEditorBlock;
import com.android.email.preferences.MailPrefs;
import com.android.email.providers.Account;
import com.android.email.providers.Attachment;
import com.android.email.providers.Folder;
import com.android.email.providers.MailAppProvider;
import com.android.email.providers.Message;
import com.android.email.providers.ReplyFromAccount;
import com.android.email.signature.SignatureUtils;
import com.android.email.signature.SimpleSignature;
import com.android.email.signature.ViewModelFactoryUtils;
import com.android.email.utils.CollectionUtils;
import com.android.email.utils.HtmlDataExtraction;
import com.android.email.utils.KeyboardUtils;
import com.android.email.utils.LogUtils;
import com.android.email.utils.LottieToastUtils;
import com.android.email.utils.NavigationMenuExtensions;
import com.android.email.utils.ResourcesUtils;
import com.android.email.utils.Rfc822Validator;
import com.android.email.utils.ScreenUtils;
import com.android.email.utils.Utils;
import com.android.email.utils.WindowState;
import com.android.email.utils.dcs.DcsUtils;
import com.android.email.utils.helper.DialogHelper;
import com.android.email.utils.helper.EmailDialogDeleteHelper;
import com.android.email.widget.EmailAlertDialogBuilder;
import com.garberex.appcompat.bottomfloatingtoolbar.COUIBottomFloatingToolbar;
import com.garberex.appcompat.bottomfloatingtoolbar.COUIBottomFloatingToolbarItem;
import com.garberex.appcompat.bottomfloatingtoolbar.COUIBottomFloatingToolbarItemView;
import com.garberex.appcompat.poplist.COUIPopupListWindow;
import com.garberex.appcompat.poplist.PopupListItem;
import com.garberex.appcompat.rotateview.COUIRotateView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.jetbrains.annotations.NotNull;

/**
 * <pre>
 * @desc 导航菜单栏
 * </pre>
 */
public class ReadEmailBottomColorNavigationView extends COUIBottomFloatingToolbar implements View.OnClickListener {

    private static final String TAG = "ReadEmailBottomColorFloatingToolbar";
    /**
     * Length of the attribution marker that getQuotedText puts between the quote header and the
     * quoted body, so getAttributionIndex can point just past the marker rather than at its start.
     */
    private static final int ATTRIBUTION_OFFSET = "<br type='attribution'>".length();
    /**
     * Toolbar items built once in the constructor. Only those added in setupItemList go into
     * itemList, so replyAllItem and replyItem are built but never placed on the toolbar.
     */
    public COUIBottomFloatingToolbarItem forwardItem;
    public COUIBottomFloatingToolbarItem deleteItem;
    public COUIBottomFloatingToolbarItem replyAllItem;
    public COUIBottomFloatingToolbarItem replyItem;
    public COUIBottomFloatingToolbarItem starItem;
    public COUIBottomFloatingToolbarItem moreSettingItem;
    public COUIBottomFloatingToolbarItem shareItem;
    public COUIBottomFloatingToolbarItem moveItem;
    public COUIBottomFloatingToolbarItem reminderItem;
    public COUIBottomFloatingToolbarItem markUnreadItem;
    /**
     * One builder is shared by every item, so each chain starts with reset() to keep the previous
     * item's id, icon or enabled flag from carrying over.
     */
    public COUIBottomFloatingToolbarItem.Builder itemBuilder = new COUIBottomFloatingToolbarItem.Builder();
    /**
     * Master list of all placed items. refreshNavigationItems hands only a filtered copy to
     * setItemList, so this list keeps hidden items and they can be shown again later.
     */
    public ArrayList<COUIBottomFloatingToolbarItem> itemList = new ArrayList<>();
    @VisibleForTesting
    TextView replyText;
    @VisibleForTesting
    COUIRotateView replyExpandView;
    @VisibleForTesting
    COUIPopupListWindow replyPopupList;
    /**
     * Maps item id to a visibility flag and is applied with
     * NavigationMenuExtensions.applyMenuVisibility. setMenuStatus replaces the whole map rather
     * than merging into it.
     */
    public Map<Integer, Boolean> menuStatus = new HashMap<>();
    /**
     * Account and message the toolbar acts on. onDetachedFromWindow clears both fields, and
     * isNavigationDataEmpty treats a null field as no data.
     */
    @VisibleForTesting
    NavigationData navigationData = new NavigationData();
    @VisibleForTesting
    ConversationViewHeader.ConversationViewHeaderCallbacks headerCallbacks;
    /**
     * Forward/reply chooser popup, created on first use in showForwardReplyPopup and reused
     * afterwards with fresh items.
     */
    @VisibleForTesting
    COUIPopupListWindow forwardReplyPopup;
    private OnStateChangedListener stateChangedListener;
    private Folder currentFolder;
    /**
     * The reply or delete dialog shown most recently, so an outside caller can test or dismiss
     * whichever one is up through isActiveDialogShowing and dismissActiveDialog.
     */
    @VisibleForTesting
    Dialog activeDialog;
    /**
     * Inbox flag from setCurrentFolder, passed to the delete dialog helper.
     */
    private boolean mailboxFlag = false;
    /**
     * Last size class seen by onSizeChanged. It starts at 0, so the first layout notifies the
     * listener only when its class differs from 0.
     */
    private int windowState;
    private View.OnClickListener viewClickListener;
    /**
     * Created on demand by showReplyDialog. cacheDraftBody sets it back to null when the dialog is
     * dismissed, so the next open inflates a new dialog.
     */
    @VisibleForTesting
    Dialog replyDialog;
    @VisibleForTesting
    MailEditor replyEditor;
    private AlertDialog deleteDialog;
    private AlertDialog invalidRecipientDialog;
    private ImageView scheduleButton;
    private ImageView addAttachmentsButton;
    /**
     * 发送按钮，详见{@link #onClick(View)}
     */
    private ImageView sendButton;
    /**
     * Value that the send callback returns from getDraftId, read under lock.
     */
    private long pendingSendId = -1L;
    /**
     * Fresh random id for each send, set in sendReply and passed to ComposeAssistant.sendOrSave.
     */
    private int composeRequestId;

    /**
     * True when more than one recipient remains after the user's own addresses are removed. It
     * decides whether the reply/reply-all selector and expand arrow appear, and which label the
     * forward popup offers.
     */
    private boolean replyAllAvailable = true;
    /**
     * The user's current choice between reply and reply-all. updateReplyState sets it equal to
     * replyAllAvailable, and the reply-type popup can change it afterwards.
     */
    private boolean replyAll = true;
    /**
     * Created on the first send using the account's own address. Until then
     * collectInvalidAddresses adds nothing.
     */
    private Rfc822Validator validator;
    private AlertDialog confirmSendDialog;
    /**
     * Filled by ComposeAssistant.filterSelfRecipients in updateReplyState, and read for reply-all
     * validation and for the reply's To and Cc lines.
     */
    private List<String> toRecipients = new ArrayList<>();
    private List<String> ccRecipients = new ArrayList<>();

    /**
     * Chosen in sendReply on the UI thread before the send is posted, then read by doSend on the
     * send thread.
     */
    private ReplyFromAccount replyFromAccount;
    /**
     * Rebuilt on each send by buildReplyMessage and passed to sendOrSave as the quoted original.
     */
    private String quotedText;
    /**
     * Created once on API 33 and later, then registered on each new reply dialog so the system
     * back gesture dismisses it.
     */
    private OnBackInvokedCallback backCallback;
    /**
     * Remembered so onConfigurationChanged can tell when the device crosses between large and
     * small screen layouts.
     */
    private boolean isLargeScreen = false;

    /**
     * Shared by all instances and seeded with the class-load time. It supplies composeRequestId.
     */
    private static final Random random = new Random(System.currentTimeMillis());
    /**
     * Single background looper shared by all instances, so sends run one after another in the
     * order they were posted.
     */
    private static final Handler sendHandler;

    /**
     * Guards pendingSendId when the send callback reads it from the send thread.
     */
    private final Object lock = new Object();

    /**
     * Screen size is recorded before the items are built. initNavigationItems finishes by calling
     * setItemList, so the toolbar shows its items as soon as it is constructed.
     */
    public ReadEmailBottomColorNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreenState();
        initNavigationItems();
    }

    static {
        // The thread is started when the class loads and is never quit, so its looper serves every
        // send for the life of the process.
        HandlerThread thread = new HandlerThread("Send Message Task Thread");
        thread.start();
        sendHandler = new Handler(thread.getLooper());
    }

    /**
     * Validates the reply before sending: it needs an account and a message, at least one
     * recipient and no address the validator rejects. It then either asks for confirmation or
     * calls sendReply directly. Example: a reply-all with To [a], filtered Cc [b] and the
     * original's Bcc [c] checks all three addresses, while a plain reply whose original has no
     * reply-to checks only the sender's addresses.
     */
    private void trySend() {
        KeyboardUtils.hideSoftInput(replyEditor);
        Account account = getAccount();
        Message replyMessage = getConversationMessage();
        if (account == null || replyMessage == null) {
            Toast.makeText(getContext(), R.string.send_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        if (validator == null) {
            validator = new Rfc822Validator(account.getEmailAddress());
        }
        // 检查收件人是否为空或不合法
        String[] replyTo = replyMessage.getReplyToAddresses();
        // Reply-all uses the list without the user's own address. A plain reply uses the
        // original's reply-to addresses, or its senders when it has none.
        String[] to = replyAll ? toRecipients.toArray(new String[0])
                : (replyTo.length > 0 ? replyTo : replyMessage.getFromAddresses());
        // cc and bcc stay empty for a plain reply, so later checks of them add nothing.
        ArrayList<String> allAddresses = ComposeAssistant.toAddresses(to);
        String[] cc = new String[0];
        String[] bcc = new String[0];

        // The filtered Cc list and the original's Bcc are checked only for reply-all. A plain
        // reply validates its reply-to or sender addresses alone.
        if (replyAll) {
            cc = ccRecipients.toArray(new String[0]);
            bcc = replyMessage.getBccAddresses();

            allAddresses.addAll(ComposeAssistant.toAddresses(cc));
            allAddresses.addAll(ComposeAssistant.toAddresses(bcc));
        }
        // An empty list shows the "recipient needed" dialog and nothing is sent.
        if (allAddresses.size() == 0) {
            showInvalidRecipientDialog(getContext().getString(R.string.recipient_needed));
            return;
        }

        // All invalid addresses are collected, but only the first one is named in the dialog.
        List<String> invalidAddresses = new ArrayList<>();
        collectInvalidAddresses(to, invalidAddresses);
        collectInvalidAddresses(cc, invalidAddresses);
        collectInvalidAddresses(bcc, invalidAddresses);
        if (invalidAddresses.size() > 0) {
            showInvalidRecipientDialog(String.format(getContext().getString(R.string.invalid_recipient), invalidAddresses.get(0)));
            return;
        }
        // The user's send-confirmation preference decides whether a dialog comes before sendReply.
        if (MailPrefs.getInstance().isSendConfirmEnabled()) {
            showConfirmSendDialog();
        } else {
            sendReply();
        }
    }


    /**
     * Joins addresses with commas and no spaces, for example ["a@x","b@y"] gives "a@x,b@y". An
     * empty list gives an empty string.
     */
    @NotNull
    private String joinWithComma(List<String> addresses) {
        StringBuilder builder = new StringBuilder();
        int size = addresses.size();
        for (int i = 0; i < size; i++) {
            builder.append(addresses.get(i));
            if (i != size - 1) builder.append(",");
        }
        return builder.toString();
    }

    /**
     * Prefers the HTML body. A plain-text body is converted with Html.toHtml, and a message with
     * neither body gives an empty string.
     */
    private static String getMessageHtml(Message message) {
        String html = message.bodyHtml;
        if (html != null) {
            return html;
        }
        if (message.bodyText != null) {
            return Html.toHtml(new SpannedString(message.bodyText));
        }
        return "";
    }

    /**
     * Offset of the first character after the attribution marker, where the quoted body starts.
     * For example, a marker starting at index 100 gives 100 plus the marker length.
     */
    private int getAttributionIndex(String quote) {
        return quote.indexOf("<br type='attribution'>") + ATTRIBUTION_OFFSET;
    }

    /**
     * Only defined for API 33 and later, where back events go through OnBackInvokedCallback. The
     * callback dismisses the reply dialog instead of passing back on.
     */
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    private void createBackCallback() {
        backCallback = new OnBackInvokedCallback() {
            @Override
            public void onBackInvoked() {
                dismissReplyDialog();
            }
        };
    }

    /**
     * Builds every toolbar item with its id, group, icon, title and starting enabled flag. Only
     * forward and delete start enabled, and setMenuStatus changes the rest later. setupItemList
     * then places them.
     */
    private void initNavigationItems() {
        initLeftItems();
        starItem = itemBuilder
                .reset()
                .setId(R.id.navigation_layout_star)
                .setGroupId(R.id.navigation_group_right)
                .setIcon(ResourcesUtils.getDrawable(R.drawable.unstar))
                .setTitle(ResourcesUtils.getString(R.string.navigation_menu_add_star))
                .setEnabled(false)
                .build();

        deleteItem = itemBuilder
                .reset()
                .setId(R.id.navigation_deleting)
                .setGroupId(R.id.navigation_group_right)
                .setIcon(ResourcesUtils.getDrawable(R.drawable.conversation_list_navigation_tool_icon_delete))
                .setTitle(ResourcesUtils.getString(R.string.delete))
                .setEnabled(true)
                .build();

        shareItem = itemBuilder
                .reset()
                .setId(R.id.navigation_share)
                .setGroupId(R.id.navigation_group_right)
                .setIcon(ResourcesUtils.getDrawable(R.drawable.conversation_view_navigation_tool_icon_share))
                .setTitle(ResourcesUtils.getString(R.string.sharing))
                .setEnabled(false)
                .build();

        moveItem = itemBuilder
                .reset()
                .setId(R.id.navigation_moving)
                .setGroupId(R.id.navigation_group_right)
                .setIcon(ResourcesUtils.getDrawable(R.drawable.conversation_list_navigation_tool_icon_move))
                .setTitle(ResourcesUtils.getString(R.string.menu_move_to))
                .setEnabled(false)
                .build();

        markUnreadItem = itemBuilder
                .reset()
                .setId(R.id.navigation_unread)
                .setGroupId(R.id.navigation_group_right)
                .setIcon(ResourcesUtils.getDrawable(R.drawable.conversation_view_navigation_tool_icon_unread))
                .setTitle(ResourcesUtils.getString(R.string.mark_unread))
                .setEnabled(false)
                .build();

        reminderItem = itemBuilder
                .reset()
                .setId(R.id.navigation_reminder_later)
                .setGroupId(R.id.navigation_group_right)
                .setIcon(ResourcesUtils.getDrawable(R.drawable.conversation_view_navigation_tool_icon_reminder))
                .setTitle(ResourcesUtils.getString(R.string.calendar_remind_dialog_title))
                .setEnabled(false)
                .build();

        moreSettingItem = itemBuilder
                .reset()
                .setId(R.id.navigation_more_setting)
                .setGroupId(R.id.navigation_group_right)
                .setIcon(ResourcesUtils.getDrawable(R.drawable.conversation_menu_icon_more_normal))
                .setTitle(ResourcesUtils.getString(R.string.navigation_menu_more_setting))
                .setEnabled(false)
                .build();
        setupItemList();
    }

    /**
     * The forward item starts with the reply icon. updateReplyState switches it to the reply-all
     * icon when there are several recipients.
     */
    private void initLeftItems() {
        forwardItem = itemBuilder
                .reset()
                .setId(R.id.navigation_forward)
                .setGroupId(R.id.navigation_group_left)
                .setIcon(ResourcesUtils.getDrawable(R.drawable.conversation_view_navigation_tool_icon_reply))
                .setTitle(ResourcesUtils.getString(R.string.forward))
                .setEnabled(true)
                .build();

        replyAllItem = itemBuilder
                .reset()
                .setId(R.id.navigation_reply_all)
                .setGroupId(R.id.navigation_group_right)
                .setIcon(ResourcesUtils.getDrawable(R.drawable.conversation_view_navigation_tool_icon_reply_all))
                .setTitle(ResourcesUtils.getString(R.string.reply_all))
                .setEnabled(false)
                .build();


        replyItem = itemBuilder
                .reset()
                .setId(R.id.navigation_reply)
                .setGroupId(R.id.navigation_group_right)
                .setIcon(ResourcesUtils.getDrawable(R.drawable.conversation_view_navigation_tool_icon_reply))
                .setTitle(ResourcesUtils.getString(R.string.reply))
                .setEnabled(false)
                .build();
    }


    /**
     * Stores the current large-screen flag for comparison in onConfigurationChanged.
     */
    private void initScreenState() {
        isLargeScreen = ScreenUtils.isLargeScreen(getContext());
    }

    /**
     * Nothing is tracked or deleted without header callbacks. With them, the event is recorded
     * before the deletion is handed to the header.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        if (headerCallbacks != null) {
            LogUtils.debug(TAG, "createBottomDeleteDialog delete");
            DcsUtils.trackEvent("Receive", "read_delete", null);

            headerCallbacks.onDeleteRequested();
        }
    }

    /**
     * Runs on every dismissal of the reply dialog. It saves the draft (which also drops
     * replyDialog), closes any confirm or invalid-recipient dialog left from this reply, and hides
     * the keyboard.
     */
    private void onReplyDialogDismissed(DialogInterface dialog) {
        LogUtils.debug(TAG, "ReplyAlertDialog dismiss");
        cacheDraftBody();
        DialogHelper.dismissDialog(confirmSendDialog);
        DialogHelper.dismissDialog(invalidRecipientDialog);
        KeyboardUtils.hideSoftInput(replyEditor);
    }

    /**
     * Keeps the soft keyboard visible for the reply dialog's window.
     */
    private void showReplyKeyboard() {
        KeyboardUtils.setKeyboardAlwaysVisible(replyDialog.getWindow());
    }

    /**
     * Position 0 is always Forward. Position 1 is whichever of Reply or Reply all
     * showForwardReplyPopup added, and both open the same quick-reply dialog, which uses the
     * current replyAll flag.
     */
    private void onForwardReplyItemSelected(AdapterView<?> parent, View view, int position, long id) {
        forwardReplyPopup.dismiss();
        if (position == 0) {
            LogUtils.debug(TAG, "onNavigationItemSelected forward");
            ComposeActivity.startForward(getContext(), navigationData.account, navigationData.message);
        } else if (position == 1) {
            LogUtils.debug(TAG, "onNavigationItemSelected reply");
            DcsUtils.trackEvent("Receive", "read_reply", null);
            showReplyDialog();
        }
    }

    /**
     * Dismiss listener of the reply-type popup, so the arrow returns to its collapsed state
     * however the popup closes.
     */
    private void collapseReplyArrow() {
        replyExpandView.startCollapseAnimation();
    }

    /**
     * Position 0 is Reply and position 1 is Reply all, matching buildReplyPopupItems. Disabled
     * items are ignored, and toggleReplyPopup closes the popup after a choice.
     */
    private void onReplyTypeSelected(List<PopupListItem> popItems, AdapterView<?> parent, View view, int position, long id) {
        if (popItems.get(position).isEnable()) {
            replyAll = position != 0;
            replyText.setText(popItems.get(position).getTitle());
            toggleReplyPopup();
        }
    }

    /**
     * Close button of the reply dialog. It takes the same path as the back gesture.
     */
    private void onCloseClicked(View view) {
        dismissReplyDialog();
    }

    /**
     * Shows the keyboard while the editor has focus and hides it when focus leaves.
     */
    private void onReplyFocusChanged(View view, boolean hasFocus) {
        LogUtils.debug(TAG, "mReplyContentEditText onFocusChange hasFocus=%s", hasFocus);
        if (hasFocus) {
            KeyboardUtils.showSoftInputWithFlags(replyEditor, 0);
        } else {
            KeyboardUtils.hideSoftInput(replyEditor);
        }
    }

    /**
     * Applies the stored visibility map when there is one, then shows only the items
     * NavigationMenuExtensions keeps as enabled. With an empty map the items' current states
     * decide what is shown.
     */
    private void refreshNavigationItems() {
        ArrayList<COUIBottomFloatingToolbarItem> visibleMenuItems;
        if (menuStatus != null && !menuStatus.isEmpty()) {
            NavigationMenuExtensions.applyMenuVisibility(itemList,menuStatus);
        }
        visibleMenuItems = NavigationMenuExtensions.filterEnabledItems(itemList);
        this.setItemList(visibleMenuItems);
        LogUtils.debug(TAG, "refreshData size: " + ((visibleMenuItems != null)
                ? Integer.valueOf(visibleMenuItems.size()) : null));
    }

    /**
     * Runs on the send thread. It builds the reply from the editor HTML and JSON, looks up the
     * simple signature of the reply-from account to render its card HTML, and passes everything to
     * ComposeAssistant.sendOrSave with the draft type of the current mode.
     */
    private void doSend(String html, String json, ComposeAssistant.SendOrSaveCallback callback) {
        Message msg = buildReplyMessage(getConversationMessage(), html, json);
        SimpleSignature signature = ViewModelFactoryUtils.INSTANCE.getRepository(EmailApplication.getInstance()).getSimpleSignature((long) replyFromAccount.account.getId());
        ComposeAssistant.sendOrSave(EmailApplication.getInstance(), this.composeRequestId, this.replyFromAccount, null, msg, getConversationMessage(), quotedText, callback, false, getDraftType(), null, null, SignatureUtils.buildCardHtml(EmailApplication.getInstance(), signature));
    }

    /**
     * Positive button of the confirmation dialog. It sends without checking recipients again.
     */
    private void onSendConfirmed(DialogInterface dialog, int which) {
        sendReply();
    }

    /**
     * 1 for reply-all and 0 for a plain reply, passed to sendOrSave.
     */
    private int getDraftType() {
        return replyAll ? 1 : 0;
    }

    /**
     * Moves the quick reply into the full compose screen with the editor's plain text. The
     * attachment button asks it to open the picture picker, the schedule button asks for scheduled
     * send, and the quick-reply link asks for neither. Afterwards the editor and its cached draft
     * are cleared, so the text remains only in the compose screen.
     */
    private void openComposeWithAction(int actionId) {
        Editable editable = replyEditor.getText();
        String text = editable != null ? editable.toString() : "";
        boolean picturePickAction = (R.id.iv_add_attachments == actionId);
        boolean scheduleSendAction = (R.id.iv_schedule == actionId);

        if (replyAll) {
            ComposeActivity.startReplyAll(getContext(), navigationData.account, navigationData.message, text, picturePickAction, scheduleSendAction);
        } else {
            ComposeActivity.startReply(getContext(), navigationData.account, navigationData.message, text, picturePickAction, scheduleSendAction);
        }
        replyEditor.setText(null);
        QuickReplyCache.getInstance().remove(getKey());
    }

    /**
     * A dialog already showing is dismissed first, so only one invalid-recipient dialog is open at
     * a time.
     */
    private void showInvalidRecipientDialog(String message) {
        if (invalidRecipientDialog != null && invalidRecipientDialog.isShowing()) {
            invalidRecipientDialog.dismiss();
        }
        invalidRecipientDialog = new EmailAlertDialogBuilder(getContext())
                .setTitle(R.string.invalid_recipient_title)
                .setMessage(message)
                .setNegativeButton(R.string.ok, null)
                .show();
    }

    /**
     * Replaces any confirmation dialog still showing. Only the positive button continues to
     * sendReply.
     */
    private void showConfirmSendDialog() {
        if (confirmSendDialog != null && confirmSendDialog.isShowing()) {
            confirmSendDialog.dismiss();
        }
        confirmSendDialog = new EmailAlertDialogBuilder(getContext())
                .setTitle(R.string.confirm_send_title)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.compose_send, (dialog, which) -> onSendConfirmed(dialog, which))
                .show();
    }

    /**
     * Only acts when both the dialog and the callback exist and the device is on API 33 or later.
     * A failure to unregister is logged, not thrown.
     */
    private void unregisterBackCallback() {
        if (replyDialog != null && backCallback != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    replyDialog.getOnBackInvokedDispatcher()
                            .unregisterOnBackInvokedCallback(backCallback);
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "Failed to unregister back callback", e);
            }
        }
    }

    /**
     * Static accessors that let the anonymous send callback read this view's fields.
     */
    static long getPendingSendId(ReadEmailBottomColorNavigationView v) {
        return v.pendingSendId;
    }

    /**
     * Works out the reply mode from the recipients once the user's own addresses are removed.
     * Example: To [x] and Cc [y] gives 2, so reply-all is the default and is offered. To [x] alone
     * gives 1, so only a plain reply is possible. With a missing account or message, or in a
     * read-only folder, the previous state is kept.
     */
    private void updateReplyState(Account account, ConversationMessage replyMessage) {
        if (account == null || replyMessage == null)
            return;
        if (currentFolder != null && currentFolder.isReadOnly())
            return;

        ComposeAssistant.filterSelfRecipients(account, replyMessage, toRecipients, ccRecipients);
        // replyAllAvailable copies this starting value. Later popup choices change replyAll only.
        replyAll = toRecipients.size() + ccRecipients.size() > 1;
        replyAllAvailable = replyAll;
        if (replyAll) {
            // 这里默认状态显示为全部回复
            forwardItem.setIcon(ResourcesUtils.getDrawable(R.drawable.conversation_view_navigation_tool_icon_reply_all));
        } else {
            forwardItem.setIcon(ResourcesUtils.getDrawable(R.drawable.conversation_view_navigation_tool_icon_reply));
        }
        // The forward icon changed, so the toolbar is refreshed on the UI queue.
        refreshItemsAsync();
    }

    static Object getLock(ReadEmailBottomColorNavigationView v) {
        return v.lock;
    }

    /**
     * Builds the two reply-type entries, with the checked mark following the current replyAll
     * choice, and installs them on replyPopupList, which must already exist. The order here is the
     * position order that onReplyTypeSelected relies on.
     */
    private List<PopupListItem> buildReplyPopupItems() {
        String reply = getContext().getResources().getString(R.string.reply);
        String replyAll = getContext().getResources().getString(R.string.reply_all);
        List<PopupListItem> replyPopItems = new ArrayList<>();
        replyPopItems.add(new PopupListItem(null, reply, true, !this.replyAll, true));
        replyPopItems.add(new PopupListItem(null, replyAll, true, this.replyAll, true));
        replyPopupList.setItemList(replyPopItems);
        return replyPopItems;
    }

    static ImageView getSendButton(ReadEmailBottomColorNavigationView v) {
        return v.sendButton;
    }

    /**
     * The order of additions is the order in which the toolbar lays out its items.
     */
    private void setupItemList() {
        itemList.add(forwardItem);
        itemList.add(starItem);
        itemList.add(deleteItem);
        itemList.add(shareItem);
        itemList.add(moveItem);
        itemList.add(markUnreadItem);
        itemList.add(reminderItem);
        itemList.add(moreSettingItem);

        this.setItemList(itemList);
    }

    /**
     * Hands the move request to the header, with the anchor view that handleItemClick passes in.
     */
    private void onHeaderItemClicked(View view) {
        if (headerCallbacks != null) {
            headerCallbacks.onMoveRequested(view);
        }
    }

    /**
     * Builds the unsaved reply: id -1, a prefixed subject, recipients for the current mode, the
     * editor HTML as bodyHtml and its JSON as bodyText. The original's attachments are copied, and
     * quoteStart marks where the quote begins. Without a base message, subject, To and Cc stay
     * null.
     */
    private Message buildReplyMessage(Message base, String html, String json) {
        String to = null;
        String cc = null;
        String subject = null;
        if (base != null) {
            subject = base.subject;
            if (replyAll) {
                to = joinWithComma(toRecipients);
                cc = joinWithComma(ccRecipients);
            } else {
                // A plain reply goes to the original's reply-to addresses, or to its senders where
                // it has none. Reply-all uses the self-filtered lists built in updateReplyState.
                String[] replyTo = base.getReplyToAddresses();
                to = joinWithComma(Arrays.asList(replyTo.length > 0 ? replyTo
                        : base.getFromAddresses()));
            }
        }

        Message replyMessage = new Message();
        replyMessage.id = -1;
        // The subject gets the reply prefix that ComposeAssistant adds for type 0.
        replyMessage.subject = ComposeAssistant.addSubjectPrefix(getResources(), subject, 0);
        replyMessage.to = to;
        replyMessage.cc = cc;

        Account account = getAccount();
        // A date of 0 leaves the send time to whatever ComposeAssistant does when sending.
        replyMessage.dateMillis = 0;
        replyMessage.bodyHtml = html;
        replyMessage.bodyText = json;
        if (base != null) {
            // The original's attachments are serialized onto the reply. When it has none, the
            // reply has none.
            List<Attachment> attachments = base.getAttachments();
            if (!CollectionUtils.isCollectionEmpty(attachments)) {
                replyMessage.attachmentsJson = Attachment.serializeList(attachments);
            }
        }

        // Kept in a field because doSend passes the same quote to sendOrSave.
        quotedText = getQuotedText();
        // -1 means no quote offset when the original has no body or the quote is empty.
        replyMessage.quoteStart = -1;

        if (base != null && !TextUtils.isEmpty(quotedText)) {
            // HTML originals use the offset just past the attribution marker. Plain-text originals
            // ask ComposeAssistant where the quote begins.
            if (!TextUtils.isEmpty(base.bodyHtml)) {
                replyMessage.quoteStart = getAttributionIndex(quotedText);
            } else if (!TextUtils.isEmpty(base.bodyText)) {
                replyMessage.quoteStart = ComposeAssistant.indexOfQuoteBegin(getContext(), quotedText);
            }
        }

        // The sender comes from the reply-from account chosen in sendReply, with the navigation
        // account also passed in.
        replyMessage.from = ComposeAssistant.getFromAddress(replyFromAccount, account);
        return replyMessage;
    }


    /**
     * The popup object is reused, but its items and click handler are replaced on every tap so the
     * second entry follows the current replyAllAvailable. It is shown only when not already
     * showing, so a double tap does not show it twice.
     */
    private void showForwardReplyPopup(COUIBottomFloatingToolbarItemView view) {
        if (forwardReplyPopup == null) {
            forwardReplyPopup = new COUIPopupListWindow(getContext());
        }

        List<PopupListItem> popItems = new ArrayList<>();
        popItems.add(new PopupListItem(null, ResourcesUtils.getString(R.string.forward), true));
        if (replyAllAvailable) {
            popItems.add(new PopupListItem(null, ResourcesUtils.getString(R.string.reply_all), true));
        } else {
            popItems.add(new PopupListItem(null, ResourcesUtils.getString(R.string.reply), true));
        }

        forwardReplyPopup.setItemList(popItems);
        forwardReplyPopup.setDismissTouchOutside(true);
        forwardReplyPopup.setDismissWhenWindowSizeChange(true);

        forwardReplyPopup.setOnItemClickListener((parent, view1, position, id) -> onForwardReplyItemSelected(parent, view1, position, id));
        if (!forwardReplyPopup.isShowing()) {
            forwardReplyPopup.show(view);
        }
    }

    /**
     * 这里根据临时的dialog是否存在，以及是否显示，给予不同的操作方案。
     */
    @VisibleForTesting
    void toggleReplyDialog() {
        if (replyDialog == null) {
            LogUtils.debug(TAG, "dialogShowDismiss dialog is null");
            return;
        }

        if (replyDialog.isShowing()) {
            replyDialog.setCancelable(true);
            replyDialog.dismiss();
        } else {
            activeDialog = replyDialog;
            replyDialog.show();
        }
    }

    /**
     * The back callback is unregistered before dismissal, so a later back gesture does not target
     * the closed dialog. Nothing happens when the dialog was never built or is hidden.
     */
    public void dismissReplyDialog() {
        if (replyDialog == null) {
            return;
        }
        if (replyDialog.isShowing()) {
            unregisterBackCallback();
            LogUtils.debug(TAG, "dismissReplyDialog");
            replyDialog.setCancelable(true);
            replyDialog.dismiss();
        }
    }

    /**
     * Acts only when the reply dialog and its type popup are both showing. It closes the popup,
     * collapses the arrow and gives focus back to the editor.
     */
    public void refocusReplyEditor() {
        if (!isReplyDialogShowing()
                || !isPopupShowing()
                || replyEditor == null
                || replyExpandView == null) {
            return;
        }

        replyPopupList.dismiss();
        replyExpandView.startCollapseAnimation();
        replyEditor.requestFocus();
    }

    public void hideReplyKeyboard() {
        if (replyEditor != null) {
            KeyboardUtils.hideSoftInput(replyEditor);
        }
    }

    /**
     * Wires the inflated reply layout. The label and arrow reflect the reply mode, a cached draft
     * for the current key is put back into the editor, and the send button is active only while
     * there is text. Tapping the label opens the type popup only when reply-all is possible.
     */
    @VisibleForTesting
    void bindReplyViews(View contentView) {
        replyText = (TextView) contentView.findViewById(R.id.tv_reply);
        replyExpandView = (COUIRotateView) contentView.findViewById(R.id.crv_reply_expand);

        replyText.setText(replyAll ? R.string.reply_all : R.string.reply);
        replyExpandView.setVisibility(replyAllAvailable ? View.VISIBLE : View.GONE);
        replyExpandView.setOnClickListener(this);

        replyEditor = (MailEditor) contentView.findViewById(R.id.et_replyContent);
        // An empty key (no navigation data) finds no cached draft, so the editor starts empty.
        String body = QuickReplyCache.getInstance().get(getKey());
        boolean replyActivated = !TextUtils.isEmpty(body);
        if (replyActivated) {
            RichEditorBlock richEditorBlock = new RichEditorBlock();
            richEditorBlock.setText(body);
            replyEditor.insertBlockText(richEditorBlock);
        }

        contentView.findViewById(R.id.tv_close).setOnClickListener(v -> onCloseClicked(v));
        contentView.findViewById(R.id.tv_quickReply).setOnClickListener(this);

        addAttachmentsButton = (ImageView) contentView.findViewById(R.id.iv_add_attachments);
        scheduleButton = (ImageView) contentView.findViewById(R.id.iv_schedule);
        sendButton = (ImageView) contentView.findViewById(R.id.iv_send);
        sendButton.setActivated(replyActivated);

        if (replyAllAvailable) {
            replyText.setOnClickListener(this);
        }

        addAttachmentsButton.setOnClickListener(this);
        scheduleButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // The editor is made focusable and focused before the focus listener is attached, so this
        // first focus does not go through onReplyFocusChanged.
        replyEditor.setFocusable(true);
        replyEditor.setFocusableInTouchMode(true);
        replyEditor.requestFocus();
        replyEditor.setOnFocusChangeListener((v, hasFocus) -> onReplyFocusChanged(v, hasFocus));
        replyEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated after every edit, so clearing the text disables sending again.
                getSendButton(ReadEmailBottomColorNavigationView.this).setActivated(!TextUtils.isEmpty(replyEditor.getText()));
            }
        });
    }

    /**
     * False when no reply or delete dialog has been shown yet.
     */
    public boolean isActiveDialogShowing() {
        return (activeDialog != null && activeDialog.isShowing());
    }

    @VisibleForTesting
    boolean isNavigationDataEmpty() {
        // Covers both a null holder and a holder whose fields onDetachedFromWindow has cleared.
        boolean isEmpty = navigationData == null
                || navigationData.account == null
                || navigationData.message == null;
        if (isEmpty) {
            LogUtils.info(TAG, "isEmptyNavigationData");
        }
        return isEmpty;
    }

    public boolean isPopupShowing() {
        return replyPopupList != null && replyPopupList.isShowing();
    }

    public boolean isReplyDialogShowing() {
        return replyDialog != null && replyDialog.isShowing();
    }

    public NavigationData getNavigationData() {
        return navigationData;
    }

    /**
     * Forward and share return false when there is no account or message. Every other case,
     * including ids not listed, returns true. On large screens the move item's own view is passed
     * on as the anchor, and on small screens null is passed.
     */
    public boolean handleItemClick(@NonNull COUIBottomFloatingToolbarItemView item) {
        switch (item.getId()) {
            case R.id.navigation_forward:
                if (isNavigationDataEmpty()) {
                    LogUtils.info(TAG, "onNavigationItemSelected ignore navigation forward on null message");
                    return false;
                }
                showForwardReplyPopup(item);
                break;
            case R.id.navigation_deleting:
                LogUtils.debug(TAG, "onNavigationItemSelected delete");
                showDeleteDialog();
                break;
            case R.id.navigation_moving:
                LogUtils.debug(TAG, "onNavigationItemSelected move");
                onHeaderItemClicked(ScreenUtils.isLargeScreen(getContext()) ? findViewById(R.id.navigation_moving) : null);
                break;
            case R.id.navigation_share:
                if (isNavigationDataEmpty()) {
                    return false;
                }
                shareMessage(navigationData.message);
                break;
            default:
        }
        return true;
    }

    /** Offers the message's subject and text to the apps that share text, in the platform's chooser. */
    private void shareMessage(Message message) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, message.subject);
        // HTML bodies are reduced to text with HtmlDataExtraction. Otherwise the plain body is
        // sent as it is.
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(message.bodyHtml) ? message.bodyText
                : HtmlDataExtraction.extractText(message.bodyHtml, getContext()));
        // Tags the share with this app's package name under the "send_entrance" extra.
        intent.putExtra("send_entrance", getContext().getPackageName());
        getContext().startActivity(Intent.createChooser(intent,
                ResourcesUtils.getString(R.string.sharing)));
    }

    /**
     * Only recomputes the reply state from the account and message given. It does not store them
     * in navigationData, which setNavigationData does.
     */
    public void updateNavigationData(Account account, ConversationMessage replyMessage) {
        // replyAllAvailable 控制replyExpandView
        // replyAll 控制弹框选项及发送时的选择
        updateReplyState(account, replyMessage);
    }

    /**
     * Three cases: the first call creates the popup, and createReplyPopup calls back here to show
     * it; a hidden popup gets fresh items, is shown under the label and expands the arrow; a
     * showing popup is dismissed and the arrow collapses.
     */
    @VisibleForTesting
    void toggleReplyPopup() {
        if (replyPopupList == null) {
            createReplyPopup();
        } else if (!replyPopupList.isShowing()) {
            buildReplyPopupItems();
            replyPopupList.show(replyText);
            replyExpandView.startExpandAnimation();
        } else {
            replyPopupList.dismiss();
            replyExpandView.startCollapseAnimation();
        }
    }

    /**
     * Posting to the view's queue runs the refresh on the UI thread after the current work,
     * whatever thread or callback triggered it.
     */
    public void refreshItemsAsync() {
        post(() -> refreshNavigationItems());
    }

    @VisibleForTesting
    Account getAccount() {
        // These getters tolerate a null holder and return null, which trySend and sendReply test
        // for.
        return navigationData == null ? null : navigationData.account;
    }

    @VisibleForTesting
    ConversationMessage getConversationMessage() {
        return navigationData == null ? null : navigationData.message;
    }

    public String getKey() {
        // Account id and message id are joined with a colon. Account 12 and message 3 give
        // "12:3". With no navigation data the key is "" and cacheDraftBody does not store the body.
        return isNavigationDataEmpty() ? "" : "" + navigationData.account.getId() + ":" + navigationData.message.id;
    }

    public String getQuotedText() {
        // Builds the quote from the current message, or an empty string when there is none.
        return getQuotedText(getContext(), getConversationMessage());
    }

    /** The quote of a message that a reply or forward sends below its own text. */
    public static String getQuotedText(Context context, Message message) {
        if (message == null)
            return "";
        String htmlBody = getMessageHtml(message);
        // Medium date with short time in the default locale, for the header line of the quote.
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        Date date = new Date(message.dateMillis);
        Resources res = context.getResources();
        // The quote is the quote_begin string, a blockquote with a left border, a header filled
        // with sender, date, subject and To, the attribution marker, and then the original body as
        // HTML.
        return res.getString(R.string.quote_begin)
                + "<blockquote class=\"quote\" style=\"margin:0 0 0 0;border-left:1px #ccc solid;padding-left: 12px\">"
                + String.format(res.getString(R.string.quote_text_content),
                Utils.formatText(message.getFrom(), true),
                format.format(date),
                Utils.formatText(message.subject, false),
                Utils.formatText(message.getTo(), true))
                + "<br type='attribution'>"
                + htmlBody
                + "</blockquote></div>";
    }

    /**
     * Sends the reply in the background. It picks the reply-from account, raises the shared
     * sending count, and posts doSend with the editor's current HTML and JSON to the send thread.
     * It then shows the sending toast and closes the dialog. The callback clears the editor and
     * cached draft on success, shows a toast on failure, and lowers the count.
     */
    protected void sendReply() {
        // Don't send messages with a monkey
        if (ActivityManager.isUserAMonkey()) {
            return;
        }
        Account account = getAccount();
        if (account == null) {
            LogUtils.info(TAG, "send by invalid info");
            return;
        }
        // Chooses which of the account's reply-from identities the reply goes out as, from the
        // account and the original message.
        replyFromAccount = ComposeAssistant.getReplyFromAccountFromList(false, account, getConversationMessage(), account.getReplyFromAccounts());
        // The key is captured now, so a successful send removes the draft for the message that was
        // sent even if the navigation data changes before it finishes.
        final String sentKey = getKey();

        ComposeAssistant.SendOrSaveCallback callback = new ComposeAssistant.SendOrSaveCallback() {

            private void clearEditor() {
                if (replyEditor != null) {
                    replyEditor.setText(null);
                }
            }

            @Override
            public void notifyMessageSaved(ComposeAssistant.SendOrSaveMessage message, Message msg) {

            }

            @Override
            public void sendOrSaveFinished(ComposeAssistant.SendOrSaveMessage message, boolean success) {
                // The account's observers are notified whether or not the send succeeded.
                Account account = getAccount();
                if (account != null) {
                    MailAppProvider.getInstance().notifyAccountChanged(account.uri.toString());
                }
                if (success) {
                    // Clear the editor on its own thread via post, because sendOrSaveFinished may be called
                    // from the send thread.
                    if (!TextUtils.isEmpty(replyEditor.getText())) {
                        replyEditor.post(this::clearEditor);
                        QuickReplyCache.getInstance().remove(sentKey);
                    }
                } else {
                    Toast.makeText(getContext(), R.string.send_failed, Toast.LENGTH_SHORT).show();
                }
                // The last send to finish stops EmptyService. initializeSendOrSave started it for
                // the first send.
                synchronized (ComposeActivity.sendingCount) {
                    if (ComposeActivity.sendingCount.addAndGet(-1) == 0) {
                        getContext().stopService(new Intent(getContext(), EmptyService.class));
                    }
                }
            }

            @Override
            public void initializeSendOrSave() {
                final Intent i = new Intent(getContext(), EmptyService.class);
                i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                synchronized (ComposeActivity.sendingCount) {
                    // Start the empty service only for the first pending send
                    if (ComposeActivity.sendingCount.getAndAdd(1) == 0) {
                        getContext().startService(i);
                    }
                }
            }

            @Override
            public long getDraftId() {
                // Reads the id under the view's lock, since this runs on the send thread.
                synchronized (getLock(ReadEmailBottomColorNavigationView.this)) {
                    return getPendingSendId(ReadEmailBottomColorNavigationView.this);
                }
            }
        };
        // Run initializeSendOrSave before posting the send so the sending count is raised before doSend can
        // reach sendOrSaveFinished and lower it.
        callback.initializeSendOrSave();
        // Each send gets a new request id.
        this.composeRequestId = random.nextInt();
        // Editor content is read here on the UI thread, so the send thread gets fixed strings
        // instead of touching the view.
        String quickReplyHtml = replyEditor.getHtmlContent();
        String quickReplyJson = replyEditor.getJsonContent();
        sendHandler.post(() -> doSend(quickReplyHtml, quickReplyJson, callback));

        LottieToastUtils.INSTANCE.showToast(EmailApplication.getInstance(), 0,true);
        // The dialog is showing at this point, so the toggle dismisses it and its dismiss listener
        // saves whatever is left in the editor.
        toggleReplyDialog();
    }

    /**
     * A null folder is logged and ignored, keeping the previous folder. sIsInbox is unboxed into
     * mailboxFlag, so it must not be null.
     */
    public void setCurrentFolder(Folder currentFolder, Boolean sIsInbox) {
        if (currentFolder == null) {
            LogUtils.error(TAG, "setNavigationMenuStatus: folder is null");
            return;
        }
        this.currentFolder = currentFolder;
        this.mailboxFlag = sIsInbox;
    }

    /**
     * The map is always stored, but it is applied and the toolbar refreshed only when it has
     * entries.
     */
    public void setMenuStatus(Map<Integer, Boolean> menuStatus) {
        this.menuStatus = menuStatus;
        if (menuStatus == null || menuStatus.isEmpty()) {
            return;
        }
        NavigationMenuExtensions.applyMenuVisibility(itemList, this.menuStatus);
        refreshItemsAsync();
    }

    /**
     * The attachment and schedule buttons fall through to the quick-reply case: the dialog is
     * dismissed and the compose screen opens with the tapped view's id. Send acts only while the
     * button is active, notifying the outside listener before trySend.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (v.getId()) {
            case R.id.crv_reply_expand:
            case R.id.tv_reply:
                toggleReplyPopup();
                break;
            case R.id.iv_add_attachments:
            case R.id.iv_schedule:
                // 跳转到Compose界面
            case R.id.tv_quickReply:
                dismissReplyDialog();
                openComposeWithAction(id);
                break;
            case R.id.iv_send:
                if (sendButton.isActivated()) {
                    if (viewClickListener != null) {
                        viewClickListener.onClick(sendButton);
                    }
                    trySend();
                }
                break;
        }
    }

    /**
     * The reply dialog is closed only when the device crosses between large and small screen. Any
     * configuration change closes a showing delete dialog.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean currentScreen = ScreenUtils.isLargeScreen(getContext());
        if (currentScreen != isLargeScreen) {
            isLargeScreen = !this.isLargeScreen;
            dismissReplyDialog();
        }

        if (deleteDialog != null && deleteDialog.isShowing()) {
            unregisterBackCallback();
            deleteDialog.dismiss();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The fields are cleared inside the holder, so anyone else holding the same NavigationData
        // also sees them empty.
        navigationData.message = null;
        navigationData.account = null;
        if (replyPopupList != null) {
            replyPopupList.dismiss();
        }
        if (forwardReplyPopup != null) {
            forwardReplyPopup.dismiss();
        }
        unregisterBackCallback();
    }

    /**
     * Works out the width size class and notifies the listener only when it changes. For example,
     * two layouts of the same class report once.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int state = WindowState.sizeClass(w, true);
        LogUtils.debug(TAG, "mState: %d, state: %d", windowState, state);
        if (state != windowState) {
            windowState = state;
            if (stateChangedListener != null) {
                stateChangedListener.onStateChanged(state);
            }
        }
    }

    /**
     * Dismiss handler of the reply dialog. It forgets the dialog so the next open rebuilds it, and
     * stores the editor text under the current key. Empty text removes any stored draft, and an
     * empty key stores nothing.
     */
    @VisibleForTesting
    void cacheDraftBody() {
        replyDialog = null;
        Editable editable = replyEditor.getText();
        if (editable == null) {
            LogUtils.debug(TAG, "cacheBody editable is empty");
            return;
        }
        String body = editable.toString();
        if (TextUtils.isEmpty(body)) {
            QuickReplyCache.getInstance().remove(getKey());
            return;
        }
        String key = getKey();
        if (TextUtils.isEmpty(key)) {
            LogUtils.debug(TAG, "cacheBody data is empty");
        } else {
            LogUtils.debug(TAG, "cacheBody cache");
            QuickReplyCache.getInstance().put(key, body);
        }
    }

    /**
     * Appends each address the validator rejects, keeping the order. When the validator has not
     * been created, nothing is appended.
     */
    public void collectInvalidAddresses(String[] addresses, List<String> invalidAddresses) {
        if (validator == null) {
            return;
        }
        for (String address : addresses) {
            if (!validator.isValid(address)) {
                invalidAddresses.add(address);
            }
        }
    }

    public void setConversationViewHeaderCallbacks(ConversationViewHeader.ConversationViewHeaderCallbacks headerCallbacks) {
        this.headerCallbacks = headerCallbacks;
    }

    /**
     * Replaces the holder reference itself. onDetachedFromWindow clears the fields of whichever
     * holder is set.
     */
    public void setNavigationData(NavigationData navigationData) {
        this.navigationData = navigationData;
    }

    public void setStateChangedListener(OnStateChangedListener stateChangedListener) {
        this.stateChangedListener = stateChangedListener;
    }

    public void setViewClickListener(View.OnClickListener clickListener) {
        viewClickListener = clickListener;
    }

    /**
     * Closes whichever reply or delete dialog was shown last, if it is still up.
     */
    public void dismissActiveDialog() {
        if (isActiveDialogShowing()) {
            LogUtils.debug(TAG, "closeDialog");
            activeDialog.dismiss();
        }
    }

    /**
     * Permanent deletion is requested when the current folder reports it. The count argument is 1
     * because the toolbar acts on a single message. The created dialog becomes the active one.
     */
    public void showDeleteDialog() {
        boolean isSysDelete = currentFolder != null && currentFolder.isPermanentDelete();
        deleteDialog = EmailDialogDeleteHelper.INSTANCE.createDeleteEmailDialog(getContext(), isSysDelete, mailboxFlag,
                1, (dialog, which) -> onDeleteConfirmed(dialog, which));

        activeDialog = deleteDialog;
    }

    /**
     * A dialog already built is toggled instead of rebuilt. Otherwise the layout is inflated, the
     * dialog created, the views bound, and the dialog shown with the keyboard request posted. On
     * API 33 and later the back callback is registered on the new dialog.
     */
    @VisibleForTesting
    void showReplyDialog() {
        if (replyDialog != null) {
            toggleReplyDialog();
            return;
        }

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_fragment_reply_all, null, false);
        replyDialog = ReplyAlertDialog.Companion.createLegacyDialog(getContext(), contentView);
        replyDialog.setOnDismissListener((dialog) -> onReplyDialogDismissed(dialog));

        // Recorded before showing, so dismissActiveDialog also reaches this dialog.
        activeDialog = replyDialog;

        bindReplyViews(contentView);

        // Posted so the keyboard flag is applied after the dialog's window has been set up by
        // show.
        replyText.post(() -> showReplyKeyboard());
        replyDialog.show();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (backCallback == null) {
                createBackCallback();
            }
            replyDialog.getOnBackInvokedDispatcher()
                    .registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, backCallback);
        }
    }

    /**
     * Builds the reply-type popup and its items, places it to the left by the label's start
     * padding plus 180 (padding 24 gives an x offset of -204), and sets it to close on outside
     * touch or size and layout changes. The popup does not need the input method, so it can show
     * over the open keyboard. The final toggle shows it.
     */
    @VisibleForTesting
    void createReplyPopup() {
        replyPopupList = new COUIPopupListWindow(getContext());
        replyPopupList.setOnDismissListener(() -> collapseReplyArrow());
        List<PopupListItem> popItems = buildReplyPopupItems();
        int separation = 180;
        int xOffset = replyText.getPaddingStart() + separation;
        int yOffset = 0;
        replyPopupList.setOffset(-(xOffset), yOffset, 0, 0);
        replyPopupList.setDismissTouchOutside(true);
        replyPopupList.setDismissWhenWindowSizeChange(true);
        replyPopupList.setDismissWhenLayoutChange(true);
        replyPopupList.setOnItemClickListener((parent, view, position, id) -> onReplyTypeSelected(popItems, parent, view, position, id));
        replyPopupList.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        toggleReplyPopup();
    }

    /**
     * Receives the new width size class from onSizeChanged.
     */
    public interface OnStateChangedListener {
        void onStateChanged(int state);
    }

    /**
     * Holder for the account and message the toolbar acts on. Its setters return the holder so
     * calls can be chained.
     */
    public static class NavigationData {
        @VisibleForTesting
        Account account;
        @VisibleForTesting
        ConversationMessage message;

        public NavigationData setAccount(Account account) {
            this.account = account;
            return this;
        }

        public NavigationData setMessage2(@NonNull ConversationMessage message) {
            this.message = message;
            return this;
        }
    }
}
