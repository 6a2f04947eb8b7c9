/*
 * Shows a contact card on a message's detail screen. Once inflated, the card finds its child views
 * and wires the send, copy and edit buttons. One of two bind methods then fills it, either from a
 * navigation host's account and arguments or from an activity and a program account. Both set the
 * name and address, attach the trust-toggle and remove listeners, and start a background task that
 * loads the avatar and stored certificate and shows them on the main thread. A type 3 card swaps
 * the edit row for a remove button, and whether navHost is set decides how compose and back
 * navigation happen.
 */
package com.velberia.mail.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.email.R;
import com.email.sdk.api.Account2;
import com.velberia.smime.db.ContactCertificate;
import com.email.sdk.utils.ContactHelper;
import com.velberia.mail.photomanager.PhotoManager;
import com.velberia.mail.utils.PhoneContactUtility;
import com.norvavio.mail.rom.db.RoomDatabase;
import com.norvavio.multiwindow.compose.ComposeDirectionsBuilder;
import com.norvavio.multiwindow.main.ui.watcher.ViewProviderHost;

import com.norvavio.mail.rom.db.contact.BContact;
import bitmap.BitmapUtils;
import com.norvavio.multiwindow.utils.NavigationUtils;
import smime.CertificateUtils;

import java.security.cert.X509Certificate;

import miuix.appcompat.app.WpsAlertDialog;

/**
 * 邮件详页面，点击头像显示联系人信息的item
 * 
 */
public class ConversationContactItemView extends LinearLayout implements ConversationSpecialItemView {

    /** 头像 */
    private ImageView avatarView;

    /** 联系人信息 */
    private TextView nameView;
    private TextView emailView;
    /**
     * -1 lets onMeasure measure normally; any other value forces the measured height to it, while
     * the width is taken from the spec size.
     */
    private int animatedHeight = -1;

    /** 记录下Context 表示的是所在的activity */
    private Activity activity;
    /**
     * Set only by bindContact; it stays null for a card bound through bindAccountAndSenderInfo,
     * which makes composeToContact and the remove dialog use the activity instead.
     */
    private ViewProviderHost navHost;

    /** 记录下邮箱账号 */
    private Account2 account;

    /**
     * Written by LoadCertificateTask on a background thread and read by its showCertificate on the
     * main thread; null, or an invalid bitmap, shows the default avatar.
     */
    private Bitmap photo = null;
    private String emailAddress;

    /**
     * 2 for an ordinary contact, 3 for a blocked one; only 3 shows the remove button and hides the
     * edit row.
     */
    private int contactType;

    private TextView certTipsView, certAliasView;
    private ToggleButton certTrustToggle;
    private ImageView certTrustImage;
    private View certInfoView;
    /**
     * Null until LoadCertificateTask restores it; the trust toggle's listener calls updateTrust on
     * it.
     */
    private ContactCertificate contactCertificate;
    private String displayName;
    private Context context;
    private View removeView;

    public ConversationContactItemView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ConversationContactItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void setAnimatedHeight(int animatedHeight) {
        this.animatedHeight = animatedHeight;
        requestLayout();
    }

    /**
     * 通过provider容器获取所需的数据
     * 
     * @param navHost
     */
    public void bindContact(ViewProviderHost navHost) {
        this.navHost = navHost;

        // A missing account returns before any field or text is set, leaving the card unbound.
        final Account2 account = navHost.getAccount();
        if (account == null) {
            return;
        }

        final String emailAddress;
        final int contactType;
        final BaseBundle bundle = navHost.getArguments();
        if (bundle != null) {
            emailAddress = bundle.getString("contactEmailAddress");
            boolean isBcontact = bundle.getBoolean("contactBlack", false);
            // A missing contactBlack flag reads as false, so a bundle without it gives an ordinary
            // contact, type 2.
            contactType = (isBcontact ? 3 : 2);
        } else {
            emailAddress = "";
            contactType = 2;
        }

        this.activity = navHost.getActivity();

        this.account = account;

        this.emailAddress = emailAddress;
        // This path has no separate name, so the address also serves as the display name passed to
        // the avatar lookup and the contact editor.
        displayName = emailAddress;

        nameView.setText(emailAddress);
        emailView.setText(this.emailAddress);

        this.contactType = contactType;

        bindListeners();

        // Started after account, emailAddress and displayName are set, because the task reads all
        // three from the fields.
        new LoadCertificateTask().execute(emailAddress);

        if (contactType == 3) {
            removeView.setVisibility(View.VISIBLE);
            findViewById(R.id.contact_edit_root).setVisibility(View.GONE);
        }
    }

    /** The card of the WPS phone list's contact row: the list's account and the contact it shows. */
    private com.android.email.providers.Account providerAccount;

    /**
     * Binds the card from the phone list's contact row (ContactViewHolder): the list's account, the
     * contact's address and name, the contact's account (its row id, -1 for none) and the card's type
     * (2 a contact, 3 a blocked contact, whose card offers the removal instead of the edit row).
     */
    public void bindAccountAndSenderInfo(Activity activity, com.android.email.providers.Account account,
            String email, String name, long accountId, int type) {
        if (account == null) {
            return;
        }
        this.activity = activity;
        this.providerAccount = account;
        // Converted to the SDK form that certificate lookup, the contact editor and compose use;
        // providerAccount keeps the original for the compose screen.
        this.account = FolderSelectionDialog.toSdkAccount(account);
        if (accountId >= 0) {
            // A negative accountId, for example -1, keeps the id from toSdkAccount; any other
            // value replaces it, so the certificate and editor use the contact's own account.
            this.account.setId(accountId);
        }
        this.emailAddress = email == null ? "" : email;
        // An empty or null name falls back to the address, so the name line is never left empty.
        displayName = android.text.TextUtils.isEmpty(name) ? this.emailAddress : name;
        nameView.setText(displayName);
        emailView.setText(this.emailAddress);
        this.contactType = type;
        bindListeners();
        new LoadCertificateTask().execute(this.emailAddress);
        if (contactType == 3) {
            removeView.setVisibility(View.VISIBLE);
            findViewById(R.id.contact_edit_root).setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        // The toggle is only reachable once showCertificate has revealed the certificate panel, by
        // which time the task has set contactCertificate.
        certTrustToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                contactCertificate.updateTrust(isChecked, context);
                certTrustImage.setImageResource(isChecked ?
                        R.drawable.smime_sign_normal : R.drawable.smime_sign_notrust);
            }
        });
        removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemoveDialog();
            }
        });
    }

    private void showRemoveDialog() {
        WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(context)
                .setMessage(context.getResources().getString(R.string.b_contacts_remove_tips))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The database work runs on the cache executor, while the back navigation below
                // runs at once on the main thread without waiting for it.
                RoomDatabase db = RoomDatabase.getInstance(context);
                db.getCache().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        String accountId = account.getEmailAddress();
                        // The blocked entry is found by the contact's address and the account's
                        // address, both lowercased.
                        BContact bContact =
                                db.getBContactDao().loadByEmail(emailAddress.toLowerCase(),
                                        accountId.toLowerCase());
                        // The blocked entry's address, name and account are first re-added as a
                        // regular contact, and only then is the blocked row deleted.
                        ContactHelper.INSTANCE.
                                addContactFromEmail(bContact.getAddress(), bContact.getName(),
                                        bContact.getAccount());
                        db.getBContactDao().delete(emailAddress, accountId);
                    }
                });
                // navHost is null for a card bound through bindAccountAndSenderInfo, which goes
                // back through the activity instead.
                if (navHost != null) {
                    navHost.getNavControllerOwner().getLeftNavController().popBackStack();
                } else {
                    activity.onBackPressed();
                }
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 点击发送的时候，触发写邮件的操作
     * 1. context
     * 2. account
     * 3. recipient
     * @param view
     */
    private void onSendClick(View view) {
        composeToContact();
    }

    /**
     * 点击复制邮箱地址
     * @param view
     */
    private void onCopyClick(final View view) {
        // Despite the method's name, the click only copies the contact's address to the clipboard.
        addToPhoneContacts();
    }

    /**
     * 点击编辑联系人信息
     * @param view
     */
    private void onEditClick(final View view) {
        editPhoneContact();
    }

    private void addToPhoneContacts() {
        PhoneContactUtility.copyToClipboard(context, emailAddress);
    }

    private void editPhoneContact() {
        // Passes the account's address, the contact's address and name, the account id (possibly
        // overridden in bindAccountAndSenderInfo) and the account's display name.
        PhoneContactUtility.openContactEditor(activity, account.getEmailAddress(),
                emailAddress, displayName, account.getId(), account.getDisplayName());
    }

    private void composeToContact() {
        ComposeDirectionsBuilder composeBuilder = ComposeDirectionsBuilder.compose().setTo(emailAddress);
        composeBuilder.setAccount(account);
        if (navHost == null) {
            // The phone list's card (bindAccountAndSenderInfo): the program's compose screen.
            com.android.email.compose.ComposeActivity.composeTo(activity, providerAccount, emailAddress);
            return;
        }
        navHost.getNavControllerOwner().getActivityNavController()
                .navigate(composeBuilder.buildMailDirections(), NavigationUtils.getNavOptions().build());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs before either bind method can be called; both binds and bindListeners use the views
        // found here.
        avatarView = (ImageView) findViewById(R.id.contact_imageView);
        nameView = (TextView) findViewById(R.id.contact_name);
        emailView = (TextView) findViewById(R.id.contact_email_address);
        findViewById(R.id.contact_send).
                setOnClickListener(this::onSendClick);
        findViewById(R.id.contact_copy).
                setOnClickListener(this::onCopyClick);
        findViewById(R.id.contact_edit).
                setOnClickListener(this::onEditClick);

        certTrustImage = findViewById(R.id.conversation_contact_cert_trust_img);
        certAliasView = findViewById(R.id.conversation_contact_cert_alias);
        certTipsView = findViewById(R.id.conversation_contact_cert_tips);
        certTrustToggle = findViewById(R.id.conversation_contact_cert_trust_btn);
        certInfoView = findViewById(R.id.conversation_contact_cert_info);
        removeView = findViewById(R.id.b_contact_remove);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (animatedHeight == -1) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // The width still follows the spec size, and the children are not measured, so
            // animatedHeight alone decides the card's height.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                    animatedHeight);
        }
    }

    /**
     * 消费所有触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps touches on the card's empty areas from passing through to the
        // parent behind it.
        return true;
    }

    /**
     * 加载头像和联系人证书信息
     */
    private class LoadCertificateTask extends AsyncTask<String, Void, X509Certificate> {
        @Override
        protected X509Certificate doInBackground(String... params) {
            // Any exception clears the photo and returns null, leaving the default avatar and the
            // certificate panel hidden.
            try {
                photo = loadAvatar();
                ContactCertificate contactCertificate =
                        ContactCertificate.restore(context, emailAddress, account.getId());
                // The field is set even when it is null, so the toggle listener and
                // showCertificate see the latest lookup.
                ConversationContactItemView.this.contactCertificate = contactCertificate;
                if (contactCertificate != null) {
                    return contactCertificate.crateCert();
                }
            } catch (Exception e) {
                e.printStackTrace();
                photo = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(X509Certificate certificate) {
            showCertificate(certificate);
        }

        private Bitmap loadAvatar() {
            Resources resources = ConversationContactItemView.this.context.getResources();
            int height = resources.getDimensionPixelSize(R.dimen.contact_head_image_height);
            int width = resources.getDimensionPixelSize(R.dimen.contact_head_image_width);
            // The avatar is sized by the card's head-image dimensions and looked up by display
            // name and lowercased address.
            return PhotoManager.getContactPhoto(new ImageCanvas.Dimens(width, height, 1.25F),
                    displayName,
                    emailAddress.toLowerCase());
        }

        protected void showCertificate(X509Certificate certificate) {
            if (BitmapUtils.isValid(photo)) {
                avatarView.setImageBitmap(photo);
            } else {
                avatarView.setImageResource(R.drawable.unkown_header_icon);
            }

            // The certificate panel is shown only when one was found; otherwise it keeps its
            // inflated visibility.
            if (certificate != null) {
                certAliasView.setText(CertificateUtils.getAlias(certificate));
                certTipsView.setText(CertificateUtils.getTips(certificate));
                // If mTrust differs from the toggle's state, setChecked fires the listener from
                // bindListeners, which sets the trust image and calls updateTrust with the stored
                // value.
                certTrustToggle.setChecked(contactCertificate.mTrust);
                certInfoView.setVisibility(VISIBLE);
            }
        }
    }

}
