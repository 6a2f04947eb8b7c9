// Stand-in for the MIUIX UI library's SpringBackLayout (Xiaomi's UI library, served by no registry): the layout that
// holds a scrolling child and springs back at its ends; here a plain frame around that child, which it keeps as its
// target.
package miuix.springback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SpringBackLayout extends FrameLayout {
    public SpringBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View target;

    public View getTarget() {
        return target;
    }

    public void setTarget(View target) {
        this.target = target;
    }
}
