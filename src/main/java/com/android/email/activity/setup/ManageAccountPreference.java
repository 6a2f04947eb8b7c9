/*
 * Shows a settings row with a fixed title, the default account as summary and an optional "more"
 * count, and shows a hover popup that lists account addresses. Callers push the three values in
 * through the setters; binding copies them into the row's text views. The hover listener reads the
 * comma-separated account list only when a hover arrives, so that list can change without a
 * rebind. The popup shows a capped number of addresses plus, when there are more, one extra entry
 * with the remaining count.
 */
package com.android.email.activity.setup;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.samsung.android.widget.HoverPopupWindow;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.activity.messagelist.MessageItemHoverManager.AttachedData;
import com.android.email.activity.messagelist.MessageItemHoverManager.AttachedListAdapter;

import java.util.ArrayList;

public class ManageAccountPreference extends Preference {

    private CharSequence mDefaultAccount = null;
    private CharSequence mMoreText = null;
    private CharSequence mAccList= null;
    private TextView titleText;
    private TextView summaryText;
    private TextView numberText;
    /**
     * Address cap in portrait; HOVER_ADDRESS_SIZE_MAX_LAND is the smaller cap used in landscape.
     */
    private static int HOVER_ADDRESS_SIZE_MAX = 10;
    private static int HOVER_ADDRESS_SIZE_MAX_LAND = 5;

    public ManageAccountPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.manage_account_preference);
    }

    /**
     * Ignores null and calls notifyChanged only when the text differs, so repeating the same value
     * causes no rebind.
     */
    public void setDefaultAcc(CharSequence summary) {
        if (summary == null) {
            return;
        }
        if (mDefaultAccount == null || !summary.equals(mDefaultAccount)) {
            mDefaultAccount = summary;
            notifyChanged();
        }
    }

    /**
     * Same rule as setDefaultAcc: null is ignored and only a changed value triggers a rebind. A
     * non-null value is also what enables the hover popup at the next bind.
     */
    public void setNumtext (CharSequence num) {
        if (num == null) {
            return;
        }
        if (mMoreText == null || !num.equals(mMoreText)) {
            mMoreText = num;
            notifyChanged();
        }
    }

    /**
     * Does not call notifyChanged, because the list is read only inside the hover handler, which
     * picks up the new value on the next hover.
     */
    public void setAccountList (CharSequence accList) {
        if (accList == null) {
            return;
        }
        if (mAccList == null || !accList.equals(mAccList)) {
            mAccList = accList;
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        titleText = (TextView) view.findViewById(R.id.titletext);
        summaryText = (TextView) view.findViewById(R.id.summarytext);
        numberText = (TextView) view.findViewById(R.id.moretextview);
        // The title always comes from a string resource; only the summary and the count text
        // depend on the setters.
        titleText.setText(R.string.drawer_bottom_setting);
        summaryText.setText(mDefaultAccount);
        // Without a count text the count view gets no new text and no hover listener, so no popup
        // is set up.
        if (mMoreText != null) {
            numberText.setText(mMoreText);
            numberText.setOnHoverListener(new View.OnHoverListener() {
                public boolean onHover(View v, MotionEvent event) {
                    // With no list stored yet the hover is passed on without a popup.
                    if ( getContext() == null || mAccList == null) {
                        return false;
                    }
                    // This local shadows the static field of the same name, so the static values
                    // below must be qualified with the class name.
                    int HOVER_ADDRESS_SIZE_MAX;
                    if (getContext().getResources().getConfiguration().orientation ==
                            Configuration.ORIENTATION_PORTRAIT) {
                        HOVER_ADDRESS_SIZE_MAX = ManageAccountPreference.HOVER_ADDRESS_SIZE_MAX;
                    } else {
                        HOVER_ADDRESS_SIZE_MAX = ManageAccountPreference.HOVER_ADDRESS_SIZE_MAX_LAND;
                    }

                    // The popup content is inflated fresh on each hover event, so every popup is
                    // built from the current list and orientation.
                    LinearLayout mCustomPopupContent = (LinearLayout) (
                            (LayoutInflater) getContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE)).inflate(
                                    R.layout.message_list_item_hover_attachment_list, null);

                    LinearLayout mHoverAttachmentLayout = (LinearLayout)
                            mCustomPopupContent.findViewById(
                            R.id.message_list_item_hover_attachment_layout);
                    ListView mHoverAttachmentList = (ListView)
                            mCustomPopupContent.findViewById(R.id.hover_attachment_list);
                    if (mHoverAttachmentList != null) {
                        mHoverAttachmentList.setDivider(getContext().getResources()
                                .getDrawable(R.drawable.tw_list_divider_holo_light));
                        mHoverAttachmentList.setDividerHeight(getContext().getResources()
                                .getDimensionPixelSize(R.dimen.
                                        message_list_item_hover__list_divider_height));
                    }
                    HoverPopupWindow mHoverAttachmentDialog = HoverPopupWindow.getHoverPopupWindow(v, 0);

                    ArrayList<AttachedData> attachedAddressList = new ArrayList<AttachedData>();
                    String[] attachedAddressArr = mAccList.toString().split(",");
                    // Caps the shown entries at the limit for the orientation; for example, 12
                    // addresses in portrait show the first 10.
                    int attachedAddressArrCount = (attachedAddressArr.length > HOVER_ADDRESS_SIZE_MAX) ?
                            HOVER_ADDRESS_SIZE_MAX : attachedAddressArr.length;
                    for (int i = 0; i < attachedAddressArrCount; i++) {
                        attachedAddressList.add(new AttachedData(
                                AttachedData.LISTITEM_NO_RESORUCE_ADDRESS, attachedAddressArr[i].trim()));
                    }
                    if (mHoverAttachmentDialog != null) {
                        // When the list is longer than the cap, one more entry with type -1
                        // carries the formatted count of hidden addresses; in the 12-address
                        // portrait example that count is 2.
                        if (attachedAddressArr.length > HOVER_ADDRESS_SIZE_MAX) {
                            int remaingAddress = attachedAddressArr.length - HOVER_ADDRESS_SIZE_MAX;
                            attachedAddressList.add(new AttachedData(-1, String.format(
                                getContext().getString(R.string.message_list_hover_attachment_3_more), remaingAddress)));
                            mHoverAttachmentDialog.setInfoPickerColorToAndMoreBottomImg(true);
                        } else {
                            mHoverAttachmentDialog.setInfoPickerColorToAndMoreBottomImg(false);
                        }
                    }
                    AttachedListAdapter mHoverAddressListAdapter = new AttachedListAdapter(
                            getContext(),R.layout.message_list_hovering_attachment_item,attachedAddressList);
                    // The outer layout is set to wrap its content in both directions so the popup
                    // sizes itself to the list.
                    ViewGroup.LayoutParams mHoverAttachmentLayoutParams = mHoverAttachmentLayout.
                            getLayoutParams();
                    if(mHoverAttachmentLayoutParams != null){
                        mHoverAttachmentLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        mHoverAttachmentLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        mHoverAttachmentLayout.setLayoutParams(mHoverAttachmentLayoutParams);
                    }
                    if (mHoverAttachmentList != null) {
                        mHoverAttachmentList.setAdapter(mHoverAddressListAdapter);
                        // The list width is taken from the adapter's widest item so that no
                        // address is cut off.
                        mHoverAttachmentList.getLayoutParams().width = mHoverAddressListAdapter.
                                getLongestWidth();
                    }
                    if (mHoverAttachmentDialog != null) {
                        mHoverAttachmentDialog.setContent(mHoverAttachmentLayout);
                        mHoverAttachmentDialog.show(3);
                    }
                    // Returns false so the hover event is not consumed and the view's other hover
                    // handling still runs.
                    return false;
                }
            });
        }
    }
}
