/*
 * Holds one item as either a com.oplus OplusItem or a ColorItem, returned unconverted by
 * toOplusItem and toColorItem for the widgets. The nested listener classes adapt one
 * OnItemClickListener to the R and Q platform click interfaces, and they ignore clicks when no
 * listener is wrapped.
 */
package com.heytap.addon.widget;

import com.color.widget.ColorItem;

public class OplusItem {

    private com.oplus.widget.OplusItem oplusItem;

    private ColorItem colorItem;

    public static class Builder {


    }

    public interface OnItemClickListener {

        void OnMenuItemClick(int paramInt);

        class OnItemClickListenerR implements com.oplus.widget.OplusItem.OnItemClickListener, OnItemClickListener {

            private OnItemClickListener listener;

            /**
             * Leaves listener null, so every click is ignored.
             */
            public OnItemClickListenerR() {
            }

            public OnItemClickListenerR(OnItemClickListener listener) {
                this.listener = listener;
            }

            @Override
            public void OnMenuItemClick(int paramInt) {
                // A click with no wrapped listener is dropped without error.
                if (listener == null)
                    return;
                listener.OnMenuItemClick(paramInt);
            }
        }

        class OnItemClickListenerQ implements ColorItem.OnItemClickListener, OnItemClickListener {

            private OnItemClickListener listener;

            public OnItemClickListenerQ() {
            }

            public OnItemClickListenerQ(OnItemClickListener listener) {
                this.listener = listener;
            }

            @Override
            public void OnMenuItemClick(int paramInt) {
                // Routes through dispatchItemClick, which is public, so callers can also send a
                // click to the wrapped listener directly.
                dispatchItemClick(paramInt);
            }

            public void dispatchItemClick(int paramInt) {
                if (listener == null)
                    return;
                listener.OnMenuItemClick(paramInt);
            }
        }

    }

    /**
     * OplusGridView and OplusMenuView read this on the pre-R path.
     */
    public ColorItem toColorItem() {
        return colorItem;
    }

    public com.oplus.widget.OplusItem toOplusItem() {
        return oplusItem;
    }

}
