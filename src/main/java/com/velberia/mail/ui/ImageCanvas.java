package com.velberia.mail.ui;

import android.graphics.Bitmap;

/**
 * A class that represents a host or container for images.
 */
public interface ImageCanvas {
    /**
     * Display the supplied bitmap in the container represented by token.
     */
    void showImage(Bitmap bitmap, Object token);

    /**
     * Return the number of images displayed in this canvas.
     */
    int getCount();

    /**
     * Configure the backing image object to use the requested dimensions.
     */
    void setImageDimens(Object token, Dimens dimens);

    /**
     * A set of dimensions.
     *
     */
    public static class Dimens {
        /**
         * The desired width for the image.
         */
        public int width;
        /**
         * The desired height for the image.
         */
        public int height;
        /**
         * The scale of the image.
         */
        public float scale;

        /**
         * Width, height and scale stay at zero.
         */
        public Dimens() {
        }

        /**
         * The values are stored as given, with no range checks.
         */
        public Dimens(int w, int h, float s) {
            width = w;
            height = h;
            scale = s;
        }

        @Override
        public String toString() {
            // Scale is left out of this text, so two Dimens that differ only in scale print the
            // same.
            return String.format("Dimens [%d x %d]", width, height);
        }
    }
}
