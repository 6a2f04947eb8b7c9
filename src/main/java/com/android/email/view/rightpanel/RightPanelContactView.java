/*
 * Contact card for the first sender of a message: it shows the sender's name and avatar, toggles
 * the contact's starred (VIP) state when the avatar is tapped, and lists recent mail from that
 * sender in the current mailbox. update() records the message id and sender and snapshots the
 * controller's list context. load() then looks the sender up in the contacts provider on a
 * background thread, and a matching result starts the message loader and shows the avatar.
 * canReuse() keeps the card while the account, mailbox, sender name and sender address are
 * unchanged. Contact changes and orientation changes both rerun load().
 */
package com.android.email.view.rightpanel;

import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Loader;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.pim.platform.widget.PlatAvatarPortal;
import com.amazon.pim.utils.AddressWrapper;
import com.android.common.contacts.AvatarCache;
import com.android.common.contacts.AvatarUtils;
import com.android.common.contacts.ContactsListener;
import com.android.email.Email;
import com.android.email.EmailLoaderCallbacks;
import com.android.email.MessageListContext;
import com.android.email.R;
import com.android.email.activity.EmailActivity;
import com.android.email.activity.MessageListItem;
import com.android.email.activity.BaseMessagesAdapter;
import com.android.email.activity.MessagesLoader;
import com.android.email.activity.UIControllerBase;
import com.android.email.events.ConfigurationChangedEvent;
import com.android.email.provider.ConversationHelper;
import com.android.email.util.ContactUtils;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.MailboxUtilities;
import com.android.emailcommon.service.SearchParams;
import com.android.emailcommon.utility.AccountUtils;
import com.google.common.eventbus.Subscribe;

/**
 * A contact card for the right side panel. It shows the contact info of a certain email address, as
 * well as recent email conversation.
 */
public class RightPanelContactView extends FrameLayout
        implements ReloadableView, ContactsListener {

    /**
     * Loader id used both to start and to destroy the sender messages loader in the activity's
     * LoaderManager.
     */
    private static final int LOADER_ID_MESSAGES_LOADER = 13824;
    /**
     * Marks "no contact found" in ContactHolder ids; the lookup loop takes the first row while
     * rawId still equals it.
     */
    private static final long NO_CONTACT = 0;
    private static final int THROTTLE_TIMEOUT = 15 * 1000;

    /**
     * Bundle keys that loadConversations() writes and onCreateLoader() reads back.
     */
    private static final String KEY_SENDER_EMAIL = "SENDER_EMAIL";
    private static final String KEY_MAILBOX_ID = "MAILBOX_ID";
    private static final String KEY_ACCOUNT_ID = "ACCOUNT_ID";

    private static final AvatarUtils sAvatarUtils = new AvatarUtils();

    /**
     * Columns requested from the contacts email lookup; the COLUMN_ indexes below follow this
     * order, so a change to one needs the same change to the other.
     */
    private static final String[] CONTACT_PROJECTION = new String[] { "raw_contact_id",
            "data4", "starred", "contact_id" };

    private static final int COLUMN_RAW_CONTACT_ID = 0;
    private static final int COLUMN_DISPLAY_NAME = 1;
    private static final int COLUMN_STARRED = 2;
    private static final int COLUMN_CONTACT_ID = 3;

    private EmailActivity mActivity;
    private UIControllerBase mUIController;

    private TextView mUsernameView;
    private PlatAvatarPortal mAvatarView;

    private ListView mListView;
    private Button mSearchButton;
    private View mFooterView;

    private Address mSender;
    private BaseMessagesAdapter mListAdapter;
    private boolean mIsVip;
    private MessageListContext mListContext;
    /**
     * Kept so that a new tap can cancel the previous VIP update task.
     */
    private SetVipAsyncTask mSetVipAsyncTask;
    /**
     * Result of the latest accepted contact lookup; SetVipAsyncTask reads it to choose between
     * updating a contact and creating one.
     */
    protected ContactHolder mContactHolder;

    private OnMessageClickedListener mMessageClickedListener;

    public interface OnMessageClickedListener {
        public void onMessageClicked(MessageListItem messageListItem);
    }

    private long mMailboxId;
    /**
     * Message whose sender is shown; used when a sender with no contact is added as VIP.
     */
    private long mMessageId;

    // Animation is false only when the contact data changes while shown. This avoids the header flickering.
    private boolean mAnimated = true;
    /**
     * Avatar size in pixels, read during inflation; it is also the width that mAvatarConfig
     * reports.
     */
    private int mContactPortalWidth;

    /**
     * Filled by the background lookup and used on the UI thread; sender is carried along so that
     * onPostExecute can drop a result for a sender that has since changed.
     */
    private static class ContactHolder {
        long rawId = NO_CONTACT;
        String displayName;
        boolean starred;
        long id = NO_CONTACT;
        Address sender;
        Uri avatarUri;

        @Override
        public String toString() {
            return "rawId=" + rawId + ",displayName=" + displayName +
                     ",starred=" + starred + ", contactId=" + id;
        }
    }

    /**
     * Avatar configuration. The width of the image is responsive to the width of the
     * avatar portal and corner is not rounded (no radius);
     */
    protected final AvatarCache.Configuration mAvatarConfig = new AvatarCache.Configuration() {

        @Override
        public int getAvatarWidth() {
            return mContactPortalWidth;
        }

        @Override
        public float getRoundingRadius() {
            return 0;
        }

    };

    public RightPanelContactView(final Context context) {
        super(context);
        init();
    }

    public RightPanelContactView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RightPanelContactView(final Context context, final AttributeSet attrs,
            final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Email.subscribeEvent(this);
        inflateView();
    }

    /**
     * Only the first sender is shown; a null or empty array clears it, which makes load() do
     * nothing. update() must run before load() and before the search button is used, because both
     * read the context snapshot taken here.
     */
    public void update(long messageId, Address[] senders) {
        mMessageId = messageId;
        if (senders != null && senders.length > 0) {
            mSender = senders[0];
        } else {
            mSender = null;
        }

        try {
            mListContext = (MessageListContext)mUIController.getListContext().clone();
        } catch (CloneNotSupportedException e) {
        }

        updateSearchButtonVisibility();
    }

    public void setOnMessageClickedListener(OnMessageClickedListener listener) {
        mMessageClickedListener = listener;
    }

    private void updateSearchButtonVisibility() {
        final Context context = getContext();
        // Server search visibility depends on the account and on the snapshot's mailbox filter and
        // mailbox id.
        final Account account = Account.restoreAccountWithId(context, mListContext.accountId);
        mSearchButton.setVisibility(
                MailboxUtilities.canSupportServerSearch(context, account,
                        mListContext.getMailboxFilter(), mListContext.getMailboxId()) ? VISIBLE
                        : GONE);
    }

    private void inflateView() {
        final Context context = getContext();
        if (!(context instanceof EmailActivity)) {
            throw new IllegalStateException("RightPanelContactView must within EmailActivity");
        }
        mActivity = ((EmailActivity)context);
        final Resources res = context.getResources();
        mContactPortalWidth = res.getDimensionPixelOffset(R.dimen.avatar_portal_size);
        mUIController = mActivity.getUIController();
        setBackgroundColor(0xFFFFFFFF);
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.right_panel_contact_view, this, true /*attachToRoot*/);

        mUsernameView = (TextView)findViewById(R.id.primary_text);
        final TextView secondaryView = (TextView)findViewById(R.id.secondary_text);
        secondaryView.setText(R.string.recent_conversations);

        mListView = (ListView)findViewById(R.id.list);
        mAvatarView = (PlatAvatarPortal)findViewById(R.id.avatar);
        /* If the layout has no avatar, it is inflated separately and added as the
         * header view of the list.
         */
        if (mAvatarView == null) {
            final View paddingView = inflater.inflate(R.layout.right_panel_contact_view_header,
                    mListView, false /* attachToRoot */);
            mAvatarView = (PlatAvatarPortal)paddingView.findViewById(R.id.avatar);
            // Added as a non-selectable header so the avatar scrolls with the list.
            mListView.addHeaderView(paddingView, null, false);
        }
        // Hidden until load() sets an avatar; showAvatar() reveals it.
        mAvatarView.setVisibility(View.INVISIBLE);
        mAvatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle shows in the UI at once; an earlier task is cancelled and a new task
                // writes the new mIsVip.
                mIsVip = !mIsVip;
                mAvatarView.setFavorite(mIsVip);
                if (mSetVipAsyncTask != null) {
                    mSetVipAsyncTask.cancel(true);
                }
                mSetVipAsyncTask = new SetVipAsyncTask();
                mSetVipAsyncTask.execute();
            }
        });

        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The footer holds the server search button and is added below the list rows.
        mFooterView = inflater.inflate(R.layout.right_panel_contact_view_footer, null);
        mSearchButton = (Button) mFooterView.findViewById(R.id.search_on_server);
        mSearchButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final UIControllerBase controller = mActivity.getUIController();
                // The right panel is hidden first and the search runs in the callback, using the
                // sender's personal name as the query, scoped to FROM on the server, in the
                // snapshot's account and mailbox.
                controller.getPaneManager().showRightPanel(false, new Runnable() {
                    @Override
                    public void run() {
                        if (mSender != null) {
                            final long accountId = mListContext.accountId;
                            final long mailboxId = mListContext.getMailboxId();
                            SearchParams searchParams = new SearchParams(mailboxId,
                                    mSender.getPersonal(), EmailContent.Message.SearchLocale.REMOTE,
                                    EmailContent.Message.SearchCategory.FROM);
                            MessageListContext listContext = MessageListContext.forSearch(
                                    accountId, mailboxId, searchParams);
                            mActivity.getUIController().open(listContext, true);
                        }
                    }
                });
            }
        });
        mListView.addFooterView(mFooterView);

        if (mActivity != null) {
            mListAdapter = new BaseMessagesAdapter(context);
            // Checkmarks and account colors start off; onEmailLoadFinished may turn account colors
            // back on.
            mListAdapter.showCheckmark(false);
            mListAdapter.showAccountColor(false);
            mListView.setAdapter(mListAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Header and footer rows are not MessageListItem, so only message rows reach
                    // the listener.
                    if (view instanceof MessageListItem) {
                        if (mMessageClickedListener != null) {
                            mMessageClickedListener.onMessageClicked((MessageListItem)view);
                        }
                    }
                }
            });
        }
    }

    /**
     * messageId is not compared, so a card for another message from the same sender in the same
     * account and mailbox is reused.
     */
    public boolean canReuse(final long messageId, final Address[] senders) {
        return checkListContext() && isSenderDuplicated(senders);
    }

    private boolean isSenderDuplicated(final Address[] senders) {
        if (mSender == null || senders == null || senders.length <= 0) {
            return false;
        }
        final String email = mSender.getAddress();
        final String name = mSender.getPersonal();
        final String newEmail = senders[0].getAddress();
        final String newName = senders[0].getPersonal();
        final boolean sameEmail = (email != null && newEmail != null && newEmail.equals(email));
        // Both address and name must be non-null and equal; for example, a sender with no personal
        // name never matches, even against itself, so such a card is always rebuilt.
        final boolean sameName = (name != null && newName != null && newName.equals(name));

        return sameEmail && sameName;
    }

    private boolean checkListContext() {
        final MessageListContext listContext = mUIController.getListContext();
        // Only the account id and mailbox id are compared, so a change of search or filter alone
        // still allows reuse.
        if (mListContext == null
                || mListContext.accountId != listContext.accountId
                || mListContext.getMailboxId() != listContext.getMailboxId()) {
            return false;
        }

        return true;
    }

    @Override
    public void load() {
        if (mSender != null) {
            // Reset so that a tap before the lookup finishes starts from not-VIP.
            mIsVip = false;  // reset VIP button to false before we know the contact's status

            new AsyncTask<Address, Void, ContactHolder>() {
                @Override
                protected void onPostExecute(ContactHolder holder) {
                    // A later update() may have changed the sender while the lookup ran; such a
                    // result is dropped, and its message list is not loaded either.
                    if (mSender == null || !mSender.equals(holder.sender)) {
                        return;
                    }
                    mContactHolder = holder;
                    mIsVip = holder.starred;
                    // The message list is loaded only after a matching lookup, keyed by the
                    // looked-up address.
                    loadConversations(holder.sender.getAddress());

                    final AddressWrapper sender = holder.sender.toWrapper();
                    final String displayName = sender.getPersonal();
                    final String email = sender.getAddress();
                    // Falls back to the email address when the personal name is null or empty.
                    mUsernameView.setText(TextUtils.isEmpty(displayName) ? email : displayName);
                    mAvatarView.setContentDescription(getResources().getString(
                            R.string.tte_contact_icon, displayName != null ? displayName : ""));

                    // Captured now because mAnimated is set back to true at the end of this
                    // method, before an async avatar load may finish.
                    final boolean animated = mAnimated;
                    // Without a contact avatar uri, a generated avatar comes from the cache or
                    // loads asynchronously; isVip is passed as false.
                    if (holder.avatarUri == null) {
                        boolean isVip = false;
                        Bitmap bmp = AvatarCache.getAvatarFromCache(email, displayName, isVip,
                                mAvatarConfig);
                        if (bmp == null) {
                            AvatarCache.loadAsync(mActivity, email, displayName, isVip,
                                    mAvatarConfig, new AvatarCache.OnLoadedListener() {
                                        @Override
                                        public void onLoaded(Bitmap bitmap, String oAddr) {
                                            // The callback may arrive after the sender changed;
                                            // only a bitmap for this email is applied.
                                            if (email.equals(oAddr)) {
                                                mAvatarView.setAvatarView(bitmap);
                                                showAvatar(animated);
                                            }
                                        }
                                    });
                        } else {
                            mAvatarView.setAvatarView(bmp);
                            showAvatar(animated);
                        }
                    } else {
                        mAvatarView.setAvatarView(holder.avatarUri);
                        showAvatar(animated);
                    }
                    mAvatarView.setFavorite(holder.starred);
                    // Restores the fade-in for later loads after onChanged() turned it off for one
                    // refresh.
                    mAnimated = true;
                }

                @Override
                protected ContactHolder doInBackground(Address... params) {
                    final Address sender = params[0];
                    final ContentResolver cr = getContext().getContentResolver();

                    final ContactHolder holder = new ContactHolder();
                    holder.sender = sender;

                    // Looks up contact email rows matching the sender address; several rows may
                    // match.
                    final Uri uri = Uri.withAppendedPath(
                            ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI,
                            Uri.encode(sender.getAddress()));
                    final Cursor c = cr.query(uri, CONTACT_PROJECTION, null, null, null);
                    if (c != null) {
                        try {
                            while (c.moveToNext()) {
                                final long rawId = c.getLong(COLUMN_RAW_CONTACT_ID);
                                final boolean starred = c.getInt(COLUMN_STARRED) == 1;
                                final String displayName = c.getString(COLUMN_DISPLAY_NAME);
                                final long id = c.getLong(COLUMN_CONTACT_ID);
                                // The first row is taken, and a later row replaces the pick if it
                                // is starred while the pick is not, or if the pick has an empty
                                // name and the row has one. For example, rows (unstarred, "A")
                                // then (starred, "") end with the starred row and an empty name.
                                if (holder.rawId == NO_CONTACT
                                        || (starred && !holder.starred)
                                        || (TextUtils.isEmpty(holder.displayName) &&
                                                !TextUtils.isEmpty(displayName))) {
                                    holder.rawId = rawId;
                                    holder.displayName = displayName;
                                    holder.starred = starred;
                                    holder.id = id;
                                }
                            }
                        } finally {
                            c.close();
                        }
                    }

                    AddressWrapper sender2 = holder.sender.toWrapper();
                    // Resolved from address and personal name at portal width; a null uri sends
                    // onPostExecute down the generated-avatar path.
                    holder.avatarUri = sAvatarUtils.getAvatarUri(mActivity, sender2.getAddress(),
                            sender2.getPersonal(), mContactPortalWidth, false);
                    return holder;
                }
            }.execute(mSender);
        }
    }

    private void loadConversations(String senderEmail) {
        // No loader is started without an activity or an address.
        if (mActivity == null || TextUtils.isEmpty(senderEmail)) {
            return;
        }
        final LoaderManager lm = mActivity.getLoaderManager();
        final Bundle bundle = new Bundle();
        bundle.putString(KEY_SENDER_EMAIL, senderEmail.toLowerCase());
        // Stored so onEmailLoadFinished can check which mailbox the list was loaded for.
        mMailboxId = mListContext.getMailboxId();
        bundle.putLong(KEY_MAILBOX_ID, mMailboxId);
        bundle.putLong(KEY_ACCOUNT_ID, mListContext.accountId);

        final Loader<Cursor> loader = lm.getLoader(LOADER_ID_MESSAGES_LOADER);

        // initLoader on an existing id would ignore the new bundle, so an existing loader is
        // restarted with the new sender, mailbox and account.
        if (loader == null) {
            lm.initLoader(LOADER_ID_MESSAGES_LOADER, bundle, new MessagesLoaderCallback());
        } else {
            lm.restartLoader(LOADER_ID_MESSAGES_LOADER, bundle, new MessagesLoaderCallback());
        }
    }

    @Override
    public void destroyLoader() {
        // Nothing is destroyed while the activity is finishing.
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.getLoaderManager().destroyLoader(LOADER_ID_MESSAGES_LOADER);
        }
    }

    @Override
    public void onChanged(Context context) {
        // The reload runs with mAnimated false, and load() sets it back to true after applying the
        // result.
        mAnimated = false;
        load();
    }

    /**
     * Loader Callback for the messages list.
     */
    private class MessagesLoaderCallback extends EmailLoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
            final String senderEmail = args.getString(KEY_SENDER_EMAIL);
            final long mailboxId = args.getLong(KEY_MAILBOX_ID);
            final long accountId = args.getLong(KEY_ACCOUNT_ID);
            final Context context = RightPanelContactView.this.getContext();
            // -2L is passed to ConversationHelper.isSupported; when it returns true a conversation
            // loader is used, otherwise a per-message loader, both filtered by account, mailbox
            // and sender.
            if (ConversationHelper.isSupported(context, -2L)) {
                return new MessagesLoader.SenderConversationCursorLoader(context, accountId,
                        mailboxId, senderEmail, THROTTLE_TIMEOUT, THROTTLE_TIMEOUT);
            }
            return new MessagesLoader.SenderMessagesCursorLoader(context, accountId, mailboxId,
                    senderEmail, THROTTLE_TIMEOUT, THROTTLE_TIMEOUT);
        }

        @Override
        public void onLoaderReset(final Loader<Cursor> loader) {
        }

        @Override
        public void onEmailLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
            // Account colors are shown when the loaded mailbox id is -2L or when AccountUtils
            // reports the account id as a virtual mailbox.
            mListAdapter.showAccountColor(
                    mMailboxId == -2L ||
                    AccountUtils.isVirtualMailbox(mListContext.accountId));
            mListAdapter.swapCursor(cursor);
        }

    }

    @Subscribe
    public void onConfigurationChanged(ConfigurationChangedEvent event) {
        if (event.mType == ConfigurationChangedEvent.Type.Orientation) {
            // Old children are removed before inflating again, then the search button and card are
            // rebuilt from the stored sender and snapshot.
            removeAllViews();
            inflateView();
            updateSearchButtonVisibility();
            load();
        }
    }

    private void showAvatar(final boolean animated) {
        // Without animation the avatar becomes visible at once; otherwise it becomes visible when
        // the fade-in starts.
        if (!animated) {
            mAvatarView.setVisibility(View.VISIBLE);
        } else {
            final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
            animation.reset();
            // Any running animation is cleared before the fade-in starts.
            mAvatarView.clearAnimation();
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override public void onAnimationStart(Animation animation) {
                    mAvatarView.setVisibility(View.VISIBLE);
                }
                @Override public void onAnimationRepeat(Animation animation) {}
                @Override public void onAnimationEnd(Animation animation) {}

            });
            mAvatarView.startAnimation(animation);
        }
    }

    /**
     * Writes the current mIsVip: a known contact has its VIP flag set either way, while a sender
     * with no contact is added as a VIP contact only when turning VIP on; if no lookup has been
     * accepted yet, nothing is written.
     */
    private class SetVipAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (mContactHolder != null) {
                if (mContactHolder.id != NO_CONTACT) {
                    ContactUtils.setVip(mActivity, mContactHolder.id, mIsVip);
                } else if (mIsVip) {
                    ContactUtils.addContactAsVip(mActivity, mMessageId,
                            mContactHolder.sender.getPersonal(), mContactHolder.sender.getAddress());
                }
            }
            return null;
        }
    }
}
