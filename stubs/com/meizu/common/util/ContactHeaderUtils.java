// Stand-in for the contact-header helper of Meizu's common library (com.meizu.common.util, served by no registry): a
// contact's round avatar drawn from the first letter of the name, white on the given colour.
package com.meizu.common.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

public final class ContactHeaderUtils {
    private ContactHeaderUtils() {
    }

    /** The avatar of one contact; key names the contact (the same key gives the same avatar). */
    public static Drawable createContactHeader(Resources res, int width, int height, String name, String key, int color) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f;
        canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, radius, paint);
        if (!TextUtils.isEmpty(name)) {
            String letter = name.trim().isEmpty() ? "" : name.trim().substring(0, name.trim().offsetByCodePoints(0, 1)).toUpperCase();
            paint.setColor(Color.WHITE);
            paint.setTextSize(radius);
            Rect bounds = new Rect();
            paint.getTextBounds(letter, 0, letter.length(), bounds);
            canvas.drawText(letter, bitmap.getWidth() / 2f - bounds.exactCenterX(), bitmap.getHeight() / 2f - bounds.exactCenterY(), paint);
        }
        return new BitmapDrawable(res, bitmap);
    }

    /** The avatar of one contact from the contact's photo, cut round (the photo may be recycled afterwards). */
    public static Bitmap createContactHeaderDrawable(Resources res, int width, int height, Bitmap photo, String name,
            int color) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f,
                Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f, paint);
        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(photo, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
        return bitmap;
    }

    /** The avatar from a drawable, cut round. */
    public static Bitmap createContactHeaderDrawable(Resources res, int width, int height, Drawable drawable, String name,
            int color) {
        Bitmap src = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, src.getWidth(), src.getHeight());
        drawable.draw(new Canvas(src));
        Bitmap avatar = createContactHeaderDrawable(res, width, height, src, name, color);
        src.recycle();
        return avatar;
    }

    /** The avatar from a text: its first letter, white on the colour (0: one of a few, picked by the text). */
    public static Bitmap createContactHeaderDrawable(Resources res, int width, int height, String text, String name,
            int color) {
        int[] palette = {0xFF3F7FBF, 0xFF3F9F5F, 0xFFBF7F3F, 0xFF8F5FBF};
        int fill = color != 0 ? color : palette[Math.abs(String.valueOf(text).hashCode() % palette.length)];
        return ((BitmapDrawable) createContactHeader(res, width, height, text, name, fill)).getBitmap();
    }
}
