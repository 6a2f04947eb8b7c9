/*
 * Binds a list of conversation messages to card rows in a RecyclerView. Each row shows sender,
 * recipients, time, snippet, star and unread markers, plus a cached attachment view when the
 * message has attachments. Selection is a set of row positions: click and long-click change it in
 * edit mode, selectAll fills it, and each row's checkbox shows it. Every row view carries its
 * position and message as tags, which the shared listeners read back before calling the registered
 * ItemClickListener. Expansion state for attachments lives in one AttachmentCallback shared by all
 * attachment views.
 */
package com.android.email.browse;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.collection.LruCache;
import androidx.core.text.BidiFormatter;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.ContactInfoSource;
import com.android.email.FormattedDateBuilder;
import com.android.email.R;
import com.android.email.photomanager.LetterTileProvider;
import com.android.email.preferences.MailPrefs;
import com.android.email.providers.Account;
import com.android.email.providers.Message;
import com.android.email.ui.AccountController;
import com.android.email.ui.AggregationController;
import com.android.email.ui.ConversationViewManager;
import com.android.email.utils.CollectionUtils;
import com.android.email.utils.ResourcesUtils;
import com.android.email.utils.Utils;
import com.android.email.utils.ViewUtils;
import com.android.email.utils.helper.ConversationSplitHelper;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.utility.TextUtilities;
import com.garberex.appcompat.checkbox.COUICheckBox;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 邮件话题列表的adapter
 *
 */

public class AggregationConversationViewAdapter extends RecyclerView.Adapter<AggregationConversationViewAdapter.ViewHolder> {

    // 用来存储当前列表的地址.
    protected Map<String, Address> addressMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Holds row positions, not message ids. removeItem and setMessages leave the set unchanged, so
     * after a list change it refers to whatever rows now sit at those positions.
     */
    private HashSet<Integer> selectedPositions = new HashSet<>();
    /**
     * item内边距
     */
    private static final int ITEM_PADDING = ResourcesUtils.getDimensionPixelSize(R.dimen.conv_mode_item_padding);

    private Context context;
    private List<ConversationMessage> messages;
    private MessageHeaderAssistant headerAssistant;
    private int avatarSize;
    private ContactInfoSource contactInfoSource;
    private final AccountController accountController;
    private ItemClickListener itemClickListener;
    /**
     * Read by both click listeners and on every bind. setEditMode only changes this flag, so rows
     * show the new mode once they are rebound.
     */
    private boolean editMode;
    /**
     * Shared by the sender name and avatar of every row. It reads the address and name tags set in
     * onBindViewHolder, and ignores taps in edit mode, taps with an empty address, and taps when
     * no listener is set.
     */
    private View.OnClickListener addressClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (editMode) {
                return;
            }
            if (itemClickListener != null) {

                String address = (String) v.getTag(R.id.email_address_key);
                String name = (String) v.getTag(R.id.email_name_key);
                if (TextUtils.isEmpty(address)) {
                    return;
                }
                itemClickListener.onSenderClick(address, name);
            }
        }
    };
    /**
     * 邮件正文，附件缓存
     */
    private LruCache<Long, ConversationAttachmentView> attachmentViewCache;
    private final LoaderManager loaderManager;

    /**
     * Created lazily by getAttachmentCallback and then shared by every attachment view, so
     * expansion state outlives any single row.
     */
    private AttachmentCallback attachmentCallback;
    private final ConversationAccountController conversationAccountController;
    private final AggregationController aggregationController;
    /**
     * One LayoutParams instance is built on first use and reused for every attachment view that is
     * added.
     */
    private LinearLayout.LayoutParams attachmentLayoutParams;

    /**
     * 最后一张卡片底部的占位边距
     */
    private int bottomMargin;
    /**
     * The personal-name part of the account's address. It stays null for a virtual account or no
     * account, and then the recipient fallback in onBindViewHolder is an empty string.
     */
    private String accountEmail;
    /**
     * In edit mode, a tap toggles the row's position in selectedPositions and rebinds that row so
     * its checkbox updates. The listener is told about the tap in either mode.
     */
    private View.OnClickListener itemClickListenerForView = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int position = (Integer) v.getTag(R.id.conversation_position);
            ConversationMessage conversationMessage = (ConversationMessage) v.getTag(R.id.conversation_message);

            if (editMode) {
                if (selectedPositions.contains(position)) {
                    selectedPositions.remove(position);
                } else {
                    selectedPositions.add(position);
                }
                notifyItemChanged(position);
            }
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, conversationMessage, position);
            }
        }
    };
    /**
     * Outside edit mode, a long press preselects the row unless its conversation is in use. In
     * edit mode it removes the row from the selection. Returning true consumes the press, so no
     * click follows it.
     */
    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int position = (Integer) v.getTag(R.id.conversation_position);
            ConversationMessage conversationMessage = (ConversationMessage) v.getTag(R.id.conversation_message);

            if (editMode) {
                selectedPositions.remove(position);
            } else {
                //如果当前mail可用，
                if (!ConversationViewManager.isConversationInUse(String.valueOf(conversationMessage.id))) {
                    selectedPositions.add(position);
                }
            }
            if (itemClickListener != null) {
                itemClickListener.onItemLongClick(v, conversationMessage, position);
            }
            return true;
        }
    };

    /**
     * The message list is kept by reference, not copied, so removeItem and clear also change the
     * caller's list.
     */
    public AggregationConversationViewAdapter(Context context, LoaderManager loaderManager, AccountController accountController,
                                              AggregationController aggregationController,
                                              ConversationAccountController conversationAccountController, List<ConversationMessage> sortedConversations,
                                              ContactInfoSource contactInfoSource, boolean editMode) {
        this.context = context;
        this.loaderManager = loaderManager;
        this.conversationAccountController = conversationAccountController;
        this.accountController = accountController;
        this.aggregationController = aggregationController;
        this.contactInfoSource = contactInfoSource;
        this.avatarSize = context.getResources().getDimensionPixelOffset(R.dimen.common_icon_size_large);
        this.messages = sortedConversations;
        LetterTileProvider tileProvider = new LetterTileProvider(context.getResources());
        headerAssistant = new MessageHeaderAssistant(tileProvider, accountController.getVeiledAddressMatcher(), BidiFormatter.getInstance());
        bottomMargin = ResourcesUtils.getDimensionPixelSize(R.dimen.conv_mode_recycle_view_margin_bottom);
        Account account = accountController.getAccount();
        if (account != null) {
            if (!account.isVirtualAccount()) {
                accountEmail = getAddress(account.getEmailAddress()).getPersonal();
            }

        }
        this.editMode = editMode;

    }

    /**
     * 获取某个邮箱地址的Address
     *
     * @param emailAddress
     * @return
     */
    protected Address getAddress(String emailAddress) {
        // Lookups go through the shared addressMap. The same map is passed to buildHeaderSummary
        // during binding.
        return Utils.getAddress(addressMap, emailAddress);
    }

    private ConversationAttachmentView.AttachmentViewCallbacks getAttachmentCallback() {
        if (attachmentCallback == null) {
            attachmentCallback = new AttachmentCallback();
        }
        return attachmentCallback;
    }

    /**
     * 是否显示联系人头像
     *
     * @return
     */
    private boolean showSenderAvatars() {
        // Read on every bind, so a preference change appears on rows as they are rebound.
        return MailPrefs.getInstance().isShowAvatarEnabled();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // onBindViewHolder casts itemView to AggregationConversationItemView, so the root of this
        // layout must be that type.
        View rootView = LayoutInflater.from(context).inflate(R.layout.aggregation_list_item, parent, false);
        return new ViewHolder(rootView);
    }

    /**
     * Looks up the row's child views once per holder, so binding does no view lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        AggregationConversationItemView rootView;
        COUICheckBox checkBox;
        MessageHeaderContactBadge senderAvatar;
        TextView timeView;
        TextView senderNameView;
        TextView toView;
        AppCompatImageView unreadPointView;
        AppCompatImageView unreadPointRingView;
        AppCompatImageView starView;
        TextView snippetView;
        TextView inlineImageView;
        LinearLayout contentLayout;
        LinearLayout attachmentContainer;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root);
            checkBox = itemView.findViewById(R.id.check_box);
            senderAvatar = itemView.findViewById(R.id.sender_avatar);
            timeView = itemView.findViewById(R.id.tv_time);
            senderNameView = itemView.findViewById(R.id.tv_sender);
            toView = itemView.findViewById(R.id.tv_to);
            unreadPointView = itemView.findViewById(R.id.iv_unread_point);
            unreadPointRingView = itemView.findViewById(R.id.iv_unread_point_ring);
            starView = itemView.findViewById(R.id.iv_star);
            snippetView = itemView.findViewById(R.id.tv_snippet);
            inlineImageView = itemView.findViewById(R.id.tv_body_inline_pic);
            contentLayout = itemView.findViewById(R.id.ll_content);
            attachmentContainer = itemView.findViewById(R.id.list_conversation_attachment_view_parent);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        if (getItemCount() == 0) {
            return;
        }
        //如果是最后一项，则要占位margin
        if (position == getItemCount() - 1) {
            ViewUtils.setBottomMargin(viewHolder.rootView, bottomMargin);
        } else {
            ViewUtils.setBottomMargin(viewHolder.rootView, 0);
        }


        ConversationMessage message = messages.get(position);
        //提取message中的所有邮箱地址，用于加载名字
        String[] fromArray = message.getFromAddresses();
        String[] toArray = message.getToAddresses();
        String[] ccArray = message.getCcAddresses();
        String[] bccArray = message.getBccAddresses();
        // allArray concatenates from, to, cc and bcc, in that order. For example, lengths 1, 2, 0
        // and 1 give four slots: from at 0, to at 1 to 2, and bcc at 3.
        String[] allArray = new String[fromArray.length + toArray.length + ccArray.length + bccArray.length];
        System.arraycopy(fromArray, 0, allArray, 0, fromArray.length);
        System.arraycopy(toArray, 0, allArray, fromArray.length, toArray.length);
        System.arraycopy(ccArray, 0, allArray, fromArray.length + toArray.length, ccArray.length);
        System.arraycopy(bccArray, 0, allArray, fromArray.length + toArray.length + ccArray.length, bccArray.length);

        String fromAddress = message.getFrom();
        Address sender = getAddress(fromAddress);
        boolean showSenderAvatars = showSenderAvatars();
        // With avatars on, the badge is bound to the sender's contact info. With avatars off, the
        // badge is hidden.
        if (showSenderAvatars) {
            headerAssistant.bindContactBadge(contactInfoSource, sender, viewHolder.senderAvatar,
                    avatarSize, avatarSize, 0.5F);
            viewHolder.senderAvatar.setVisibility(View.VISIBLE);
        } else {
            viewHolder.senderAvatar.setVisibility(View.GONE);
        }
        // 设置发件人姓名
        String messageSenderName = headerAssistant.getBidiWrappedName(sender);
        viewHolder.senderNameView.setText(messageSenderName);

        // A null sender gives empty tags, and addressClickListener then does nothing.
        String senderAddress = sender != null ? sender.getAddress() : "";
        String senderName = sender != null ? sender.getPersonal() : "";
        // 点击时从tag中取出发件人的地址和名字
        viewHolder.senderNameView.setTag(R.id.email_address_key, senderAddress);
        viewHolder.senderNameView.setTag(R.id.email_name_key, senderName);
        viewHolder.senderNameView.setOnClickListener(addressClickListener);
        viewHolder.senderAvatar.setTag(R.id.email_address_key, senderAddress);
        viewHolder.senderAvatar.setTag(R.id.email_name_key, senderName);
        viewHolder.senderAvatar.setOnClickListener(addressClickListener);
        FormattedDateBuilder dateBuilder = new FormattedDateBuilder(context);
        CharSequence sendDateText = dateBuilder.formatShortSmart(message.dateMillis);
        viewHolder.timeView.setText(sendDateText);

        // The summary is built from every address in allArray, using the shared addressMap.
        CharSequence recipientSummaryText = headerAssistant.buildHeaderSummary(context, null, addressMap,
                51, allArray, false);

        // With no summary, the account's own name stands in as the recipient, or an empty string
        // if it is unknown. Both branches format the text the same way.
        if (TextUtils.isEmpty(recipientSummaryText)) {
            recipientSummaryText = TextUtils.isEmpty(accountEmail) ? "" : accountEmail;
            viewHolder.toView.setText(ResourcesUtils.getStringWithArgs(R.string.list_conversation_item_message_to, recipientSummaryText));
        } else {
            viewHolder.toView.setText(ResourcesUtils.getStringWithArgs(R.string.list_conversation_item_message_to, recipientSummaryText));
        }

        viewHolder.snippetView.setMaxLines(3);
        //如果没有正文摘要
        CharSequence snippetText = message.snippet == null ? "" : message.snippet.trim();
        // A null or whitespace-only snippet shows the no-content text and hides the inline image
        // label.
        if (TextUtils.isEmpty(snippetText)) {
            viewHolder.snippetView.setText(R.string.no_content_in_body);
            viewHolder.inlineImageView.setVisibility(View.GONE);
        } else {
            // Otherwise the snippet is formatted. If the message lists inline images, their names
            // are removed and the label is shown. The result is then trimmed again.
            snippetText = TextUtilities.formatSnippet(snippetText.toString());
            String inlineImages = message.getInlineImages();
            if (!TextUtils.isEmpty(inlineImages)) {
                snippetText = TextUtilities.removeInlinePics(snippetText.toString(), inlineImages);
                viewHolder.inlineImageView.setVisibility(View.VISIBLE);
                viewHolder.inlineImageView.setText(ResourcesUtils.getString(R.string.body_inline_pic_text));
            } else {
                viewHolder.inlineImageView.setVisibility(View.GONE);
            }
            snippetText = snippetText.toString().trim();//去掉首尾的空白和换行符
            viewHolder.snippetView.setText(snippetText);
        }
        viewHolder.snippetView.setVisibility(TextUtils.isEmpty(snippetText) ? View.GONE : View.VISIBLE);
        // 是否显示星标
        viewHolder.starView.setVisibility(message.starred ? View.VISIBLE : View.INVISIBLE);

        //如果显示联系人头像或者已读，则不显示未读点，否则显示
        viewHolder.unreadPointView.setVisibility((showSenderAvatars || message.read) ? View.GONE : View.VISIBLE);
        //如果显示头像并且未读，则显示未读圆环
        viewHolder.unreadPointRingView.setVisibility((showSenderAvatars && !message.read) ? View.VISIBLE : View.GONE);
        // Top and sides always use ITEM_PADDING. Only the bottom drops to 0 when the message has
        // attachments, so the attachment container sits right below the content.
        int itemPadding = ITEM_PADDING;
        int contentPadding = ITEM_PADDING;
        //如果有附件，item底部边距为0
        if (message.hasAttachments) {
            itemPadding = 0;
        }
        //根据是否含有附件决定item底部内边距
        viewHolder.contentLayout.setPadding(contentPadding, contentPadding, contentPadding, itemPadding);


        // Attachment views are cached per message id, up to 20, and reused across binds. On a
        // cache hit, the view is first detached from its old parent, because a view that already
        // has a parent cannot be added to another one.
        if (message.hasAttachments) {
            if (attachmentViewCache == null) {
                attachmentViewCache = new LruCache<>(20);//允许缓存的元素数量为20
            }

            ConversationAttachmentView attachmentView = null;
            if (!CollectionUtils.isLruCacheEmpty(attachmentViewCache)) {
                attachmentView = attachmentViewCache.get(message.id);
            }

            if (attachmentView == null) {
                attachmentView = (ConversationAttachmentView) View.inflate(context, R.layout.list_conversation_attachment_view, null);
                attachmentViewCache.put(message.id, attachmentView);
            } else {
                ViewGroup parent = (ViewGroup) attachmentView.getParent();
                if (parent != null) {
                    parent.removeView(attachmentView);
                }
            }

            if (attachmentLayoutParams == null) {
                attachmentLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }

            // The container is emptied first, so a recycled row never shows another message's
            // attachment view.
            viewHolder.attachmentContainer.removeAllViews();
            viewHolder.attachmentContainer.addView(attachmentView, attachmentLayoutParams);

            // Callbacks are set again on every bind because the view may come from the cache. All
            // views share one AttachmentCallback.
            attachmentView.setupCallbacks(loaderManager, conversationAccountController,
                    getAttachmentCallback(), aggregationController.getListFragment(), true);
            attachmentView.bind(null, message, false);
            // Expansion is read from the shared callback. It is true only after a user-initiated
            // download request for this message id.
            attachmentView.setExpand(getAttachmentCallback() instanceof AttachmentCallback ? ((AttachmentCallback) getAttachmentCallback()).isExpanded(message.id) : false);

            viewHolder.attachmentContainer.setVisibility(View.VISIBLE);
        } else {
            // Clear references to the attachment drawn for this message.
            message.attachments = null;
            viewHolder.attachmentContainer.setVisibility(View.GONE);
        }


        // Checkbox state 2 marks a selected position and 0 an unselected one.
        viewHolder.checkBox.setState(selectedPositions.contains(position) ? 2 : 0);
        viewHolder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);

        // The click and long-click listeners read these tags back, so they must be refreshed on
        // every bind.
        viewHolder.itemView.setTag(R.id.conversation_position, position);
        viewHolder.itemView.setTag(R.id.conversation_message, message);
        //给item添加监听事件
        viewHolder.itemView.setOnClickListener(itemClickListenerForView);
        viewHolder.itemView.setOnLongClickListener(itemLongClickListener);
        ((AggregationConversationItemView) viewHolder.itemView).setIsEditMode(editMode);
        //编辑模式下，话题必须可用，也就是没在分屏中打开，item才可用

        if (editMode) {
            boolean enable = ConversationViewManager.isConversationInUse(String.valueOf(message.id));
            // In edit mode, a row whose conversation is in use is disabled. Outside edit mode
            // every row is enabled again, because a recycled row may have been disabled earlier.
            ConversationSplitHelper.setViewEnabled(viewHolder.itemView, !enable);
        } else {
            ConversationSplitHelper.setViewEnabled(viewHolder.itemView, true);
        }

    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * After a removal, the rows below shift up, and rebinding from the removed position to the end
     * refreshes their position tags. For example, removing position 1 from 5 items leaves 4 and
     * rebinds positions 1 to 3.
     */
    public void removeItem(int position) {
        messages.remove(position);
        notifyItemRemoved(position);
        if (position < messages.size()) {
            notifyItemRangeChanged(position, messages.size() - position);
        }
    }

    /**
     * 针对邮件列表全选使用
     */
    public void selectAll() {
        // Rebuilds the selection from scratch, adding every position whose conversation is not in
        // use. Nothing is notified here, so rows redraw only when the caller refreshes the
        // adapter.
        selectedPositions.clear();
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            //当前mail可用
            ConversationMessage conversationMessage = getMessages().get(i);
            if (!ConversationViewManager.isConversationInUse(String.valueOf(conversationMessage.id))) {
                selectedPositions.add(i);
            }

        }

    }

    public void clearSelection() {
        // This does not notify either, so visible checkboxes keep their state until they are
        // rebound.
        selectedPositions.clear();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public List<ConversationMessage> getMessages() {
        // Returns the live list, not a copy.
        return messages;
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    public void setMessages(List<ConversationMessage> sorted) {
        // A null list is ignored and the current list kept. The selection set is not touched.
        if (sorted == null) {
            return;
        }
        messages = sorted;
        notifyDataSetChanged();
    }

    public void clear() {
        // Empties the caller's message list, the address map, the cached attachment views and the
        // expansion state. No notify call follows, so the caller must refresh the view.
        addressMap.clear();
        messages.clear();//释放列表数据
        if (attachmentViewCache != null) {
            //清空附件view的缓存
            attachmentViewCache.evictAll();
        }
        if (attachmentCallback != null) {
            attachmentCallback.clear();
        }

    }

    /**
     * Receives row taps, long presses, and taps on a row's sender name or avatar. Sender taps are
     * only delivered when the sender address is not empty.
     */
    public interface ItemClickListener {
        void onItemClick(View v, ConversationMessage message, int position);

        void onItemLongClick(View v, ConversationMessage message, int position);

        void onSenderClick(String email, String name);
    }


    /**
     * Tracks which messages have their attachment view expanded, keyed by message id. The set is
     * created on the first user-initiated request.
     */
    public static class AttachmentCallback implements ConversationAttachmentView.AttachmentViewCallbacks {
        /**
         * 用来保存附件界面展开的id
         */
        private Set<Long> expandedIds = null;

        @Override
        public void onAttachmentsUpdated(Message message) {
            // Nothing.
        }

        public void clear() {
            if (expandedIds != null) {
                expandedIds.clear();
            }
        }

        /**
         * False until at least one id has been added.
         */
        public boolean isExpanded(long messageId) {
            return !(expandedIds == null) && expandedIds.contains(messageId);
        }

        @Override
        public void onAttachmentDownloadRequested(long messageId, boolean userInitiated) {
            // A user-initiated request marks the message as expanded. Any other request for that
            // id removes the mark, so the next bind shows it collapsed.
            if (userInitiated) {
                if (expandedIds == null) {
                    expandedIds = new HashSet<>();
                }
                expandedIds.add(messageId);
            } else if (expandedIds != null && expandedIds.contains(messageId)) {
                expandedIds.remove(messageId);
            }
        }

    }
}
