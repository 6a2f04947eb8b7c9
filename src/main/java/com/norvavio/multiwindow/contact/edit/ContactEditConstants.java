/*
 * Holds the string keys shared by the contact edit screens: bundle argument keys for the account,
 * the merge flag and the account string, plus the keys of the contact edit preferences.
 */
package com.norvavio.multiwindow.contact.edit;

public class ContactEditConstants {
    public static final String ACCOUNT_ID = "account_id";
    public static final String IS_COMBINE = "combine";
    public static final String REAL_ACCOUNT_STR = "real_account_str";

    /**
     * ContactEditFragment declares private copies with these same values for the phone contact key
     * and both blacklist keys, so renaming a key means changing it in both places.
     */
    public static final String CONTACT_SET_PHONE_CONTACT = "contact_set_phone_contact";
    public static final String CONTACT_SET_VIP = "contact_set_vip";
    public static final String CONTACT_EDIT_BLACK_LIST_FROM = "contact_edit_black_list_from";
    public static final String CONTACT_EDIT_BLACK_LIST_RECEIVE = "contact_edit_black_list_receive";
    public static final String CONTACT_EDIT_POP_UP_TIPS = "contact_edit_pop_up_tips";
    public static final String CONTACT_EDIT_UNREAD_TOP = "contact_edit_unread_top";
}
