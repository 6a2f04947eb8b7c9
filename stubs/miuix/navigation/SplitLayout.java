// Stand-in for the MIUIX UI library's SplitLayout (Xiaomi's UI library, served by no registry): the layout that shows a
// navigation panel beside a content panel and splits the width between them; here a horizontal LinearLayout whose
// first child (the navigation) takes the given share of the width and the second child the rest.
package miuix.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class SplitLayout extends LinearLayout {
    public SplitLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    /** Splits the width: the navigation panel gets ratio of it (0 hides it, 1 hides the content panel). */
    public void n(int panel, float ratio) {
        for (int i = 0; i < getChildCount() && i < 2; i++) {
            View child = getChildAt(i);
            float weight = i == 0 ? ratio : 1f - ratio;
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            params.width = 0;
            params.weight = weight;
            child.setLayoutParams(params);
            child.setVisibility(weight == 0f ? GONE : VISIBLE);
        }
    }
}
