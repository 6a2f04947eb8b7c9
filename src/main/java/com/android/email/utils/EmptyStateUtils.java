/*
 * Chooses what an empty list shows, based on network connectivity. With no connection,
 * showEmptyState plays a day or night no-network animation. Otherwise it sets a static image, and
 * setEmptyText picks the matching message string.
 */
package com.android.email.utils;

import android.widget.TextView;

import com.android.email.EmailApplication;
import com.android.email.R;
import com.oplus.anim.EffectiveAnimationView;

public class EmptyStateUtils {

    public static void showEmptyState(EffectiveAnimationView view, boolean isContact) {
        showEmptyState(view, isContact, false);
    }

    /**
     * The offline check comes first, so isContact and isMessageList only matter when connected;
     * the contact image is used only for a contact view that is not a message list.
     */
    public static void showEmptyState(EffectiveAnimationView v, boolean isContact, boolean isMessageList) {
        if (!NetworkUtils.isNetworkConnected(EmailApplication.getInstance2())) {
            boolean isNightMode = ResourcesUtils.isNightMode();
            if (isNightMode) {
                v.setAnimation("no_network_night.json");
            } else {
                v.setAnimation("no_network.json");
            }
            v.playAnimation();
        } else {
            if (isContact) {
                v.setImageResource(!isMessageList ? R.drawable.ic_contact_no_data : R.drawable.icon_empty_default);
            } else {
                v.setImageResource(R.drawable.icon_empty_default);
            }
        }
    }

    /**
     * Connected devices get the temporary no-mail text, and disconnected ones get the
     * network-unavailable text.
     */
    public static void setEmptyText(TextView emptyTextView) {
        boolean connected = NetworkUtils.isNetworkConnected();
        emptyTextView.setText(connected ? R.string.no_mail_temporary :
                R.string.no_mail_network_unavailable);
    }
}
