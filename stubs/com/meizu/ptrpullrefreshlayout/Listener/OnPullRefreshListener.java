// Stand-in for the refresh listener of Meizu's pull-to-refresh library (com.meizu.ptrpullrefreshlayout, not served
// by any registry): told when the user has pulled the list down far enough to refresh it.
package com.meizu.ptrpullrefreshlayout.Listener;

public interface OnPullRefreshListener {
    void startGetData();
}
