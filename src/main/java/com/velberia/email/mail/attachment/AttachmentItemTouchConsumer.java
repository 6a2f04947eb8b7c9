/*
 * Declares what an attachment item needs from its host: a click callback with position, whether
 * cab mode is on, and a Context.
 */
package com.velberia.email.mail.attachment;

import android.content.Context;

/**
 * AttachmentItem 触摸事件分发器
 */
public interface AttachmentItemTouchConsumer {
    void onItemClicked(AttachmentItemView view, int position);

    boolean isInCabMode();

    Context getContext();
}
