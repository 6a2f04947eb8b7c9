/*
 * Shows a message's non-inline attachments as a list of attachment bars below the body, with a
 * toggle that reveals bars past the second and an optional download-all/stop-all button.
 * bindMessage needs setFragment and inflation to have happened first. It records the account,
 * clears the bars when the message's eml file changes, and subscribes to the view model's
 * attachment LiveData, so each emission flows through showAttachments into updateAttachmentBars.
 * That update drops the bars when any bar's id is missing from the new list, creates or re-renders
 * bars keyed by identifier URI, and caches the list so unchanged entries are skipped next time.
 * Download-all passes a storage permission check whose result comes back through
 * onPermissionCallback.
 */
package com.velberia.mail.browse;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.view.DragStartHelper;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import base.FeatureFlags;

import com.android.email.R;
import com.email.sdk.api.Account2;
import com.email.sdk.api.Attachment;
import com.email.sdk.mail.providers.Message;
import com.email.sdk.customUtil.sdk.Uri2;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.velberia.email.mail.attachment.utils.UIAttachmentUtils;
import com.velberia.email.permissons.PermissionCallback;
import com.velberia.email.permissons.PermissionUtil;
import com.velberia.email.mail.attachment.AttachmentDialogFragment;
import com.android.email.providers.MailAppProvider;
import com.norvavio.multiwindow.view.AttachmentDragOutListener;
import com.velberia.email.statistics.event.AttachmentCountEvent;
import com.velberia.email.statistics.event.PageClickEvent;
import com.norvavio.multiwindow.detailcontent.UIMessageBodySync;
import com.norvavio.multiwindow.detailcontent.viewmodel.SecureConversationViewModel;
import com.norvavio.multiwindow.main.HomeActivity;

import permission.PermissionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import miuix.appcompat.app.Fragment;

import logging.Logger2;
import settings.AccountSettings;
import statistics.StatisticsTracker;
import utils.AttachmentTypeChecker;
import util.ToastUtils;

public class MessageFooterView extends LinearLayout implements PermissionCallback {
    private Account2 account;

    /**
     * Number of bars created since the last reset; it decides whether new bars go to the hidden
     * list and whether the toggle and download-all button appear.
     */
    public int attachmentBarCount = 0;
    private LinearLayout attachmentBarList;
    /**
     * Holds the third and later bars; it is only shown while the view model's expanded flag is
     * set.
     */
    private LinearLayout attachmentBarListOriginInvisible;
    private TextView downloadAllButton;
    private TextView attachmentsHeaderText;
    private RelativeLayout moreAttachLayout;
    private ImageView moreAttachArrow;
    private TextView moreAttachText;
    private final LayoutInflater inflater;
    private SecureConversationViewModel viewModel;
    private Fragment fragment;
    private Message messageInfo;
    private long  messageId;
    /**
     * Id reported by a bar's download callback, or -1 when none; only the first id is kept until
     * an attachment renders as saved.
     */
    private long clickedAttachmentId = -1;
    private MessageTipsView tipsView;
    /**
     * Ensures the attachment count statistic is sent once per view, even though
     * updateAttachmentBars runs on every data change.
     */
    private boolean countLogged = false;
    /**
     * The list last passed to updateAttachmentBars, compared index by index to skip bars that need
     * no re-render.
     */
    private List<Attachment> attachments = new ArrayList<Attachment>();
    private boolean showPreview = false;
    private boolean isReady = false;
    public MessageFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns true only when the host is a HomeActivity and no permission is denied. When
     * permissions are missing it registers this view as the callback and asks for them, so the
     * download resumes in onPermissionCallback rather than in the caller. Any other host gets
     * false and nothing happens.
     */
    private boolean requestPermissionsIfNeeded() {
        final FragmentActivity activity = fragment.getActivity();
        if (!(activity instanceof HomeActivity)) {
            return false;
        }

        List<String> permissionDenied = PermissionUtils.getDeniedPermissions(activity);
        if (permissionDenied.size() > 0) {
            ((HomeActivity) activity).setPermissionCallback(this);
            ActivityCompat.requestPermissions(activity,
                    PermissionUtil.getPermissionWithDes(permissionDenied.toArray(new String[0]), activity),
                    PermissionUtil.PERMISSION_REQUEST_READ_AND_WRITE_EXTERNAL_STORAGE);
            return false;
        }
        return true;
    }

    /**
     * Collects the numeric last path segment of each incoming attachment URI, then clears both bar
     * containers and the cached list if any existing bar's id is absent. A URI that is null, has
     * an empty or non-numeric last segment, or parses to zero or less adds no id. An empty
     * incoming list therefore marks any existing bar as stale.
     */
    public static boolean removeStaleAttachments(final List<Attachment> attachments,
            final LinearLayout attachmentsList, final LinearLayout originInvisible,
            final List<Attachment> cachedAttachments) {
        final Set<Long> incomingAttachmentIds = Sets.newHashSet();
        for (final Attachment incomingAttachment : attachments) {
            Uri2 uri = incomingAttachment.getUri();
            if (uri == null) {
                continue;
            }
            long incomingId = 0;
            try {
              String str = uri.getLastPathSegment();
              if (TextUtils.isEmpty(str)) {
                  continue;
              }
              incomingId = Long.parseLong(str);
            }catch (Exception e) {
                Logger2.logException(e);
            }
            if (incomingId > 0) {
                incomingAttachmentIds.add(incomingId);
            }
        }
        // Both containers are checked, because bars past the second live in the hidden one.
        boolean staleBarsFound = hasStaleBars(incomingAttachmentIds, attachmentsList);
        staleBarsFound |= hasStaleBars(incomingAttachmentIds, originInvisible);
        if (staleBarsFound) {
            originInvisible.removeAllViews();
            attachmentsList.removeAllViews();
            if (cachedAttachments != null) {
                cachedAttachments.clear();
            }
        }
        return staleBarsFound;
    }

    /**
     * Returns true if at least one attachment bar was found that needs to be removed.
     */
    private static boolean hasStaleBars(final Set<Long> incomingAttachmentIds,
            final LinearLayout myAttachmentsContainer) {
        // Stops at the first stale bar, so the list holds at most one view and only its emptiness
        // matters.
        final List<View> removedAttachmentBars = Lists.newArrayList();
        // Find existing attachment bars that do not appear in the newly provided
        // attachments list.
        for (int i = 0, n = myAttachmentsContainer.getChildCount(); i < n; i++) {
            final View existingView = myAttachmentsContainer.getChildAt(i);
            final Object tagIdentifier = existingView.getTag();
            // A tag that is not a Uri2, or that does not parse, leaves the id at 0. Since 0 is
            // never in the incoming set, such a bar always counts as stale.
            long attachmentId = 0;
            if (tagIdentifier instanceof Uri2) {
                Uri2 uri = (Uri2) tagIdentifier;
                try {
                    String str = uri.getLastPathSegment();
                    if (TextUtils.isEmpty(str)) {
                        continue;
                    }
                    attachmentId = Long.parseLong(str);
                }catch (Exception e) {
                    Logger2.logException(e);
                }
            }
            if (!incomingAttachmentIds.contains(attachmentId)) {
                removedAttachmentBars.add(existingView);
                break;
            }
        }
        return !removedAttachmentBars.isEmpty();
    }

    /** 附件item拖拽响应事件
     * */
    private void setAttachmentDragListener(@NonNull MessageAttachmentBar messageAttachmentBar) {
        // The supplier runs when a drag starts and hands over the bar's attachment only once it is
        // saved.
        AttachmentDragOutListener dragStartCallback = new AttachmentDragOutListener(() -> MessageAttachmentBar.toBarAttachment(getSavedAttachment(messageAttachmentBar)));
        new DragStartHelper(messageAttachmentBar, dragStartCallback).attach();
        messageAttachmentBar.setOnDragListener(null); // the bar starts drags and takes no drops
    }

    private Attachment getSavedAttachment(MessageAttachmentBar messageAttachmentBar) {
        if (messageAttachmentBar == null) {
            return null;
        }
        Attachment attachment = messageAttachmentBar.getAttachment();
        if (attachment == null) {
            return null;
        }
        // An unsaved attachment starts a download and yields null instead of an attachment, so the
        // drag cannot carry it yet.
        if (!attachment.isSaved()) {
            UIAttachmentUtils.INSTANCE.downloadAttachment(getContext(), attachment);
            return null;
        }
        return attachment;
    }
    /**
     * messageId is -1 when bindMessage got no account, and then no body request is queued.
     */
    private void requestMessageBody(){
        if(messageId == -1)
            return;
        UIMessageBodySync instance = UIMessageBodySync.Companion.getInstance();
        ArrayList<String> mailboxKeys = new ArrayList<>();
        mailboxKeys.add(messageInfo.getMailboxKey());
        instance.add2BodyOpenRequests(messageId, messageInfo.getSendTime(), mailboxKeys, null);
    }

    /**
     * A null LiveData emission falls back to the attachments already held by the message.
     */
    private void bindAttachments(List<Attachment> attachments) {
        showAttachments(attachments == null ? messageInfo.getAttachments() : attachments, true);
    }

    /**
     * Shows the message attachments.
     *
     * @param attachments the attachments to show
     */
    private void showAttachments(List<Attachment> attachments, final boolean expand) {
        // Keep only attachments that are not inline.
        if (attachments != null && !attachments.isEmpty()) {
            final int numAttachments = attachments.size();
            final List<Attachment> filteredAttachments = new ArrayList<Attachment>(numAttachments);
            for (final Attachment a : attachments) {
                // Keeps only attachments with no content id and with the 0x400 flag bit clear.
                if (a.getContentId() == null && (a.getFlags() & 0x400) == 0) {
                    filteredAttachments.add(a);
                }
            }
            // The message stores the full, unfiltered list as JSON, while the bars show only the
            // filtered one.
            messageInfo.setAttachmentsJson(Attachment.toJson(attachments));
            updateAttachmentBars(filteredAttachments,expand);
        } else if (messageInfo.hasAttachments()) {
            // No attachments loaded yet: request the message body
            requestMessageBody();
        }
    }
    /**
     * Updates the attachment bars with new attachments.
     * Adds attachment bars that are newly added in the list of attachments and
     * removes the bars for those attachments that have been removed
     *
     * @param attachmentsList the attachments that will be represented by the bars
     */
    private void updateAttachmentBars(List<Attachment> attachmentsList, boolean expand) {
        //附件条更新数据之前，先设置条列表显示
        attachmentBarList.setVisibility(View.VISIBLE);

        // Drives the download-all button: its tag holds whether all are saved, and its label
        // switches to stop-all while at least one is downloading.
        boolean isAllAttachmentsComplete = true;
        int inProgressCount = 0;

        //附件数统计，数据每次更新都要走这个判断，只需要判断一次
        if(!countLogged){
            countLogged = true;
            StatisticsTracker.getInstance().track(new AttachmentCountEvent(attachmentsList.size()));
        }
        //后台添加了新附件后，删除旧的附件条
        if (removeStaleAttachments(attachmentsList, attachmentBarList, attachmentBarListOriginInvisible,
                attachments)) {
            attachmentBarCount = 0;
        }
        for (int j = 0; j < attachmentsList.size(); j++) {
            // An entry that equals the cached attachment at the same index and shows no progress
            // keeps its existing bar untouched.
            final Attachment attachment = attachmentsList.get(j);
            if (attachment.getState() != com.android.email.providers.Attachment.STATE_SAVED) {
                isAllAttachmentsComplete = false;
            }
            if(attachment.getState() == com.android.email.providers.Attachment.STATE_DOWNLOADING){
                inProgressCount ++;
            }
            // Skip attachments whose bar is already up to date
            if (attachments.size() > j && attachment.equals(attachments.get(j)) && !attachment.shouldShowProgress() ) {
                continue;
            }
            // An existing bar is found by its identifier URI tag in either container; only when
            // neither has it is a new bar inflated, bound and counted.
            final Uri2 identifierUri = attachment.getIdentifierUri();
            MessageAttachmentBar view = (MessageAttachmentBar) attachmentBarList
                    .findViewWithTag(identifierUri);
            if(view == null){
                view = (MessageAttachmentBar) attachmentBarListOriginInvisible.findViewWithTag(identifierUri);
            }
            if (view == null) {
                view = MessageAttachmentBar.inflate(inflater, this);
                view.setTag(identifierUri);
                // bind data to attachment bar
                view.bind(fragment, account);
                setAttachmentDragListener(view);
                attachmentBarCount++;
                //使用隐藏的方式加入UI树中
                if(hasMoreThanTwoAttachments()){
                    // The count is incremented before this check, so bars one and two go to the
                    // visible list and bar three onward to the hidden one (count 3 > 2).
                    attachmentBarListOriginInvisible.addView(view);
                }else{
                    attachmentBarList.addView(view);
                }

            }
            // Every rendered bar shares downloadCallBack, which feeds clickedAttachmentId back
            // into render.
            view.setAttachmentClickDownLoadCallBack(downloadCallBack);
            view.render(attachment, true, clickedAttachmentId);
            // A saved attachment clears the tracked click, so the next download click can be
            // recorded.
            if (attachment.getState() == com.android.email.providers.Attachment.STATE_SAVED) {
                resetClickedAttachmentId();
            }
            // The tips view is shown once any previewable attachment renders while the account has
            // preview enabled; this loop never hides it.
            if (tipsView != null && showPreview && AttachmentTypeChecker.isPreviewable(attachment.getContentType(),attachment.getName())){
                tipsView.setVisibility(  View.VISIBLE);
            }
        }

        // When there are more than two bars the label is reset to the collapsed text;
        // updateMoreAttachState below may replace it if download-all is enabled.
        if (hasMoreThanTwoAttachments()) {
            moreAttachLayout.setVisibility(View.VISIBLE);
            moreAttachText.setText(R.string.show_attachment);
            moreAttachArrow.setVisibility(View.VISIBLE);
        }else {
            moreAttachLayout.setVisibility(View.GONE);
            moreAttachArrow.setVisibility(View.GONE);
        }
        if(FeatureFlags.DOWNLOAD_ALL_ENABLED){
            // The Boolean tag carries the all-saved result to updateMoreAttachState, which reads
            // it to decide the button's visibility.
            downloadAllButton.setTag(isAllAttachmentsComplete);
            updateMoreAttachState();
            if(inProgressCount >= 1){
                downloadAllButton.setText(R.string.attachment_stop_all);
            }else {
                downloadAllButton.setText(R.string.attachment_download_all);
            }

        }
        // Caching the list is done last, so the comparisons above still see the previous list.
        attachments = attachmentsList;
    }

    private void updateMoreAttachState(){
        // viewModel is set in bindMessage only when cached attachments are not cleared. The
        // expanded flag lives there rather than in this view.
        if(viewModel.isShowMoreAttach()){
            //多附件下载进度时展开状态下展示下载全部按钮
            if((downloadAllButton.getTag() != null ? !(boolean) downloadAllButton.getTag() : true) && attachmentBarCount > 1)
                downloadAllButton.setVisibility(View.VISIBLE);
            else
                downloadAllButton.setVisibility(View.GONE);
            // Expanded: the button shows only when not every attachment is saved (or no tag is set
            // yet) and more than one bar exists, e.g. two bars with one unsaved shows it.
            moreAttachArrow.setImageResource(R.drawable.more_atts_up);
            moreAttachText.setText(R.string.hide_attachment);
        }else {
            moreAttachArrow.setImageResource(R.drawable.more_atts_down);
            downloadAllButton.setVisibility(View.GONE);
            moreAttachText.setText(R.string.show_attachment);
        }
        updateBarVisibility();
    }

    public void updateBarVisibility() {
        // The hidden list appears only with more than two bars and the expanded flag set;
        // otherwise it takes no space.
        attachmentBarListOriginInvisible.setVisibility(hasMoreThanTwoAttachments() && viewModel.isShowMoreAttach() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPermissionCallback(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Resumes the download-all requested in requestPermissionsIfNeeded once every requested
        // permission is granted. Otherwise it shows a toast.
        if(requestCode == PermissionUtil.PERMISSION_REQUEST_READ_AND_WRITE_EXTERNAL_STORAGE){
            boolean isAllGranted = PermissionUtil.verifyPermissions(grantResults);
            if(isAllGranted){
                // The download dialog takes the app-side account, looked up from the SDK account's
                // id.
                AttachmentDialogFragment.downloadAttachmentsByMsgId(fragment.getChildFragmentManager(),getContext(),messageInfo.getMessageId(),toProgramAccount(account));
            }else {
                ToastUtils.showToastRes(R.string.att_download_failed_permission_denied);
            }
        }
    }

    /**
     * Initialize this view for the specified message.
     */
    public void bindMessage(final MessageHeaderItem c, final boolean clearCachedAttachments,final Account2 account) {
        // Holds the account's id: requestMessageBody hands it as the body request's account key.
        messageId = account == null ? -1 : account.getId();
        this.account = account;
        // Preview tips need an account whose settings enable attachment preview; without an
        // account they stay off.
        showPreview = account != null && new AccountSettings(fragment.getContext(), account.getEmailAddress()).isAttachmentPreviewEnabled();
        // The eml files are compared by reference. A different file for the same view means a
        // different message, so both containers, the cache and the count are reset before
        // rebinding.
        if(messageInfo != null && messageInfo.getEmlFile() != null && messageInfo.getEmlFile() != c.getSdkMessage().getEmlFile()){
            attachmentBarList.removeAllViewsInLayout();
            attachments.clear();
            attachmentsHeaderText.setVisibility(View.GONE);
            attachmentBarList.setVisibility(View.GONE);
            attachmentBarCount = 0;
            attachmentBarListOriginInvisible.removeAllViewsInLayout();
            attachmentBarListOriginInvisible.setVisibility(View.GONE);
            }

        messageInfo = c.getSdkMessage();
        if(messageInfo != null) {
            if (!clearCachedAttachments) {
                //use ViewModel
                viewModel = new ViewModelProvider(fragment).get(SecureConversationViewModel.class);
                // Each LiveData emission rebuilds the bars, for as long as the fragment's view
                // lifecycle is active.
                viewModel.getAttachmentsLiveData(messageInfo.getEmlFile()).observe(fragment.getViewLifecycleOwner(), list -> bindAttachments((List<Attachment>) list));
            }
            downloadAllButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's current label tells which action a click performs, so
                    // updateAttachmentBars must keep the label in step with download state.
                    final String permanentlyStopAtt = getContext().getResources().getString(R.string.attachment_stop_all);
                    //通过文字判断，当前处于哪种状态
                    if (downloadAllButton.getText().toString().equals(permanentlyStopAtt)) {
                        StatisticsTracker.getInstance().track(new PageClickEvent("body", "allcancel"));
                        AttachmentDialogFragment.cancelAttachmentsByMsgId(getContext(), messageInfo.getMessageId());
                    } else {
                        StatisticsTracker.getInstance().track(new PageClickEvent("body", "alldown"));
                        // When permission is missing or the host is not a HomeActivity, the
                        // download is not started here.
                        if (!requestPermissionsIfNeeded()) {
                            return;
                        }
                        AttachmentDialogFragment.downloadAttachmentsByMsgId(fragment.getChildFragmentManager(), getContext(), messageInfo.getMessageId(), toProgramAccount(account));
                    }
                }
            });
        }
        //if no attachments, don't take up any space
        setVisibility(c.getSdkMessage() != null && c.getSdkMessage().hasAttachments() ? View.VISIBLE : View.GONE);
    }

    public void setTipsView( MessageTipsView messageTipsView){
        this.tipsView = messageTipsView;

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These lookups must succeed before bindMessage or any update runs, since those methods
        // use the views without null checks.
        attachmentsHeaderText = (TextView) findViewById(R.id.attachments_header_text);
        attachmentBarList = (LinearLayout) findViewById(R.id.attachment_bar_list);
        attachmentBarListOriginInvisible = findViewById(R.id.attachment_bar_list_origin_invisible);
        downloadAllButton = (TextView) findViewById(R.id.download_all_attachments);

        moreAttachLayout = (RelativeLayout) findViewById(R.id.att_eml_more_atts_layout);
        moreAttachArrow = (ImageView) moreAttachLayout.findViewById(R.id.more_atts_updown_arrow);
        moreAttachText = (TextView) moreAttachLayout.findViewById(R.id.att_eml_more_atts);
        moreAttachLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Flips the expanded flag in the view model and applies it to the arrow, label,
                // button and hidden list.
                viewModel.setShowMoreAttach(!viewModel.isShowMoreAttach());
                updateMoreAttachState();
            }
        });
    }

    private final AttachmentClickDownloadCallBack downloadCallBack = new AttachmentClickDownloadCallBack() {
        @Override
        public void onAttachmentIdResolved(long attachmentId) {
            // An id of -1 or 0 is treated as unresolved and clears the tracked click.
            if(attachmentId == -1 || attachmentId == 0){
                resetClickedAttachmentId();
                return;
            }
            // Only the first resolved id is kept until a reset, so later clicks do not replace it
            // while a download is pending.
            if(clickedAttachmentId == -1)
                clickedAttachmentId = attachmentId;

        }
    };

    public void resetClickedAttachmentId(){
        clickedAttachmentId = -1;
    }

    public interface AttachmentClickDownloadCallBack{
        void onAttachmentIdResolved(long attachmentId);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * True from the third bar on, e.g. a count of 3 returns true and 2 returns false.
     */
    public boolean hasMoreThanTwoAttachments() {
        return attachmentBarCount > 2;
    }

    /** The program's account of the SDK account's row id (what the attachment dialogs take). */
    private static com.android.email.providers.Account toProgramAccount(Account2 account) {
        // A null account maps to null. Otherwise the app's provider looks up the account by the
        // SDK account's id.
        return account == null ? null : MailAppProvider.getInstance().getAccountFromAccountKey(account.getId());
    }
}
