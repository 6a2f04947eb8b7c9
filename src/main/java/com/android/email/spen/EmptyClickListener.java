/*
 * A dialog click handler that ignores the click, for buttons needing no action.
 */
package com.android.email.spen;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        /* Do nothing */
    }
}
