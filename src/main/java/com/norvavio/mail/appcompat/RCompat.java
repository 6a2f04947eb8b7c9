package com.norvavio.mail.appcompat;

public class RCompat {

    /**
     * Fixed integer resource ids referenced directly instead of through R.
     */
    public static final int dialog_pannel_horizontal_margin=2131166179;

    public static final int search_stub=com.android.email.R.id.search_stub;


    /*Layout for the spinner view in the drop down list.*/
    public static final int simple_spinner_dropdown_item=android.R.layout.simple_spinner_dropdown_item;


}
