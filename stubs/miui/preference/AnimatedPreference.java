package miui.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Stand-in for MIUI's animated preference (the MIUI framework is not on this host): the platform's
 * Preference, which keeps whether it shows work in progress and redraws its row when that changes (the
 * MIUI row's animation itself is not drawn).
 */
public class AnimatedPreference extends Preference {
    private boolean mAnimating;

    public AnimatedPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimating(boolean animating) {
        if (mAnimating != animating) {
            mAnimating = animating;
            notifyChanged();
        }
    }
}
