package com.android.mail.ui;

import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.browse.ConversationMessage;
import com.android.email.browse.MessageHeaderView;
import com.android.email.ui.ConversationViewProgressController;
import com.android.email.ui.SecureConversationViewControllerCallbacks;
import com.huawei.extension.HwExtensionUtils;

/**
 * The secure conversation page's S/MIME hook, as its Impl overrides it: by default every hook does
 * nothing, the body is always rendered and there are no S/MIME views.
 */
public class HwSecureConversationViewControllerEx {

    /** The object HwExtensionUtils makes when there is one, else this base class. */
    public static HwSecureConversationViewControllerEx getInstance() {
        HwSecureConversationViewControllerEx instance = (HwSecureConversationViewControllerEx)
                HwExtensionUtils.createObj(HwSecureConversationViewControllerEx.class);
        return instance != null ? instance : new HwSecureConversationViewControllerEx();
    }

    public void setCallback(SecureConversationViewControllerCallbacks cb) {
    }

    public void onCreateView(View root) {
    }

    public void renderMessage(Context context, ConversationMessage message,
            MessageHeaderView headerView, ConversationViewProgressController progressController,
            long accountId) {
    }

    public boolean renderBody(Context context, SecureConversationViewController controller,
            ConversationMessage message, long accountId) {
        return true;
    }

    public void checkCertEvent() {
    }

    public LinearLayout getLinearLayout(boolean isDisplay) {
        return null;
    }

    public TextView getDisplayEmailTypeView() {
        return null;
    }

    public void updateCertMenuItem(Menu menu) {
    }
}
