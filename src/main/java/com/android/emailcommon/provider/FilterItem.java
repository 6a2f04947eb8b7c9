package com.android.emailcommon.provider;

import java.io.Serializable;

/**
 * One filtering rule of the rules pages (a row of EmailContent.FilterListColumns): the senders' addresses (joined by
 * ';'), the words the subject includes and the rule's (folder) name; a picked contact's ids and name while it is
 * being added. It travels in the rule editor's intent, so it is serializable.
 */
public class FilterItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id = -1;
    public int contact_id;
    public int address_id;
    public String contact_name;
    public String address;
    public String subject_name;
    public String folder_name;
}
