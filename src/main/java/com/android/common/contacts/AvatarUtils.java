/*
 * Sends both the bitmap lookup and the URI lookup to ContactAvatarUtils, in place of the base
 * class's email photo query and its initials placeholder.
 */
package com.android.common.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class AvatarUtils extends BaseAvatarUtils {
    @Override
    public Bitmap getAvatar(
            Context context, String selfId, String lookKey, int width, boolean isVip) {
        return ContactAvatarUtils.getAvatarFromContactsDatabase(
                context, selfId, lookKey, width, isVip);
    }

    @Override
    public Uri getAvatarUri(
            Context context, String selfId, String lookKey, int width, boolean isVip) {
        return ContactAvatarUtils.getAvatarUriFromContactsDatabase(
                context, selfId, lookKey, width, isVip);
    }

}
