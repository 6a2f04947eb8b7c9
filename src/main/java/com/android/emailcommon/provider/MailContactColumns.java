package com.android.emailcommon.provider;

/** The columns of the Meizu build's mail contact rows (MailContact's projection names them). */
public interface MailContactColumns {
}
