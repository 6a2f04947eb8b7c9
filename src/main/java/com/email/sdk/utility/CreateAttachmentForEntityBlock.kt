/*
 * Exposes CalendarUtilities.createAttachmentForEntity as a top-level suspend function, passing
 * every argument through unchanged.
 */
package com.email.sdk.utility

import com.email.sdk.customUtil.sdk.CalendarEntity
import com.email.sdk.provider.Account2
import com.email.sdk.provider.EmailContent

suspend fun createAttachmentForEntityBlock(
    entity: CalendarEntity, msg: EmailContent.EmailMessage, messageFlag: Int, uid: String,
    account: Account2, specifiedAttendee: String
): EmailContent.Attachment2 =
    CalendarUtilities.createAttachmentForEntity(entity, msg, messageFlag, uid, account, specifiedAttendee)
