package com.velberia.email.service.attachment;

import com.android.emailcommon.provider.EmailContent.Attachment;

/**
 * Outcome callbacks from AttachmentDownloader to its service; kick and stopAllDownload drive the
 * queue.
 */
public interface AttachmentDownloadCallback {
	/**
	 * onCanceled - called when the download is being cancelled
	 */
	void onCanceled(Attachment att);

	/**
	 * onSuccess - called when the download fully succeeds
	 */
	void onSuccess(Attachment att);

	/**
	 * onFailed - called when the download fails
	 */
	void onFailed(Attachment att, int reason);

	/**
	 * kick - "kick the queue" to try to start new downloads
	 */
	void kick();

	/**
	 * AttDownloadService calls this when findDownloadRequest returns null.
	 */
	void stopAllDownload();
}
