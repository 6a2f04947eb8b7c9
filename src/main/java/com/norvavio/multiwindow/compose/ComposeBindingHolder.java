/*
 * Gives compose components one access point to the compose screen's view bindings (main, quote,
 * attachment, cc/bcc, edit tools and action bar) plus the hosting Fragment. ComposeController
 * supplies an implementation that forwards each getter to its current view holder.
 */
package com.norvavio.multiwindow.compose;

import com.android.email.databinding.CcBccViewBinding;
import com.android.email.databinding.ComposeActionBarLayoutBinding;
import com.android.email.databinding.ComposeAttachmentBinding;
import com.android.email.databinding.ComposeBinding;
import com.android.email.databinding.ComposeEditToolsBinding;
import com.android.email.databinding.ComposeQuoteBinding;
import com.norvavio.mail.appcompat.app.Fragment;

public interface ComposeBindingHolder {
    ComposeBinding getComposeBinding();
    ComposeQuoteBinding getComposeQuoteBinding();
    ComposeAttachmentBinding getComposeAttachmentBinding();
    CcBccViewBinding getCcBccViewBinding();
    ComposeEditToolsBinding getComposeEditToolsBinding();
    ComposeActionBarLayoutBinding getComposeActionBarLayoutBinding();
    Fragment getFragment();
}
