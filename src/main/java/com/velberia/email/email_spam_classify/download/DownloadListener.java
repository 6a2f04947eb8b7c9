/*
 * Declares an empty listener type with no callbacks.
 */
package com.velberia.email.email_spam_classify.download;

public interface DownloadListener {
}
