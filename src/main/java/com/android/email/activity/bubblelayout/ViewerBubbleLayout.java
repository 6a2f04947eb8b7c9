/*
 * Lays out recipient bubble buttons in horizontal LinearLayout rows inside the first child
 * container, starting a new row whenever a button's expected width would overflow the available
 * width. makeOneBubbleButton creates each button and records it in a list. addButton appends a
 * single button to the last row, while rebuildBubbleLayout repacks every recorded button for a
 * given width. Tapping a button opens the contact's quick-contact card, or a
 * show-or-create-contact screen when no contact matches, but only after the contacts permission is
 * checked; if it is missing, the tapped view is kept so that showBubbleButtonClickMenu() can
 * replay the tap. registerChildViewsFromOwnXML and setActivity must be called before the layout
 * and click paths are used.
 */
package com.android.email.activity.bubblelayout;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.Email;
import com.android.email.R;
import com.android.email.activity.ContactStatusLoader;
import com.android.email.activity.utils.PackageInfo;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.utility.IntentUtils;
import com.android.emailcommon.utility.PermissionUtil;
import com.android.emailcommon.utility.RuntimePermission;
import com.samsung.android.widget.HoverPopupWindow;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Custom view extending LinearLayout that lays out recipient bubble buttons
 * in rows that fit the available width.
 */
public class ViewerBubbleLayout extends LinearLayout {
    private LinearLayout mBottomLayout;
    private LinearLayout mBubbleRecipientLayout;

    /**
     * Every button made by makeOneBubbleButton, in creation order; rebuildBubbleLayout repacks
     * from this list. A copy-on-write list lets the loops iterate over a snapshot while another
     * call adds to it.
     */
    private CopyOnWriteArrayList<ViewerBubbleButton> mBubbleButtonList;

    private Context mContext;
    /**
     * Needed for the permission check and for starting contact screens; showBubbleButtonClickMenu
     * returns at once while it is null.
     */
    private Activity myActivity = null;
    /**
     * Fallback row width for addButton when neither the container nor this view has been measured
     * yet.
     */
    private int mExpectedLayoutWidth = 0;
    int mType = 0;
    /**
     * Only value 2 lets a phone-style address be looked up by its number; it is set through
     * setType.
     */
    int mAddressType = 1;
    /**
     * Shared across all instances: it holds the mType of the layout whose tap last needed the
     * contacts permission, and is -1 until then.
     */
    public static int sTypeOfPermission = -1;
    private ContactStatusLoader.Result mContactEntry = null;
    /**
     * The button tapped while the permission was missing, replayed later by
     * showBubbleButtonClickMenu().
     */
    private View mTempPermissionView = null;

    public ViewerBubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        mBubbleButtonList = new CopyOnWriteArrayList<ViewerBubbleButton>();
    }

    // Keeps a reference to the inflated container that holds the rows of buttons
    public void registerChildViewsFromOwnXML() {
        // Every layout method dereferences this container, so this must run after inflation and
        // before any button is added or the layout is rebuilt.
        mBubbleRecipientLayout = (LinearLayout)this.getChildAt(0);
    }

    public void setExpectedLayoutWidth(int expectedwidth) {
        mExpectedLayoutWidth = expectedwidth;
    }

    public int getExpectedLayoutWidth() {
        return mExpectedLayoutWidth;
    }

    /**
     * Repacks all recorded buttons into fresh rows. Trace with width 500 and three buttons of
     * expected width 204: the sums 204 and 408 fit the first row, but 612 does not, so the third
     * button starts a new row and the running sum restarts at 204.
     */
    public synchronized void rebuildBubbleLayout(int width, boolean isHover) {
        int summedWidth = 0;

        int layoutChildCount = this.mBubbleRecipientLayout.getChildCount();
        // Each old row is emptied first because the same button objects are re-added below, and a
        // view that still has a parent cannot be added to another.
        for (int i = 0; i < layoutChildCount; i++) {
            ((ViewGroup)this.mBubbleRecipientLayout.getChildAt(i)).removeAllViews();
        }

        this.mBubbleRecipientLayout.removeAllViews();

        if (!this.mBubbleButtonList.isEmpty()) {
            mBottomLayout = makeOneLineLinearLayout(mContext);
            this.mBubbleRecipientLayout.addView(mBottomLayout);
        }
        else {
            // With no buttons the container is hidden; addButton makes it visible again when it
            // creates a row.
            this.mBubbleRecipientLayout.setVisibility(GONE);
        }

        for (ViewerBubbleButton v : mBubbleButtonList) {
            summedWidth += v.getExpectedWidth();
            v.setGravity(Gravity.CENTER);
            // A non-positive width means the container's current measured width is used instead.
            int layoutWidth = width > 0 ? width : this.mBubbleRecipientLayout.getWidth();
            if (summedWidth <= layoutWidth) { // fits the same line
                mBottomLayout.addView(v);
            } else if (summedWidth == v.getExpectedWidth()){
                mBottomLayout.addView(v);
            } else { // does not fit in the same line.
                mBottomLayout = makeOneLineLinearLayout(mContext);
                this.mBubbleRecipientLayout.addView(mBottomLayout);

                mBottomLayout.addView(v);
                // The new row's running sum starts with just this button.
                summedWidth = v.getExpectedWidth(); // Start a new line with the width of the new button
            }
        }
    }

    /**
     * Call this after the buttons have been laid out. Only ellipsized buttons get a pop-up showing
     * the full address; every other button has its pop-up turned off, and so does every button
     * when enabled is false.
     */
    public void setHoverPopup(boolean enabled) {
        for (ViewerBubbleButton v : mBubbleButtonList) {
            if (enabled && v.isEllipsis()) {
                initHoverPopup(v, v.getBubbleData());
            } else {
                this.setHoverPopup(v, false);
            }
        }
    }

    // Remove all button information and button views
    public void resetLayout() {
        this.mBubbleButtonList.clear();
        // Emptying each row as well as the container detaches the buttons from their rows. Because
        // the list is also cleared, a later rebuild has nothing to repack until new buttons are
        // made.
        int layoutChildCount = this.mBubbleRecipientLayout.getChildCount();
        for (int i = 0; i < layoutChildCount; i++) {
            ((ViewGroup)this.mBubbleRecipientLayout.getChildAt(i)).removeAllViews();
        }
        this.mBubbleRecipientLayout.removeAllViews();
    }

    public boolean addButton(String name, String address, int index) {
        // makeOneBubbleButton records the button in the list as a side effect, and the private
        // overload then places it in the last row.
        return this.addButton(this.makeOneBubbleButton(mContext, new ViewerBubbleData(name, address, index), true));
    }

    private Boolean addButton(ViewerBubbleButton bubbleButton) {
        int summedWidth = 0;
        // Number of rows so far; the last row, if there is one, receives the new button unless it
        // overflows.
        int indexOfLastLayout = this.mBubbleRecipientLayout.getChildCount();

        if (bubbleButton == null) {
            return false;
        }

        int addedWidth = bubbleButton.getExpectedWidth();

        // Reuses the existing last row. Otherwise this is the first row since the container was
        // emptied, so the container is shown again and a row is created.
        if ((indexOfLastLayout > 0) && (mBottomLayout != null)) {
            mBottomLayout = (LinearLayout)this.mBubbleRecipientLayout.getChildAt(indexOfLastLayout-1);
        } else {
            this.mBubbleRecipientLayout.setVisibility(VISIBLE);
            mBottomLayout = makeOneLineLinearLayout(mContext);
            mBubbleRecipientLayout.addView(mBottomLayout);
        }

        // The row's current width is recomputed from its buttons on each call rather than kept as
        // state.
        int buttonIndexInLayout = mBottomLayout.getChildCount();
        for (int i = 0; i < buttonIndexInLayout; i++) {
            ViewerBubbleButton vb = (ViewerBubbleButton) mBottomLayout.getChildAt(i);
            summedWidth += vb.getExpectedWidth();
        }

        summedWidth += addedWidth; // The width of this present line has to accomodate the new button

        // Falls back from the container width to this view's width, and then to the value from
        // setExpectedLayoutWidth. If all of them are 0, only the first button of a row fits, so
        // each later button starts its own row.
        int parentViewWidth = this.mBubbleRecipientLayout.getWidth();
        if (parentViewWidth == 0) {
            parentViewWidth = this.getWidth() != 0 ? this.getWidth() : this.getExpectedLayoutWidth();
        }

        if (summedWidth <= parentViewWidth) { // fits the same line
            mBottomLayout.addView(bubbleButton);
        } else if (summedWidth == addedWidth) {
            mBottomLayout.addView(bubbleButton);
        } else { // does not fit in the same line. Should start from a new line
            mBottomLayout = makeOneLineLinearLayout(mContext);
            mBubbleRecipientLayout.addView(mBottomLayout);

            mBottomLayout.addView(bubbleButton);
        }
        return true;
    }

    /**
     * To align widgets horizontally, it could create the new object of
     * the LinearLayout and apply the specification to it.
     */
    private LinearLayout makeOneLineLinearLayout(Context context) {
        // Full-width, wrap-content-height horizontal row that holds buttons side by side.
        LinearLayout ll = new LinearLayout(context);
        LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(ll_params);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        return ll;
    }

    // This is the helper method which creates a ViewerBubbleButton object which needs the context of the parent view in which it is inserted and the ViewerBubbleData object containing the address info
    public ViewerBubbleButton makeOneBubbleButton(Context context, ViewerBubbleData data, boolean isHover) {
        // The button joins the list here, not in addButton, so any button made this way is
        // repacked by rebuildBubbleLayout.
        ViewerBubbleButton button = new ViewerBubbleButton(context, data);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permission code 1 is checked against myActivity, which setActivity must have
                // supplied.
                if (RuntimePermission.hasSelfPermission(1, myActivity)) {
                    // show detail view
                    showBubbleButtonClickMenu(v);
                } else {
                    // Remember the request so it can be resumed once the permission is granted
                    sTypeOfPermission = mType;
                    mTempPermissionView = v;
                    String message = myActivity.getResources().getString(R.string.permission_function_contact_info);
                    // Once the request is made, calling showBubbleButtonClickMenu() replays the
                    // tap from the stored view.
                    PermissionUtil.checkPermissions(1, myActivity, message, null);
                }
            }
        });

        // Locks the same monitor as the synchronized rebuildBubbleLayout, so no button is added
        // while a rebuild is under way.
        synchronized (this) {
            mBubbleButtonList.add(button);
        }

        return button;
    }

    // Sets up a hover popup that shows the full address of the bubble button
    public void initHoverPopup(ViewerBubbleButton button, ViewerBubbleData data) {
        // A non-zero type makes getHoverPopupWindow create the window; if none comes back, the
        // type is reset to 0 so that no pop-up shows.
        button.setHoverPopupType(3);
        HoverPopupWindow popupWindow = button.getHoverPopupWindow(2);
        if (popupWindow == null) {
            button.setHoverPopupType(0);
        } else {
            // A new pop-up view is inflated for each button, and these fields keep only the most
            // recent one.
            mHoverPopup = (LinearLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.message_view_hover_popup, null);
            hovering_nameText = (TextView) mHoverPopup.findViewById(R.id.message_view_hover_popup_text);
            hovering_nameText.setVisibility(View.VISIBLE);
            // Shows the full address, up to four lines, which the ellipsized label could not show.
            hovering_nameText.setText(data.getAddress());
            hovering_nameText.setMaxLines(4);
            // Outside the black theme the light background and text colour are applied; otherwise
            // the inflated styling stays.
            if (!EmailFeature.IsBlackTheme()) {
                mHoverPopup.setBackgroundResource(R.drawable.hover_popup_bg_w);
                hovering_nameText.setTextColor(getResources().getColor(R.color.message_view_hover_popup_text_light));
            }
            popupWindow.setFHGuideLineEnabled(true);
            popupWindow.setFHAnimationEnabled(false);
            popupWindow.setContent(mHoverPopup);
        }
    }

    // Disables the hover popup for a given ViewerBubbleButton when not enabled
    public boolean setHoverPopup(ViewerBubbleButton button, boolean enabled) {
        // Only disabling has an effect here, since enabling goes through initHoverPopup, and the
        // result is always false.
        if (!enabled) {
            button.setHoverPopupType(0);
        }
        return false;
    }

    /**
     * Returns the text between "[MOBILE:" and the next "]", so "x [MOBILE:12345]" gives "12345".
     * The result is null when the input is null or has no such token.
     */
    public String parsePhoneNumberFromAddress(String addr) {
        String phone_number = null;

        if (addr == null) {
            return null;
        }

        String mobileToken = "[MOBILE:";
        if (addr.contains(mobileToken)) {
            int start_idx = addr.indexOf(mobileToken) + mobileToken.length();
            int end_idx = addr.indexOf("]", start_idx);
            phone_number = addr.substring(start_idx, end_idx);
        }

        return phone_number;
    }

    /**
     * Despite the parameter name, this resolves a phone number: the number parsed from the address
     * is matched through the contacts phone filter URI. It returns null when the address is null,
     * carries no mobile token, or there is no context; otherwise it returns what
     * getContactLookupUri finds.
     */
    public Uri fetchContactLookupUriFromPhoneNumber(String personEmail) {
        Uri contactLookupUri = null;
        if (personEmail == null) {
            return null;
        }
        String phoneNumber = parsePhoneNumberFromAddress(personEmail);
        if (phoneNumber == null) {
            return null;
        }
        Uri uriNormalized = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));

        if (mContext != null) {
            ContentResolver resolver = mContext.getContentResolver();

            contactLookupUri = ContactsContract.Data.getContactLookupUri(resolver, uriNormalized);
        }
        return contactLookupUri;
    }

    /**
     * Replays a tap that was deferred for the contacts permission; nothing happens if no tap was
     * deferred.
     */
    public void showBubbleButtonClickMenu() {
        if (mTempPermissionView != null) {
            showBubbleButtonClickMenu(mTempPermissionView);
        }
    }

    /**
     * Opens the contact for a tapped bubble: a quick-contact card when the address matches a
     * contact, otherwise a show-or-create-contact screen. It returns early when there is no
     * activity, data or address.
     */
    private void showBubbleButtonClickMenu(View v) {
        if (myActivity == null) {
            return;
        }
        ViewerBubbleButton bubbleButton = (ViewerBubbleButton) v;
        ViewerBubbleData data = bubbleButton.getBubbleData();
        if (data == null) {
            return;
        }
        boolean bIsPhoneAddr = false;

        String address = data.getAddress();
        if (address == null) {
            return;
        }

        // Phone lookup is used only for an address that carries the mobile token and no '@', and
        // only when setType gave address type 2.
        if (address.contains("[MOBILE:") && !address.contains("@")) {
            bIsPhoneAddr = mAddressType == 2;
        }

        // To find out contact's LookupUri, LookupContact in DB
        ContentResolver resolver = mContext.getContentResolver();

        Uri uriNormalized = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI,
                Uri.encode(address));

        // The result is kept in the lookupUri field, and it decides which branch runs below.
        if (bIsPhoneAddr) {
            lookupUri = fetchContactLookupUriFromPhoneNumber(address);
        } else {
            lookupUri = ContactsContract.Data.getContactLookupUri(resolver, uriNormalized);
        }
        // The contact's photo, if there is one, fills a small image view; otherwise a placeholder
        // image is used.
        mContactEntry = ContactStatusLoader.getContactInfo(Email.getEmailContext(), address, true);
        mImage = new ImageView(mContext);
        mImage.setPadding(1, 1, 1, 1);
        mImage.setMaxHeight(55);
        mImage.setMaxWidth(55);
        if (mContactEntry != null && mContactEntry.mPhoto != null) {
            mImage.setImageBitmap(mContactEntry.mPhoto);
        } else {
            mImage.setImageResource(R.drawable.email_popup_no_image);
        }

        if (lookupUri != null) {
            // Any exception while launching is printed and swallowed, so a failed launch only logs
            // a stack trace.
            try {
                // When the contacts app is disabled, an explicit intent carrying its package name
                // is started instead of the contact screen.
                if (PackageInfo.isEnabledPkg(mContext, PackageInfo.CONTACT)) {
                    Intent intent = new Intent(ContactsContract.QuickContact.ACTION_QUICK_CONTACT, lookupUri);
                    intent.putExtra(ContactsContract.QuickContact.EXTRA_MODE, ContactsContract.QuickContact.MODE_LARGE);
                try {
                        IntentUtils.startActivity(myActivity, intent,
                                myActivity.getResources().getString(R.string.application_not_found));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

                }else {
                    Intent dintent = new Intent();
                    dintent.setClassName("com.sec.android.app.popupuireceiver","com.sec.android.app.popupuireceiver.DisableApp");
                    dintent.putExtra("app_package_name", PackageInfo.CONTACT);
                    if (myActivity!=null) {
                        IntentUtils.startActivity(myActivity, dintent,
                                myActivity.getResources().getString(R.string.application_not_found));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Uri uri = null;
            // A phone address that yields no number leaves the URI null.
            if (bIsPhoneAddr) {
                String phoneNum = parsePhoneNumberFromAddress(address);
                if (phoneNum != null) {
                    uri = Uri.fromParts("tel", phoneNum, null);
                } else {
                    uri = null;
                }
            } else {
                uri = Uri.fromParts("mailto", address, null);
            }

            Intent newContactIntent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, uri);
            String senderPersonal = data.getName();
            if (senderPersonal != null) {
                // A name that is itself an address is cut to the part before the first '@', so
                // "name@host" gives "name".
                if (senderPersonal.contains("@")) {
                    senderPersonal = senderPersonal.split("@")[0];
                }
            }
            if (!TextUtils.isEmpty(senderPersonal)) {
                newContactIntent.putExtra(ContactsContract.Intents.Insert.NAME, senderPersonal);
            }
            try {
                if (PackageInfo.isEnabledPkg(mContext, PackageInfo.CONTACT)) {
                    if (myActivity!=null) {
                        IntentUtils.startActivity(myActivity, newContactIntent,
                                myActivity.getResources().getString(R.string.application_not_found));
                    }
                }else {
                    Intent dintent = new Intent();
                    dintent.setClassName("com.sec.android.app.popupuireceiver","com.sec.android.app.popupuireceiver.DisableApp");
                    dintent.putExtra("app_package_name", PackageInfo.CONTACT);
                    if (myActivity!=null) {
                        IntentUtils.startActivity(myActivity, dintent,
                                myActivity.getResources().getString(R.string.application_not_found));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * The pop-up view and its text for the button that was last given a hover pop-up.
     */
    private LinearLayout mHoverPopup;
    private TextView hovering_nameText;
    /**
     * Written by showBubbleButtonClickMenu on each tap.
     */
    private Uri lookupUri;
    private ImageView mImage;
    /**
     * mType is copied to sTypeOfPermission when a tap needs the permission, and addressType 2
     * enables phone lookup.
     */
    public void setType(int type, String address, int addressType) {
        mType = type;
        mAddress = address;
        mAddressType = addressType;
    }

    public void setActivity(Activity activity) {
        myActivity = activity;
    }
    /**
     * Only written by setType in the code here.
     */
    String mAddress;
}
