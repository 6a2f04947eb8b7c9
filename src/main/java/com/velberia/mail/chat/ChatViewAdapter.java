/*
 * Binds the conversation's ChatMessage items, which an AsyncListDiffer hands over through
 * onCurrentListChanged, into left-side or right-side rows. Each row shows sender, time, star and
 * unread marks, avatar, body, a recipient summary and attachment bars. Attachments are drawn at
 * once from the message, then redrawn whenever a per-URI LiveData from the chat view model emits;
 * bars are found again by tag, reused from a scrap queue or inflated, and all but the first two
 * sit behind a drop-down. Expanded ids, loaded ids, the LiveData map and static widths persist
 * across binds. Taps go to the controller, and select mode redirects them to the whole row.
 */
package com.velberia.mail.chat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;
import com.email.sdk.customUtil.sdk.Uri2;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.R;
import com.velberia.email.mail.attachment.AttachmentDialogFragment;
import com.velberia.email.mail.attachment.AttachmentFilter;
import com.velberia.email.mail.attachment.AttachmentOffOn;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.browse.MessageAttachmentBar;
import com.velberia.mail.preferences.MailPrefs;
import com.android.email.providers.Account;
import com.android.email.providers.Attachment;
import com.android.email.providers.Message;
import com.velberia.mail.utils.PerformanceLogUtils;
import com.norvavio.mail.appcompat.app.AppCompatActivity;
import com.norvavio.mail.appcompat.app.WpsProgressBar;
import com.norvavio.multiwindow.detailcontent.viewmodel.ChatViewModel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import miuix.appcompat.app.Fragment;

public class ChatViewAdapter extends RecyclerView.Adapter<ChatViewUtils.ViewHolder>
        implements AsyncListDiffer.ListListener<ChatMessage> {

    /**
     * Receives item clicks, long clicks and select-mode clicks; the adapter also casts it to
     * ChatViewController for select-mode, scrolling and view-model queries, so it must be that
     * type.
     */
    public ChatViewUtils.ChatFragmentOperation mController;

    /**
     * Built from the fragment's themed context in the constructor, so every row, measure layout
     * and attachment bar inflated here takes the fragment's theme.
     */
    private LayoutInflater mInflater;
    private Context mContext;
    private Fragment mFragment;
    /**
     * Available row width in pixels; onCreateViewHolder overwrites it with the parent's measured
     * width, and calFromMaxWidth derives the recipient-name limit from it.
     */
    private int mPageWidth;
    /**
     * Ids of messages whose hidden attachment container is open; binding reads it to restore the
     * arrow, its label and the download-all link when a row is rebound or recycled.
     */
    private ArrayList<Long> mAttachmentListExpandable = new ArrayList<>();
    /**
     * Extra bottom margin given only to the last row, read once from resources and truncated to
     * whole pixels by the cast.
     */
    private final int lastItemMarginBottom;
    /**
     * Id of the row just above the current last row; when that row is bound next, its bottom
     * margin goes back to 0 and this field goes back to 0.
     */
    private long mBottomMarginId = 0;
    /**
     * Ids of messages already bound with their body loaded; the first loaded bind of a message
     * forces its attachment views to be rebuilt.
     */
    private Set<Long> mMessagesLoaded = new HashSet<>();
    private static final String TAG = "ChatMsgViewAdapter";
    private Account mAccount;
    /**
     * Attachment bars removed by destroyAttachment, queued so renderBarAttachments can reuse them
     * instead of inflating new ones.
     */
    private ArrayDeque<View> mScrapViews = new ArrayDeque<>();
    /**
     * Set by enableLongClick; while false, ItemLongClickListener lets long presses pass unhandled.
     */
    private boolean mEnableLongClick = true;

    /**
     * Passed as the last argument of every MessageAttachmentBar.render call this adapter makes.
     */
    private static final long DOWNLOAD_CALL_BACK_RESULT_IS_CHAT = -2;

    /**
     * Backing list for all positions; it is replaced wholesale by the differ's current list and
     * never edited in place here.
     */
    private List<ChatMessage> mCacheItemList = new ArrayList<>();

    /**
     * mContext is the fragment's activity, which is what the AppCompatActivity checks in the
     * attachment code test.
     */
    public ChatViewAdapter(Fragment fragment, ChatViewUtils.ChatFragmentOperation controller,
            Account account) {
        this.mFragment = fragment;
        mContext = fragment.getActivity();
        this.mController = controller;
        this.mAccount = account;
        lastItemMarginBottom = (int) mContext.getResources().getDimension(
                R.dimen.chat_view_last_item_margin_bottom);
        mInflater = LayoutInflater.from(fragment.getThemedContext());
    }

    /**
     * Parent that temporary measure layouts are attached to; it must be set through setMeasureView
     * before binding any message whose expand height is still 0.
     */
    private ViewGroup mMeasureView = null;

    public void setMeasureView(ViewGroup viewGroup) {
        mMeasureView = viewGroup;
    }

    public void setPageWidth(int width) {
        mPageWidth = width;
    }

    /**
     * Returns null instead of throwing for any index outside 0..size-1, such as -1 or a stale
     * position after the list shrank.
     */
    public ChatMessage getItem(int index) {
        if (getItemCount() > index && index >= 0) {
            return mCacheItemList.get(index);
        }
        return null;
    }

    /**
     * Click handler for the attachment drop-down row; it opens or closes the hidden attachment
     * container and keeps the arrow icon, its label, the message's collapse flag and the
     * download-all link in step.
     */
    public class ImageDownloadListener implements View.OnClickListener {

        private ChatViewUtils.ViewHolder mViewHolder;
        private ChatMessage mChatCacheItem;
        private Context mContext;

        ImageDownloadListener(ChatViewUtils.ViewHolder viewHolder, ChatMessage chatCacheItem, Context context) {
            mViewHolder = viewHolder;
            mChatCacheItem = chatCacheItem;
            mContext = context;
        }

        @Override
        public void onClick(View v) {
            // Flips the container and records the message id first, independent of the arrow check
            // that follows.
            toggleAttachmentBarListVisibility(
                    mViewHolder.mAttachmentHolder.mAttachmentBarListOriginInvisible,
                    mChatCacheItem);
            // The arrow's tag holds the drawable id last set on it; any tag other than the down
            // arrow means the list was open, so it now shows as closed. A null tag falls to the
            // opening branch.
            if ((mViewHolder.mAttachmentHolder.mUpDown.getTag() != null) && (((Integer) mViewHolder.mAttachmentHolder.mUpDown
                    .getTag()).intValue() != R.drawable.more_atts_down)) {
                mViewHolder.mAttachmentHolder.mUpDown.setTag(R.drawable.more_atts_down);
                mViewHolder.mAttachmentHolder.mUpDown.setImageResource(R.drawable.more_atts_down);
                mViewHolder.mAttachmentHolder.mAttachmentCount
                        .setText(R.string.show_attachment);
                // Mirrors the state into the message's gesture flag, which setItemRefresh reads to
                // rebuild mAttachmentListExpandable on the next bind.
                mChatCacheItem.getGestureSign().setMattCllaps(false);
                mViewHolder.mAttachmentHolder.mDownloadAll.setVisibility(View.GONE);
            } else {
                mViewHolder.mAttachmentHolder.mUpDown.setTag(R.drawable.more_atts_up);
                mViewHolder.mAttachmentHolder.mUpDown.setImageResource(R.drawable.more_atts_up);
                mViewHolder.mAttachmentHolder.mAttachmentCount
                        .setText(R.string.hide_attachment);
                mChatCacheItem.getGestureSign().setMattCllaps(true);
                // The tag is the allAttachmentsCanceled value stored by renderBarAttachments, true
                // only when every attachment is already saved; in that case the link stays hidden.
                Boolean downLoadAllVisible = (Boolean) mViewHolder.mAttachmentHolder.mDownloadAll.getTag();
                // only there is something show that we provide the "download all" link
                if (downLoadAllVisible != null ? downLoadAllVisible : false) {
                    mViewHolder.mAttachmentHolder.mDownloadAll.setVisibility(View.GONE);
                } else {
                    mViewHolder.mAttachmentHolder.mDownloadAll.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * Long-click handler shared by most views of a row; it forwards the pressed view and the
     * holder's current adapter position to the controller.
     */
    public class ItemLongClickListener
            implements View.OnLongClickListener {

        private ChatViewUtils.ViewHolder viewHolder;

        ItemLongClickListener(ChatViewUtils.ViewHolder holder) {
            viewHolder = holder;
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long press unconsumed, so no long-click action runs while
            // disabled.
            if (!mEnableLongClick) {
                return false;
            }
            // The position is read at press time rather than captured at bind, so it stays correct
            // after items move.
            mController.onViewLongClick(v, viewHolder.getBindingAdapterPosition());
            return true;
        }
    }

    @Override
    public int getItemCount() {
        return mCacheItemList.size();
    }

    @Override
    public ChatViewUtils.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        // item types up to 2 use the right-side layout
        if (viewType <= ChatCacheItemUtils.TYPE_COM_MORE_ATT) {
            // With a null root the layout's own root layout_ attributes are not applied;
            // RecyclerView supplies default layout parameters when it attaches the view.
            view = mInflater.inflate(R.layout.chat_item_right, null);
        } else {
            view = mInflater.inflate(R.layout.chat_item_left, null);
        }
        // Each new holder refreshes the page width from the RecyclerView's current measured width,
        // which calFromMaxWidth uses on the next bind.
        mPageWidth = parent.getMeasuredWidth();
        ChatViewUtils.ViewHolder holder = new ChatViewUtils.ViewHolder(view);

        initViewHolder(view,holder);
        return holder;
    }


    @Override
    public void onBindViewHolder(@NonNull ChatViewUtils.ViewHolder holder, int position) {
        ChatMessage uiMessage = mCacheItemList.get(position);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.measureContainer.getLayoutParams();
        // measureContainer holds the expanded recipient block; a collapsed message gets height 0
        // so only the collapsed summary takes space.
        layoutParams.height = uiMessage.getGestureSign().isUserInfoCollaps()? 0:ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.measureContainer.setLayoutParams(layoutParams);
        // Must run before fillDataToViewHolder, which decides the drop-down state from
        // mAttachmentListExpandable.
        setItemRefresh(holder,uiMessage);
        fillDataToViewHolder(uiMessage, holder, position);
        // Closes the performance timing keyed by the message subject once the row is filled.
        PerformanceLogUtils.pEnd(uiMessage.subject, "Open Conversation end");
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions fall back to view type 0.
        ChatMessage uiMessage = getItem(position);
        if(uiMessage == null) {
            return 0;
        }
         return uiMessage.getItemType();
    }

    /**
     * Syncs mAttachmentListExpandable with the message's gesture flag. A flag that is set adds the
     * id if it is not already present.
     */
    private void setItemRefresh(ChatViewUtils.ViewHolder holder,ChatMessage message) {
        // The body is drawn as selected while the message is marked as long-clicked.
        holder.content.setSelected(message.getGestureSign().isLongClick());
        //内容监听的与附件数量发生改变的事
        if(holder.mAttachmentHolder.mUpDown!=null) {
            // A cleared flag removes the id; remove receives the boxed id, so it removes that
            // value rather than an index. Rows without an arrow view leave the list untouched.
            if(!message.getGestureSign().isMattCllaps()) {
                mAttachmentListExpandable.remove(message.id);
            } else if (!mAttachmentListExpandable.contains(message.id)) {
                mAttachmentListExpandable.add(message.id);
            }
        }
    }

    @Override
    public void onCurrentListChanged(@NonNull List<ChatMessage> previousList, @NonNull List<ChatMessage> currentList) {
        // Called by AsyncListDiffer after each diff; getItemCount, getItem and binding all read
        // the new list from then on.
        mCacheItemList = currentList;
    }

    /**
     * Pixel width of the select checkbox, measured from the first bound row and then shared by
     * every adapter because it is static; 0 means not yet measured.
     */
    private static int mChcekboxWidth = 0;
    /**
     * Fills one row in a fixed order: width limit, listeners, margins, marks, selection, time,
     * recipient summary, avatar, body, attachments, paddings, clickability and, if needed,
     * expand-height measurement. Later steps rely on earlier ones: the recipient summary reads the
     * checkbox width measured just before it, and the clickability flags must follow every
     * listener registration.
     */
    private void fillDataToViewHolder(ChatMessage objCache, ChatViewUtils.ViewHolder holder, int position) {
        Resources res = mContext.getResources();
        holder.mItem = objCache;
        // Written to a static field shared with calcCollapseUserInfo and needTriggerReDraw, so it
        // has to be computed before calcCollapseUserInfo below.
        nameInfoMaxWidth = calFromMaxWidth(holder); //计算发件人、收件人和抄送人的最大宽度（因为整个控件有padding，所以需要计算一次）
        holder.tvSender.setText(objCache.getFromName(mContext));
        // Listeners are created anew on every bind so each one captures the message now shown in
        // this holder.
        ChatViewUtils.UserInfoClickListener userInfoClickListener = new ChatViewUtils.UserInfoClickListener(objCache, mContext,mAccount.getSenderName(),holder);
        ItemLongClickListener listener = new ItemLongClickListener(holder);
        holder.llCollapseUserInfo.setOnClickListener(userInfoClickListener);
        holder.mAttachmentHolder.mMoreAttsDropDownLayout.setOnClickListener(new ImageDownloadListener(holder, objCache, mContext));
        // Cleared here and given a handler again only in select mode further down.
        holder.mChatViewItem.setOnClickListener(null);
        // Body taps are counted by the statistics agent and then reported to the controller with
        // the holder's current position.
        holder.content.setOnClickListener(v -> {
            KingsoftAgent.onEventHappened("WPSMAIL_C01");
            mController.onViewClick(holder.getBindingAdapterPosition());
        });
        holder.llCollapseUserInfo.setOnLongClickListener(listener);
        holder.mAttachmentHolder.mMoreAttsDropDownLayout.setOnLongClickListener(listener);
        // The download-all link gets its handlers only when one-key download is switched on;
        // otherwise none are set here.
        if (AttachmentOffOn.isAttDownloadViaOneKeyEnable) {
            holder.mAttachmentHolder.mDownloadAll.setOnClickListener(v -> {
                String attachmentStopAll = mContext.getResources().getString(R.string.attachment_stop_all);
                // Cancel or download is chosen by the link's text, which renderBarAttachments sets
                // to the stop-all string while any attachment is downloading.
                if (holder.mAttachmentHolder.mDownloadAll.getText().toString().equals(attachmentStopAll)) {
                    AttachmentDialogFragment.cancelAttachmentsByMsgId(mContext, objCache.id);
                } else {
                    AttachmentDialogFragment.downloadAttachmentsByMsgId(mFragment.getChildFragmentManager(), mContext, objCache.id, mAccount);
                }
            });
            holder.mAttachmentHolder.mDownloadAll.setOnLongClickListener(listener);

        }
        //set margin bottom
        if (position == (getItemCount() - 1)) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.mListViewItemLayout.getLayoutParams();
            layoutParams.bottomMargin = lastItemMarginBottom;
            if (position>0){
                ChatMessage obj = mCacheItemList.get(position-1);
                if(obj!=null){
                    mBottomMarginId = obj.id;
                }
            }
        }
        // Resets the margin of the remembered row and clears the marker so the reset happens once.
        if(mBottomMarginId == objCache.id){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.mListViewItemLayout.getLayoutParams();
            layoutParams.bottomMargin = 0;
            mBottomMarginId = 0;
        }
        // The star shows only when the message is starred and the controller reports star support.
        if (objCache.starred && mController.supportsStarred()) {
            holder.ItemStarred.setVisibility(View.VISIBLE);
        } else {
            holder.ItemStarred.setVisibility(View.GONE);
        }
        if (!objCache.read) {
            holder.ItemRead.setVisibility(View.VISIBLE);
        } else {
            holder.ItemRead.setVisibility(View.GONE);
        }
        // In select mode every row shows its checkbox; whether it is drawn checked comes from the
        // controller's selected positions below.
        if(((ChatViewController)mController).isIsSelectMode()) {
            holder.mIvSelect.setVisibility(View.VISIBLE);
        } else {
            holder.mIvSelect.setVisibility(View.GONE);
        }
        // Measured while the checkbox may still be hidden, through Utility.getUnVisibleViewSize;
        // only the width at index 0 is kept.
        if(mChcekboxWidth == 0) {
            mChcekboxWidth = Utility.getUnVisibleViewSize(holder.mIvSelect)[0];
        }
        // Selection is tracked by adapter position, not by message id.
        if(mController.getSelectId().contains(position)) {
            holder.mIvSelect.setImageResource(R.drawable.ic_checkbox_select);
        } else {
            holder.mIvSelect.setImageResource(R.drawable.ic_checkbox_normal);
        }
        holder.content.setOnLongClickListener(listener);
        holder.tvSendTime.setText(objCache.getDateText(mContext));

        // Runs before the avatar block, which then sets the icon bitmap again.
        calcCollapseUserInfo(holder, objCache);
        // Avatar.
        MailPrefs mailPrefs = MailPrefs.get(mContext);
        if (mailPrefs.getShowSenderImages()) {
            holder.icon.setVisibility(View.VISIBLE);
            // While the list scrolls only a cached or default icon is used; otherwise getIcon is
            // called.
            if(((ChatViewController)mController).isScrolling()) {
                holder.icon.setImageBitmap(objCache.getCachedOrDefaultIcon(mContext));
            } else {
                holder.icon.setImageBitmap(objCache.getIcon(mContext));
            }
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        // Sender text gets 7dp side padding when the avatar or the unread mark is visible, none
        // otherwise.
        int paddngSide = holder.icon.getVisibility() == View.VISIBLE
                || holder.ItemRead.getVisibility() == View.VISIBLE
                ? res.getDimensionPixelSize(R.dimen.ui_7_dp) : 0;
        holder.tvSender.setPadding(paddngSide, 0, paddngSide, 0);

        // An unloaded body shows the progress bar in place of the content view.
        if(objCache.isFlagLoaded()) {
            holder.content.setVisibility(View.VISIBLE);
            ChatViewUtils.setEmailContent(objCache, holder, mContext);
            holder.downloadProgressBar.setVisibility(View.GONE);
        } else {
            holder.content.setVisibility(View.GONE);
            holder.downloadProgressBar.setVisibility(View.VISIBLE);
        }

        // only item types 2 and 5 show the attachment drop-down arrow
        if (objCache.getItemType() == ChatCacheItemUtils.TYPE_COM_MORE_ATT || objCache.getItemType() == ChatCacheItemUtils.TYPE_TO_MORE_ATT) {
            holder.mAttachmentHolder.mUpDown.setVisibility(View.VISIBLE);

            // Restores the open or closed drop-down from the expanded-id list; the arrow's tag
            // records which drawable was set, which the drop-down click handler reads later.
            if (mAttachmentListExpandable.contains(objCache.id)) {
                holder.mAttachmentHolder.mAttachmentBarListOriginInvisible.setVisibility(View.VISIBLE);
                holder.mAttachmentHolder.mUpDown.setTag(R.drawable.more_atts_up);
                holder.mAttachmentHolder.mUpDown.setImageResource(R.drawable.more_atts_up);
                holder.mAttachmentHolder.mAttachmentCount.setText(R.string.hide_attachment);
            } else {
                holder.mAttachmentHolder.mAttachmentBarListOriginInvisible.setVisibility(View.GONE);
                holder.mAttachmentHolder.mUpDown.setTag(R.drawable.more_atts_down);
                holder.mAttachmentHolder.mUpDown.setImageResource(R.drawable.more_atts_down);
                holder.mAttachmentHolder.mAttachmentCount.setText(R.string.show_attachment);
            }
            // Asks for a new layout pass so the changed container visibility takes effect on a
            // recycled row.
            holder.mAttachmentHolder.mAttachmentBarListOriginInvisible.requestLayout();
            holder.mAttachmentHolder.mAttachmentBarListOriginInvisible.invalidate();
        } else {
            holder.mAttachmentHolder.mUpDown.setVisibility(View.GONE);
        }
        // Hidden by default; renderBarAttachments decides again once attachments are rendered.
        holder.mAttachmentHolder.mDownloadAll.setVisibility(View.GONE);
        // The bar list's tag holds the attachment-URI hash of the message last rendered into this
        // holder, or -1 when none was.
        int cacheHashCode = (holder.mAttachmentHolder.mAttachmentBarList.getTag() == null ? -1 : (Integer) holder.mAttachmentHolder.mAttachmentBarList.getTag());

        //看看是要从数据库还是要直接使用cursor的数据集
        if (objCache.attachmentListUri != null) {
            //看是否有存在，看看是否要下载附件了，如果之前没有下载过,必须要有新的URI（防止刷新）
            //附件按钮的数量和objCache这一条的数量不匹配或者是
            //是新的附件，而且已经下载过
            if (cacheHashCode != objCache.attachmentListUri.hashCode() ||
                    !mMessagesLoaded.contains(objCache.id) && objCache.isFlagLoaded()) {
                LogUtils.d(TAG, "Destroy views now!");
                // Views are rebuilt when the holder last showed another attachment list, or when
                // the message is loaded but was never bound loaded before (the && binds tighter
                // than ||). Example: a holder recycled from message A with hash hA to message B
                // with hash hB has hA ≠ hB, so A's bars go to the scrap queue and A's LiveData is
                // dropped before B is drawn.
                destroyAttachment(cacheHashCode, objCache, holder.mAttachmentHolder.mAttachmentBarList,
                        holder.mAttachmentHolder.mAttachmentBarListOriginInvisible);
            }
            // Draws from the message's own attachments at once so the row is not empty while the
            // LiveData is set up.
            renderAttachments(objCache.getAttachments(), objCache, holder.mAttachmentHolder, true,listener);

            //需要从数据库获取附件的数据集
            initAttachment(objCache, holder.mAttachmentHolder,listener);
        } else {
            // No attachment URI means there is no list to load, so every attachment widget is
            // hidden.
            LogUtils.w(TAG, objCache.id + ": find attachments but there is nothing indeed.");
            postRender(holder.mAttachmentHolder, 0);
        }

        //attachment may be invisible, paddingTop need to be refresh
        int paddingTop = holder.mAttachmentHolder.mMoreAttsDropDownLayout.getVisibility() != View.VISIBLE ?
                 res.getDimensionPixelSize(R.dimen.chat_view_content_padding_top) : 0;
        // The last argument is the bottom padding: the content's top-padding size when the
        // drop-down row is not visible, 0 when it is.
        holder.infoBackground.setPadding(res.getDimensionPixelSize(R.dimen.chat_view_content_padding_left),
                res.getDimensionPixelSize(R.dimen.chat_view_content_padding_top),
                res.getDimensionPixelSize(R.dimen.chat_view_content_padding_right), paddingTop);
        // Recorded after the attachment check above, so only the first loaded bind of a message
        // triggers the rebuild.
        if (objCache.isFlagLoaded()) {
            mMessagesLoaded.add(objCache.id);
        }

        holder.mItemSenderLayout.setOnLongClickListener(listener);
        holder.mContentShowMore.setOnLongClickListener(listener);
        holder.mContentShowMore.setOnClickListener(v -> {
            KingsoftAgent.onEventHappened("WPSMAIL_C01");
            mController.onViewClick(holder.getBindingAdapterPosition());
        });
        // Shows the show-more label when the body would exceed the configured line count at the
        // current width, taking the checkbox width off when it is visible.
        if(showMoreView(holder, holder.mIvSelect.getVisibility() == View.VISIBLE)){
            holder.mContentShowMore.setVisibility(View.VISIBLE);
        } else {
            holder.mContentShowMore.setVisibility(View.GONE);
        }
        // setOnClickListener and setOnLongClickListener turn clickable and long-clickable back on,
        // so these flags must be set after every listener above. In select mode the children stop
        // taking taps, leaving them to the row's handler, which reports the position to
        // onActionModeItemClick.
        boolean enabled = true;
        if(((ChatViewController)mController).isIsSelectMode()) {
            holder.mChatViewItem.setOnClickListener(v -> {
                mController.onActionModeItemClick(holder.getBindingAdapterPosition());
            });
            enabled = false;
        } else {
            holder.mChatViewItem.setClickable(false);
        }
            holder.llCollapseUserInfo.setClickable(enabled);
            holder.llCollapseUserInfo.setLongClickable(enabled);
            holder.mAttachmentHolder.mMoreAttsDropDownLayout.setClickable(enabled);
            holder.mAttachmentHolder.mMoreAttsDropDownLayout.setLongClickable(enabled);
            holder.content.setClickable(enabled);
            holder.content.setLongClickable(enabled);
            holder.mAttachmentHolder.mDownloadAll.setClickable(enabled);
            holder.mAttachmentHolder.mDownloadAll.setLongClickable(enabled);
        holder.mItemSenderLayout.setLongClickable(enabled);
        holder.mContentShowMore.setLongClickable(enabled);
        holder.mContentShowMore.setClickable(enabled);

        // An expand height of 0 means the expanded recipient block has not yet been measured for
        // this message.
        if(objCache.getExpandHeight() == 0) {
            // A separate measure layout is filled with the same To and Cc lines the expanded
            // header would show, attached off the list, and measured by the next layout pass.
            View view = mInflater.inflate(R.layout.chat_item_measure, null);
            View measureContainer = view.findViewById(R.id.measure_container);
            TextView toKey = view.findViewById(R.id.tv_to_name_key_expand);
            TextView toName = view.findViewById(R.id.tv_expanded_to_names);
            TextView ccKey = view.findViewById(R.id.tv_expanded_cc_key);
            TextView ccName = view.findViewById(R.id.tv_expanded_cc_names);
            String to = objCache.getToName(mContext).trim();
            // An empty To falls back to the account's sender name, and to an empty string when
            // that is null.
            if (!(to.length() != 0)) {
                to = mAccount.getSenderName();
                if (to == null) {
                    to = "";
                }
            }
            if (to.length() != 0) {
                toName.setText(to);
                toName.setVisibility(View.VISIBLE);
                toKey.setText(res.getString(R.string.to) + res.getString(R.string.colon) + " ");
                toKey.setVisibility(View.VISIBLE);
            } else {
                toName.setVisibility(View.GONE);
                toKey.setVisibility(View.GONE);
            }

            String ccNames = objCache.getCcName(mContext).trim();

            if (!(ccNames.length() == 0)) {
                ccName.setText(ccNames);
                ccName.setVisibility(View.VISIBLE);
                ccKey.setText(res.getString(R.string.cc) + res.getString(R.string.colon) + " ");
                ccKey.setVisibility(View.VISIBLE);
            } else {
                ccName.setVisibility(View.GONE);
                ccKey.setVisibility(View.GONE);
            }
            // mMeasureView must not be null here; the height is known only after the view is laid
            // out inside it.
            mMeasureView.addView(view);
            // On the first layout the container's bottom edge within its parent is stored as the
            // expand height; then the listener and the measure view are removed, so each attached
            // measure view reports once.
            measureContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    objCache.setExpandHeight(bottom);
                    removeView(mMeasureView, measureContainer, this);
                }
            });
        }
    }

    /**
     * Accepts null arguments; the listener is detached before the child is removed so no later
     * layout reaches it.
     */
    private void removeView(ViewGroup parent, View child, View.OnLayoutChangeListener listener) {
        if(child != null) {
            child.removeOnLayoutChangeListener(listener);
        }
        if(parent != null) {
            parent.removeView(child);
        }
    }

    /**
     * Width is the action bar's custom view width (screen width without a fragment) minus four
     * 14dp margins, minus 12dp plus the checkbox width in select mode. Example at 3x density: 1080
     * − 4×42 − (36 + 72) = 804 px. The body is laid out at that width and its line count compared
     * with the chat_content_5_line integer.
     */
    public boolean showMoreView(ChatViewUtils.ViewHolder holder, boolean isSelect) {
        int marerinValue = mContext.getResources().getDimensionPixelSize(R.dimen.ui_12_dp);
        int marginSum = mContext.getResources().getDimensionPixelSize(R.dimen.ui_14_dp);
        int selectWidth = 0;
        if(isSelect) {
            selectWidth = marerinValue + holder.mIvSelect.getWidth();
        }
        Resources resources = mContext.getResources();
        int width = (mFragment != null ?
                mFragment.getActionBar().getCustomView().getMeasuredWidth() :  resources.getDisplayMetrics().widthPixels) - marginSum * 4 - selectWidth;
        // StaticLayout does not accept a negative width, so a page too narrow simply reports no
        // show-more.
        if(width< 0) {
            return false;
        }
        StaticLayout layout = new StaticLayout(holder.content.getText(), holder.content.getPaint(), width, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        int maxLineCount = mContext.getResources().getInteger(R.integer.chat_content_5_line);
        if(layout.getLineCount() > maxLineCount) {
            return true;
        }
        return false;
    }

    /**
     * Attachments at 1-based positions up to this count go to the visible bar list; later ones go
     * to the collapsible container.
     */
    private static final int ORIGIN_VISIBLE_ATTACHMENTS_THRESHOLD = 2;

    /**
     * Assumes mController is a ChatViewController.
     */
    private ChatViewModel getChatViewModel() {
        return ((ChatViewController)mController).getChatViewModel();
    }

    /**
     * Based on the unique attachmentListUri, use livedata to interactive with database. Display
     * attachments 'eager loading' mode.
     */
    private void initAttachment(final Message message, final ChatViewUtils.AttachmentHolder attHolder,
                                ItemLongClickListener listener) {
        // LiveData is cached per URI hash rather than per URI, so the map key, the bar-list tag
        // and destroyAttachment all compare hashCode values.
        if (message.attachmentListUri != null) {
            final int cacheHashCode = message.attachmentListUri
                    .hashCode();//缓存哈希值（其实就是附件的URI地址）
            if (mContext instanceof AppCompatActivity) {
                LiveData<List<Attachment>> liveData;
                // if livedata not exists or the hash value of URI is changed
                if (!mAttachmentLiveDataMap.containsKey(cacheHashCode)) {
                    // Each emission of SDK attachments is mapped to the program's Attachment type;
                    // the URI is passed to the view model by its string form.
                    liveData = Transformations.map(getChatViewModel()
                            .getAttachmentsLiveDataFromMessageUri(Uri2.Companion.parse(message.attachmentListUri.toString())),
                            sdkAttachments -> toListAttachments((List<com.email.sdk.api.Attachment>) sdkAttachments));
                    mAttachmentLiveDataMap.put(cacheHashCode, liveData);
                } else {
                    // Reusing an entry removes every observer the fragment holds on it, so only
                    // the row bound last for this URI receives updates.
                    liveData = mAttachmentLiveDataMap.get(cacheHashCode);
                    // delete old livedata observer, avoid repeated display attachment
                    // the live data will not auto remove observer owing to the multi-observers
                    liveData.removeObservers(mFragment);
                }
                // Observing with the fragment as owner ties updates to its lifecycle; each
                // emission redraws the attachments of the message captured at bind time into this
                // holder.
                liveData.observe(mFragment, new Observer<List<Attachment>>() {
                    //这里就是数据集合发生变化的call_back,可以理解为是notifyItemChange
                    @Override
                    public void onChanged(List<Attachment> attachments) {
                        renderAttachments(attachments, message, attHolder, true,listener);
                    }
                });
            } else {
                // Without an AppCompatActivity context nothing is observed; the eager render from
                // the bind stays as drawn.
                LogUtils.w(TAG, "invalid context!");
            }
        } else {
            LogUtils.w(TAG,
                    "find some attachments in header-fetching phase, but there is nothing indeed.");
            postRender(attHolder, 0);
        }
    }

    /** The program's attachment rows of the view model's SDK attachments (null stays null). */
    private static List<Attachment> toListAttachments(List<com.email.sdk.api.Attachment> sdkAttachments) {
        if (sdkAttachments == null) {
            return null;
        }
        // Each SDK attachment becomes one new Attachment; id and size each fill two fields, the
        // content type fills both contentType and mimeType, and URIs are reparsed from their
        // strings.
        List<Attachment> attachments = new ArrayList<>(sdkAttachments.size());
        for (com.email.sdk.api.Attachment sdkAttachment : sdkAttachments) {
            Attachment attachment = new Attachment();
            attachment.id = sdkAttachment.getId();
            attachment.attachmentId = sdkAttachment.getId();
            attachment.name = sdkAttachment.getName();
            attachment.size = sdkAttachment.getSize();
            attachment.contentLength = sdkAttachment.getSize();
            attachment.uri = sdkAttachment.getUri() == null ? null : Uri.parse(sdkAttachment.getUri().toString());
            attachment.contentType = sdkAttachment.getContentType();
            attachment.mimeType = sdkAttachment.getContentType();
            attachment.state = sdkAttachment.getState();
            attachment.contentUri = sdkAttachment.getContentUri() == null ? null
                    : Uri.parse(sdkAttachment.getContentUri().toString());
            attachment.flags = sdkAttachment.getFlags();
            attachment.contentId = sdkAttachment.getContentId();
            attachment.downloadedSize = sdkAttachment.getDownloadedSize();
            attachment.destination = sdkAttachment.getDestination();
            attachments.add(attachment);
        }
        return attachments;
    }

    /**
     * render attachment to recycle view about the dropdown context
     */
    private void renderAttachments(List<Attachment> attachments, Message message,
                                   final ChatViewUtils.AttachmentHolder attHolder, boolean isLayoutRequired,
                                   ItemLongClickListener listener) {
        // A null holder ends rendering with no changes.
        if (attHolder == null) {
            return;
        }
        if (attachments == null) {
            // A null list, such as an emission with no data, falls back to the message's own
            // attachments.
            attachments = message.getAttachments();
        }
        //如果附件的集合是null或者空，所对应的URI指向一个不存在的地方
        if (attachments == null || attachments.isEmpty() || message.attachmentListUri == null) {
            // An empty list or a missing URI hides all widgets and returns before the bar-list tag
            // is updated.
            LogUtils.w(TAG, "you lie to me, there is no attachment at all, hide all widgets");
            postRender(attHolder, 0);
            return;
        }
        int attCount = attachments.size();
        // Attachments with a content id, and those AttachmentFilter rejects, get no bar; e.g. 5
        // attachments with 2 inline give 3 bars.
        List<Attachment> atts = new ArrayList<>(attCount);  //Remove inline attachments
        for (Attachment attachment : attachments) {
            if (attachment.contentId == null && !AttachmentFilter.isFilterOut(attachment)) {
                atts.add(attachment);
            }
        }

        if (message.attachmentListUri != null) {
            // The next bind compares this tag with the message's URI hash to decide whether to
            // rebuild the bars.
            attHolder.mAttachmentBarList.setTag(message.attachmentListUri.hashCode());
        }
        //重构成JSON格式
        message.attachmentsJson = Attachment.serializeList(attachments);
        //refresh BarAttachments according to attachments
        renderBarAttachments(attHolder, message, atts, isLayoutRequired,listener);
    }

    /**
     * show norma mode. Indeed, if attachment count is less than the THRESHOLD, we show it. Otherwise
     * it should hide.
     */
    private void renderBarAttachments(final ChatViewUtils.AttachmentHolder attHolder,
                Message message,
                final List<Attachment> atts,
                boolean isLayoutRequired,
                ItemLongClickListener listener) {
        // clear the layout first
        MessageAttachmentBar.clearAttachmentBar(
                atts,
                attHolder.mAttachmentBarList,
                attHolder.mAttachmentBarListOriginInvisible,
                null);
        // Counts only the filtered attachments, so inline ones never cause a drop-down or a
        // download-all link.
        final int attachmentSize = atts.size();
        int attsCount = 0;
        // Stays true only if every attachment is saved; with no attachments it stays true.
        boolean allAttachmentsCanceled = true;
        int downoadingCount = 0;
        // then render the attachment bar layout
        for (Attachment att : atts) {
            attsCount++;

            // Each bar is tagged with its attachment's identifier URI so a rebind finds the same
            // bar in either container and updates it in place.
            final Uri key = att.getIdentifierUri();
            MessageAttachmentBar barRef =
                    (MessageAttachmentBar) attHolder.mAttachmentBarList.findViewWithTag(key);
            if (barRef == null) {
                barRef = (MessageAttachmentBar) attHolder.mAttachmentBarListOriginInvisible
                        .findViewWithTag(key);
            }
            // A new bar comes from the scrap queue when one waits, otherwise it is inflated; its
            // container is chosen only now, by 1-based position. Example with 4 attachments: bars
            // 1 and 2 go to the visible list, 3 and 4 to the hidden container. A bar found again
            // keeps its container.
            if (barRef == null) {
                if (mScrapViews.isEmpty()) {
                    barRef = MessageAttachmentBar.inflate(mInflater, attHolder.mAttachmentBarList);
                } else {
                    barRef = (MessageAttachmentBar) mScrapViews.poll();//由于附件控件可能增加的缘故，所以会有废弃的View进行回收
                }

                barRef.setTag(key);
                barRef.initialize(mFragment,mAccount);
                if (shouldAttsBarListCollapse(attsCount)) {
                    attHolder.mAttachmentBarListOriginInvisible.addView(barRef);
                } else {
                    attHolder.mAttachmentBarList.addView(barRef);
                }
            }
            // Every bar, new or found, is rendered with the attachment's current state.
            barRef.render(att, isLayoutRequired, DOWNLOAD_CALL_BACK_RESULT_IS_CHAT);
            if (att.state != Attachment.STATE_SAVED) {
                allAttachmentsCanceled = false;
            }
            if (att.state == Attachment.STATE_DOWNLOADING) {
                downoadingCount++;
            }
            barRef.setOnLongClickListener(listener);
            barRef.setSaveStatusIconLongClickListener(listener);
            // In select mode bars and their save icons stop responding to taps and long presses.
            if(((ChatViewController)mController).isIsSelectMode()) {
                barRef.setLongClickable(false);
                barRef.setClickable(false);
                barRef.setSaveStatusIconClickable(false);
                barRef.setSaveStatusIconLongClickable(false);
            } else {
                barRef.setClickable(true);
                barRef.setLongClickable(true);
                barRef.setSaveStatusIconClickable(true);
                barRef.setSaveStatusIconLongClickable(true);
            }
        }

        // show download all attachments link
        attHolder.mDownloadAll.setTag(allAttachmentsCanceled);
        // The link shows only when the hidden container is open, not every attachment is saved,
        // and there is more than one attachment; e.g. 3 attachments with 1 still unsaved give a
        // visible link.
        if(mAttachmentListExpandable.contains(message.id)){
            if (!allAttachmentsCanceled && attachmentSize > 1) {
                attHolder.mDownloadAll.setVisibility(View.VISIBLE);
            } else {
                attHolder.mDownloadAll.setVisibility(View.GONE);
            }
        } else {
            attHolder.mDownloadAll.setVisibility(View.GONE);
        }
        // One downloading attachment is enough to switch the link to stop-all, which its click
        // handler reads to choose cancel.
        if (downoadingCount >= 1) {
            attHolder.mDownloadAll.setText(R.string.attachment_stop_all);
        } else {
            attHolder.mDownloadAll.setText(R.string.attachment_download_all);
        }
        // there is no attachment at all
        if (attachmentSize == 0) {
            // The mode follows the filtered count: 0 hides everything, 1 or 2 shows the list only,
            // 3 or more adds the drop-down row.
            postRender(attHolder, 0);
        } else if (attachmentSize <= ORIGIN_VISIBLE_ATTACHMENTS_THRESHOLD) {
            postRender(attHolder, 1);
        } else {
            postRender(attHolder, 2);
            // The drop-down label reflects whether this message's hidden container is open.
            if (!mAttachmentListExpandable.contains(message.id)) {
                attHolder.mAttachmentCount.setText(R.string.show_attachment);
            } else {
                attHolder.mAttachmentCount.setText(R.string.hide_attachment);
            }
        }
    }

    // type: 0 = no attachment, 1 = all attachments visible, 2 = some attachments behind the drop-down
    private void postRender(final ChatViewUtils.AttachmentHolder attHolder, int type) {
        // Only the low four bits select the case; the callers here pass 0, 1 or 2.
        switch (type & 0xf) {
            case 0:
                attHolder.mAttachmentBarList.setVisibility(View.GONE);
                attHolder.mMoreAttsDropDownLayout.setVisibility(View.GONE);
                attHolder.mUpDown.setVisibility(View.GONE);
                break;
            case 1:
                attHolder.mAttachmentBarList.setVisibility(View.VISIBLE);
                attHolder.mMoreAttsDropDownLayout.setVisibility(View.GONE);
                attHolder.mUpDown.setVisibility(View.GONE);
                break;
            case 2:
                attHolder.mAttachmentBarList.setVisibility(View.VISIBLE);
                attHolder.mMoreAttsDropDownLayout.setVisibility(View.VISIBLE);
                attHolder.mUpDown.setVisibility(View.VISIBLE);
                break;
            default:
                LogUtils.w(TAG, "unknown attachment type");
                break;
        }
    }

    /**
     * True only above the threshold: positions 1 and 2 give false, 3 gives true.
     */
    public boolean shouldAttsBarListCollapse(int attCount) {
        boolean shouldCollapse = false;
        if (attCount > ORIGIN_VISIBLE_ATTACHMENTS_THRESHOLD) {
            shouldCollapse = true;
        }

        return shouldCollapse;
    }

    /**
     * Maps an attachment-URI hash to the LiveData observed for it, shared by every row showing
     * that URI until destroyAttachment drops it.
     */
    private Map<Integer, LiveData<List<Attachment>>> mAttachmentLiveDataMap = new HashMap<>();

    /**
     * Empties both containers of a holder and drops the LiveData of the list it last showed, keyed
     * by cacheHashCode from the old tag rather than by the new message's URI.
     */
    private void destroyAttachment(int cacheHashCode, Message message, LinearLayout attachmentBarList, LinearLayout attachmentBarListOriginInvisible) {
        //清空附件列表，使Adapter产生一个新的item view
        for (int i = 0; i < attachmentBarList.getChildCount(); i++) {
            // Children are queued before any removal, since removing while iterating would shift
            // the indices and skip views.
            View childView = attachmentBarList.getChildAt(i);
            mScrapViews.offer(childView);
        }
        for (int i = 0; i < attachmentBarListOriginInvisible.getChildCount(); i++) {
            View childView = attachmentBarListOriginInvisible.getChildAt(i);
            mScrapViews.offer(childView);
        }
        // Removal detaches the queued bars from their parent, which they need before addView can
        // place them in another container.
        attachmentBarList.removeAllViews();
        attachmentBarListOriginInvisible.removeAllViews();
        //把原有的livedata移除，可以理解为旧的附件集合已经不复存在了
        if (message.attachmentListUri != null) {
            if (mContext instanceof AppCompatActivity) {
                LiveData<List<Attachment>> liveData = mAttachmentLiveDataMap.get(cacheHashCode);
                if (liveData != null) {
                    // With the entry gone, the next initAttachment for this hash builds a fresh
                    // LiveData.
                    liveData.removeObservers(mFragment);
                    mAttachmentLiveDataMap.remove(cacheHashCode);
                }
            } else {
                LogUtils.w(TAG, "invalid context!");
            }
        }
    }

    /**
     * Looks up every row view by id and casts it; both the left and the right layout must contain
     * these ids with these view types.
     */
    private void initViewHolder(View view,ChatViewUtils.ViewHolder holder) {
        holder.measureContainer = view.findViewById(R.id.measure_container);
        holder.expand_view = (LinearLayout) view.findViewById(R.id.expand_view);
        holder.collapse_view = (LinearLayout) view.findViewById(R.id.collapse_view);
        holder.mChatViewItem = view.findViewById(R.id.chatview_item);
        holder.mListViewItemLayout = (LinearLayout) view.findViewById(R.id.layout_for_long_click);
        holder.mIvSelect = (ImageView) view.findViewById(R.id.btn_select);
        holder.tvCollapsedNames = (TextView) view.findViewById(R.id.tv_collapsed_to_names);
        holder.tvSender = (TextView) view.findViewById(R.id.tv_sender);
        holder.tvSendTime = (TextView) view.findViewById(R.id.tv_sendtime);
        holder.mMsgItemExpandRecipient = (TextView) view.findViewById(R.id.chat_msg_expand_recipient);
        holder.mMsgItemCollapseRecipient = (TextView) view.findViewById(R.id.chat_msg_collapse_recipient);
        holder.ItemRead = (ImageView) view.findViewById(R.id.chat_msg_item_read);
        holder.ItemStarred = (ImageView) view.findViewById(R.id.chat_msg_item_star);
        holder.mItemSenderLayout = view.findViewById(R.id.chat_item_sender_layout);
        holder.llCollapseUserInfo = view.findViewById(R.id.chat_msg_item_userinfo);
        holder.tvDetailsToNames = (TextView) view.findViewById(R.id.tv_expanded_to_names);
        holder.tvToKeyExpand = (TextView) view.findViewById(R.id.tv_to_name_key_expand);
        holder.tvToKeyCollapse = (TextView) view.findViewById(R.id.tv_to_name_key_collapse);
        holder.tvCcKey = (TextView) view.findViewById(R.id.tv_expanded_cc_key);
        holder.tvDetailsCcNames = (TextView) view.findViewById(R.id.tv_expanded_cc_names);
        holder.infoBackground = (RelativeLayout) view.findViewById(R.id.chat_content_background);
        holder.downloadProgressBar = (WpsProgressBar) view.findViewById(R.id.downloading_content_progress);
        holder.content = (TextView) view.findViewById(R.id.chat_content);
        holder.mContentShowMore = (TextView) view.findViewById(R.id.chat_content_show_more);
        holder.icon = (ImageView) view.findViewById(R.id.iv_userhead);
        holder.mAttachmentHolder = new ChatViewUtils.AttachmentHolder();
        holder.mAttachmentHolder.mAttachmentCount = (TextView) view.findViewById(R.id.att_eml_more_atts);
        holder.mAttachmentHolder.mDownloadAll = (TextView) view.findViewById(R.id.download_all_attachments);
        holder.mAttachmentHolder.mAttachmentBarList = (LinearLayout) view.findViewById(R.id.attachment_bar_list);
        holder.mAttachmentHolder.mAttachmentBarListOriginInvisible = (LinearLayout) view.findViewById(R.id.attachment_bar_list_origin_invisible);
        holder.mAttachmentHolder.mMoreAttsDropDownLayout = (RelativeLayout) view.findViewById(R.id.att_eml_more_atts_layout);
        holder.mAttachmentHolder.mUpDown = (ImageView) view.findViewById(R.id.more_atts_updown_arrow);
    }

    /**
     * The message id is added when the container becomes visible and removed when it is hidden;
     * remove receives the boxed id, so it removes that value rather than an index.
     */
    public void toggleAttachmentBarListVisibility(LinearLayout llAttachmentBarListOriginInvisible, ChatMessage message) {
        llAttachmentBarListOriginInvisible.setVisibility((llAttachmentBarListOriginInvisible.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
        if (llAttachmentBarListOriginInvisible.getVisibility() == View.VISIBLE) {
            mAttachmentListExpandable.add(message.id);
        } else {
            mAttachmentListExpandable.remove(message.id);
        }
    }

    /**
     * Leaves mAttachmentListExpandable null, so call it only once no more rows will be bound or
     * toggled.
     */
    public final void destroy() {
        mAttachmentListExpandable.clear();
        mAttachmentListExpandable = null;
    }

    /**
     * True lets long presses reach the controller; false makes ItemLongClickListener return
     * without handling them.
     */
    public void enableLongClick(boolean intercept) {
        this.mEnableLongClick = intercept;
    }


    /**
     * Width available for the collapsed recipient names, shared statically; each bind overwrites
     * it with calFromMaxWidth's result.
     */
    private static int nameInfoMaxWidth;


    // 计算发件人、收件人姓名（除“抄送人”）和抄送人的最大宽度
    private int calFromMaxWidth(ChatViewUtils.ViewHolder holder) {
        // Subtracts from the page width both list paddings, both item margins, two 14dp icons, the
        // measured "To: " label, the show-details label and one more 14dp margin. Example: 1080 −
        // 60 − 48 − 84 − 60 − 90 − 42 = 696 px.
        ChatViewUtils.ChatLayoutConfig userInfo = new ChatViewUtils.ChatLayoutConfig(mContext);
        int listPadding = 2 * userInfo.paddingStart;
        int itemMargin = 2 * userInfo.leftMargin;
        Resources res = mContext.getResources();
        int recipientsRightIcon = res.getDimensionPixelSize(R.dimen.ui_14_dp) * 2;
        TextPaint toPaint = holder.tvToKeyCollapse.getPaint();
        int mToNameKeyWidth = ChatViewUtils.getStringWidth(res.getString(R.string.to) + res.getString(R.string.colon) + " ", toPaint);
        TextPaint ccPaint = holder.mMsgItemExpandRecipient.getPaint();
        int mCcNameKeyWidth = ChatViewUtils.getStringWidth(res.getString(R.string.conversation_detail_show), ccPaint);
        int layoutMargin = res.getDimensionPixelSize(R.dimen.ui_14_dp);

        int availableWidth = mPageWidth - listPadding - itemMargin - recipientsRightIcon - mToNameKeyWidth - mCcNameKeyWidth - layoutMargin;
        return availableWidth;
    }

    /**
     * Builds two collapsed recipient strings, one for normal rows and one leaving room for the
     * select checkbox, and decides for each whether the expand indicator is needed. Example: limit
     * 696, "..." 30 px and suffix 120 px leave 546; a 650 px name fits normally, but with a 72 px
     * checkbox it counts as 722, so the checked string is cut to fit 474 px.
     */
    private void calcCollapseUserInfo(ChatViewUtils.ViewHolder holder, ChatMessage cacheItem) {
        TextView tvRecipientCollapse = holder.tvCollapsedNames;
        ChatViewUtils.ChatLayoutConfig userInfo = new ChatViewUtils.ChatLayoutConfig(mContext);
        Paint paint = tvRecipientCollapse.getPaint();
        // The TextView's own paint is switched to the default typeface before measuring, so widths
        // match the plain text drawn.
        paint.setTypeface(Typeface.DEFAULT);
        String toUserInfo = getShowName(cacheItem);
        int receiverCount = cacheItem.getReceiversCount();
        StringBuilder toEllipsize = new StringBuilder();
        // With more than one receiver a suffix of the etc label, the count and the unit label is
        // prepared; for 3 receivers it reads etc label, "3", unit label.
        if (receiverCount > 1) {
            toEllipsize.append(userInfo.userEtcLabel).append(receiverCount).append(userInfo.peopleUnitLabel);
        }
        int extraSpaceWidth = nameInfoMaxWidth;
        int ellipsisWidth = ChatViewUtils.getStringWidth("...", paint);
        int toEllipsizeWidth = ChatViewUtils.getStringWidth(toEllipsize.toString(), paint);
        int toAvailavleWidth = extraSpaceWidth - ellipsisWidth - toEllipsizeWidth;
        int toUserNameWidth = ChatViewUtils.getStringWidth(toUserInfo, paint);
        boolean mNormalNeedExpend = toUserNameWidth > extraSpaceWidth;

        cacheItem.setCollapseUserInfo(getSendTextResult(extraSpaceWidth, toUserNameWidth, paint, toAvailavleWidth, toUserInfo, "...", toEllipsize, receiverCount));

        int extraSpaceWidthChecked = toAvailavleWidth - mChcekboxWidth;
        int toUserNameWidthChecked = toUserNameWidth + mChcekboxWidth;
        cacheItem.setCollapseUserInfoChecked(getSendTextResult(extraSpaceWidth, toUserNameWidthChecked, paint, extraSpaceWidthChecked, toUserInfo, "...", toEllipsize, receiverCount));
        TextView toRecipientCollapse = holder.mMsgItemExpandRecipient;
        // 收件人展开和合拢状态设置
        boolean mMultiNeedExpend = toUserNameWidthChecked > extraSpaceWidth;
        cacheItem.setNormalNeedExpend(mNormalNeedExpend);
        cacheItem.setMultiNeedExpend(mMultiNeedExpend);
        // The indicator follows the normal result while the checkbox is hidden and the checked
        // result while it shows.
        if(holder.mIvSelect.getVisibility() == View.GONE) {
            toRecipientCollapse.setVisibility(cacheItem.isNormalNeedExpend() ? View.VISIBLE : View.GONE);
        } else {
            toRecipientCollapse.setVisibility(cacheItem.isMultiNeedExpend() ? View.VISIBLE : View.GONE);
        }

        // 邮件状态设置
        if (cacheItem.getGestureSign().isUserInfoCollaps()) {
            // Collapsed or expanded header content is filled by ChatViewUtils according to the
            // message's gesture flag.
            ChatViewUtils.setUserInfoCollaps(holder, cacheItem,mContext);
        } else {
            ChatViewUtils.setUserInfoExpand(holder, cacheItem,mContext,mAccount.getSenderName());
        }
        // Sets the full icon unconditionally; the avatar block in fillDataToViewHolder runs after
        // this call and sets the icon again.
        holder.icon.setImageBitmap(cacheItem.getIcon(mContext));
    }

    /**
     * Joins the To and Cc texts with " | ", uses whichever is non-empty alone, and falls back to
     * the account's sender name or "". Example: To text T with empty Cc gives T; both set give "T
     * | C".
     */
    private String getShowName(ChatMessage cacheItem) {
        String to = cacheItem.getToName(mContext,0);
        String cc = cacheItem.getCcName(mContext,0);
        String toUserInfo;
        if (to.length() == 0) {
            if (cc.length() == 0) {
                if (mAccount.getSenderName() != null) {
                    toUserInfo = mAccount.getSenderName();
                } else {
                    toUserInfo = "";
                }
            } else {
                toUserInfo = cc;
            }
        } else {
            if (cc.length() == 0) {
                toUserInfo = to;
            } else {
                toUserInfo = to + " | " + cc;
            }
        }
        return toUserInfo;
    }

    /** Whether the expand-recipient indicator no longer matches the measured name width. */
    public boolean needTriggerReDraw(View toMeasureView,int menuVisible, int pos) {
        // Returns false whenever nothing can be checked: a null view, a missing child view or an
        // out-of-range position.
        if(toMeasureView == null) {
            return false;
        }
        // A view narrower than menuVisible always needs a redraw.
        if(menuVisible > toMeasureView.getMeasuredWidth()) {
            return true;
        }
        TextView ivMultiExpend = toMeasureView.findViewById(R.id.chat_msg_expand_recipient);
        View ivSelect = toMeasureView.findViewById(R.id.btn_select);
        TextView tvCollapsedName = toMeasureView.findViewById(R.id.tv_collapsed_to_names);
        if(ivMultiExpend == null || ivSelect == null || tvCollapsedName == null) {
            return false;
        }
        // Uses the static limit left by the latest bind.
        int maxWidth = nameInfoMaxWidth;
        ChatMessage message = getItem(pos);
        if(message == null) {
            return false;
        }
        String name = getShowName(message);
        int toUserNameWidth = ChatViewUtils.getStringWidth(name, tvCollapsedName.getPaint());
        // Without the checkbox the plain name width is compared; with it the checkbox width is
        // added first, matching calcCollapseUserInfo.
        if(ivSelect.getVisibility() == View.GONE) {
            boolean showAll = toUserNameWidth > maxWidth;
            boolean isShow = ivMultiExpend.getVisibility() == View.VISIBLE;
            // XOR is true when the indicator's visibility disagrees with the need: shown while the
            // name fits, or hidden while it is too wide. Example: a 700 px name against a 696
            // limit with the indicator hidden gives true.
            return isShow ^ showAll;
        }
        toUserNameWidth += mChcekboxWidth;
        boolean showAll =  toUserNameWidth > maxWidth;
        boolean isShow = ivMultiExpend.getVisibility() == View.VISIBLE;
        return isShow ^ showAll;
    }
    /**
     * When the name is wider than extraSpaceWidth, breakText finds how many characters fit
     * toAvailavleWidth, four more are dropped to leave room, then "..." and, for more than one
     * receiver, the count suffix are appended. Otherwise the full name is used.
     */
    private SpannableStringBuilder getSendTextResult(int extraSpaceWidth, int toUserNameWidth, Paint paint, int toAvailavleWidth, String toUserInfo, String strEtc, StringBuilder strPeople, int count) {
        StringBuilder recipient = new StringBuilder();
        int length;
        if (toUserNameWidth > extraSpaceWidth) {
            int deltaEtc = 4;
            int endToPos = paint.breakText(toUserInfo, true, toAvailavleWidth, null);
            // Example: 20 fitting characters keep 16; 3 fitting characters keep none.
            endToPos = (endToPos < deltaEtc) ? 0 : endToPos - deltaEtc;
            String shortStr = toUserInfo.substring(0, endToPos);
            recipient.append(shortStr).append(strEtc);
            length = shortStr.length() + strEtc.length();
            if (count > 1) {
                recipient.append(strPeople);
                length += strPeople.length();
            }
        } else {
            recipient.append(toUserInfo);
            length = toUserInfo.length();
        }
        paint.setTypeface(Typeface.DEFAULT);
        SpannableStringBuilder text = new SpannableStringBuilder(recipient);
        // length always equals the built text's length, so the normal style span covers all of it.
        text.setSpan(new StyleSpan(Typeface.NORMAL), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return text;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever items before it are added or
        // removed.
        return position;
    }
}
