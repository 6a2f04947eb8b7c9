// Stand-in for the MIUIX UI library's RecyclerView (Xiaomi's UI library, served by no registry): AndroidX's
// RecyclerView, which it extends.
package miuix.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {
    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
