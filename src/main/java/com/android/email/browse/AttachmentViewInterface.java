/*
 * Declares no methods, so implementing it adds no behaviour.
 */
package com.android.email.browse;

public interface AttachmentViewInterface {
}
