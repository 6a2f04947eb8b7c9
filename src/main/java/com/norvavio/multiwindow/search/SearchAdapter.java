/*
 * Feeds a mail search result list in which every entry of items is a Message3 whose getType picks
 * a header, footer or conversation row. getView inflates a layout for that type, getHolder caches
 * the row's child views in a holder stored as the view tag, and bindHolder fills them, with
 * highlight and highlightMatches coloring keyword matches. The shared filterType drives the
 * footer's text and progress bar, and setItems or setFilterType replace it and refresh the list.
 * onItemClick either asks the callback for a remote search or marks one row selected and opens the
 * conversation detail screen. setCallBack must run before a footer click can reach searchRemote.
 */
package com.norvavio.multiwindow.search;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.email.R;
import com.email.sdk.api.Folder2;
import com.email.sdk.api.Message3;
import com.email.sdk.mail.attachment.utils.AttachmentUtils;
import com.email.sdk.provider.Account2;
import com.email.sdk.provider.Mailbox;
import com.velberia.mail.browse.TypefaceUtils;
import com.velberia.mail.photomanager.PhotoManager;
import com.velberia.mail.ui.ImageCanvas;
import com.velberia.mail.utils.ActionBarUtils;
import com.norvavio.mail.appcompat.app.WpsProgressBar;
import com.norvavio.mail.serialize.SerializeHelperKt;

import java.util.List;

import com.velberia.email.activity.setup.AccountIconUtil;
import com.velberia.mail.preferences.MailPrefs;
import bitmap.BitmapUtils;
import com.norvavio.multiwindow.utils.KeyboardUtil;
import navoptions.NavArgsFactory;
import com.norvavio.multiwindow.j18.navcontroller.NavControllerWrapper;

public class SearchAdapter extends BaseAdapter {

    /**
     * These constants match the getType values of the items, which getItemViewType returns
     * unchanged.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_FOOTER = 1;
    private static final int VIEW_TYPE_CONVERSATION = 2;

    /**
     * Raw list whose elements are cast to Message3 on every read, so it must hold only Message3
     * instances.
     */
    private List items;
    private final String protocol;

    private Context context;
    private LayoutInflater inflater;
    private String keyword;

    /**
     * Search state flags, compared against 4, 8, 16, 32 and 64, all of which survive the & 126
     * mask used in the constructor, bindHolder and setItems.
     */
    public int filterType = 0;

    private SearchRemoteCallBack callBack;

    private final boolean showPhotos;
    private final long mailboxId;
    private int titleColor;
    private int senderColor;

    /**
     * When true, or when the protocol is "pop3", a footer click starts no remote search and the
     * empty-result footer shows the no-more-mail text.
     */
    private final boolean searchEnded;

    private List accountList;

    /**
     * Id returned by findMailboxOfType(mailboxId, 8), or -1 when there is none; rows whose mailbox
     * equals it show the remote-email icon.
     */
    private long targetMailboxId;
    /**
     * Only filled when targetMailboxId is -1, and then used in bindHolder to decide whether to
     * look the target mailbox up again.
     */
    private long defaultMailboxId;


    public SearchAdapter(Context context, String keyword, List items, String protocol, int filterType, long mailboxId, boolean searchEnded) {

        this.protocol = protocol;
        this.items = items;
        this.context = context;
        this.keyword = keyword;
        this.inflater = LayoutInflater.from(context);
        this.showPhotos = MailPrefs.get(context).getShowSenderImages();
        this.mailboxId = mailboxId;
        this.searchEnded = searchEnded;
        // At this point this.filterType still holds its initializer 0, so temp is 0 and the max
        // step keeps the masked argument; for example 40 & 126 gives 40.
        filterType = filterType & 126;
        int temp = this.filterType & 126;
        filterType = filterType < temp ? temp : filterType;
        this.filterType = filterType;
        titleColor = this.context.getResources().getColor(R.color.color_black);
        if (ActionBarUtils.isNightMode()) {
            senderColor = this.context.getResources().getColor(R.color.senders_text_color_unread);
        } else {
            senderColor = this.context.getResources().getColor(R.color.senders_text_color_read);
        }

        // With mailboxId 268435456 the adapter loads all accounts once and shows an account-type
        // icon per row instead of the remote-email icon.
        if (this.mailboxId == 268435456) {
            accountList = Account2.Companion.getAllAccounts();
        } else {
            Mailbox.Companion companion = Mailbox.Companion;
            this.targetMailboxId = companion.findMailboxOfType(mailboxId, 8);
            if (this.targetMailboxId == -1L) {
                // Looked up only when no type-8 mailbox was found, so defaultMailboxId stays 0
                // otherwise.
                this.defaultMailboxId = companion.findMailboxOfType(mailboxId, 0);
            }
        }
    }

    /**
     * Fills a holder from the item at position; type 0 items get no binding, so header rows keep
     * whatever their layout shows.
     */
    private void bindHolder(BaseHolder holder, int position) {
        Message3 item = (Message3) getItem(position);
        CharSequence headerText;
        switch (item.getType()) {
            case 1:
                HeaderHolder header = (HeaderHolder) holder;
                // Shows the spinner only when the masked flags equal 8, then the switch below may
                // override it, for example making it visible again for 4 or 16.
                header.progressBar.setVisibility((filterType & 126) == 8 ? View.VISIBLE : View.GONE);
                switch (filterType & 126) {
                    case 4:
                    case 8:
                    case 16: {
                        header.countView.setText(this.context.getString(R.string.loading_from_remote));
                        header.progressBar.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 32: {
                        header.progressBar.setVisibility(View.GONE);
                        TextView countView = header.countView;
                        // The no-results text appears only while the search has not ended and the
                        // protocol is not "pop3"; otherwise the footer says there is no more mail.
                        countView.setText((!this.searchEnded && !"pop3".equals(this.protocol)) ? this.context.getString(R.string.no_search_results) : this.context.getString(R.string.no_more_mail));
                        break;
                    }
                    // Case 64 leaves the spinner hidden, because the first line hid it for any
                    // value other than 8; values outside the listed cases leave the text as it
                    // was.
                    case 64:
                        header.countView.setText(this.context.getString(R.string.search_remote_again));
                        break;
                }
                break;
            case 2:
                ConversationHolder cvsHolder = (ConversationHolder) holder;
                // highlight returns null for an empty keyword or text, and the setText calls below
                // then fall back to the plain field.
                headerText = highlight(item.getSender(), this.keyword);
                Resources res = this.context.getResources();
                // showPhotos is final, so a hidden portrait never needs to be made visible again
                // on a recycled row.
                if (this.showPhotos) {
                    int photoSize = res.getDimensionPixelSize(R.dimen.contact_image_large_size);
                    Bitmap contactBitmap = PhotoManager.getContactPhoto(new ImageCanvas.Dimens(photoSize, photoSize, 1.25F), item.getSender(), "1");
                    if (BitmapUtils.isValid(contactBitmap)) {
                        cvsHolder.portrait.setImageBitmap(contactBitmap);
                    } else {
                        cvsHolder.portrait.setImageDrawable(null);
                    }
                } else {
                    cvsHolder.portrait.setVisibility(View.GONE);
                }
                if (item.isSelected()) {
                    cvsHolder.portraitWrapper.setBackgroundResource(R.drawable.selector_conversation_selected);
                } else {
                    cvsHolder.portraitWrapper.setBackgroundResource(R.drawable.selector_conversation_normal);
                }

                cvsHolder.senders.setTypeface(TypefaceUtils.getTypeface(!item.isRead()));

                // Unread rows use senderColor, which depends on night mode, while read rows use
                // titleColor.
                if (!item.isRead()) {
                    cvsHolder.senders.setTextColor(senderColor);
                    cvsHolder.subject.setTextColor(senderColor);
                } else {
                    cvsHolder.senders.setTextColor(titleColor);
                    cvsHolder.subject.setTextColor(titleColor);
                }

                cvsHolder.subject.setTypeface(TypefaceUtils.getTypeface(!item.isRead()));

                // headerText is reused for sender, subject and snippet, so each setText must run
                // before the next highlight call overwrites it.
                cvsHolder.senders.setText(TextUtils.isEmpty(headerText) ? item.getSender() : headerText);
                headerText = this.highlight(item.getSubject(), this.keyword);

                // The subject is highlighted before this placeholder is written back into the
                // item, so an empty subject shows the placeholder unhighlighted, and later binds
                // read the placeholder from the item.
                if (TextUtils.isEmpty(item.getSubject())) {
                    item.setSubject(this.context.getResources().getString(R.string.not_subject));
                }

                cvsHolder.subject.setText(TextUtils.isEmpty(headerText) ? item.getSubject() : headerText);
                headerText = this.highlight(item.getSnippet(), this.keyword);
                cvsHolder.snippet.setText(TextUtils.isEmpty(headerText) ? item.getSnippet() : headerText);
                cvsHolder.date.setText(DateUtils.getRelativeTimeSpanString(this.context, item.getDate()));

                cvsHolder.unreadState.setVisibility(item.isRead() ? View.GONE : View.VISIBLE);
                cvsHolder.paperclip.setVisibility(item.hasAttachment() ? View.VISIBLE : View.INVISIBLE);
                cvsHolder.start.setVisibility(item.getStarred() == 1 ? View.VISIBLE : View.GONE);
                // Account lookup compares the account id as text with item.getAccountId(); if
                // nothing matches, an empty name goes to the icon helper.
                if (this.mailboxId == 268435456) {
                    String accountName = "";
                    long accountId = -1L;

                    for (Object element : accountList) {
                        Account2 account = (Account2) element;
                        if (String.valueOf(account.getId()).equals(item.getAccountId())) {
                            accountName = account.getEmailAddress();
                            accountId = account.getId();
                            break;
                        }
                    }

                    cvsHolder.iconType.setVisibility(View.VISIBLE);
                    cvsHolder.iconType.setImageResource(AccountIconUtil.getAccountTypeIconID(accountName, context));
                } else {
                    // When no type-8 mailbox was found at construction, the lookup runs again for
                    // each row whose mailbox differs from a known default mailbox, and a hit stays
                    // cached for later rows.
                    if (this.targetMailboxId == -1L) {
                        if (this.defaultMailboxId != -1L && this.defaultMailboxId != item.getMailboxId()) {
                            this.targetMailboxId = Mailbox.Companion.findMailboxOfType(this.mailboxId, 8);
                        }
                    }

                    // While targetMailboxId is -1, a row shows the icon only if its mailbox id is
                    // also -1.
                    int visibility = item.getMailboxId() == this.targetMailboxId ? View.VISIBLE : View.GONE;
                    cvsHolder.remoteEmail.setVisibility(visibility);
                }
        }
    }

    /**
     * Colors every case-insensitive occurrence of target in s, which must hold the same text as
     * fullText so the indexes line up.
     */
    private void highlightMatches(SpannableStringBuilder s, String fullText, String target) {
        int startIndex = -1;

        while (true) {
            String lowerText = fullText.toLowerCase();
            String lowerTarget = target.toLowerCase();

            // Searching from startIndex + 1 also finds overlapping matches; for "aaa" and target
            // "aa" it colors 0–2 and 1–3.
            startIndex = lowerText.indexOf(lowerTarget, startIndex + 1);
            if (startIndex == -1) {
                return;
            }

            // The end is clamped to the builder's length so setSpan never gets an index past the
            // text.
            int endIndex = Math.min(startIndex + target.length(), s.length());
            if (startIndex <= endIndex) {
                // SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge is not colored.
                s.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(R.color.translate_hight_text_color)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Reuses the holder stored as the view tag, or builds one by finding the child views for this
     * position's type and tags the view with it.
     */
    private BaseHolder getHolder(int position, View convertView) {
        BaseHolder holder = null;
        if (convertView.getTag() == null) {
            switch (this.getItemViewType(position)) {
                case VIEW_TYPE_HEADER: {
                    HeaderHolder header = new HeaderHolder();
                    header.countView = (TextView) convertView.findViewById(R.id.search_result_count_view);
                    header.itemView = convertView;
                    header.viewType = VIEW_TYPE_HEADER;
                    convertView.setTag(header);
                    holder = header;
                    break;
                }
                case VIEW_TYPE_FOOTER: {
                    HeaderHolder footer = new HeaderHolder();
                    // The footer layout fills countView and progressBar, while the header holder
                    // leaves progressBar null; only footer rows touch the bar in bindHolder.
                    footer.countView = (TextView) convertView.findViewById(R.id.load_from_remote_txt);
                    footer.itemView = convertView;
                    footer.progressBar = (WpsProgressBar) convertView.findViewById(R.id.load_from_remote_progressbar);
                    footer.viewType = VIEW_TYPE_FOOTER;
                    convertView.setTag(footer);
                    holder = footer;
                    break;
                }
                case VIEW_TYPE_CONVERSATION: {
                    ConversationHolder conversation = new ConversationHolder();
                    conversation.portraitWrapper = convertView.findViewById(R.id.portrait_wrapper);
                    conversation.iconType = (ImageView) convertView.findViewById(R.id.iv_type_icon);
                    conversation.portrait = (ImageView) convertView.findViewById(miuix.waterbox.R.id.portrait);
                    conversation.senders = (TextView) convertView.findViewById(R.id.senders);
                    conversation.subject = (TextView) convertView.findViewById(R.id.subject);
                    conversation.snippet = (TextView) convertView.findViewById(R.id.snippet);
                    conversation.unreadState = (ImageView) convertView.findViewById(R.id.unread_state);
                    conversation.date = (TextView) convertView.findViewById(R.id.date);
                    conversation.paperclip = (ImageView) convertView.findViewById(R.id.paperclip);
                    conversation.start = (ImageView) convertView.findViewById(R.id.start);
                    conversation.rlContainer = convertView.findViewById(R.id.rl_container);
                    conversation.remoteEmail = (ImageView) convertView.findViewById(R.id.iv_remote_email);
                    conversation.viewType = VIEW_TYPE_CONVERSATION;
                    convertView.setTag(conversation);
                    holder = conversation;
                }
            }
        } else {
            Object tag = convertView.getTag();
            holder = (BaseHolder) tag;
        }
        return holder;
    }

    /**
     * Returns a colored copy of fullText, or null when either string is empty so callers show the
     * raw text.
     */
    private CharSequence highlight(String fullText, String keyword) {
        if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(fullText)) {
            int contentInd = fullText.toLowerCase().indexOf(keyword.toLowerCase());

            // Shorten a long leading part so the match stays visible.
            if (contentInd != -1) {
                // A match ending past character 30 is moved forward: for a 3-character keyword at
                // index 40, 43 > 30, so the text becomes "...." plus the substring from index 30,
                // and the match now starts at index 14.
                if (keyword.length() + contentInd > 30) {
                    int startIndex = contentInd - 10;
                    // If the match begins within the first 10 characters, startIndex is not
                    // positive and the text is kept whole, even though the match ends past 30.
                    if (startIndex > 0) {
                        fullText = "...." + fullText.substring(startIndex);
                    }
                }
            }

            // The possibly shortened text is searched again, so every match left in it is colored,
            // not only the first.
            SpannableStringBuilder s = new SpannableStringBuilder(fullText);
            this.highlightMatches(s, fullText, keyword);
            return s;
        } else {
            return null;
        }
    }

    public int getFilterType() {
        return this.filterType;
    }

    /**
     * Footer clicks, type 1, may start a remote search; conversation clicks, type 2, select the
     * row and open its detail screen. Other types do nothing.
     */
    public void onItemClick(int positon, View view) {
        Message3 item = (Message3) this.getItem(positon);
        switch (item.getType()) {
            case 1: {
                // This compares the unmasked value, so 8 with any extra bit outside the mask set
                // does not return here.
                if (this.filterType == 8) {
                    return;
                }

                if (this.searchEnded || "pop3".equals(this.protocol)) {
                    return;
                }

                // callBack must have been set with setCallBack before this point.
                this.callBack.searchRemote();
                break;
            }
            case 2: {
                // Exactly one row ends up selected; bindHolder then gives it the selected
                // background after notifyDataSetChanged.
                for (int index = 0; index < this.getCount(); index++) {
                    ((Message3) this.items.get(index)).setSelected(positon == index);
                }
                this.notifyDataSetChanged();
                KeyboardUtil.hideSoftInput(view);

                // Navigation only happens when the callback is a MailSearchFragment, which
                // supplies the right-pane controller, the account and the chat view model.
                if (this.callBack instanceof MailSearchFragment) {
                    NavControllerWrapper navController = ((MailSearchFragment) this.callBack).getRightNavController();
                    Bundle argMap = new Bundle();
                    Folder2 folder = AttachmentUtils.INSTANCE.loadFolder(item.getMailboxId());
                    argMap.putParcelable("account", SerializeHelperKt.wrapAccount(((MailSearchFragment) this.callBack).account));
                    argMap.putParcelable("folder", SerializeHelperKt.wrapFolder(folder));
                    argMap.putInt("conversationPosition", 0);
                    // True for rows whose mailbox equals targetMailboxId, the same test that shows
                    // the remote-email icon.
                    argMap.putBoolean("search_remote_email", (item.getMailboxId() == this.targetMailboxId));
                    argMap.putInt("conversationsourceType", 7);

                    ((MailSearchFragment) this.callBack).chatViewModel.updateChatConversationData(item.getConversationId(), item.getId());
                    // Single-top launch and popping back to the welcome destination, keeping it,
                    // stop detail screens from stacking up.
                    navController.navigate(R.id.secureConversationDetailFragment, argMap,
                            NavArgsFactory.defaultOptionsBuilder().setLaunchSingleTop(true).setPopUpTo(R.id.welcomeFragment, false).build());
                }
                break;
            }
        }
    }

    /**
     * A null list keeps the current items, but childCount is always masked into filterType and the
     * list is always refreshed.
     */
    public void setItems(List items, int childCount) {
        if (items != null) {
            this.items = items;
        }

        this.filterType = childCount & 126;
        this.notifyDataSetChanged();
    }

    public void setCallBack(SearchRemoteCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not stay with an item when the list changes.
        return (long) position;
    }

    @Override
    public int getItemViewType(int position) {
        return ((Message3) this.getItem(position)).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled view is inflated again when its holder's type differs from the row's type;
        // every view this adapter creates carries a holder tag, so the cast holds for its own
        // views.
        if (convertView == null || ((BaseHolder) convertView.getTag()).viewType != this.getItemViewType(position)) {
            View inflated;
            switch (getItemViewType(position)) {
                case 0:
                    inflated = this.inflater.inflate(R.layout.search_header_layout_new, parent, false);
                    convertView = inflated;
                    break;
                case 1:
                    inflated = this.inflater.inflate(R.layout.search_footer_layout, parent, false);
                    convertView = inflated;
                    break;
                case 2:
                    inflated = this.inflater.inflate(R.layout.conversation_item_view_common, parent, false);
                    convertView = inflated;
            }
        }
        // getHolder finds the tag null only on a view inflated just above, so the holder is built
        // once per inflated view.
        this.bindHolder(this.getHolder(position, convertView), position);
        return convertView;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Unlike the constructor and setItems, this stores the value unmasked, and getFilterType
     * returns it unchanged.
     */
    public void setFilterType(int filterType) {
        this.filterType = filterType;
        this.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * viewType records which layout a cached view was inflated for, so getView can decide whether
     * it can be reused.
     */
    private abstract static class BaseHolder {
        protected int viewType;
    }

    /**
     * Holder for both header and footer rows; progressBar is null for header rows.
     */
    private static class HeaderHolder extends SearchAdapter.BaseHolder {
        private TextView countView;
        private WpsProgressBar progressBar;
        protected View itemView;

        private HeaderHolder() {
            super();
        }
    }

    /**
     * Holds every child view of a conversation row, looked up once in getHolder so bindHolder can
     * skip findViewById on reuse.
     */
    private static class ConversationHolder extends SearchAdapter.BaseHolder {
        private View portraitWrapper;
        private ImageView portrait;
        private TextView senders;
        private TextView subject;
        private TextView snippet;
        private ImageView unreadState;
        private TextView date;
        private ImageView paperclip;
        public ImageView start;
        public ImageView iconType;
        public View rlContainer;
        public ImageView remoteEmail;

        private ConversationHolder() {
            super();
        }
    }

    /**
     * Called from onItemClick when a footer click asks for results from the server.
     */
    public interface SearchRemoteCallBack {
        void searchRemote();
    }
}
