package com.android.email.compose;

import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.EmailApplication;
import com.android.email.R;
import com.android.email.bitmap.util.ImageUtils;
import com.android.email.browse.ReadEmailBottomColorNavigationView;
import com.android.email.compose.attachment.AttachmentFailureException;
import com.android.email.compose.attachment.AttachmentHelper;
import com.android.email.compose.event.ComposeEventActivity;
import com.android.email.compose.event.EventExtensionKt;
import com.android.email.compose.event.EventUtils;
import com.android.email.compose.editor.MailEditor;
import com.android.email.compose.editor.model.BlockImageSpanVm;
import com.android.email.compose.editor.model.ImageVm;
import com.android.email.compose.navigation.NavigationMenuInflater;
import com.android.email.compose.navigation.NavigationMenuState;
import com.android.email.compose.navigation.NavigationMenuView;
import com.android.email.contact.DisplayContact;
import com.android.email.contact.MainContactListActivity;
import com.android.email.databinding.ComposeEditorImageBinding;
import com.android.email.event.NormalKey;
import com.android.email.event.ShortcutHandler;
import com.android.email.event.ShortcutManager;
import com.android.email.event.UiEvent;
import com.android.email.oplusui.activity.CloseableActivity;
import com.android.email.oplusui.utils.DateUtil;
import com.android.email.preferences.MailPrefs;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.Account;
import com.android.email.providers.Attachment;
import com.android.email.providers.MailAppProvider;
import com.android.email.providers.Message;
import com.android.email.providers.ReplyFromAccount;
import com.android.email.signature.SignatureUtils;
import com.android.email.signature.ViewModelFactoryUtils;
import com.android.email.utils.KeyBoardNavigationUtils;
import com.android.email.utils.LogUtils;
import com.android.email.utils.Rfc822Validator;
import com.android.email.widget.CcBccView;
import com.android.email.widget.EmailAlertDialogBuilder;
import com.android.email.widget.RecipientLayout;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.PackedString;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The compose screen: a new message, or a reply, reply-all or forward of a message. The "action"
 * extra says which (-1 new, 0 reply, 1 reply all, 2 forward); send hands the message to the
 * provider through {@link ComposeAssistant#sendOrSave}.
 */
public class ComposeActivity extends CloseableActivity implements ShortcutHandler {
    private static final String TAG = "ComposeActivity";
    public static final int COMPOSE = -1;
    public static final int REPLY = 0;
    public static final int REPLY_ALL = 1;
    public static final int FORWARD = 2;
    public static final int EDIT_DRAFT = 3;
    private static final String EXTRA_ACTION = "action";
    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_FROM_EMAIL = "fromemail";
    private static final String EXTRA_IN_REFERENCE_TO_MESSAGE = "in-reference-to-message";
    private static final String EXTRA_TO = "to";
    private static final String EXTRA_DRAFT = "original-draft-message";
    private static final String EXTRA_BODY = "body";
    private static final String EXTRA_PICK_PICTURE = "doAttachment";
    private static final String EXTRA_SCHEDULE = "doSchedule";
    /** The attachment manager's send: the "attachments" list is attached when this is set. */
    private static final String EXTRA_ADD_SAVED_ATTACHMENTS = "add-saved-attachments";
    private static final String EXTRA_ATTACHMENTS = "attachments";
    private static final int REQUEST_EVENT = 1;
    private static final int REQUEST_PICK_PICTURE = 2;
    /** The contact list opened by the add button of a row; the code less this is its index. */
    private static final int REQUEST_CONTACTS = 3;
    /** The system's file picker, opened by the tool bar's attach item. */
    private static final int REQUEST_ATTACH_FILES = 5;
    /** The album picker, opened by the tool bar's picture item. */
    private static final int REQUEST_INSERT_PICTURE = 6;
    private static final int[] CONTACT_ROWS = {R.id.recipient_layout_cc,
            R.id.recipient_layout_bcc};
    /** The contacts that the contact list's select mode is given and answers. */
    private static final String EXTRA_CONTACTS = "contactList";

    /** The messages being sent; the empty service runs while it is above 0. */
    public static final AtomicInteger sendingCount = new AtomicInteger(0);

    private Account mAccount;
    private Message mRefMessage;
    private int mAction = COMPOSE;
    private EditText mTo;
    private EditText mCc;
    private EditText mBcc;
    private EditText mSubject;
    private MailEditor mBody;
    /** The event composed for this message, edited again on the next tap of add event. */
    private UiEvent mEvent;
    /** Ctrl+Enter sends, ahead of the focused field (the shortcut manager's enter is its search). */
    private final ShortcutManager mShortcutManager = new ShortcutManager(this);
    /** The files picked for this message, sent with it as its attachments. */
    private final ArrayList<Attachment> mAttachments = new ArrayList<>();
    /** The pictures put into the body, sent as inline parts that its img elements name. */
    private final ArrayList<Attachment> mInlinePictures = new ArrayList<>();
    /** One tile per attachment, in the order of mAttachments. */
    private LinearLayout mAttachmentViews;
    /** Keeps the saved draft's id, so that a later save writes the same row. */
    private final SendCallback mSendCallback = new SendCallback();
    private final int mRequestId = (int) (System.currentTimeMillis() & 0x7fffffff);
    /** The account's signature card, sent below the text as the quick reply sends it; null for none. */
    private String mSignatureHtml;

    /** Opens a new message from the account; options are the transition's. */
    public static void compose(Context context, Account account, boolean fromEmail,
            Bundle options) {
        final Intent intent = new Intent(context, ComposeActivity.class);
        intent.putExtra(EXTRA_FROM_EMAIL, fromEmail);
        intent.putExtra(EXTRA_ACTION, COMPOSE);
        intent.putExtra(EXTRA_ACCOUNT, account);
        context.startActivity(intent, options);
    }

    /** Opens a new message from the account to the address (a contact's card's "write to"). */
    public static void composeTo(Context context, Account account, String to) {
        final Intent intent = new Intent(context, ComposeActivity.class);
        intent.putExtra(EXTRA_FROM_EMAIL, true);
        intent.putExtra(EXTRA_ACTION, COMPOSE);
        intent.putExtra(EXTRA_ACCOUNT, account);
        intent.putExtra(EXTRA_TO, to);
        context.startActivity(intent);
    }

    private static void startWithAction(Context context, Account account, Message message,
            int action, String text, boolean pickPicture, boolean schedule) {
        final Intent intent = new Intent(context, ComposeActivity.class);
        intent.putExtra(EXTRA_FROM_EMAIL, true);
        intent.putExtra(EXTRA_ACTION, action);
        intent.putExtra(EXTRA_ACCOUNT, account);
        intent.putExtra(EXTRA_IN_REFERENCE_TO_MESSAGE, message);
        intent.putExtra(EXTRA_BODY, text);
        intent.putExtra(EXTRA_PICK_PICTURE, pickPicture);
        intent.putExtra(EXTRA_SCHEDULE, schedule);
        context.startActivity(intent);
    }

    /** Opens a saved draft of the account, its fields as they were saved. */
    public static void editDraft(Context context, Account account, Message draft) {
        final Intent intent = new Intent(context, ComposeActivity.class);
        intent.putExtra(EXTRA_FROM_EMAIL, true);
        intent.putExtra(EXTRA_ACTION, EDIT_DRAFT);
        intent.putExtra(EXTRA_ACCOUNT, account);
        intent.putExtra(EXTRA_DRAFT, draft);
        context.startActivity(intent);
    }

    public static void startReply(Context context, Account account, Message message, String text,
            boolean pickPicture, boolean schedule) {
        startWithAction(context, account, message, REPLY, text, pickPicture, schedule);
    }

    public static void startReplyAll(Context context, Account account, Message message,
            String text, boolean pickPicture, boolean schedule) {
        startWithAction(context, account, message, REPLY_ALL, text, pickPicture, schedule);
    }

    public static void startForward(Context context, Account account, Message message) {
        startWithAction(context, account, message, FORWARD, null, false, false);
    }

    /** Whether the screen was opened for another app's intent (the external compose screen answers true). */
    public boolean isExternal() {
        return false;
    }

    /** Whether the screen edits a saved draft (the Huawei editors' script asks). */
    public boolean isEdittingDraft() {
        return mAction == EDIT_DRAFT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compose);
        mTo = findViewById(R.id.to);
        // The cc row of the cc/bcc view; focusing it shows the bcc row.
        mCc = ((RecipientLayout) findViewById(R.id.recipient_layout_cc)).getRecipientEditTextView();
        mBcc = ((RecipientLayout) findViewById(R.id.recipient_layout_bcc))
                .getRecipientEditTextView();
        for (int i = 0; i < CONTACT_ROWS.length; i++) {
            final int request = REQUEST_CONTACTS + i;
            ((RecipientLayout) findViewById(CONTACT_ROWS[i])).setAddContactsListener(
                    row -> pickContacts(row, request));
        }
        mSubject = findViewById(R.id.subject);
        mBody = findViewById(R.id.body);
        mAttachmentViews = findViewById(R.id.attachments);
        final View send = findViewById(R.id.send);
        if (send != null) {
            send.setOnClickListener(v -> send());
        }
        findViewById(R.id.add_event).setOnClickListener(v -> editEvent());
        final NavigationMenuView tools = findViewById(R.id.compose_tools);
        tools.setMenuItems(NavigationMenuInflater.inflate(this, R.menu.menu_navigation_tool_default));
        tools.setNavigationItemClickListener(this::onToolClick);
        findViewById(R.id.event_summary).setOnClickListener(v -> editEvent());
        mShortcutManager.addSingleKey(NormalKey.ENTER);
        final Intent intent = getIntent();
        mAccount = intent.getParcelableExtra(EXTRA_ACCOUNT);
        mAction = intent.getIntExtra(EXTRA_ACTION, COMPOSE);
        mRefMessage = intent.getParcelableExtra(EXTRA_IN_REFERENCE_TO_MESSAGE);
        final Message draft = intent.getParcelableExtra(EXTRA_DRAFT);
        if (mAccount == null || mAccount.isCombinedAccount()) {
            // The combined view has no address: a message goes from the account of the message
            // it answers, or else from the default account.
            final Message own = mRefMessage != null ? mRefMessage : draft;
            mAccount = MailAppProvider.getAccountFromAccountUri(own != null
                    && own.accountUri != null ? own.accountUri : EmailProvider.uiUri("uiaccount",
                    com.android.emailcommon.provider.Account.getDefaultAccountId(this)));
        }
        if (mAction == EDIT_DRAFT && draft != null) {
            mSendCallback.mDraftId = draft.id;
        }
        if (mAccount != null) {
            loadSignature(mAccount.getId());
        }
        if (savedInstanceState == null) {
            initFields(intent);
            // The quick reply's add-attachments button opens compose with the picture picker.
            if (intent.getBooleanExtra(EXTRA_PICK_PICTURE, false)) {
                ImageUtils.startAlbumPick(this, REQUEST_PICK_PICTURE);
            }
        }
    }

    private void initFields(Intent intent) {
        final String to = intent.getStringExtra(EXTRA_TO);
        if (!TextUtils.isEmpty(to)) {
            mTo.setText(to);
        }
        final String body = intent.getStringExtra(EXTRA_BODY);
        if (!TextUtils.isEmpty(body)) {
            mBody.setText(body);
        }
        if (intent.getBooleanExtra(EXTRA_ADD_SAVED_ATTACHMENTS, false)) {
            for (Attachment attachment : intent.<Attachment>getParcelableArrayListExtra(
                    EXTRA_ATTACHMENTS)) {
                addAttachment(attachment);
            }
        }
        final Message draft = intent.getParcelableExtra(EXTRA_DRAFT);
        if (mAction == EDIT_DRAFT && draft != null) {
            mTo.setText(draft.to);
            mCc.setText(draft.cc);
            mBcc.setText(draft.bcc);
            if (!TextUtils.isEmpty(draft.bcc)) {
                ((CcBccView) findViewById(R.id.cc_bcc_wrapper)).setBccVisible(true);
            }
            mSubject.setText(draft.subject);
            mBody.setText(draft.bodyText);
            for (Attachment attachment : draft.getAttachments()) {
                addAttachment(attachment);
            }
            return;
        }
        if (mRefMessage == null || mAction == COMPOSE) {
            return;
        }
        mSubject.setText(ComposeAssistant.addSubjectPrefix(getResources(), mRefMessage.subject,
                mAction == FORWARD ? 2 : 0));
        if (mAction == FORWARD) {
            // A forward carries the original's attachments, as the quick reply copies them.
            for (Attachment attachment : mRefMessage.getAttachments()) {
                addAttachment(attachment);
            }
        }
        if (mAction == REPLY) {
            mTo.setText(TextUtils.isEmpty(mRefMessage.replyTo) ? mRefMessage.from
                    : mRefMessage.replyTo);
        } else if (mAction == REPLY_ALL) {
            // The senders and the other recipients, less the account's own addresses.
            final List<String> toAddresses = new ArrayList<>();
            final List<String> ccAddresses = new ArrayList<>();
            ComposeAssistant.filterSelfRecipients(mAccount, mRefMessage, toAddresses, ccAddresses);
            mTo.setText(TextUtils.join(", ", toAddresses));
            mCc.setText(TextUtils.join(", ", ccAddresses));
        }
    }

    private void editEvent() {
        startActivityForResult(new Intent(this, ComposeEventActivity.class)
                .putExtra(EventExtensionKt.COMPOSE_EVENT, mEvent), REQUEST_EVENT);
    }

    /** Shows the composed event below the subject: its title, start and end, and place. */
    private void showEvent() {
        final TextView summary = findViewById(R.id.event_summary);
        summary.setText(getString(R.string.compose_event_summary, mEvent.getTitle(),
                EventUtils.formatDate(mEvent.getDtstart()),
                DateUtil.formatDateOrTime(mEvent.getDtstart()),
                EventUtils.formatDate(mEvent.getDtend()),
                DateUtil.formatDateOrTime(mEvent.getDtend()),
                TextUtils.isEmpty(mEvent.getEventLocation()) ? "" : mEvent.getEventLocation()));
        summary.setVisibility(View.VISIBLE);
    }

    /**
     * The event as the message's meeting info, packed as a received invitation's is (times in
     * UTC, a date alone for an all-day event); the send path writes it out as the message's
     * text/calendar part.
     */
    private ContentValues eventValues() {
        final ContentValues values = new ContentValues();
        if (mEvent == null) {
            return values;
        }
        final boolean allDay = mEvent.getAllDay() == 1;
        final SimpleDateFormat format = new SimpleDateFormat(
                allDay ? "yyyyMMdd" : "yyyyMMdd'T'HHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        final PackedString.Builder info = new PackedString.Builder();
        info.put("UID", mEvent.getUid());
        info.put("METHOD", "REQUEST");
        info.put("DTSTART", format.format(mEvent.getDtstart()));
        info.put("DTEND", format.format(mEvent.getDtend()));
        info.put("ALLDAY", allDay ? "1" : "0");
        info.put("TITLE", mEvent.getTitle());
        info.put("LOC", mEvent.getEventLocation());
        info.put("ORGMAIL", mAccount.getEmailAddress());
        values.put("meetingInfo", info.toString());
        return values;
    }

    /** A row's add button: the contact list in its select mode, the row's recipients chosen. */
    private void pickContacts(int row, int request) {
        final ArrayList<DisplayContact> chosen = new ArrayList<>();
        for (Address address : Address.parse(((RecipientLayout) findViewById(row))
                .getRecipientEditTextView().getText().toString())) {
            chosen.add(new DisplayContact(address.getPersonal(), address.getAddress(), null, 0));
        }
        startActivityForResult(new Intent(this, MainContactListActivity.class)
                .putExtra("isSelect", true).putExtra(EXTRA_ACCOUNT, mAccount)
                .putParcelableArrayListExtra(EXTRA_CONTACTS, chosen), request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EVENT && resultCode == RESULT_OK && data != null) {
            mEvent = data.getParcelableExtra(EventExtensionKt.COMPOSE_EVENT);
            showEvent();
        } else if (requestCode == REQUEST_PICK_PICTURE && resultCode == RESULT_OK
                && data != null) {
            attachPicked(data.getData());
        } else if (requestCode == REQUEST_INSERT_PICTURE && resultCode == RESULT_OK
                && data != null) {
            insertPicture(data.getData());
        } else if (requestCode == REQUEST_ATTACH_FILES && resultCode == RESULT_OK
                && data != null) {
            final ClipData files = data.getClipData();
            if (files == null) {
                attachPicked(data.getData());
            } else {
                for (int i = 0; i < files.getItemCount(); i++) {
                    attachPicked(files.getItemAt(i).getUri());
                }
            }
        } else if (requestCode >= REQUEST_CONTACTS && requestCode < REQUEST_CONTACTS
                + CONTACT_ROWS.length && resultCode == RESULT_OK && data != null) {
            // The contacts are added to what the row holds, each one once.
            final EditText row = ((RecipientLayout) findViewById(
                    CONTACT_ROWS[requestCode - REQUEST_CONTACTS])).getRecipientEditTextView();
            final String typed = row.getText().toString().trim().replaceAll(",$", "");
            final List<String> recipients = new ArrayList<>();
            if (!typed.isEmpty()) {
                recipients.add(typed);
            }
            final List<String> present = new ArrayList<>();
            for (Address address : Address.parse(typed)) {
                present.add(address.getAddress().toLowerCase(Locale.ROOT));
            }
            for (DisplayContact contact : data.<DisplayContact>getParcelableArrayListExtra(
                    EXTRA_CONTACTS)) {
                if (!present.contains(contact.getEmail().toLowerCase(Locale.ROOT))) {
                    recipients.add(new Address(contact.getEmail(), contact.getName()).toHeader());
                }
            }
            row.setText(TextUtils.join(", ", recipients));
        }
    }

    /** Attaches a file that a picker answered; one that can't be read is refused in a toast. */
    private void attachPicked(Uri uri) {
        try {
            addAttachmentBasisURI(uri);
        } catch (AttachmentFailureException e) {
            LogUtils.warn(TAG, "picked file not attached: %s", e.getMessage());
            Toast.makeText(this, e.getErrorResId(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Puts the picture into the body at the cursor, under a new content id; it is sent as an
     * inline part while the body shows it.
     */
    private void insertPicture(Uri uri) {
        try {
            final Attachment picture = AttachmentHelper.createAttachmentFromUri(this, uri);
            picture.contentId = AttachmentHelper.buildTempFileName();
            picture.flags = Attachment.FLAG_INLINE;
            mInlinePictures.add(picture);
            mBody.insertBlockImage(ComposeEditorImageBinding.inflate(getLayoutInflater())
                    .getRoot(), uri.toString(), new BlockImageSpanVm<>(
                    new ImageVm(uri.toString(), picture.contentId)), null);
        } catch (AttachmentFailureException e) {
            LogUtils.warn(TAG, "picked picture not inserted: %s", e.getMessage());
            Toast.makeText(this, e.getErrorResId(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An item of the tool bar: files through the system's picker, a picture from the album into
     * the body, or bold on the selected text.
     */
    private void onToolClick(NavigationMenuState item) {
        if (item.getId() == R.id.navigation_attach_files) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true), REQUEST_ATTACH_FILES);
        } else if (item.getId() == R.id.navigation_insert_picture) {
            ImageUtils.startAlbumPick(this, REQUEST_INSERT_PICTURE);
        } else if (item.getId() == R.id.navigation_bold) {
            // Bold text is made plain again; other text is made bold.
            final Editable text = mBody.getText();
            final int start = mBody.getSelectionStart();
            final int end = mBody.getSelectionEnd();
            final StyleSpan[] spans = text.getSpans(start, end, StyleSpan.class);
            boolean bold = false;
            for (StyleSpan span : spans) {
                bold |= span.getStyle() == Typeface.BOLD && text.getSpanStart(span) <= start
                        && text.getSpanEnd(span) >= end;
            }
            for (StyleSpan span : spans) {
                if (!bold || span.getStyle() != Typeface.BOLD) {
                    continue;
                }
                final int spanStart = text.getSpanStart(span);
                final int spanEnd = text.getSpanEnd(span);
                final int flags = text.getSpanFlags(span);
                text.removeSpan(span);
                if (spanStart < start) {
                    text.setSpan(new StyleSpan(Typeface.BOLD), spanStart, start, flags);
                }
                if (spanEnd > end) {
                    text.setSpan(new StyleSpan(Typeface.BOLD), end, spanEnd, flags);
                }
            }
            if (!bold && start < end) {
                text.setSpan(new StyleSpan(Typeface.BOLD), start, end,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
    }

    /** Shows the account's signature card below the body (none for a signature without card). */
    private void loadSignature(long accountId) {
        new Thread(() -> {
            final String html = SignatureUtils.buildCardHtml(this, ViewModelFactoryUtils.INSTANCE
                    .getRepository(this).getSimpleSignature(accountId));
            runOnUiThread(() -> {
                mSignatureHtml = html;
                if (html != null) {
                    ((WebView) findViewById(R.id.compose_signature_content))
                            .loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                    findViewById(R.id.compose_signature_layout).setVisibility(View.VISIBLE);
                }
            });
        }, "ComposeSignature").start();
    }

    /** Attaches the file at the uri (the WPS helpers' "as attachment"). */
    public void addAttachmentBasisURI(Uri uri) throws AttachmentFailureException {
        addAttachment(AttachmentHelper.createAttachmentFromUri(this, uri));
    }

    /** A picture the WPS helpers made for the body: it goes into the body at the cursor. */
    public void addInlinePictureBasicURI(Uri uri) throws AttachmentFailureException {
        insertPicture(uri);
    }

    /** Lists the attachment with the message; its tile's delete takes it off again. */
    private void addAttachment(Attachment attachment) {
        mAttachments.add(attachment);
        final View tile = getLayoutInflater().inflate(R.layout.compose_attachment_tile,
                mAttachmentViews, false);
        ((TextView) tile.findViewById(R.id.attachment_name)).setText(attachment.getName());
        tile.findViewById(R.id.attachment_delete).setOnClickListener(v -> {
            mAttachments.remove(mAttachmentViews.indexOfChild(tile));
            mAttachmentViews.removeView(tile);
        });
        mAttachmentViews.addView(tile);
    }

    /** The message of the fields. */
    private Message buildMessage() {
        final Message message = new Message();
        message.id = -1;
        message.subject = mSubject.getText().toString();
        message.to = mTo.getText().toString();
        message.cc = mCc.getText().toString();
        message.bcc = mBcc.getText().toString();
        // The editor's blocks, which the send path turns into the html body.
        message.bodyText = mBody.getJsonContent();
        message.bodyHtml = mBody.getHtmlContent();
        message.attachments = new ArrayList<>(mAttachments);
        for (Attachment picture : mInlinePictures) {
            if (mBody.indexOfImage(picture.contentId) >= 0) {
                message.attachments.add(picture);
            }
        }
        return message;
    }

    /**
     * Sends the message once its recipients are checked, as the quick reply checks them: with
     * none, or with an address that is no e-mail address (the first one named), a dialog says
     * so; with Confirm send on, a dialog asks first.
     */
    public void send() {
        if (mAccount == null) {
            return;
        }
        final Rfc822Validator validator = new Rfc822Validator(mAccount.getEmailAddress());
        final List<String> recipients = new ArrayList<>();
        final List<String> invalid = new ArrayList<>();
        for (EditText row : new EditText[] {mTo, mCc, mBcc}) {
            for (Rfc822Token token : Rfc822Tokenizer.tokenize(row.getText())) {
                recipients.add(token.getAddress());
                if (!validator.isValid(token.getAddress())) {
                    invalid.add(token.getAddress());
                }
            }
        }
        if (recipients.isEmpty() || !invalid.isEmpty()) {
            new EmailAlertDialogBuilder(this).setTitle(R.string.invalid_recipient_title)
                    .setMessage(recipients.isEmpty() ? getString(R.string.recipient_needed)
                            : getString(R.string.invalid_recipient, invalid.get(0)))
                    .setNegativeButton(R.string.ok, null).show();
        } else if (MailPrefs.getInstance().isSendConfirmEnabled()) {
            new EmailAlertDialogBuilder(this).setTitle(R.string.confirm_send_title)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.compose_send, (dialog, which) -> sendNow())
                    .show();
        } else {
            sendNow();
        }
    }

    /** Hands the message to the provider to send, with the signature, and closes the screen. */
    private void sendNow() {
        final ReplyFromAccount from = ComposeAssistant.getDefaultReplyFrom(mAccount);
        // A reply or forward sends the original quoted below the new text, as the quick reply does.
        final String quote = mRefMessage == null || mAction == COMPOSE ? null
                : ReadEmailBottomColorNavigationView.getQuotedText(this, mRefMessage);
        mSendCallback.initializeSendOrSave();
        ComposeAssistant.sendOrSave(getApplicationContext(), mRequestId, from, null,
                buildMessage(), mRefMessage, quote, mSendCallback, false, mAction,
                eventValues(), null, mSignatureHtml);
        finish();
    }

    /** Leaving the screen with text keeps the message as a draft in the account's Drafts. */
    @Override
    public void onBackPressed() {
        if (mAccount != null && (mTo.length() > 0 || mSubject.length() > 0
                || mBody.length() > 0)) {
            mSendCallback.initializeSendOrSave();
            ComposeAssistant.sendOrSave(getApplicationContext(), mRequestId,
                    ComposeAssistant.getDefaultReplyFrom(mAccount), null, buildMessage(),
                    mRefMessage, null, mSendCallback, true, mAction, eventValues(),
                    null, mSignatureHtml);
        }
        super.onBackPressed();
    }

    /** A keyboard shortcut (Ctrl+Enter) sends the message. */
    public void handleKeyboardShortcut() {
        send();
    }

    @Override
    public void onSearch() {
        KeyBoardNavigationUtils.handleForegroundCompose();
    }

    /** The shortcuts go first, so that the focused text field doesn't take Ctrl+Enter. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return mShortcutManager.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        mShortcutManager.clearAll();
        super.onDestroy();
    }

    /**
     * Counts the message as sending until the provider has it; the empty service runs from the
     * first pending send to the last, as for the reading screen's quick reply.
     */
    private static final class SendCallback implements ComposeAssistant.SendOrSaveCallback {
        private final Context mContext = EmailApplication.getInstance();
        private long mDraftId = -1;

        @Override
        public void initializeSendOrSave() {
            synchronized (sendingCount) {
                if (sendingCount.getAndAdd(1) == 0) {
                    mContext.startService(new Intent(mContext, EmptyService.class));
                }
            }
        }

        @Override
        public void notifyMessageSaved(ComposeAssistant.SendOrSaveMessage originalMessage,
                Message resultMessage) {
            if (resultMessage != null) {
                mDraftId = resultMessage.id;
            }
        }

        @Override
        public void sendOrSaveFinished(ComposeAssistant.SendOrSaveMessage message,
                boolean isDraftChanged) {
            synchronized (sendingCount) {
                if (sendingCount.addAndGet(-1) == 0) {
                    mContext.stopService(new Intent(mContext, EmptyService.class));
                }
            }
            LogUtils.debug(TAG, "send finished, %d sending", sendingCount.get());
        }

        @Override
        public long getDraftId() {
            return mDraftId;
        }
    }
}
