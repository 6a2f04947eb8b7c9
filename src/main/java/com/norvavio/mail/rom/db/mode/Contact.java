/*
 * Read-only contract for contact entries: ids, names, addresses, account address and upload state.
 */
package com.norvavio.mail.rom.db.mode;

public interface Contact {

    long getId();

    String getEmailAddress();

    String getName();

    String getAddress();

    long getUid();

    String getEmail();

    String getPY();

    String getAccountEmail();

    boolean isUpload();
}
