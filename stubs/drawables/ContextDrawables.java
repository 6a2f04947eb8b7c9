// Stand-in for MIUIX's drawable lookup under the decompiler's truncated package (Xiaomi's UI library, served by no
// registry): a drawable of the context's resources in the context's theme, through AppCompat.
package drawables;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

public final class ContextDrawables {
    private ContextDrawables() {
    }

    public static Drawable getDrawable(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }
}
