package uiutils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

/**
 * The pages' drawables that the theme picks: a theme attribute is resolved to the drawable the theme
 * names, a drawable id is loaded as it is. Named under its truncated package as its callers import it.
 */
public class ThemeUtils {

    /** The drawable of the attribute or drawable id; null when the theme names none. */
    public static Drawable resolveDrawable(Context context, int id) {
        if ("attr".equals(context.getResources().getResourceTypeName(id))) {
            TypedValue value = new TypedValue();
            if (!context.getTheme().resolveAttribute(id, value, true) || value.resourceId == 0) {
                return null;
            }
            id = value.resourceId;
        }
        return ContextCompat.getDrawable(context, id);
    }
}
