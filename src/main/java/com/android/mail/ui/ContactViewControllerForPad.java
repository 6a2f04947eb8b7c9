/*
 * Drives the sender contact panel shown beside a conversation on pads: the name, address, VIP
 * badge, star toggle and avatar of the conversation's first message. The constructor reads from
 * resources whether the tablet contact panel is used, initializePhotoViewForPad binds the views
 * the other methods fill, and setMessage supplies the message whose conversation is read. The
 * fragment's activity, reached through the callbacks, gives the current folder. The folder decides
 * whether the star is offered and whether the avatar shows a recipient instead of the sender.
 * Configuration changes decide the panel choice again.
 */
package com.android.mail.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.Address;
import com.android.email.ContactInfo;
import com.android.email.ContactInfoSource;
import com.android.email.browse.ConversationMessage;
import com.android.email.ui.ContactLoaderCallbacks;
import com.android.email.ui.ControllableActivity;
import com.android.email.ui.SecureConversationViewControllerCallbacks;
import com.android.email.providers.Conversation;
import com.android.email.providers.ConversationInfo;
import com.android.email.providers.Folder;
import com.android.email.providers.MessageInfo;
import com.android.email.utils.Utils;
import com.huawei.mail.avatar.AvatarUtils;
import com.huawei.mail.utils.CommonHelper;

public class ContactViewControllerForPad {
    private static final String LOG_TAG = "ContactViewControllerForPad";

    /**
     * Set from Utils.useTabletContactViewForPad. When true the contact panel is visible and the
     * blank placeholder is gone; when false it is the other way round. It stays false if no
     * resources were given.
     */
    private boolean mIsUseTabletContactViewForPad = false;

    private final SecureConversationViewControllerCallbacks mCallbacks;

    /**
     * The message whose conversation feeds the panel; while it is null, getConversation returns
     * null.
     */
    private ConversationMessage mMessage;

    private TextView mContactNameForPad;

    private ImageView mContactVipForPad;

    private TextView mContactAddressForPad;

    private ImageView mContactStarForPad;

    private ImageView mPhotoViewForPad;

    private ImageView mPhotoShadowForPad;

    private ViewGroup mViewGroupForPad;

    private View mContactViewForPad;

    private View mBlankViewForPad;

    public ContactViewControllerForPad(Resources res,
            SecureConversationViewControllerCallbacks callback) {
        if (null != res) {
            mIsUseTabletContactViewForPad = Utils.useTabletContactViewForPad(res);
        }
        mCallbacks = callback;
    }

    public void initializePhotoViewForPad(View v, ViewGroup viewGroup) {
        // With a null root or parent nothing is bound and the view fields keep their earlier
        // values.
        if (null == v || null == viewGroup) {
            return;
        }
        // Kept as the parent for the contact dialog opened from the photo.
        mViewGroupForPad = viewGroup;
        mContactViewForPad = v.findViewById(R.id.contact_view_content);
        mBlankViewForPad = v.findViewById(R.id.blank_view);
        mBlankViewForPad.setVisibility(mIsUseTabletContactViewForPad ? View.GONE : View.VISIBLE);
        mContactViewForPad.setVisibility(mIsUseTabletContactViewForPad ? View.VISIBLE : View.GONE);
        mContactNameForPad = (TextView)v.findViewById(R.id.sender_info_name);
        mContactVipForPad = (ImageView)v.findViewById(R.id.vip);
        mContactAddressForPad = (TextView)v.findViewById(R.id.sender_info_address);
        mContactStarForPad = (ImageView)v.findViewById(R.id.star);
        mPhotoShadowForPad = (ImageView) v.findViewById(R.id.shadow_view);
        mPhotoViewForPad = (ImageView) v.findViewById(R.id.photo_view);
        Folder folder = getFolder();
        // Outbox messages hide the star entirely; other folders, or no folder at all, get the
        // toggle listener.
        if (null != folder && (folder.isOutbox())) {
            mContactStarForPad.setVisibility(View.GONE);
        } else {
            mContactStarForPad.setOnClickListener(starListenerForPad);
        }
    }

    public void initSecureConversationContactViewForPad() {
        Conversation currentConversation = getConversation();
        if (null == currentConversation) {
            LogUtils.w(LOG_TAG, "initSecureConversationContactViewForPad()->getConversation() is null");
            return;
        }
        try {
            Context context = mCallbacks.getFragment().getActivity();
            // Only the first message of the conversation is shown. An empty list throws, and the
            // catch below logs it and stops updating the panel.
            MessageInfo messageInfo = currentConversation.conversationInfo.messageInfos.get(0);
            updateContactInfoForPad(messageInfo);
            mContactNameForPad.setText(messageInfo.sender);
            mContactAddressForPad.setText(messageInfo.senderEmail);
            mContactVipForPad.setVisibility(CommonHelper.isVip(messageInfo.senderEmail) ? View.VISIBLE : View.GONE);
            mContactStarForPad.setSelected(messageInfo.starred);
            // The content description follows the star state, so accessibility announces what a
            // tap will do: unstar when starred, star otherwise.
            mContactStarForPad.setContentDescription(mContactStarForPad.isSelected() ? context
                    .getResources().getString(R.string.mark_as_unstar)
                    : context.getResources().getString(R.string.mark_as_star));
        } catch (Exception e) {
            LogUtils.w(LOG_TAG, "initSecureConversationContactViewForPad->Exception e: ", e);
        }
    }

    /**
     * Sets the photo's content description and avatar. In outbox or sent folders the avatar
     * address comes from Address.getFirstMailAddress over To, Cc and Bcc. If that gives null, or
     * in any other folder, the sender's address is used.
     */
    private void updateContactInfoForPad(MessageInfo messageInfo) {
        try {
            Resources res = mCallbacks.getFragment().getActivity().getResources();
            String contact_info = res.getString(R.string.contact_info_description);
            String format_contact_info = String.format(contact_info, messageInfo.senderEmail);
            mPhotoViewForPad.setContentDescription(format_contact_info);

            Address address = null;
            if (isOutboxOrSentboxForPad()) {
                address = Address.getFirstMailAddress(messageInfo.mTo, messageInfo.mCc,
                        messageInfo.mBcc, messageInfo.sender, messageInfo.senderEmail);
            }
            if (null == address) {
                address = new Address(messageInfo.senderEmail, messageInfo.sender);
            }
            ContactInfoSource contactInfoSource = mCallbacks.getContactInfoSource();
            // Without a contact source from the callbacks, a ContactLoaderCallbacks on the
            // activity is created for this lookup.
            if (null == contactInfoSource) {
                contactInfoSource = new ContactLoaderCallbacks(mCallbacks.getFragment()
                        .getActivity());
            }
            ContactInfo contactInfo = contactInfoSource.getContactInfo(address.getAddress());
            // A missing contact passes null photo bytes to AvatarUtils; if no bitmap comes back,
            // the current image is left in place.
            byte[] photoBytes = contactInfo != null ? contactInfo.photoBytes : null;
            Bitmap cachedAvatar = AvatarUtils.getConversationAvatar(res, address, photoBytes);
            if (null != cachedAvatar) {
                mPhotoViewForPad.setImageBitmap(cachedAvatar);
            }
        } catch (RuntimeException ex) {
            LogUtils.w(LOG_TAG, "updateContactInfoForPad->Exception ex: ", ex);
        }
    }

    /**
     * True for outbox or sent folders, where the photo stands for a recipient; false when no
     * folder is available.
     */
    private boolean isOutboxOrSentboxForPad() {
        Folder folder = getFolder();
        if (null != folder && (folder.isOutbox() || folder.isSent())) {
            return true;
        }
        return false;
    }

    /**
     * Wires the photo so a tap opens a contact dialog and a press shows the shadow overlay. The
     * first message info and the message are captured now, so later taps use them even if
     * setMessage changes afterwards.
     */
    public void setContactPhotoOnClickListenerForPad(final Context context,
            ConversationInfo conversationInfo, ConversationMessage msg) {
        if (null == conversationInfo) {
            LogUtils.e(LOG_TAG, "setContactPhotoOnClickListenerForPad->conversationInfo is null.");
            return;
        }
        final ConversationMessage message = msg;
        final MessageInfo info = conversationInfo.messageInfos.get(0);
        mPhotoViewForPad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String address = info.senderEmail;
                    String name = info.sender;
                    boolean showVipIcon = true;
                    // In outbox or sent folders the dialog shows the first recipient instead of
                    // the sender and hides the VIP icon.
                    if (isOutboxOrSentboxForPad()) {
                        showVipIcon = false;
                        Address sendAddress = Address.getFirstMailAddress(info.mTo, info.mCc,
                                info.mBcc, name, address);
                        address = sendAddress.getAddress();
                        name = sendAddress.getPersonal();
                    }
                    Uri accountUri = message.accountUri;
                    CommonHelper.createContactDialog(context, mViewGroupForPad, address,
                            name, accountUri, showVipIcon, 0);
                } catch (RuntimeException ex) {
                    LogUtils.w(LOG_TAG, "getContactPhotoView->Exception ex: ", ex);
                }
            }
        });
        mPhotoViewForPad.setOnTouchListener(new ContactPhotoOnTouchListenerForPad());
    }

    /**
     * Shows the shadow while a finger is down and hides it on release or cancel. Returning false
     * leaves the event unconsumed, so the click listener still fires.
     */
    private class ContactPhotoOnTouchListenerForPad implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mPhotoShadowForPad.setVisibility(View.VISIBLE);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mPhotoShadowForPad.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            return false;
        }

    }

    /**
     * Reads the panel choice again from the activity's resources, since a new configuration can
     * switch between the tablet panel and the placeholder, then syncs the star with the
     * conversation.
     */
    public void onConfigurationChangedForPad() {
        try {
            Context context = mCallbacks.getFragment().getActivity();
            mIsUseTabletContactViewForPad = Utils.useTabletContactViewForPad(context.getResources());
            mContactViewForPad.setVisibility(mIsUseTabletContactViewForPad ? View.VISIBLE : View.GONE);
            mBlankViewForPad.setVisibility(mIsUseTabletContactViewForPad ? View.GONE : View.VISIBLE);
            Conversation currentConversation = getConversation();
            if (null != currentConversation) {
                mContactStarForPad.setSelected(currentConversation.starred);
            } else {
                LogUtils.w(LOG_TAG, "onConfigurationChangedForPad()->getConversation is null");
            }
        } catch (Exception ex) {
            LogUtils.w(LOG_TAG, "onConfigurationChangedForPad()->Exception ex: ", ex);
        }
    }

    public Conversation getConversation() {
        return mMessage == null ? null : mMessage.getConversation();
    }

    public ConversationMessage getMessage() {
        return mMessage;
    }

    public void setMessage(ConversationMessage message) {
        mMessage = message;
    }

    /**
     * Flips the star on the view, writes the new state to the message, lets the conversation
     * updater return to the list if needed, and disables the star in the starred folder.
     * getMessage must be non-null by the time the star is tapped.
     */
    private View.OnClickListener starListenerForPad = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final boolean newValue = !v.isSelected();
            v.setSelected(newValue);
            getMessage().star(newValue);
            quitConversationWhenRemoveStarIfNeeded();
            setContactStarEnableIfNeed();
        }
    };

    /**
     * Any activity that is not a ControllableActivity, including null, is logged and skipped.
     */
    private void quitConversationWhenRemoveStarIfNeeded() {
        Activity activity = mCallbacks.getFragment().getActivity();
        if (!(activity instanceof ControllableActivity)) {
            LogUtils.w(LOG_TAG, "quitConversationWhenRemoveStar->activity is null");
            return;
        }
        final ControllableActivity controllableActivity = (ControllableActivity) activity;
        controllableActivity.getConversationUpdater().backToListAfterRemoveStarIfNeeded();
    }

    public void setContactVipVisibilityForPad(int visibility) {
        mContactVipForPad.setVisibility(visibility);
    }

    /**
     * This method only disables the star; nothing here enables it again.
     */
    private void setContactStarEnableIfNeed() {
        Folder currFolder = getFolder();
        if (null != currFolder && currFolder.isStarred()) {
            mContactStarForPad.setEnabled(false);
        }
    }

    /**
     * Returns null when there is no activity or no folder controller.
     */
    private Folder getFolder() {
        ControllableActivity activity = (ControllableActivity) (mCallbacks.getFragment()
                .getActivity());
        if (null == activity || null == activity.getFolderController()) {
            LogUtils.w(LOG_TAG, "getFolder->activity is null");
            return null;
        }
        return activity.getFolderController().getFolder();
    }
}
