package androidx.recyclerview.widget;

import android.content.Context;

/**
 * The WPS list's layout manager (in RecyclerView's package, absent from the tree): a vertical LinearLayoutManager,
 * written from its one call (ListWatcher), which keeps and restores its scroll state as LinearLayoutManager does.
 */
public class StatedLinearLayoutManager extends LinearLayoutManager {
    public StatedLinearLayoutManager(Context context) {
        super(context);
    }
}
