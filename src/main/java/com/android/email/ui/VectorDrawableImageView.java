/*
 * An ImageView that can restart the animation of its drawable when that drawable is an
 * AnimatedVectorDrawable. Any other drawable, or none at all, is left alone. It offers the
 * two-argument constructor used for layout inflation.
 */
package com.android.email.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class VectorDrawableImageView extends ImageView {
        /**
         * Restart the animated drawable
         */
        public void restartAnimation(){
            Drawable drawable = getDrawable();

            if(drawable instanceof AnimatedVectorDrawable){
                AnimatedVectorDrawable animatedVectorDrawable = (AnimatedVectorDrawable)drawable;

                // A running animation is stopped first, so start() begins it again from the start.
                if(animatedVectorDrawable.isRunning()){
                    animatedVectorDrawable.stop();
                }

                animatedVectorDrawable.start();
            }
        }

        protected VectorDrawableImageView() {
            super(null);
        }

        /**
         * This is the constructor used when the view is inflated from XML attributes.
         */
        public VectorDrawableImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
