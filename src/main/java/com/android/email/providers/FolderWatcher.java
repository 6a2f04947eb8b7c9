package com.android.email.providers;

/**
 * What an AccountController is handed to report folder changes to; the controllers call nothing on
 * it yet.
 */
public interface FolderWatcher {
}
