package com.android.emailcommon.mail;

/** What a FetchProfile can ask for: an Item, or a Part whose body is to be loaded. */
public interface Fetchable {
}
