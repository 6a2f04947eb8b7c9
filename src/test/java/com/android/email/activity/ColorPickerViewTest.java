package com.android.email.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.FrameLayout;

import com.android.email.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The color picker lays out and draws its tiles at the tile size and margin of its resources. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorPickerViewTest {

    @Test
    public void firstLayoutDrawsTheColorTiles() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ColorPickerView view = new ColorPickerView(activity);
        activity.setContentView(view, new FrameLayout.LayoutParams(400, 200));
        ShadowLooper.idleMainLooper();

        Bitmap shot = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        // The second tile's black border starts one tile and one margin from the left.
        Resources res = activity.getResources();
        int secondTileLeft = res.getDimensionPixelSize(R.dimen.colorpickertile_width)
                + res.getDimensionPixelSize(R.dimen.colorpickertile_interval_margin);
        assertEquals(0xff000000, shot.getPixel(secondTileLeft + 1, 1));
    }
}
