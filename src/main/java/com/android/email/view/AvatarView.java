/*
 * Wraps an ImageView under a foreground overlay and renders contact-header style avatars from a
 * bitmap, a drawable or text, at a size taken from dimension resources. initView, run by every
 * constructor, reads that size and builds the child view. The setAvatar methods render through
 * ContactHeaderUtils, while setImageBitmap, setImageDrawable and setScaleType pass straight to the
 * child.
 */
package com.android.email.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.email.R;
import com.meizu.common.util.ContactHeaderUtils;

@Deprecated
public class AvatarView extends FrameLayout {

    private ImageView imageView;
    private int avatarWidth;
    private int avatarHeight;

    public AvatarView(Context context) {
        super(context);
        initView();
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The dimensions are divided by the screen density, so the avatar size is kept in
        // density-independent units; for example, 96 px at density 2.0 gives 48.
        float dens = getResources().getDisplayMetrics().density;
        avatarWidth = (int) (getResources().getDimension(R.dimen.message_list_avator_width) / dens);
        avatarHeight = (int) (getResources().getDimension(R.dimen.message_list_avator_height) / dens);
        setForeground(getResources().getDrawable(R.drawable.avatar_foreground, null));
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
    }

    public void setAvatarBitmap(Bitmap bitmap) {
        Bitmap bmp = ContactHeaderUtils.createContactHeaderDrawable(getResources(),
                avatarWidth, avatarHeight, bitmap, null, 0);
        BitmapDrawable avatar = new BitmapDrawable(getResources(), bmp);
        imageView.setImageDrawable(avatar);
        // The caller's bitmap is recycled once the avatar is drawn, so it must not be used again
        // after this call.
        bitmap.recycle();
    }

    public void setAvatarDrawable(Drawable drawable) {
        Bitmap bmp = ContactHeaderUtils.createContactHeaderDrawable(getResources(),
                avatarWidth, avatarHeight, drawable, null, 0);
        BitmapDrawable avatar = new BitmapDrawable(getResources(), bmp);
        imageView.setImageDrawable(avatar);
    }

    public void setAvatarText(String text) {
        // Text input produces an avatar drawn from the string itself rather than from an image.
        Bitmap bmp = ContactHeaderUtils.createContactHeaderDrawable(getResources(),
                avatarWidth, avatarHeight, text, null, 0);
        BitmapDrawable avatar = new BitmapDrawable(getResources(), bmp);
        imageView.setImageDrawable(avatar);
    }

    public void setImageBitmap(Bitmap bitmap) {
        // Sets the image as given, without the avatar rendering or the stored size.
        imageView.setImageBitmap(bitmap);
    }

    public void setImageDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public void setScaleType(android.widget.ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }
}
