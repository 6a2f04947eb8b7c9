/*
 * One-shot layout listener that sets paddedView's top padding so that a block of the anchor's
 * height sits centered in target's content area. It removes itself, stores target's screen top (or
 * fixedTop) in the shared BannerGradientBgUtil.anchorTop, and offsets the result by the anchor's
 * screen position.
 */
package flyme.support.v4.view;

import android.view.View;

import flyme.support.v4.viewpager.R;

final class BannerGradientBgUtil$1 implements View.OnLayoutChangeListener {
    /**
     * All four fields must be set before the listener is registered.
     */
    View target;
    int fixedTop;
    View anchorView;
    View paddedView;

    @Override
    public void onLayoutChange(View toView, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
        this.target.removeOnLayoutChangeListener(this);
        int[] dragImagePos = new int[2];
        // A fixedTop of -1 means the top is read from target's screen location.
        if (this.fixedTop == -1) {
            this.target.getLocationOnScreen(dragImagePos);
            BannerGradientBgUtil.anchorTop = dragImagePos[1];
        } else {
            BannerGradientBgUtil.anchorTop = this.fixedTop;
        }
        int finalTop = this.target.getPaddingTop() + BannerGradientBgUtil.anchorTop;
        int[] anchorImagePos = new int[2];
        this.anchorView.getLocationOnScreen(anchorImagePos);
        int padding = anchorImagePos[1];
        int viewHeight = (this.target.getHeight() - this.target.getPaddingTop()) - this.target.getPaddingBottom();
        int bitmapHeight = this.anchorView.getHeight();
        if (bitmapHeight <= 0) {
            // A zero-height anchor, such as one not yet laid out, falls back to a dimension
            // resource.
            bitmapHeight = this.target.getResources().getDimensionPixelOffset(R.dimen.mz_banner_view_gradient_bg_height);
        }
        // For example, with viewHeight 600, bitmapHeight 200, finalTop 100 and the anchor at 150:
        // (600 - 200) / 2 + 100 - 150 = 150.
        this.paddedView.setPadding(0, (((viewHeight - bitmapHeight) / 2) + finalTop) - padding, 0, 0);
    }
}
