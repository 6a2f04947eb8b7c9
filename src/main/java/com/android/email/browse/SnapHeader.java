package com.android.email.browse;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.email.ContactInfoSource;
import com.android.email.utils.VeiledAddressMatcher;
import com.android.emailcommon.mail.Address;

import java.util.Map;

/**
 * A message header that the conversation view can keep pinned (snapped) at its top while the
 * message under it scrolls; it shows the overlay item it is bound to.
 */
public abstract class SnapHeader extends LinearLayout {
    public SnapHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Hands the header what it needs to show senders: known addresses, callbacks, contacts. */
    public abstract void initialize(Map<String, Address> addressMap,
            MessageHeaderView.MessageHeaderViewCallbacks callbacks,
            ContactInfoSource contactInfoSource, VeiledAddressMatcher veiledMatcher);

    public abstract boolean isBoundTo(ConversationOverlayItem item);

    /** Shows the bound item again. */
    public abstract void refresh();

    /** The header was pinned at the top. */
    public abstract void onSnap();

    public abstract void unbind();
}
