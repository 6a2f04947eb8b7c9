// Stand-in for the MIUIX UI library's TextViewDrawableConfig (Xiaomi's UI library, served by no registry): the drawables
// a bar puts around one of its texts, made by its builder; the stand-in's ActionBar puts them on its subtitle.
package miuix.appcompat.app;

import android.widget.TextView;

public class TextViewDrawableConfig {
    private int drawableEndRes;

    public static Builder createBuilder() {
        return new Builder();
    }

    /** Gives the text view the drawable at its end (none when no drawable is set). */
    void applyTo(TextView textView) {
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, drawableEndRes, 0);
    }

    public static class Builder {
        private final TextViewDrawableConfig config = new TextViewDrawableConfig();

        public Builder setDrawableEndRes(int resId) {
            config.drawableEndRes = resId;
            return this;
        }

        public TextViewDrawableConfig build() {
            return config;
        }
    }
}
