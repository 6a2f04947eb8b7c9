// Stand-in for the scroll bar binder of Meizu's common widgets (com.meizu.common, not served by any registry): the
// scroll bar follows the list's scrolling.
package com.meizu.common.scrollbarview;

import androidx.recyclerview.widget.RecyclerView;

public class MzScrollBarViewHelper {

    public static void bindRecyclerView(final RecyclerView recyclerView, final MzScrollBarView scrollBarView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                scrollBarView.setScrollState(view.computeVerticalScrollOffset(),
                        view.computeVerticalScrollExtent(), view.computeVerticalScrollRange());
            }
        });
    }
}
