package com.android.email.ui;

/**
 * A place that shows images, such as a contact badge.
 */
public interface ImageCanvas {

    /**
     * The size an image is drawn at. scale is the share of the height that a letter tile's letter
     * takes.
     */
    class Dimensions {
        public final int width;
        public final int height;
        public final float scale;

        public Dimensions(int width, int height, float scale) {
            this.width = width;
            this.height = height;
            this.scale = scale;
        }
    }
}
