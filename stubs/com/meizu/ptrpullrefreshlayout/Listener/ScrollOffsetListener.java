// Stand-in for the offset listener of Meizu's pull-to-refresh library (com.meizu.ptrpullrefreshlayout, not served
// by any registry): told how far the content is pulled down, 0 when it is back in place.
package com.meizu.ptrpullrefreshlayout.Listener;

public interface ScrollOffsetListener {
    void onScrollOffset(int offset);
}
