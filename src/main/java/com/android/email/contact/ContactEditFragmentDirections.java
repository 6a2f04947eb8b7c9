/*
 * Holds no navigation actions yet; the private constructor prevents instances.
 */
package com.android.email.contact;

/**
 * 联系人编辑页的跳转动作
 */
public class ContactEditFragmentDirections {

    private ContactEditFragmentDirections() {

    }

}
