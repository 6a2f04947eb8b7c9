/*
 * Wraps a Listener as a View.OnClickListener that forwards each click together with a fixed view
 * id. This lets one Listener serve many views and tell them apart by that id.
 */
package com.android.email.generated.callback;

import android.view.View;

public final class OnClickListener implements View.OnClickListener {
    final Listener listener;
    final int viewId;

    public interface Listener {
        void onClicked(int viewId, View view);
    }

    public OnClickListener(Listener listener, int viewId) {
        this.listener = listener;
        this.viewId = viewId;
    }

    @Override
    public void onClick(View view) {
        // listener is never null-checked, so it must be set for clicks to work.
        this.listener.onClicked(this.viewId, view);
    }
}
