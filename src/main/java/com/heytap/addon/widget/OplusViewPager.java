/*
 * Defines a version-neutral page-change listener and two adapters. The adapters implement the
 * ColorViewPager and com.oplus OplusViewPager listener interfaces and forward all three callbacks
 * unchanged. OplusResolverDialogViewPager wraps a caller's listener in the adapter that matches
 * VersionUtils.isAtLeastR().
 */
package com.heytap.addon.widget;

import com.color.widget.ColorViewPager;

public class OplusViewPager {

    /**
     * The callbacks take the same arguments, in the same order, as the platform pager listeners,
     * so the adapters pass values straight through.
     */
    public interface OnPageChangeListener{

        void onPageScrollStateChanged(int paramInt);

        void onPageScrolled(int paramInt1, float paramFloat, int paramInt2);

        void onPageSelected(int paramInt);

        /**
         * Adapter for the pre-R ColorViewPager; each callback returns early while listener is
         * null, so wrapping null gives a listener that ignores every event.
         */
        class OnPageChangeListenerQ implements ColorViewPager.OnPageChangeListener{

            OnPageChangeListener listener;

            public OnPageChangeListenerQ(OnPageChangeListener listener) {
                this.listener = listener;
            }

            @Override
            public void onPageScrollStateChanged(int paramInt) {
                if (listener == null)
                    return;
                listener.onPageScrollStateChanged(paramInt);
            }

            @Override
            public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {
                if (listener == null)
                    return;
                // The three arguments are forwarded in the order received, with no conversion.
                listener.onPageScrolled(paramInt1,paramFloat,paramInt2);
            }

            @Override
            public void onPageSelected(int paramInt) {
                if (listener == null)
                    return;
                listener.onPageSelected(paramInt);
            }


        }

        /**
         * Adapter for the com.oplus OplusViewPager, with the same forwarding and null handling as
         * the Q adapter.
         */
        class OnPageChangeListenerR implements com.oplus.widget.OplusViewPager.OnPageChangeListener{

            OnPageChangeListener listener;

            public OnPageChangeListenerR(OnPageChangeListener listener) {
                this.listener = listener;
            }

            @Override
            public void onPageScrollStateChanged(int paramInt) {
                if (listener == null)
                    return;
                listener.onPageScrollStateChanged(paramInt);

            }

            @Override
            public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {
                if (listener == null)
                    return;
                // Forwards the int, float and int arguments unchanged, as the Q adapter does.
                listener.onPageScrolled(paramInt1,paramFloat,paramInt2);
            }

            @Override
            public void onPageSelected(int paramInt) {
                if (listener == null)
                    return;
                listener.onPageSelected(paramInt);
            }
        }
    }
}
