// Stand-in for the pop-up card's content frame of Flyme's support library (flyme.support.v7, served by no
// registry): a FrameLayout that is never measured taller than the limit its pop-up layout gives it.
package flyme.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class LitePopupContentFrameLayout extends FrameLayout {
    private int mLimitHeight = -1;

    public LitePopupContentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The most height the frame takes (below 0: no limit). */
    public void setLimitHeight(int limitHeight) {
        if (mLimitHeight != limitHeight) {
            mLimitHeight = limitHeight;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mLimitHeight >= 0) {
            int size = View.MeasureSpec.getSize(heightMeasureSpec);
            if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED || size > mLimitHeight) {
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(mLimitHeight, View.MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
