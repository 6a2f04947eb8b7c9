/*
 * Releases each attachment held by the component: its thumbnail bitmap is recycled and cleared,
 * then the component's controller deletes it. The component field must be set before run.
 */
package com.android.email.view;

import com.android.emailcommon.provider.EmailContent;

class EditAttachmentComponent$1 implements Runnable {
  EditAttachmentComponent component;

  @Override
  public void run() {
    for (EmailContent.Attachment attachment : component.attachments) {
      if (attachment.thumbnail != null) {
        attachment.thumbnail.recycle();
        attachment.thumbnail = null;
      }
      component.controller.deleteAttachment(attachment);
    }
  }
}
