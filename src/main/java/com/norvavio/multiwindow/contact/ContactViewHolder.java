/*
 * Holds the views of one contact row: the visible swipeable content, plus a delete area that stays
 * hidden until the row is swiped.
 */
package com.norvavio.multiwindow.contact;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ContactViewHolder {
    View item_bottom_divider;
    //swipe content
    FrameLayout contactContainer;
    FrameLayout swipeable_content;
    ImageView vip;
    TextView alphabetHeader;
    ImageView image;
    TextView name;
    TextView email;
    ImageView fromFlag;
    ImageView cb;
    ImageView compose;
    //swipe hide content
    LinearLayout deleteContainer;
    ImageView contactDelete;

    /**
     * The holder starts with a state of 100, which is kept as given.
     */
    int state = 100;
}
