package com.android.email.photomanager;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.android.email.ui.ImageCanvas;

/**
 * Makes the placeholder picture of a sender who has no contact photo: the first letter of the
 * name (or of the address) in white on a colour that the address picks.
 */
public class LetterTileProvider {
    private static final int[] TILE_COLORS = {
            0xFFDB4437, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5, 0xFF4285F4,
            0xFF039BE5, 0xFF0097A7, 0xFF009688, 0xFF0F9D58, 0xFF689F38, 0xFFEF6C00,
    };
    private static final int DEFAULT_COLOR = 0xFF607D8B;

    /** The tile colour that the key (an address, or a name's letter) picks. */
    public static int getTileColor(String key) {
        return TextUtils.isEmpty(key) ? DEFAULT_COLOR
                : TILE_COLORS[Math.abs(key.hashCode() % TILE_COLORS.length)];
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();

    public LetterTileProvider(Resources res) {
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public Bitmap getLetterTile(ImageCanvas.Dimensions dimensions, String displayName,
            String address) {
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, dimensions.width),
                Math.max(1, dimensions.height), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final String key = TextUtils.isEmpty(address) ? displayName : address;
        canvas.drawColor(TextUtils.isEmpty(key) ? DEFAULT_COLOR
                : TILE_COLORS[Math.abs(key.hashCode() % TILE_COLORS.length)]);

        final String name = TextUtils.isEmpty(displayName) ? address : displayName;
        if (!TextUtils.isEmpty(name) && Character.isLetterOrDigit(name.codePointAt(0))) {
            final String letter = new String(Character.toChars(name.codePointAt(0)))
                    .toUpperCase();
            paint.setTextSize(dimensions.height * dimensions.scale);
            paint.getTextBounds(letter, 0, letter.length(), bounds);
            canvas.drawText(letter, bitmap.getWidth() / 2f,
                    bitmap.getHeight() / 2f + bounds.height() / 2f, paint);
        }
        return bitmap;
    }
}
