/*
 * Implements the inline attachment view intent builder interface and adds no members.
 */
package com.android.email;

import com.android.email.browse.InlineAttachmentViewIntentBuilder;

public final class InlineAttachmentViewIntentBuilderImpl implements InlineAttachmentViewIntentBuilder {
}
