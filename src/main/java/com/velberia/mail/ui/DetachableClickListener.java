package com.velberia.mail.ui;

import android.content.DialogInterface;

/**
 * An OnClickListener, the inner OnClickListener can be detached so that it does not end up getting called.
 */
public final class DetachableClickListener implements DialogInterface.OnClickListener {
    private DialogInterface.OnClickListener delegateOrNull;

    /**
     * Factory to create a DetachableClickListener to wrap the given OnClickListener.
     * If you already have a DetachableClickListener, you can simply call
     * {@link #clearOnDetach()} to clear the reference to the inner OnClickListener.
     */
    public static DetachableClickListener wrap(DialogInterface.OnClickListener delegate) {
        // The delegate may be null, in which case onClick does nothing.
        return new DetachableClickListener(delegate);
    }

    private DetachableClickListener(DialogInterface.OnClickListener delegateOrNull) {
        this.delegateOrNull = delegateOrNull;
    }

    /**
     * Clears the reference to the inner OnClickListener so that it can be garbage collected.
     */
    public void clearOnDetach() {
        // After this, clicks are ignored for good, because nothing can set a delegate again.
        delegateOrNull = null;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The field is read once, so the null check and the call use the same value even if
        // clearOnDetach runs in between.
        DialogInterface.OnClickListener delegateOrNull = this.delegateOrNull;
        if (delegateOrNull != null) {
            delegateOrNull.onClick(dialog, which);
        }
    }
}
