/*
 * Reads the message list item type integer from resources, so it can vary with resource
 * configuration.
 */
package com.android.email.util;

import android.content.Context;

import com.android.email.R;

public class MessageItemPreferences {
    public static int getMessageListItemType(Context context) {
        return context.getResources().getInteger(R.integer.message_list_item_type);
    }
}
