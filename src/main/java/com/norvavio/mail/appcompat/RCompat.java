package com.norvavio.mail.appcompat;

public class RCompat {

    /**
     * Fixed integer resource ids referenced directly instead of through R.
     */
    public static final int dialog_pannel_horizontal_margin=2131166179;

    public static final int search_stub=2131558665;


    /*Layout for the spinner view in the drop down list.*/
    public static final int simple_spinner_dropdown_item=2131558671;


}
