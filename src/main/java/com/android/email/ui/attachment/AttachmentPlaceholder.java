/*
 * Declares an empty final class with no members or behavior.
 */
package com.android.email.ui.attachment;

public final class AttachmentPlaceholder {
}
