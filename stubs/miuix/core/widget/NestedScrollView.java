// Stand-in for the MIUIX UI library's NestedScrollView (Xiaomi's UI library, served by no registry): AndroidX's
// NestedScrollView, which it extends.
package miuix.core.widget;

import android.content.Context;

public class NestedScrollView extends androidx.core.widget.NestedScrollView {
    public NestedScrollView(Context context) {
        super(context);
    }
}
