/*
 * Keeps one message's attachment views, plus a strip of up to three shortcut views, in step with
 * download progress reported by the Controller singleton. addAttachment builds the views and
 * records each attachment by id. The registered ControllerResults turns progress callbacks into a
 * 0/1/2 status and passes it to updateAttachmentStatus, which updates both kinds of view. An
 * attachment chosen through onAttachmentAction is held as pending and is opened through the action
 * listener once its download completes. release unregisters from the Controller and drops all
 * views.
 */
package com.android.email.activity;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.email.Controller;
import com.android.email.ControllerResultUiThreadWrapper;
import com.android.email.R;
import com.android.email.view.AttachmentShortcutView;
import com.android.email.view.AttachmentView;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.EmailContent.Attachment;
import com.android.emailcommon.utility.UsageStatsManager;

import java.util.HashMap;

public class AttachmentListViewController implements AttachmentShortcutView.AttachmentShortcutViewListener{
    private ViewGroup attachmentContainer;
    private LinearLayout shortcutContainer;
    /**
     * All three maps are keyed by attachment mId; shortcutViews holds at most three entries.
     */
    private HashMap<Long,AttachmentView> attachmentViews;
    private HashMap<Long,AttachmentShortcutView> shortcutViews;
    private HashMap<Long,Attachment> attachmentsById;
    private Context context;
    protected Controller controller;
    private ControllerResultUiThreadWrapper<ControllerResults> resultWrapper;
    private AttachmentActionListener actionListener;
    /**
     * The first attachment whose action was requested and is still waiting for its download; it is
     * cleared once a non-loading status arrives for it.
     */
    protected Attachment pendingAttachment;

    public AttachmentListViewController(Context context,
            LinearLayout attachmentContainer, LinearLayout shortcutContainer){
        this.context = context;
        this.attachmentContainer = attachmentContainer;
        this.shortcutContainer = shortcutContainer;
        attachmentsById = new HashMap<>();
        attachmentViews = new HashMap<>();
        shortcutViews = new HashMap<>();
        controller = Controller.getInstance();
        // The wrapper gets a Handler bound to the constructing thread's looper, and the callback
        // stays registered with the Controller until release.
        resultWrapper = new ControllerResultUiThreadWrapper<ControllerResults>(
            new Handler(), new ControllerResults());
        controller.addResultCallback(resultWrapper);
    }

    @Override
    public void onAttachmentAction(Attachment attachment) {
        // A request made while another attachment is pending is ignored, so only one open is
        // queued at a time.
        if(pendingAttachment == null) {
            pendingAttachment = attachment;
        }
    }

    public void addAttachment(Attachment attachment){
        // An attachment whose id was already added is skipped, so repeated calls do not duplicate
        // views.
        if(!attachmentViews.containsKey(attachment.mId)){
            attachmentsById.put(attachment.mId,attachment);
            AttachmentView view = new AttachmentView(context,attachment,actionListener);
            attachmentViews.put(attachment.mId,view);
            attachmentContainer.addView(view,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Only the first three attachments added get a square shortcut, sized and spaced from
            // dimension resources.
            if(shortcutViews.size() < 3) {
                AttachmentShortcutView shortcutView = new AttachmentShortcutView(context,attachment);
                shortcutView.setAttachmentShortcutViewListener(this);
                shortcutView.setAttachmentActionListener(actionListener);
                shortcutViews.put(attachment.mId,shortcutView);
                int shortcutWidth = context.getResources().getDimensionPixelOffset(R.dimen.message_view_header_attachment_shortcut_width);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(shortcutWidth,shortcutWidth);
                lp.setMarginEnd(context.getResources().getDimensionPixelOffset(R.dimen.message_view_header_attachment_shortcut_margin));
                shortcutContainer.addView(shortcutView,lp);
            }
            
        }
        
        
    }

    public void refreshAttachmentView(long attachmentId) {
        AttachmentView view = attachmentViews.get(attachmentId);
        if(view != null) {
            view.refreshFileIcon();
            view.invalidate();
        }
    }

    public void clearAttachments(){
        attachmentContainer.removeAllViews();
        shortcutContainer.removeAllViews();
        attachmentsById.clear();
        attachmentViews.clear();
        shortcutViews.clear();
    }
    
    // status: 0 loading, 1 complete, 2 failed
    public void updateAttachmentStatus(long id, int status, int progress){
        Attachment attachment = attachmentsById.get(id);
        // Reloads the attachment while its content URI is still null, before this copy can be
        // handed to openAttachment.
        if(attachment.mContentUri == null) {
            attachment.refresh(context);
        }
        if((status == 2)){
            attachment.mUiState = 3;
        }
        AttachmentView view = attachmentViews.get(id);
        if(view != null){
          view.updateDownloadProgress(status,progress);
        }

        AttachmentShortcutView shortcutView = shortcutViews.get(id);
        if(shortcutView != null){
            shortcutView.updateProgress(status,progress);
        }

        // Completion (1) opens the pending attachment and records an open event. Completion or
        // failure (2) then clears it, while loading (0) keeps it waiting.
        if(pendingAttachment != null && pendingAttachment.mId == id) {
            if(status == 1) {
                actionListener.openAttachment(attachment);
                UsageStatsManager.getInstance().submitUsageIfEnabled("attach_open",
                    String.valueOf(0));
            }
            if(status != 0) {
                pendingAttachment = null;
            }
        }
    }
    
    private class ControllerResults extends Controller.Result {
        @Override
        public void onAttachmentProgress(MessagingException result, long accountId, long messageId,
                final long attachmentId, final int progress, final int progressMax) {
            Attachment attachment = attachmentsById.get(attachmentId);
            // Progress is ignored for ids not added here, and for the same id under a different
            // message.
            if (attachment != null && messageId == attachment.mMessageKey) {
                if (result != null) {
                    // An error of type 0 with exactly this message is dropped without touching any
                    // view; any other error marks the download failed.
                    if ((result.getExceptionType() == 0) &&
                            result.getMessage().equals("The attachment is null")) {
                        return ;
                    }
                    updateAttachmentStatus(attachmentId,2,0);
                } else if (progressMax != 100 || progress < progressMax){                    
                    updateAttachmentStatus(attachmentId,0,progress);
                
                }else {
                    updateAttachmentStatus(attachmentId,1,0);
                }
            }
        }
    }

    public void release(){
        if(attachmentViews == null) return;
        controller.removeResultCallback(resultWrapper);
        clearAttachments();
        
    }

    public void setActionListener(AttachmentActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Rebinds both the full view and the shortcut for one id from their attachment; ids with no
     * view are skipped.
     */
    public void resetAttachmentView(long currentAttachmentId) {
        AttachmentView view = attachmentViews.get(currentAttachmentId);
        if(view != null){
            view.bindAttachment();
            view.invalidate();
        }
        AttachmentShortcutView shortcutView = shortcutViews.get(currentAttachmentId);
        if(shortcutView != null) {
            shortcutView.refreshState();
            shortcutView.invalidate();
        }
    }
}
