// Stand-in for the OPPO framework's OppoFontUtils (device framework, served by no registry): the host's medium UI
// typeface is the platform's medium sans serif.
package oppo.content.res;

import android.graphics.Typeface;

public class OppoFontUtils {
    public static final Typeface COLOROSUI_MEDIUM = Typeface.create("sans-serif-medium", Typeface.NORMAL);
}
