package com.android.common.contacts;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A contact without a photo gets its initials drawn at the avatar text size. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
public class BaseAvatarUtilsTest {

    @Test
    public void initialsAreDrawnAtTheAvatarTextSize() {
        Context context = RuntimeEnvironment.getApplication();
        int width = context.getResources().getDimensionPixelSize(R.dimen.no_contact_width);
        int textSize = context.getResources().getDimensionPixelSize(R.dimen.no_contact_text_size);
        Bitmap photo = BaseAvatarUtils.buildFakePhoto(context, "AB", width);

        // The rows holding white text pixels are as tall as the letters' cap height.
        int top = -1;
        int bottom = -1;
        for (int y = 0; y < photo.getHeight(); y++) {
            for (int x = 0; x < photo.getWidth(); x++) {
                if (photo.getPixel(x, y) == 0xffffffff) {
                    if (top < 0) top = y;
                    bottom = y;
                }
            }
        }
        assertTrue("text height " + (bottom - top + 1) + " for text size " + textSize,
                bottom - top + 1 >= textSize / 2);
    }
}
