package com.android.mail.browse;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The reading view's scroll view. A child that handles its own taps (the recipients' address line,
 * {@code com.huawei.mail.chips.AddressView}) is a {@link Touchable}: it tells whether the current
 * gesture started on it.
 */
public class MessageScrollView extends ScrollView {

    /** A child that keeps whether the gesture touched it, until cleared. */
    public interface Touchable {
        boolean wasTouched();

        void clearTouched();
    }

    public MessageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
