/*
 * Downloads a message's queued attachments and shows a loading banner while they arrive. Callers
 * add attachments, may set a result callback, then call download. That registers a controller
 * listener and requests each attachment from a background task. The listener counts finished
 * attachments. When all are done or one fails, it posts to InlineHandler, which reports the error
 * or null, unregisters the listener and hides the banner.
 */
package com.android.email.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.android.email.Controller;
import com.android.email.ControllerResultUiThreadWrapper;
import com.android.email.R;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.EmailAsyncTask;

import java.util.ArrayList;

public class InlineImageDownload {

    public interface InlineDownloadResult {
        void loadInLineImageResult(MessagingException result, long attachmentId);
    }
    private InlineDownloadResult mCallback;

    /**
     * Passes the outcome on through a message. The error is kept in mResult rather than in the
     * message, so handleMessage reads whatever the latest sendResult stored.
     */
    private class InlineHandler extends Handler {
        private MessagingException mResult;
        private InlineHandler() {
        }

        public void sendResult(MessagingException result, long attachmentId) {
            mResult = result;
            // what is 0 on success and 1 on failure; handleMessage treats both the same way.
            if (result == null) {
                Message msg = Message.obtain(this, 0);
                msg.obj = Long.valueOf(attachmentId);
                sendMessage(msg);
            } else {
                Message msg = Message.obtain(this, 1);
                msg.obj = Long.valueOf(attachmentId);
                sendMessage(msg);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                case 1:
                    if (mCallback != null)
                        mCallback.loadInLineImageResult(mResult, (Long)msg.obj);
                    if (mController != null)
                        mController.removeResultCallback(mControllerCallback);
                    mInlineInfo.setVisibility(View.GONE);
                    mInlineInfo.startAnimation(
                            AnimationUtils.loadAnimation(mContext, R.anim.inline_image_download_0009));
                break;
            }
            super.handleMessage(msg);
        }
    }

    private class ControllerResults extends Controller.Result {

        @Override
        public void loadAttachmentCallback(MessagingException result, long accountId,
                long messageId, long attachmentId, int progress) {
            // Results for other messages are ignored, and only progress 100 counts as done. With
            // three queued attachments, the third 100 report empties mAttIds and sends success.
            // Any error is sent at once, without waiting for the rest.
            if (messageId == mMessage.mId) {
                if (result == null) {
                    switch (progress) {
                        case 100:
                            mAttIds.remove(Long.valueOf(attachmentId));
                            // Report success only once every attachment has finished
                            if (mAttIds.size() == 0)
                                mHandler.sendResult(result, attachmentId);
                        break;
                    }
                } else
                    mHandler.sendResult(result, attachmentId);
            }
        }
    }

    private class DownloadImagesTask extends EmailAsyncTask<Void, Void, Void> {

        public DownloadImagesTask() {
            // Registering here, before execution, puts the listener in place before doInBackground
            // makes any request.
            super(mTaskTracker);
            if (mController != null)
                mController.addResultCallback(mControllerCallback);
        }

        @Override
        protected Void doInBackground(Void ...params) {
            // Each request carries the message and account ids; results come back through the
            // registered listener, not from this task.
            for(EmailContent.Attachment at : mAttachments)
                mController.loadAttachment(at.mId, mMessage.mId, mMessage.mAccountKey, null, 0);
            return null;
        }

        @Override
        protected void onCancelled(Void result) {
            // A cancelled task removes the listener here so it stops receiving results.
            if (mController != null)
                mController.removeResultCallback(mControllerCallback);
        }

        @Override
        protected void onSuccess(Void result) {
        }

        @Override
        protected void onPreExcute() {
            mInlineInfo.setVisibility(View.VISIBLE);
            mInlineInfo.startAnimation(
                AnimationUtils.loadAnimation(mContext, R.anim.inline_image_download_0008));
        }
    }

    private final EmailAsyncTask.Tracker mTaskTracker = new EmailAsyncTask.Tracker();
    private InlineHandler mHandler = new InlineHandler();
    private Controller mController;
    private ControllerResultUiThreadWrapper<ControllerResults> mControllerCallback;
    private Context mContext;
    private EmailContent.Message mMessage;

    /**
     * Ids still waiting for a 100 report, while mAttachments holds the attachments to request; add
     * fills both.
     */
    private ArrayList<Long> mAttIds = new ArrayList<Long>();
    private ArrayList<EmailContent.Attachment> mAttachments = new ArrayList<EmailContent.Attachment>();
    private TextView mInlineInfo;

    public InlineImageDownload(Context context, EmailContent.Message message,
            TextView inlineInfo) {
        mContext = context;
        mMessage = message;
        mInlineInfo = inlineInfo;
        mInlineInfo.setText(mContext.getString(R.string.vega_message_loading_image));
        mAttachments.clear();
        mAttIds.clear();
        mController = Controller.getInstance(mContext);
        // Controller results reach ControllerResults through this wrapper and the Handler created
        // here.
        mControllerCallback = new ControllerResultUiThreadWrapper<ControllerResults>(new Handler(),
                new ControllerResults());
    }

    public void add(EmailContent.Attachment at) {
        mAttachments.add(at);
        mAttIds.add(at.mId);
    }

    public void setResultCallback(InlineDownloadResult callback) {
        mCallback = callback;
    }

    public void download() {
        // With no attachments added, nothing is requested and no callback fires.
        if (mAttachments.size() != 0)
            new DownloadImagesTask().executeParallel();
    }

    /**
     * Counts attachments not yet reported complete.
     */
    public int getSize() {
        return mAttIds.size();
    }
}
