// Stand-in for MIUIX's text size helper (Xiaomi's UI library, served by no registry): a text's size in scaled pixels.
package miuix.view;

import android.util.TypedValue;
import android.widget.TextView;

public class TextSizeHelper {
    public static void setTextSize(TextView textView, int sizeSp) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }
}
