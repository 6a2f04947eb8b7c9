/*
 * Integer ids for the names that layout bindings refer to, numbered from 0 with _all first and the
 * rest in alphabetical order. DataBinderMapperImpl's InnerBrLookup maps the same numbers back to
 * the same names, so the two must change together.
 */
package com.android.email;

public class BR {
    public static final int _all = 0;

    public static final int account = 1;

    public static final int adapter = 2;

    public static final int address = 3;

    public static final int attachment = 4;

    public static final int callback = 5;

    public static final int checkedListener = 6;

    public static final int clickCallback = 7;

    public static final int clickListener = 8;

    public static final int clientCertAlias = 9;

    public static final int isSelected = 10;

    public static final int isSignature = 11;

    public static final int login = 12;

    public static final int onClick = 13;

    public static final int password = 14;

    public static final int port = 15;

    public static final int position = 16;

    public static final int senderName = 17;

    public static final int signature = 18;

    public static final int type = 19;

    /**
     * This is the highest id, so InnerBrLookup's capacity of 21 covers ids 0 to 20.
     */
    public static final int viewModel = 20;
}
