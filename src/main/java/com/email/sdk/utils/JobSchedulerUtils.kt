/*
 * Starts attachment download jobs on the IO dispatcher. Job id 20481 uses one shared
 * AttDownloadService and every other id uses a second one. Each service is built on first use and
 * reused by later calls.
 */
package com.email.sdk.utils

import com.email.sdk.coroutines.CoroutineContexts
import com.email.sdk.service.attachment.AttDownloadService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object JobSchedulerUtils {
    var primaryDownloadService: AttDownloadService? = null
    /**
     * Built with the first non-primary job id scheduled and then reused, so scheduling 7 and then
     * 9 runs both through the service built with 7.
     */
    var secondaryDownloadService: AttDownloadService? = null

    private val cache = HashMap<Any, Any>()

    fun scheduleAttachmentDownloadService(jobId: Int) {
        Logger2.debug("kmm_log","JobSchedulerUtils:scheduleAttachmentDownloadService$jobId")
        // Returns at once, since the null check, any creation and onStartJob run later in the
        // launched coroutine.
        CoroutineContexts.scope().launch(Dispatchers.IO) {
                // Job id 20481 runs on the primary service, every other id on the secondary one
                when (jobId) {
                    20481 -> {
                        if (this@JobSchedulerUtils.primaryDownloadService == null) {
                            this@JobSchedulerUtils.primaryDownloadService =
                                AttDownloadService(jobId)
                        }
                        this@JobSchedulerUtils.primaryDownloadService?.onStartJob()
                    }

                    else -> {
                        if (this@JobSchedulerUtils.secondaryDownloadService == null) {
                            this@JobSchedulerUtils.secondaryDownloadService =
                                AttDownloadService(jobId)
                        }
                        this@JobSchedulerUtils.secondaryDownloadService?.onStartJob()
                    }
                }
        }

    }
}
