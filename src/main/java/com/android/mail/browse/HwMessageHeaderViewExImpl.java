/*
 * Shows or hides the header's signed and encrypted icons from two independent bits of the message
 * flags. This happens only when S/MIME is enabled; otherwise both icons keep their current state.
 * Both icons are looked up by id on the given header view.
 */
package com.android.mail.browse;

import android.view.View;
import android.widget.ImageView;

import com.android.email.R;
import com.android.emailcommon.security.SmimeUtilities;

public class HwMessageHeaderViewExImpl extends HwMessageHeaderViewEx {
    public void showSignOrEncryptIcon(View messageHeader, int flags) {
        if (SmimeUtilities.isSmimeEnabled()) {
            ImageView statusIcon = (ImageView) messageHeader.findViewById(R.id.status_icon);
            ImageView encryptIcon = (ImageView) messageHeader.findViewById(R.id.encrypt_icon);
            // Bit value 2 drives the signed icon and bit value 16 the encrypted one. Flags 18
            // shows both icons, 2 shows only the signed icon, and 0 hides both.
            boolean isSign = (flags & 2) != 0;
            boolean isEncypt = (flags & 16) != 0;
            if (isSign) {
                statusIcon.setVisibility(View.VISIBLE);
                // The drawable is set each time, so a recycled header always gets the signed
                // image.
                statusIcon.setImageDrawable(statusIcon.getContext().getDrawable(R.drawable.ic_smime_signed));
            } else {
                statusIcon.setVisibility(View.GONE);
            }
            if (isEncypt) {
                encryptIcon.setVisibility(View.VISIBLE);
                encryptIcon.setImageDrawable(encryptIcon.getContext().getDrawable(R.drawable.ic_smime_encrypted));
            } else {
                encryptIcon.setVisibility(View.GONE);
            }
        }
    }
}
