// Stand-in for the MIUIX UI library's SpringBackLayout (Xiaomi's UI library, served by no registry): the layout that
// holds a scrolling child and springs back at its ends; here a plain frame around that child.
package miuix.springback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SpringBackLayout extends FrameLayout {
    public SpringBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
