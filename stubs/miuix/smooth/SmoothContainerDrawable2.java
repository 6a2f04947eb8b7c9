// Stand-in for the MIUIX UI library's SmoothContainerDrawable2 (Xiaomi's UI library, served by no registry): the
// rounded container background with a border; here the platform's GradientDrawable, whose stroke the colour and
// width setters set.
package miuix.smooth;

import android.graphics.drawable.GradientDrawable;

public class SmoothContainerDrawable2 extends GradientDrawable {
    private int strokeColor;
    private int strokeWidth;

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        setStroke(strokeWidth, strokeColor);
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        setStroke(strokeWidth, strokeColor);
    }
}
