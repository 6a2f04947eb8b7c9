// Stand-in for OPLUS's EffectiveAnimationView (vendor animation library, served by no registry): an image view that
// keeps an animation's name and play state; the animation files are not part of the build, so it shows its image.
package com.oplus.anim;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class EffectiveAnimationView extends AppCompatImageView {
    private String animationName;
    private int animationResId;
    private String imageAssetsFolder;
    private boolean animating;
    private float progress;

    public EffectiveAnimationView(Context context) {
        super(context);
    }

    public EffectiveAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectiveAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAnimation(String assetName) {
        animationName = assetName;
        animationResId = 0;
    }

    public void setAnimation(int rawRes) {
        animationResId = rawRes;
        animationName = null;
    }

    public String getAnimationName() {
        return animationName;
    }

    public void setImageAssetsFolder(String folder) {
        imageAssetsFolder = folder;
    }

    public String getImageAssetsFolder() {
        return imageAssetsFolder;
    }

    public void playAnimation() {
        animating = true;
    }

    public void resumeAnimation() {
        animating = true;
    }

    public void pauseAnimation() {
        animating = false;
    }

    public void cancelAnimation() {
        animating = false;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public boolean isAnimating() {
        return animating;
    }
}
