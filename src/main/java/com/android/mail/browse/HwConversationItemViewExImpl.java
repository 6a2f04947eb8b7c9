/*
 * Sets the sign and encrypt indicators, attachment icon and snippet of a list item from a security
 * bit field, only while S/MIME is enabled. Views must come in through onFinishInflate and bits
 * through setSecurity before initSignAndEncrypt, initAttachmentEx or initSnippetEx read them. With
 * S/MIME off every method returns without changes, and mSecurity stays 0.
 */
package com.android.mail.browse;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.android.emailcommon.security.SmimeUtilities;
import com.android.mail.R;
import com.android.email.browse.ConversationItemView;

public class HwConversationItemViewExImpl extends HwConversationItemViewEx {
    /**
     * Read once when the object is created, so a later change to the setting is not seen by this
     * instance.
     */
    private boolean mIsSmimeEnable = SmimeUtilities.isSmimeEnabled();
    private ImageView mSignImageView;
    private ImageView mEncryptImageView;
    private int mSecurity;

    @Override
    public void onFinishInflate(ConversationItemView itemView) {
        if (mIsSmimeEnable) {
            mSignImageView = (ImageView) itemView.findViewById(R.id.attachment_sign_indicator);
            mEncryptImageView =
                    (ImageView) itemView.findViewById(R.id.attachment_encrypt_indicator);
        }
    }

    @Override
    public void initSignAndEncrypt() {
        if (!mIsSmimeEnable) {
            return;
        }

        if (mSecurity == 0) {
            mEncryptImageView.setVisibility(View.GONE);
            mSignImageView.setVisibility(View.GONE);
        } else if ((mSecurity & 0x10) != 0) {
            // encrypted, show encrypt icon only
            mEncryptImageView.setVisibility(View.VISIBLE);
            mSignImageView.setVisibility(View.GONE);
            mEncryptImageView.
                    setImageDrawable(mEncryptImageView.getContext().getDrawable(R.drawable.ic_attachment_sec_encrypt_holo_list));

        } else {
            // signed, show sign icon only
            mSignImageView.setVisibility(View.VISIBLE);
            mEncryptImageView.setVisibility(View.GONE);
            mSignImageView.setImageDrawable(mSignImageView.getContext().getDrawable(R.drawable.ic_attachment_sec_sign_holo_list));
        }
    }

    @Override
    public void initAttachmentEx(ImageView attachmentIcon, boolean attachmentsListIsEmpty) {
        if (!mIsSmimeEnable || (mSecurity & 0x01) == 0) {
            return;
        }
        if ((mSecurity & 0x10) != 0) {
            attachmentIcon.setVisibility(View.VISIBLE);
        } else if (attachmentsListIsEmpty && ((mSecurity & 0x08) != 0)) {
            // signed message: show the attachment indicator icon
            attachmentIcon.setVisibility(View.VISIBLE);
        } else {
            attachmentIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void setSecurity(int security){
        if (mIsSmimeEnable) {
            mSecurity = security;
        }
    }

    @Override
    public String initSnippetEx(Context context, String snippet) {
        if (mIsSmimeEnable &&
                (mSecurity & 0x10) != 0) {
            snippet = context.getResources().getString(R.string.smime_encrypted);
        }
        return snippet;
    }
}
