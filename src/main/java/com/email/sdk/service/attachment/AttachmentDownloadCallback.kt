/*
 * Sets the callbacks an attachment download service implements to receive success, failure and
 * cancel outcomes and to schedule or stop download work.
 */
package com.email.sdk.service.attachment

import com.email.sdk.provider.EmailContent.Attachment2

interface AttachmentDownloadCallback {
	// 下载完成的回调方法，传递下载成功的附件信息
	fun onSuccess(attachment: Attachment2?)

	// 下载失败回调方法，传递失败的附件实体
	fun onFail(attachment: Attachment2?, errorCode: Int)

	// 下载取消回调方法，传递取消操作的对象
	fun onCancel(attachment: Attachment2?)

	// 调度附件下载任务
	fun scheduleJob()

	// 停止所有附件下载任务
	fun stopAllDownload()
}
