/*
 * Renders one conversation row in the mail list and handles its swipe and click actions. bind()
 * takes a conversation and the adapter host, pulls the account, folder, selection tracker and
 * updater from the host's activity, and then performUiRefreshWhenBind() replays any pending read
 * animation, resolves the sender names and fills every child view. Swipe dismissals go through
 * dismiss(), which sends a read, star or delete update to the ConversationUpdater. It also records
 * a pending animation in a static map keyed by conversation id, so a recycled view bound to the
 * same conversation later replays it. Because performPendingAnimation() reads mHeader, bind() must
 * run before the view is attached to a window.
 */
package com.velberia.mail.browse;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Pair;

import com.android.email.R;
import com.google.common.collect.Lists;
import com.velberia.email.activity.setup.AccountIconUtil;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.PageClickEvent;
import com.velberia.mail.browse.conv.IAnimationExecutor;
import com.velberia.mail.browse.conv.ReadAnimationExecutor;
import com.velberia.mail.mutiadapter.ISelectionTracker;
import com.velberia.mail.photomanager.AdvertisementAddressLoader;
import com.velberia.mail.photomanager.PhotoManager;
import com.velberia.mail.preferences.MailPrefs;
import com.android.email.providers.Account;
import com.velberia.mail.providers.Address;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.velberia.mail.ui.AbstractActivityController;
import com.velberia.mail.ui.ControllableActivity;
import com.velberia.mail.ui.ViewMode;
import com.velberia.mail.ui.ConversationUpdater;
import com.android.email.ui.DestructiveAction;
import com.velberia.mail.ui.DividedImageCanvas;
import com.velberia.mail.ui.SwipeableItemView;
import com.velberia.mail.ui.recycler.IAdapterHost;
import com.velberia.mail.ui.recycler.selection.ItemCheckAnimListener;
import com.velberia.mail.utils.Utils;
import com.android.email.FormattedDateBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// View that shows a conversation item based on the following data items.
//
// -  Check State
// -  Star State
// -  Avatar
// -  Sender
// -  Subject
// -  Body snippet
// -  Date
// -  Attachment Indicator
//
public class ConversationItemView extends FrameLayout implements SwipeableItemView, View.OnClickListener{

    public static final String TAG = "ConversationItemView";

    private ISelectionTracker mSelectionTracker;
    private ConversationUpdater mConversationUpdater;
    private boolean isContactEdit;

    private ConversationContactView vAvatar;
    private DividedImageCanvas mContactImagesHolder;
    private Conversation mConversationItem;
    private Account mAccount;
    public ConversationItemViewModel mHeader;
    private IAdapterHost mAdapterHost;
    private Folder mDisplayedFolder;
    ControllableActivity mControllableActivity;
    private CharSequence mDisplayableSenders;

    private IAnimationExecutor mReadAnimExecutor;

    private boolean mSwipeEnabled;
    private final Context mContext;

    /**
     * Shared by all item views and created by the first init() that finds it null. Photos loaded
     * for one row are cached here and keyed by a hash of the image holder, the index and the
     * sender key.
     */
    public static PhotoManager sContactPhotoManager;

    /**
     * Shared by every item view and keyed by conversation id, so a pending animation outlives view
     * recycling. The pair holds the operation and its status. Entries are put in
     * animateWhenOperationCompleted and removed by clearPendingAnim, or by performPendingAnimation
     * for star entries.
     */
    private static Map<Long, Pair</* operator */Integer, Integer>> sPendingAnimatingConversations
        = new HashMap<Long, Pair<Integer,Integer>>();

    /**
     * Pixel size of a contact image. It is read once in init() and given to the image holder as
     * both width and height.
     */
    int widthImage;

    private ItemCheckAnimListener itemCheckAnimListener;

    /**
     * Drawable resource ids chosen in init() for the check box and for the reply and forward
     * marks. Each dark variant is used when Utils.isDarkMode() is true.
     */
    private int CHECK, UNCHECK_LIGHT, UNCHECK_DARK,REPLY_MARK,FORWARD_MARK,REPLY_MARK_DARK,FORWARD_MARK_DARK;

    /**
     * Reads getConversation() when it runs, not when it is created, so it removes the entry for
     * whatever conversation is bound at that time. It is handed to ReadAnimationExecutor in
     * init().
     */
    private Runnable clearPendingAnim = new Runnable() {

        @Override
        public void run() {
            sPendingAnimatingConversations.remove(getConversation().id);
        }
    };
    private ImageView ivAccountType;
    private ImageView checkBox;
    TextView tvSenders;
    TextView tvSubject;
    TextView tvSnippet;
    TextView tvDate;
    ImageView ivChat;
    ImageView ivStar;
    ImageView ivAttachment;
    ImageView ivReplyOrForward;

    View unRead;

    public ConversationItemView(Context context) {
        this(context, null);
    }

    public ConversationItemView(Context c, AttributeSet attrs) {
        super(c, attrs);

        Utils.traceBeginSection("CIVC constructor");

        setClickable(true);
        setLongClickable(true);
        mContext = c;
        init();
        Utils.traceEndSection();
        setOnClickListener(this);
        // While the host animates the check column, each reported value becomes both the width and
        // the height of the check box, so the box grows and shrinks as a square.
        if(itemCheckAnimListener == null){
            itemCheckAnimListener = new ItemCheckAnimListener() {
                @Override
                public void onCheckAnimUpdateValue(int value) {
                    ConstraintLayout.LayoutParams layoutParam = (ConstraintLayout.LayoutParams) checkBox.getLayoutParams();
                    layoutParam.height = value;
                    layoutParam.width = value;
                    checkBox.requestLayout();
                }
            };
        }
    }

    /**
     * isEditMode only hides the avatar, through updateAvatar. The account, folder, selection
     * tracker and updater are fetched again on every bind, so a recycled view never keeps those of
     * an earlier row.
     */
    public void bind(Conversation conversation, IAdapterHost adapterHost, boolean isEditMode) {
        isContactEdit = isEditMode;

        mAdapterHost = adapterHost;
        mControllableActivity = adapterHost.getControllableActivity();
        mAccount = mControllableActivity.getAccountController().getAccount();
        mDisplayedFolder = mControllableActivity.getFolderController().getFolder();
        ConversationItemViewModel oldHeader = mHeader;
        // A fresh view model is built on each bind. The old one is kept only for the comparison
        // below.
        mHeader = ConversationItemViewModel.forConversation(conversation);
        mConversationItem = conversation;
        mSelectionTracker = adapterHost.getSelectionTracker();
        mSwipeEnabled = mAccount.supportsCapability(16384);
        mConversationUpdater = mControllableActivity.getConversationUpdater();
        // The short formatted date is stored on the conversation itself, and updateDate later
        // shows that stored text.
        conversation.dateMsText = new FormattedDateBuilder(mContext).formatShortSmart(conversation.dateMs);

        // The new header's sender names are only filled later, so the senders are compared.
        if(oldHeader != null && (oldHeader.conversation.id != mHeader.conversation.id ||
                !TextUtils.equals(oldHeader.conversation.senders, mHeader.conversation.senders))){
            // Drops the cached photos for each division of the old image holder and resets the
            // holder, so a recycled row does not show the previous sender's pictures. On the first
            // bind there is no old header, so nothing is removed.
            ArrayList<String> hashKeyList = mContactImagesHolder.getDivisionIds();
            if(hashKeyList != null){
                mContactImagesHolder.reset();
                for (int i = 0; i < hashKeyList.size(); i++) {
                    sContactPhotoManager.removePhoto(PhotoManager.generateHash(
                            mContactImagesHolder, i, hashKeyList.get(i)));
                }
            }
        }
        performUiRefreshWhenBind();


    }

    /**
     * Builds the sender lists and the styled sender text, then picks what the sender line shows.
     * With conversationInfo present, SendersView.resolveDisplayableInfo fills the lists and the
     * account email. Without it, the raw senders string is tokenized as RFC 822. If the
     * conversation has drafts but no resolved sender, the account address is used as both name and
     * email.
     */
    protected void calculateDisplayableSenders(){
        mHeader.styledSendersString = null;
        mHeader.hasDraftMessage = mHeader.conversation.numDrafts() > 0 ? true : false;

        if(mHeader.conversation.conversationInfo != null){
            Context context = getContext();
            mHeader.displayableSenderEmails = new ArrayList<String>();
            mHeader.displayableSenderNames = new ArrayList<String>();
            mHeader.styledSenders = new ArrayList<SpannableString>();
            mHeader.mAccountEmail = new StringBuffer() ;

            SendersView.resolveDisplayableInfo(context, mHeader, showReceivers());
            if(mHeader.displayableSenderEmails.isEmpty() && mHeader.hasDraftMessage){
                mHeader.displayableSenderEmails.add(getAccount());
                mHeader.displayableSenderNames.add(getAccount());
            }

        }else{
            SendersView.formatSenders(mHeader, getContext(), true);
            if (!TextUtils.isEmpty(mHeader.conversation.senders)) {
                mHeader.displayableSenderEmails = new ArrayList<String>();
                mHeader.displayableSenderNames = new ArrayList<String>();
                Rfc822Token[] addresses = Rfc822Tokenizer.tokenize(mHeader.conversation.senders);
                for(int j=0; j<addresses.length; j++){
                    Rfc822Token sender = addresses[j];
                    final String senderName = Address.decodeAddressName(sender.getName());
                    final String senderEmail = sender.getAddress();

                    mHeader.displayableSenderEmails.add(senderEmail);
                    mHeader.displayableSenderNames.add( TextUtils.isEmpty(senderName)? senderEmail : senderName );
                }
            }
        }

        // Null entries are skipped when the styled parts are joined. The offset records where any
        // text appended after the senders would begin.
        if(mHeader.styledSenders  != null){

            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            for (SpannableString spanned : mHeader.styledSenders) {
                if(spanned == null) continue;
                stringBuilder.append(spanned);
            }
            mHeader.styledMessageInfoStringOffset = stringBuilder.length();
            mHeader.styledSendersString = stringBuilder;

        }
        // A merged row shows a fixed label in place of the senders: the advert label for message
        // type 1, the circular label for types 2 and 999. Every other row shows the joined styled
        // senders, which may be null.
        if(mHeader.conversation.messageType == 1 && isMergedType()){
            mDisplayableSenders = mContext.getResources().getString(R.string.mailbox_name_display_ad);
        }else if(isCircularOrBill(mHeader.conversation.messageType) && isMergedType()){
            mDisplayableSenders = mContext.getResources().getString(R.string.mailbox_name_display_circular);
        }else{
            mDisplayableSenders = mHeader.styledSendersString;
        }
    }

    /**
     * True only when the folder is drafts, sent or outbox and no search parameter is set. The
     * value is passed to SendersView.resolveDisplayableInfo.
     */
    private boolean showReceivers() {
        return mDisplayedFolder!=null && TextUtils.isEmpty(AbstractActivityController.searchParam) && (mDisplayedFolder.isDraft() || mDisplayedFolder.isSent() || mDisplayedFolder.isOutbox());
    }

    /**
     * A row counts as merged when its first sender email equals one fixed sender address. An empty
     * or null email list never counts.
     */
    private boolean isMergedType() {
        if(mHeader.displayableSenderEmails != null && !mHeader.displayableSenderEmails.isEmpty()){
            return TextUtils.equals(mHeader.displayableSenderEmails.get(0), "merged_ad_sender@norvavio.cn");
        }else{
            return false;
        }
    }

    /**
     * The pending animation is replayed first, so the unread marker below is left alone when an
     * animation entry exists for this conversation. The senders are computed before the avatar and
     * sender views use them.
     */
    private void performUiRefreshWhenBind(){


        performPendingAnimation();

        boolean isDark = Utils.isDarkMode();


        calculateContactImage();
        calculateDisplayableSenders();

            updateAvatar(mDisplayableSenders);
            updateSenders(mDisplayableSenders);
            updateSubject();
            updateSnippet();
            updateDate();
            updateAccountType();

            ivAttachment.setVisibility(mHeader.conversation.hasAttachments ? VISIBLE : GONE);
            if(mHeader.isStared()){
                 ivStar.setVisibility(VISIBLE);
            }else{
                 ivStar.setVisibility(GONE);
            }

            if(!mHeader.isReaded()){
                // While a read or unread animation is pending, the animation owns the marker's
                // visibility, so bind does not override it.
                if(!sPendingAnimatingConversations.containsKey(getConversation().id)){
                    unRead.setVisibility(VISIBLE);
                }
            }else{
                if(!sPendingAnimatingConversations.containsKey(getConversation().id)){
                    unRead.setVisibility(GONE);
                }
            }

            // Flag 4 marks a replied conversation, flag 8 a forwarded one.
            if ((mHeader.conversation.convFlags & 4) != 0) {
                if (Utils.isDarkMode())
                    ivReplyOrForward.setImageResource(REPLY_MARK_DARK);
                else
                    ivReplyOrForward.setImageResource(REPLY_MARK);
                ivReplyOrForward.setVisibility(VISIBLE);
            } else if ((mHeader.conversation.convFlags & 8) != 0) {
                if (Utils.isDarkMode())
                    ivReplyOrForward.setImageResource(FORWARD_MARK_DARK);
                else
                    ivReplyOrForward.setImageResource(FORWARD_MARK);
                ivReplyOrForward.setVisibility(VISIBLE);
            } else {
                ivReplyOrForward.setVisibility(GONE);
            }


            loadSenderImages();

        // The check box uses the host's current check width. In CAB mode it is shown at that size
        // even if the width is 0. Outside CAB mode it is shown only while the width is above 0,
        // for example during a collapse animation, and is otherwise hidden.
        int measuredWidth = mAdapterHost.getCheckCurrentWidth();
            if(mAdapterHost.isInCabMode()){
                ConstraintLayout.LayoutParams layoutParam = (ConstraintLayout.LayoutParams) checkBox.getLayoutParams();
                layoutParam.height = measuredWidth;
                layoutParam.width = measuredWidth;
                checkBox.requestLayout();
                checkBox.setVisibility(VISIBLE);
            }else if(measuredWidth > 0){
                ConstraintLayout.LayoutParams layoutParam = (ConstraintLayout.LayoutParams) checkBox.getLayoutParams();
                layoutParam.height = measuredWidth;
                layoutParam.width = measuredWidth;
                checkBox.requestLayout();
                checkBox.setVisibility(VISIBLE);
            }else{
                checkBox.setVisibility(GONE);
            }

            // The merged-thread icon needs more than one merged message and is hidden in CAB mode.
            if(mHeader.conversation.mergeCount > 1 && !mAdapterHost.isInCabMode()){
                ivChat.setVisibility(VISIBLE);
            }else{
                ivChat.setVisibility(GONE);
            }

        // The check image follows the selection tracker and is set only when the box is visible.
        if(checkBox.getVisibility() == VISIBLE){
            if(mSelectionTracker.isSelected(mConversationItem)){
                checkBox.setImageResource(CHECK);
            }else{

                if(isDark){
                    checkBox.setImageResource(UNCHECK_DARK);
                }else{
                    checkBox.setImageResource(UNCHECK_LIGHT);
                }

            }
        }

    }

    /**
     * Only virtual accounts show an account type badge. The icon is picked from the resolved
     * account email, decoded and scaled to a square of the badge dimension.
     */
    private void updateAccountType() {
        if(mAccount.isVirtualAccount()){
            ivAccountType.setVisibility(VISIBLE);
            Resources resources = mContext.getResources();
            mHeader.accountTypeImage = BitmapFactory.decodeResource(resources, AccountIconUtil.getAccountTypeIconID(this.mHeader.mAccountEmail.toString(), mContext));
            mHeader.accountTypeImage = Bitmap.createScaledBitmap(mHeader.accountTypeImage,(int)mContext.getResources().getDimension(R.dimen.conversation_account_type_image_size), (int)mContext.getResources().getDimension(R.dimen.conversation_account_type_image_size),true);
            ivAccountType.setImageBitmap(mHeader.accountTypeImage);
        }else{
            ivAccountType.setVisibility(GONE);
        }
    }

    /**
     * Shows at most four sender pictures. For example, six senders give four division keys with
     * indexes 0 to 3, and two senders give two. The keys are set on the holder before each photo
     * request so that each loaded photo can land in its own division. Merged advert and circular
     * rows get fixed local URLs, and other rows take an advert photo from cache by lowercased
     * email.
     */
    private void loadSenderImages() {

        if (vAvatar == null) {
            return;
        }

        if(mHeader.displayableSenderEmails != null && mHeader.displayableSenderEmails.size() > 0){
            final int count = mHeader.displayableSenderEmails.size();

            // Initialize the number of necessary contacts images
            List<Object> hashList = Lists
                    .newArrayListWithCapacity(count);
            for (int i = 0; i < 4 && i <count; i++) {
                hashList.add(PhotoManager.ContactInfo.of(mHeader.displayableSenderNames.get(i), mHeader.displayableSenderEmails.get(i)).getKey());
            }

            mContactImagesHolder.setDimensions(widthImage, widthImage);
            mContactImagesHolder.setDivisionIds(hashList);
            for (int i = 0; i < 4 && i < count; i++) {
                String email = mHeader.displayableSenderEmails.get(i).toLowerCase();
                String adUrl =  null;
                if(isMergedType() && mHeader.conversation.messageType == 1){
                        adUrl = "http://localhost/ad";
                }else if(isMergedType() && isCircularOrBill(mHeader.conversation.messageType)){
                        adUrl = "http://localhost/circual";
                }else{
                        adUrl = AdvertisementAddressLoader.getADPhotoFromCache(email);
                }

                PhotoManager.ContactInfo contactIdentifier = new PhotoManager.ContactInfo(mHeader.displayableSenderNames.get(i), email, mHeader.mAccountEmail.toString(), i, null);

                sContactPhotoManager.loadPhoto(contactIdentifier, mContactImagesHolder);

            }
        }
    }

    /**
     * The avatar is shown only outside edit mode, when the sender image preference is on, and when
     * the view mode is not CONTACT_LIST.
     */
    private void updateAvatar(CharSequence displayableSenders) {
        if (!isContactEdit && MailPrefs.get(mContext).getShowSenderImages()
                && mControllableActivity.getViewMode().getMode() != ViewMode.CONTACT_LIST) {
            vAvatar.setVisibility(VISIBLE);
        } else {
            vAvatar.setVisibility(GONE);
        }
    }

    /**
     * Unread rows use the enabled state and fake bold text, and read rows turn both off. The
     * subject uses the same rule.
     */
    private void updateSenders(CharSequence displayableSenders) {

        if(tvSenders != null){
            tvSenders.setEnabled(!mHeader.isReaded());
            tvSenders.getPaint().setFakeBoldText(!mHeader.isReaded());
            tvSenders.setText(displayableSenders);
        }

    }

    private boolean isCircularOrBill(int type) {
        if (type == 2 || type == 999) {
            return true;
        }
        return false;
    }

    private void updateSubject() {

        if(tvSubject != null){
            tvSubject.setEnabled(!mHeader.isReaded());
            tvSubject.getPaint().setFakeBoldText(!mHeader.isReaded());
            tvSubject.setText(mHeader.conversation.getSubject());
        }

    }

    private void updateSnippet() {
        String snippet = mHeader.conversation.getSnippet();
        if(tvSnippet != null){
            tvSnippet.setText(snippet);
        }

    }

    private void updateDate() {
        if(tvDate != null){
            tvDate.setText(mHeader.conversation.dateMsText);
        }
    }

    /**
     * The layout is inflated into this view and attached to it. The returned group is this view,
     * so every findViewById below searches the row's own children.
     */
    private void init() {
        // Resources for height and other numbers.
        widthImage = getResources().getDimensionPixelOffset(R.dimen.contact_image_normal_size);
        ViewGroup viewGroup =  (ViewGroup)LayoutInflater.from(getContext()).inflate(R.layout.conversation_item_view_refactor, this,true);
        unRead = viewGroup.findViewById(R.id.unread);
        tvSenders = viewGroup.findViewById(R.id.sender);
        tvSubject = viewGroup.findViewById(R.id.subject);
        tvSnippet = viewGroup.findViewById(R.id.snippet);
        tvDate = viewGroup.findViewById(R.id.tvDate);
        ivStar = viewGroup.findViewById(R.id.ivStar);
        ivAttachment = viewGroup.findViewById(R.id.ivAttachment);
        checkBox = viewGroup.findViewById(R.id.check);
        REPLY_MARK = R.drawable.conversation_reply;
        REPLY_MARK_DARK = R.drawable.conversation_reply;
        FORWARD_MARK = R.drawable.conversation_forward;
        FORWARD_MARK_DARK = R.drawable.conversation_forward;
        CHECK = R.drawable.ic_checkbox_select;
        UNCHECK_DARK = R.drawable.ic_checkbox_normal;
        UNCHECK_LIGHT = R.drawable.ic_checkbox_normal;

        ivReplyOrForward = viewGroup.findViewById(R.id.ivReplyOrForward);
        vAvatar = viewGroup.findViewById(R.id.contact_image);
        ivAccountType = viewGroup.findViewById(R.id.account_type_image);
        ivChat = viewGroup.findViewById(R.id.ivChat);

        mReadAnimExecutor = new ReadAnimationExecutor(unRead, clearPendingAnim);

        if(sContactPhotoManager == null){
            sContactPhotoManager = PhotoManager.getInstance(mContext);
        }

        // When the holder asks to be redrawn, it is handed back to the avatar view, which redraws
        // from it. A null avatar skips the step.
        mContactImagesHolder = new DividedImageCanvas(mContext, new DividedImageCanvas.InvalidateCallback() {
            @Override
            public void invalidate() {
                if (vAvatar == null) {
                    return;
                }
                vAvatar.setDividedCanvas(mContactImagesHolder);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Only operation 2 is replayed here, with pair.second passed as the status. Star entries are
     * removed here, not replayed.
     */
    private void performPendingAnimation() {

        if(sPendingAnimatingConversations.containsKey(getConversation().id)){
            Pair<Integer, Integer> pair = sPendingAnimatingConversations.get(getConversation().id);
            if(pair != null){
                int operation = pair.first;
                // Operation 2 is mark read / unread.
                if(operation == 2){
                    mReadAnimExecutor.startAnimation(pair.second);
                }else if(operation == 3){
                    sPendingAnimatingConversations.remove(getConversation().id);
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        performPendingAnimation();

        if (mAdapterHost != null) {
            mAdapterHost.registerItemCheckAnimListener(itemCheckAnimListener);
        }


    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mReadAnimExecutor.reset();

        if (mAdapterHost != null) {
            mAdapterHost.unRegisterItemCheckAnimListener(itemCheckAnimListener);
        }
    }

    @Override
    public void dismiss(final int deleteAction) {

        // Action 1 always deletes, 2 toggles read, 3 toggles star.
        if (deleteAction != 1
                && mContext.getResources().getBoolean(R.bool.use_slide_to_mark_read)) {
            if (deleteAction == 2) {
                boolean markRead = !mHeader.conversation.read;
                performRead(this, markRead);
            } else if (deleteAction == 3) {
                boolean markStar = !mHeader.conversation.starred;
                performStar(this, markStar);
                // The star statistics event depends on the new state computed here, not on the
                // state read from the header.
                if (markStar){
                    KingsoftAgent.onEventHappened("WPSMAIL_IL59");
                }else {
                    KingsoftAgent.onEventHappened("WPSMAIL_IL5a");
                }
            }
        } else {

            performDelete(this);
        }

        animateWhenOperationCompleted(deleteAction);


    }

    /**
     * Records a pending animation for this conversation. Star stores status 1 when the header is
     * starred and 0 otherwise. Any other operation, delete included, records nothing.
     */
    protected void animateWhenOperationCompleted(int operation){

        if(operation == 3){
            int status = mHeader.isStared() ?  1 : 0;
            if (mHeader.isStared()) {
                KsoStatProxy.getInstance().onEventHappened(new PageClickEvent("mail_list", "cstart"));
            } else {
                KsoStatProxy.getInstance().onEventHappened(new PageClickEvent("mail_list", "start"));
            }
            sPendingAnimatingConversations.put(getConversation().id, new Pair<Integer, Integer>(operation, status));
        }else if(operation == 2){
            // Status 2 when read, 1 when unread.
            int status = mHeader.isReaded() ? 2 : 1;
            if (mHeader.isReaded()) {
                KsoStatProxy.getInstance().onEventHappened(new PageClickEvent("mail_list", "read"));
            } else {
                KsoStatProxy.getInstance().onEventHappened(new PageClickEvent("mail_list", "unread"));
            }
            sPendingAnimatingConversations.put(getConversation().id, new Pair<Integer, Integer>(operation, status));
        }
    }

    /**
     * Returns false when no conversation has been bound.
     */
    public boolean isReaded(){
        if(mHeader != null){
            return mHeader.isReaded();
        }
        return false;
    }

    /**
     * Sends a starred update for this single conversation. It does nothing if bind has not
     * supplied an updater.
     */
    private void performStar(ConversationItemView view, boolean markstar) {
        if(mConversationUpdater != null){
            Collection<Conversation> updatedConversation = Conversation.listOf(view.getConversation());
            mConversationUpdater.updateConversation(updatedConversation,
                    "starred", markstar);
        }
    }

    /**
     * The deferred action is built first and passed to delete. The statistics event is sent only
     * when an updater exists.
     */
    private void performDelete(ConversationItemView view) {
        if(mConversationUpdater != null){
            List<Conversation> conversations = Collections.singletonList(view.getConversation());
            DestructiveAction action = mConversationUpdater.getDeferredAction(R.id.delete, conversations, false);
            KsoStatProxy.getInstance().onEventHappened(new PageClickEvent("mail_list", "delete"));
            mConversationUpdater.delete(R.id.delete, conversations, action, false);
        }
    }

    /**
     * Sends a read or unread update for this single conversation through the updater.
     */
    private void performRead(ConversationItemView view, boolean markRead) {
        if(mConversationUpdater != null){
            Collection<Conversation> updatedConversation = Conversation.listOf(view.getConversation());
            mConversationUpdater.updateConversation(updatedConversation,
                    "read", markRead);
        }
    }

    @Override
    public void reset() {
        // Reset here is used to make the view ready for reuse.
        if (mReadAnimExecutor != null && !mReadAnimExecutor.isRunning()) {
            ViewGroup.LayoutParams params = unRead.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

    }

    public Conversation getConversation() {
        return mHeader.conversation;
    }

    /**
     * Returns an empty string without an account. calculateDisplayableSenders uses this value as
     * the fallback sender for draft-only rows.
     */
    public String getAccount() {
        return mAccount == null ? "" : mAccount.getEmailAddress();
    }

    public String getFolder() {
        return mDisplayedFolder == null ? "" : mDisplayedFolder.name;
    }

    @Override
    public String toString() {
        return new StringBuilder(Integer.toHexString(hashCode())).append(": ")
                .append(mHeader != null ? getConversation() : null)
                .toString();
    }

    @Override
    public void onClick(View view) {
        if(mControllableActivity != null && mAdapterHost != null){
            if(!mAdapterHost.isInCabMode()){
                mControllableActivity.getListHandler().onConversationSelected(getConversation(), false, false);
            }
        }
    }

    private void calculateContactImage() {

    }
}
