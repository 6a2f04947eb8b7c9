// Stand-in for the OPLUS framework's OplusResolverGallery (device framework, served by no registry): the share sheet's
// gallery of targets, a platform Gallery that tells its scroll listener when it scrolls.
package android.widget;

import android.content.Context;
import android.view.MotionEvent;

public class OplusResolverGallery extends Gallery {
    public interface OnGalleryScrollListener {
        void onScroll(OplusResolverGallery gallery);
    }

    private OnGalleryScrollListener onScrollListener;

    public OplusResolverGallery(Context context) {
        super(context);
    }

    public void setOnScrollListener(OnGalleryScrollListener listener) {
        onScrollListener = listener;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean handled = super.onScroll(e1, e2, distanceX, distanceY);
        if (onScrollListener != null) onScrollListener.onScroll(this);
        return handled;
    }
}
