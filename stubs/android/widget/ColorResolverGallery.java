// Stand-in for the ColorOS framework's ColorResolverGallery (device framework, served by no registry): the share
// sheet's gallery of targets, a platform Gallery.
package android.widget;

import android.content.Context;

public class ColorResolverGallery extends Gallery {
    public interface OnColorGalleryScrollListener {
        void onScroll(ColorResolverGallery gallery);
    }

    private OnColorGalleryScrollListener onScrollListener;

    public ColorResolverGallery(Context context) {
        super(context);
    }

    public void setOnScrollListener(OnColorGalleryScrollListener listener) {
        onScrollListener = listener;
    }
}
