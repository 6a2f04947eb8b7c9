/*
 * Picks and fills the hover popup shown over one message list row, using rectangles that the row
 * registers for its text areas and status icons. The row feeds regions in through setMessageText
 * and setIconScale, keyed by type number, and sets the message id, text size and checkbox width;
 * each hover MotionEvent then goes to onHover. onHover inflates the popup views on first use,
 * hit-tests the stylus or finger position against the stored regions, and calls one show method.
 * Each show method configures the container's HoverPopupWindow and fills it with text, a tooltip
 * or a short list. switchHoverPopup tracks the type on screen, so the popup is dismissed only when
 * the hovered target changes or the hover ends.
 */
package com.android.email.activity.messagelist;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import com.samsung.android.view.PointerIcon;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import com.samsung.android.widget.HoverPopupWindow;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.email.EmailUtility;
import com.android.email.R;
import com.android.email.activity.MessageListItemInnerContainer;
import com.android.email.messageview.MessageViewFragmentBase;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.provider.EmailContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MessageItemHoverManager {

    private Context mContext;
    /**
     * Row view that owns the popup: it supplies the HoverPopupWindow for a tool type and the row
     * width, and it receives setHoverPopupType calls.
     */
    private MessageListItemInnerContainer mItemContainer;
    /**
     * Window returned by the last getHoverPopupWindow call in a show method; dismissHoverPopup
     * acts on this reference.
     */
    private HoverPopupWindow mHoverPopupWindow;

    /**
     * These views are inflated once by initHoverData. A null mHoverContent is how onHover knows
     * that inflation has not happened yet.
     */
    private View mHoverContent;
    private View mHoverAttachment;
    private View mHoverTooltip;
    private LinearLayout mHoverContentLayout;
    private LinearLayout mHoverAttachmentLayout;
    private TextView mHoverMainText;
    private LinearLayout mHoverTooltipLayout;
    private ListView mHoverAttachmentList;
    private TextView mHoverContentText;
    private TextView mHoverTooltipTextView;
    private AttachedListAdapter mHoverAttachedListAdapter;
    private int mHoverTextSize;
    /**
     * Caps on list rows per orientation; entries beyond the cap collapse into one extra "more"
     * row. Example: 7 attachments in portrait give 5 rows plus a more row counting 2.
     */
    private static int HOVER_ATTACHMENT_SIZE_MAX = 5;
    private static int HOVER_ATTACHMENT_SIZE_MAX_LANDSCAPE = 3;
    /**
     * Type number whose popup is currently shown; 0 means none, and the first switchHoverPopup
     * call treats it as a change.
     */
    private int mShowHoverMode = 0;
    /**
     * Pixel sizes cached in statics and shared by every instance. The adapter reloads a value only
     * while it is still 0, and initHoverData overwrites all of them on each inflation.
     */
    private static int sAttachmentsAndMoreTextSize = 0;
    private static int sAttachmentsAndMoreTextHeight = 0;
    private static int sAttachmentsMinWidth = 0;
    private static int sAttachmentsMaxWidth = 0;
    /**
     * Set through setCheckboxWidth. Because the field is static, the last row to set it decides
     * the value for all rows; several popups use half of it as a negative x offset.
     */
    private static int sCheckboxWidth = 0;
    private static int sReceiverListHoverAnchorAreaPort = 0;
    private static int sReceiverListHoverAnchorAreaLand = 0;
    private static int sReceiverListHoverPopupLeftX = 0;
    private static int sReceiverListHoverPopupRightX = 0;
    private static int sFullTextHoverPopupWidthPort = 0;
    private static int sFullTextHoverPopupWidthLand = 0;
    /**
     * Message whose attachments showAttachmentList loads from the provider.
     */
    private long mMessageId;
    /**
     * Tool type of the latest hover event, so getHoverPopupWindow can ask the container for the
     * window that matches stylus or finger.
     */
    private int mToolType;
    /**
     * Region maps keyed by type number, holding one entry per type; the setters update an existing
     * entry in place instead of replacing it.
     */
    private HashMap<Integer, IconScale> mIconScaleMap = new HashMap<Integer, IconScale>();
    private HashMap<Integer, MessageScale> mMessageScaleMap = new HashMap<Integer, MessageScale>();
    /**
     * Width of the strip at the row's right edge that counts as the attachment area for finger
     * hover in left-to-right layouts.
     */
    private static int sFingerHoverAttachmentWidth;

    /**
     * Layout params captured by initHoverData; in portrait, controlHoverTextLine multiplies their
     * declared widths to estimate line counts.
     */
    private ViewGroup.LayoutParams mHoverMainTextLayoutParams;
    private ViewGroup.LayoutParams mHoverContentTextLayoutParams;
    /**
     * Paints refreshed on every controlHoverTextLine call and used to measure text length in
     * pixels.
     */
    private TextPaint mHoverMainTextPaint = null, mHoverContentTextPaint = null;

    /**
     * Nothing is inflated here; the popup views are built lazily on the first onHover call.
     */
    public MessageItemHoverManager(Context context, MessageListItemInnerContainer itemContainer) {
        mContext = context;
        mItemContainer = itemContainer;
    }

    /**
     * One row of the popup list. mImageRes is either a drawable id or one of the two negative
     * markers below, which getView checks before using the value as a drawable.
     */
    public static class AttachedData {
        public static int LISTITEM_MORE_ITEM_TEXT = -1;
        public static int LISTITEM_NO_RESORUCE_ADDRESS = -2;

        int mImageRes;
        String mAttachName;

        public AttachedData(int imageRes, String attachName) {
            mImageRes = imageRes;
            mAttachName = attachName;
        }
    }

    /**
     * Adapter for the popup list, shared by the attachment list and the receiver list. getView
     * styles each row by its marker, and getLongestWidth gives the width the list is sized to.
     */
    public static class AttachedListAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<AttachedData> mHoverAttachList;
        private int mLayout;
        private int mLongestWidth = 0;
        private LayoutInflater mInflater;

        public AttachedListAdapter(Context context, int layout, ArrayList<AttachedData> hoverAttachList) {
            super();
            mContext = context;
            mLayout = layout;
            mHoverAttachList = hoverAttachList;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mHoverAttachList.size();
        }

        @Override
        public Object getItem(int position) {
            return mHoverAttachList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored, so the per-row
            // changes below (hidden views, height, background) never carry over into another row.
            View view = mInflater.inflate(mLayout, parent, false);

            AttachedData attachedData = mHoverAttachList.get(position);
            ImageView hoveringThumbnail = (ImageView) view.findViewById(R.id.hovering_thumbnail);
            TextView hoveringName = (TextView) view.findViewById(R.id.hovering_name);
            TextView hoveringNameOnly = (TextView) view.findViewById(R.id.hovering_name_only);
            // Three row kinds: the "more" summary row, a text-only address row, and an attachment
            // row with an icon.
            if (attachedData.mImageRes == AttachedData.LISTITEM_MORE_ITEM_TEXT) {
                // Loaded only while still 0, since these statics are shared and may already hold
                // the value.
                if (sAttachmentsAndMoreTextSize == 0)
                    sAttachmentsAndMoreTextSize = mContext.getResources()
                        .getDimensionPixelSize(R.dimen.message_list_item_hover_attachments_and_more_text_size);

                if (sAttachmentsAndMoreTextHeight == 0)
                    sAttachmentsAndMoreTextHeight = mContext.getResources()
                            .getDimensionPixelSize(R.dimen.message_list_item_hover_attachments_and_more_text_height);

                hoveringThumbnail.setVisibility(View.GONE);
                hoveringName.setText(attachedData.mAttachName);
                hoveringName.setTextColor(mContext.getResources()
                        .getColor(R.color.message_list_hover_popup_attachments_and_more_text_color));
                hoveringName.setTextSize(TypedValue.COMPLEX_UNIT_PX, sAttachmentsAndMoreTextSize);
                hoveringName.setBackgroundResource(R.drawable.airview_popup_bg_bottom_light);
                // Inflating against the parent without attaching gives the row layout params from
                // that parent, so this height assignment is what sets the summary row's own
                // height.
                view.getLayoutParams().height = sAttachmentsAndMoreTextHeight;
                hoveringName.setGravity(Gravity.CENTER);
                hoveringName.setPadding(0, 0, 0, 0);
                hoveringNameOnly.setVisibility(View.GONE);
            }else if (attachedData.mImageRes == AttachedData.LISTITEM_NO_RESORUCE_ADDRESS) {
                hoveringThumbnail.setVisibility(View.GONE);
                hoveringName.setVisibility(View.GONE);
                hoveringNameOnly.setText(attachedData.mAttachName);
            } else {
                hoveringThumbnail.setImageResource(attachedData.mImageRes);
                hoveringName.setText(attachedData.mAttachName);
                hoveringNameOnly.setVisibility(View.GONE);
            }

            return view;
        }

        /**
         * Measures every entry on one unattached row: the thumbnail's layout width plus the name's
         * left and right padding plus the name's text width, keeping the largest. The result is
         * clamped to the min/max dimensions. Example: items measuring 120 and 260 px with min 150
         * and max 240 give 240. mLongestWidth starts at 0 for each new adapter, and each show
         * method builds a new adapter.
         */
        public int getLongestWidth() {
            View view = mInflater.inflate(mLayout, null);
            for (int i = 0; i < mHoverAttachList.size(); i++) {
                AttachedData attachedData = mHoverAttachList.get(i);
                ImageView hoveringThumbnail = (ImageView) view.findViewById(R.id.hovering_thumbnail);
                TextView hoveringName = (TextView) view.findViewById(R.id.hovering_name);
                // The thumbnail width is counted for every entry, including summary and address
                // rows whose icon getView hides.
                int itemWidth = (int) (hoveringThumbnail.getLayoutParams().width
                        + hoveringName.getPaddingRight() + hoveringName.getPaddingLeft()
                        + hoveringName.getPaint().measureText(attachedData.mAttachName));

                if (mLongestWidth < itemWidth) {
                    mLongestWidth = itemWidth;
                }
            }

            if (sAttachmentsMinWidth == 0)
                sAttachmentsMinWidth = mContext.getResources()
                        .getDimensionPixelSize(R.dimen.hovering_popup_text_min_width_with_icon);

            if (sAttachmentsMaxWidth == 0)
                sAttachmentsMaxWidth = mContext.getResources()
                        .getDimensionPixelSize(R.dimen.hovering_popup_text_max_width_with_icon);

            // Clamp into [min, max]; a list of only short names still gets the minimum width.
            if (mLongestWidth < sAttachmentsMinWidth) {
                mLongestWidth = sAttachmentsMinWidth;
            } else if (mLongestWidth > sAttachmentsMaxWidth) {
                mLongestWidth = sAttachmentsMaxWidth;
            }

            return mLongestWidth;
        }
    }

    /**
     * Rectangle in the row's coordinates. isScaleBoundary treats all four edges as exclusive.
     */
    class Scale {
        public int mLeft = 0;
        public int mRight = 0;
        public int mTop = 0;
        public int mBottom = 0;
    }

    /**
     * Region that also carries the text to show. The pack flag chooses between formatting the
     * array as to/cc/bcc addresses and using its first element.
     */
    class MessageScale extends Scale {
        private String[] mText;
        public boolean mIsAddresspack = false;

        MessageScale(String[] text, int left, int right, int top, int bottom, boolean pack) {
            super();
            mText = text;
            mLeft = left;
            mRight = right;
            mTop = top;
            mBottom = bottom;
            mIsAddresspack = pack;
        }

        public void setMessageScale(String[] text, int left, int right, int top, int bottom, boolean pack) {
            mText = text;
            mLeft = left;
            mRight = right;
            mTop = top;
            mBottom = bottom;
            mIsAddresspack = pack;
        }

        /**
         * When packed, the array goes to getAddressName; otherwise the first element is returned,
         * or an empty string for a null or empty array.
         */
        public String getText() {
            if (mIsAddresspack) {
                return getAddressName(mText);
            } else {
                return mText != null && mText.length > 0 ? mText[0] : "";
            }
        }
    }

    /**
     * Plain rectangle for a status icon; the tooltip or list comes from its type number, not from
     * data stored here.
     */
    class IconScale extends Scale {
        IconScale(int left, int right, int top, int bottom) {
            super();
            mLeft = left;
            mRight = right;
            mTop = top;
            mBottom = bottom;
        }

        public void setIconScale(int left, int right, int top, int bottom) {
            mLeft = left;
            mRight = right;
            mTop = top;
            mBottom = bottom;
        }
    }

    /**
     * Registers or updates the region for one icon type. The existing IconScale object is reused,
     * so the map keeps exactly one entry per type until clearHoverScale.
     */
    public void setIconScale(int iconType, int left, int right, int top, int bottom) {
        IconScale iconScale = mIconScaleMap.get(new Integer(iconType));
        if (iconScale == null) {
            mIconScaleMap.put(iconType, new IconScale(left, right, top, bottom));
        } else {
            iconScale.setIconScale(left, right, top, bottom);
        }
    }

    /**
     * Pixel size, applied with COMPLEX_UNIT_PX in the full-text popups.
     */
    public void setHoverTextSize(int textSize) {
        mHoverTextSize = textSize;
    }

    /**
     * Registers or updates a text region and its text source, in the same way as setIconScale.
     */
    public void setMessageText(int messageType, String[] text,
            int left, int right, int top, int bottom, boolean isPack) {
        MessageScale messageScale = mMessageScaleMap.get(new Integer(messageType));
        if (messageScale == null) {
            mMessageScaleMap.put(messageType, new MessageScale(text, left, right, top, bottom, isPack));
        } else {
            messageScale.setMessageScale(text, left, right, top, bottom, isPack);
        }
    }

    public void setMessageId(long messageId) {
        mMessageId = messageId;
    }

    /**
     * Inflates the content, attachment list and tooltip layouts, sets the text colors and list
     * divider, reloads every static dimension, and captures the text layout params. It must run
     * before any show method touches these views; onHover guarantees this.
     */
    private void initHoverData() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        mHoverContent = inflater.inflate(R.layout.message_list_item_hover_content, null);
        mHoverContentLayout = (LinearLayout) mHoverContent.findViewById(
                R.id.message_list_item_hover_content_layout);
        mHoverMainText = (TextView) mHoverContent.findViewById(R.id.message_list_item_hover_main_text);
        mHoverContentText = (TextView) mHoverContent.findViewById(R.id.message_list_item_hover_content_text);

        mHoverAttachment = inflater.inflate(R.layout.message_list_item_hover_attachment_list, null);
        mHoverAttachmentLayout = (LinearLayout) mHoverAttachment.findViewById(
                R.id.message_list_item_hover_attachment_layout);
        mHoverAttachmentList = (ListView) mHoverAttachment.findViewById(R.id.hover_attachment_list);
        mHoverAttachmentList.setDivider(mContext.getResources()
                        .getDrawable(R.drawable.tw_list_divider_holo_light));
        mHoverAttachmentList.setDividerHeight(mContext.getResources()
                .getDimensionPixelSize(R.dimen.message_list_item_hover__list_divider_height));

        mHoverTooltip = inflater.inflate(R.layout.message_list_item_hover_tooltip, null);
        mHoverTooltipLayout = (LinearLayout) mHoverTooltip.findViewById(
                R.id.message_list_item_hover_tooltip_layout);
        mHoverTooltipTextView = (TextView) mHoverTooltip.findViewById(R.id.hover_tooltip);

        mHoverMainText.setTextColor(mContext.getResources()
                               .getColor(R.color.message_list_hover_popup_text_color_white_theme));
        mHoverContentText.setTextColor(mContext.getResources()
                               .getColor(R.color.message_list_hover_popup_text_color_white_theme));

        sAttachmentsAndMoreTextSize = mContext.getResources().getDimensionPixelSize(
                R.dimen.message_list_item_hover_attachments_and_more_text_size);

        sAttachmentsAndMoreTextHeight = mContext.getResources().getDimensionPixelSize(
                R.dimen.message_list_item_hover_attachments_and_more_text_height);

        sAttachmentsMinWidth = mContext.getResources()
                .getDimensionPixelSize(R.dimen.hovering_popup_text_min_width_with_icon);
        sAttachmentsMaxWidth = mContext.getResources()
                .getDimensionPixelSize(R.dimen.hovering_popup_text_max_width_with_icon);

        sFingerHoverAttachmentWidth = mContext.getResources().getDimensionPixelSize(
                R.dimen.message_list_item_finger_hover_attachment_area_width);

        sReceiverListHoverAnchorAreaPort = mContext.getResources().getDimensionPixelSize(
                R.dimen.message_item_receiver_list_hover_anchor_area_port);
        sReceiverListHoverAnchorAreaLand = mContext.getResources().getDimensionPixelSize(
                R.dimen.message_item_receiver_list_hover_anchor_area_land);
        sReceiverListHoverPopupLeftX = mContext.getResources().getDimensionPixelSize(
                R.dimen.message_item_receiver_list_hover_popup_left_x);
        sReceiverListHoverPopupRightX = mContext.getResources().getDimensionPixelSize(
                R.dimen.message_item_receiver_list_hover_popup_right_x);

        sFullTextHoverPopupWidthPort = mContext.getResources().getDimensionPixelSize(
                R.dimen.full_text_hover_popup_width_port);
        sFullTextHoverPopupWidthLand = mContext.getResources().getDimensionPixelSize(
                R.dimen.full_text_hover_popup_width_land);

        // Zero scrollbar size keeps the capped list from showing a scrollbar inside the popup.
        mHoverAttachmentList.setScrollBarSize(0);

        // Multi-line is required for the setMaxLines calls in the show methods and
        // controlHoverTextLine to take effect.
        mHoverMainText.setSingleLine(false);
        mHoverContentText.setSingleLine(false);

        mHoverMainTextLayoutParams = mHoverMainText.getLayoutParams();
        mHoverContentTextLayoutParams = mHoverContentText.getLayoutParams();

    }

    /**
     * On enter or move with a stylus, the text regions are tested first and the icon regions only
     * if no text region matched. With a finger, the full-text area takes priority over the
     * attachment strip. If nothing matches, the popup is dismissed through mode 0. On exit the
     * popup is dismissed, the pointer icon is reset and the cached text is cleared. Returns true
     * only when a popup was chosen for this event.
     */
    public boolean onHover(MotionEvent event) {
        if (mHoverContent == null) {
            initHoverData();
        }

        // Coordinates are truncated to int and compared directly with the stored region bounds, so
        // both must use the same view's coordinate space.
        int hoverX = (int)event.getX();
        int hoverY = (int)event.getY();
        mToolType = event.getToolType(0);
        // Button state is a bit mask; the equality tests below count the pen button as pressed
        // only when BUTTON_SECONDARY is the sole bit set.
        int button = event.getButtonState();
        boolean showHover = false;

        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER
                || event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
            if (mToolType == MotionEvent.TOOL_TYPE_STYLUS) {
                // HashMap iteration order is unspecified, so if two regions overlap, the one that
                // wins does not depend on the order they were registered in.
                Iterator<Map.Entry<Integer, MessageScale>> messageIterator = mMessageScaleMap.entrySet().iterator();

                while (messageIterator.hasNext()) {
                    Map.Entry<Integer, MessageScale> messageEntry = messageIterator.next();
                    int messageType = messageEntry.getKey();
                    MessageScale messageScale = messageEntry.getValue();

                    if (isScaleBoundary(messageScale, hoverX, hoverY)) {
                        // Called before the show method, so a change of type dismisses the old
                        // popup first. The same type leaves the popup in place to be updated.
                        switchHoverPopup(messageType, button == MotionEvent.BUTTON_SECONDARY ? true : false);

                        // The text is re-read only when the hovered type changes; moving inside
                        // the same region reuses mHoverText. The exit branch clears both values,
                        // so the next entry reads the text again.
                        if (messageType != mPrevType) {
                            mHoverText = messageScale.getText();
                        }

                        // Type 33 holds the receiver addresses and is shown as a list
                        if (messageType == 33) {
                            showReceiverList(mHoverText, hoverX);
                        } else {
                            showFullTextPopup(mHoverText);
                        }

                        mPrevType = messageType;

                        showHover = true;
                        break;
                    }
                }

                // The loop condition stops at the first icon hit, and it skips icons entirely when
                // a text region already matched.
                Iterator<Map.Entry<Integer, IconScale>> iconIterator = mIconScaleMap.entrySet().iterator();
                while (!showHover && iconIterator.hasNext()) {
                    Map.Entry<Integer, IconScale> iconEntry = iconIterator.next();
                    int iconType = iconEntry.getKey();
                    IconScale iconScale = iconEntry.getValue();
                    if (isScaleBoundary(iconScale, hoverX, hoverY)) {
                        // The icon's type number doubles as the popup mode, so moving between two
                        // icons counts as a change and dismisses the previous tooltip.
                        switchHoverPopup(iconType, button == MotionEvent.BUTTON_SECONDARY ? true : false);

                        // Type 7 is the attachment icon
                        if (iconType == 7) {
                            showAttachmentList(iconType);
                        } else {
                            showIconToolTip(iconType, iconScale);
                        }

                        mPrevType = iconType;
                        showHover = true;
                    }
                }

            } else if (mToolType == MotionEvent.TOOL_TYPE_FINGER) {
                // The finger attachment area is only considered when icon 7 is registered. In
                // right-to-left layouts it uses the icon's own horizontal bounds; otherwise it is
                // the right-edge strip. Example: row width 720 and strip 120 accept x from 601 to
                // 719.
                Boolean hoverattachment_show = false;
                if ( EmailFeature.isRTLLanguage() ) {
                    hoverattachment_show = mIconScaleMap.containsKey(7)
                            && hoverX > mIconScaleMap.get(7).mLeft
                            && hoverX < mIconScaleMap.get(7).mRight;
                } else {
                    hoverattachment_show = mIconScaleMap.containsKey(7)
                        && hoverX > mItemContainer.getWidth() - sFingerHoverAttachmentWidth
                        && hoverX < mItemContainer.getWidth();
                }

                // The full-text popup wins over the attachment list whenever isScaleFingerBoundary
                // holds.
                if (isScaleFingerBoundary(hoverX, hoverY)) {
                    // Mode 30 is used for the finger full-text popup whichever top line mode
                    // supplied the text.
                    switchHoverPopup(30, button == MotionEvent.BUTTON_SECONDARY ? true : false);
                    showFingerFullTextPopup();
                    mPrevType = 30;
                    showHover = true;
                } else if (hoverattachment_show) {
                    switchHoverPopup(7, button == MotionEvent.BUTTON_SECONDARY ? true : false);
                    showAttachmentList(7);
                    mPrevType = 7;
                    showHover = true;
                }
            }

            // No target matched: mode 0 always passes the check in switchHoverPopup, so any open
            // popup is dismissed.
            if (!showHover) {
                switchHoverPopup(0, button == MotionEvent.BUTTON_SECONDARY ? true : false);
            }
        }else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
            switchHoverPopup(0, button == MotionEvent.BUTTON_SECONDARY ? true : false);
            try {
                // Resets the pointer icon when the hover leaves the row; a RemoteException is only
                // logged.
                PointerIcon.setHoveringSpenIcon(1, -1);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // Cleared so the next hover entry reads fresh text and counts any type as a change.
            mHoverText = null;
            mPrevType = -1;
        }

        return showHover;
    }

    /**
     * Width last applied to the content layout, shared by both full-text popups. Starting at -1
     * means the first call always dismisses before showing.
     */
    int prevFullTextPopupWidth = -1;
    /**
     * Stylus full-text popup: shows only the content text view with the given text, at most 7
     * lines in portrait and 3 in landscape, at a width chosen per orientation.
     */
    private void showFullTextPopup(String text) {
        mItemContainer.setHoverPopupType(3);
        mHoverPopupWindow = getHoverPopupWindow();
        if (mHoverPopupWindow == null) {
            return;
        }

        mHoverPopupWindow.setFHAnimationEnabled(false);
        mHoverPopupWindow.setFHGuideLineEnabled(true);
        mHoverPopupWindow.setPopupPosOffset(-sCheckboxWidth/2, 0);
        mHoverPopupWindow.setPopupGravity(12337);
        mHoverPopupWindow.setInfoPickerMoveEabled(true);
        mHoverPopupWindow.setInfoPickerColorToAndMoreBottomImg(false);
        mHoverPopupWindow.setContent(mHoverContent);
        // Both texts are cleared before refilling, so text left over from the finger popup (which
        // shares these views) cannot show through.
        mHoverContentText.setText("");
        mHoverMainText.setText("");

        if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            mHoverContentText.setMaxLines(7);
        }else{
            mHoverContentText.setMaxLines(3);
        }

        mHoverContentText.setText(text);
        mHoverContentText.setVisibility(View.VISIBLE);
        mHoverMainText.setVisibility(View.GONE);

        mHoverContentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mHoverTextSize);
        ViewGroup.LayoutParams mHoverContentLayoutParams = mHoverContentLayout
                .getLayoutParams();
        if (mHoverContentLayoutParams != null) {
            mHoverContentLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                mHoverContentLayoutParams.width = sFullTextHoverPopupWidthPort;
            }else{
                mHoverContentLayoutParams.width = sFullTextHoverPopupWidthLand;
            }

            // When the width differs from the last one used, for example after a rotation, the
            // window is dismissed before show so it appears afresh at the new size.
            if(prevFullTextPopupWidth != mHoverContentLayoutParams.width){
                mHoverPopupWindow.dismiss();
                prevFullTextPopupWidth = mHoverContentLayoutParams.width;
            }

            mHoverContentLayout.setLayoutParams(mHoverContentLayoutParams);
        }
        mHoverPopupWindow.show(3);
    }

    /**
     * Finger full-text popup: the content text comes from region 32 and the main text from region
     * 30 or 31, and controlHoverTextLine then shares the available lines between them. Unlike the
     * stylus version, the FH animation is enabled.
     */
    private void showFingerFullTextPopup() {
        mItemContainer.setHoverPopupType(3);
        mHoverPopupWindow = getHoverPopupWindow();
        if (mHoverPopupWindow == null) {
            return;
        }

        mHoverPopupWindow.setFHAnimationEnabled(true);
        mHoverPopupWindow.setFHGuideLineEnabled(true);
        mHoverPopupWindow.setPopupPosOffset(-sCheckboxWidth/2, 0);
        mHoverPopupWindow.setPopupGravity(12337);
        mHoverPopupWindow.setInfoPickerMoveEabled(true);
        mHoverPopupWindow.setInfoPickerColorToAndMoreBottomImg(false);
        mHoverPopupWindow.setContent(mHoverContent);
        mHoverContentText.setText("");
        mHoverMainText.setText("");

        // A missing region leaves that text empty, which controlHoverTextLine later hides through
        // its presence checks.
        MessageScale contentScale = mMessageScaleMap.get(32);
        if (contentScale != null) {
            mHoverContentText.setText(contentScale.getText());
        }

        // The main text comes from type 30 or 31 depending on the top line mode
        if (MessageListStatusManager.getTopLineMode() == 0) {
            contentScale = mMessageScaleMap.get(30);
        } else {
            contentScale = mMessageScaleMap.get(31);
        }

        if (contentScale != null) {
            mHoverMainText.setText(contentScale.getText());
        }

        // Must run after both setText calls, because it measures the text now in the views and
        // sets max lines and visibility from it.
        controlHoverTextLine();

        mHoverMainText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mHoverTextSize);
        mHoverContentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mHoverTextSize);

        ViewGroup.LayoutParams mHoverContentLayoutParams = mHoverContentLayout
                .getLayoutParams();
        if (mHoverContentLayoutParams != null) {
            mHoverContentLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mHoverContentLayoutParams.width = sFullTextHoverPopupWidthPort;
            } else {
                mHoverContentLayoutParams.width = sFullTextHoverPopupWidthLand;
            }

            if (prevFullTextPopupWidth != mHoverContentLayoutParams.width) {
                mHoverPopupWindow.dismiss();
                prevFullTextPopupWidth = mHoverContentLayoutParams.width;
            }

            mHoverContentLayout.setLayoutParams(mHoverContentLayoutParams);
        }
        mHoverPopupWindow.show(3);
    }

    /**
     * Single-line tooltip for one status icon. Icons in the left group are offset from the icon's
     * left edge. In right-to-left layouts the popup uses half the checkbox width. Otherwise it is
     * offset by the gap between the icon's right edge and the row's right edge, less 45: width 720
     * and mRight 650 give -(720 - 650 - 45) = -25.
     */
    private void showIconToolTip(int iconType, IconScale iconScale) {
        mItemContainer.setHoverPopupType(3);
        mHoverPopupWindow = getHoverPopupWindow();
        if (mHoverPopupWindow == null) {
            return;
        }

        mHoverPopupWindow.setFHGuideLineEnabled(false);
        mHoverPopupWindow.setFHAnimationEnabled(false);
        if(isLeftLocationIcons(iconType)) {
            mHoverPopupWindow.setPopupGravity(12339);
            mHoverPopupWindow.setPopupPosOffset(iconScale.mLeft + 10, 0);
        } else if (EmailFeature.isRTLLanguage()) {
            mHoverPopupWindow.setPopupGravity(12339);
            mHoverPopupWindow.setPopupPosOffset(-sCheckboxWidth / 2, 0);
        } else {
            mHoverPopupWindow.setPopupGravity(12341);
            mHoverPopupWindow.setPopupPosOffset(-(mItemContainer.getWidth() - iconScale.mRight - 45), 0);
        }

        mHoverPopupWindow.setContent(mHoverTooltipLayout);
        mHoverTooltipTextView.setText("");
        mHoverTooltipTextView.setSingleLine(true);
        // Types without a case in getIconToolTipStr get an empty string; type 7 never arrives here
        // because onHover sends it to the attachment list.
        mHoverTooltipTextView.setText(getIconToolTipStr(iconType));
        ViewGroup.LayoutParams mHoverTooltipLayoutParams = mHoverTooltipLayout
                .getLayoutParams();
        if (mHoverTooltipLayoutParams != null) {
            mHoverTooltipLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            mHoverTooltipLayout.setLayoutParams(mHoverTooltipLayoutParams);
        }
        mHoverPopupWindow.show(3);
    }

    /**
     * Loads the message's attachments and lists up to the orientation cap, plus a "more" row for
     * the rest, in a list as wide as its longest entry. The popup is shown only when there is at
     * least one attachment. Callers must pass a type that is in mIconScaleMap: the stylus path
     * takes it from the map, and the finger path checks containsKey(7).
     */
    private void showAttachmentList(int iconType) {

        mItemContainer.setHoverPopupType(3);
        mHoverPopupWindow = getHoverPopupWindow();
        if (mHoverPopupWindow == null) {
            return;
        }
        mHoverPopupWindow.setHoverDetectTime(400);
        mHoverPopupWindow.setFHGuideLineEnabled(true);
        mHoverPopupWindow.setContent(mHoverAttachmentLayout);

        if(EmailFeature.isRTLLanguage()){
            mHoverPopupWindow.setPopupGravity(12339);
            mHoverPopupWindow.setInfoPickerMoveEabled(false);
        }else{
            mHoverPopupWindow.setPopupGravity(12341);
            mHoverPopupWindow.setInfoPickerMoveEabled(false);
        }

        mHoverPopupWindow.setPopupPosOffset(0, 0);
        mHoverPopupWindow.setFHAnimationEnabled(false);
        // Picker offset from the icon's left edge: mLeft 300 gives 300 / 2 - 90 = 60.
        mHoverPopupWindow.setPickerXOffset(mIconScaleMap.get(iconType).mLeft / 2 - 90);

        EmailContent.Attachment[] attachments = EmailContent.Attachment.restoreAttachmentsWithMessageId(mContext, mMessageId);
        int size = 0;
        int attachSizeMax = 0;

        // The cap is 3 rows in landscape and 5 in portrait; size is the number of real rows
        // listed.
        if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            size = Math.min(attachments.length, HOVER_ATTACHMENT_SIZE_MAX_LANDSCAPE);
            attachSizeMax = HOVER_ATTACHMENT_SIZE_MAX_LANDSCAPE;
        }else{
            size = Math.min(attachments.length, HOVER_ATTACHMENT_SIZE_MAX);
            attachSizeMax = HOVER_ATTACHMENT_SIZE_MAX;
        }

        // With no attachments the list is hidden, and the visibility check at the end then skips
        // show.
        if ((attachments != null) && (attachments.length > 0)) {
            ArrayList<AttachedData> hoverAttachList = new ArrayList<AttachedData>();
            for (int i = 0; i < size; i++) {
                String attachName = null;
                int attIconResource ;

                // A null or empty file name shows a fixed resource string instead of a blank row.
                if (attachments[i].mFileName == null || attachments[i].mFileName.isEmpty()) {
                    attachName = mContext.getResources().getString(R.string.messagelist_unknown_action);
                } else {
                    // Stored names may be URI-encoded, so they are decoded for display, turning
                    // "%20" into a space.
                    attachName = Uri.decode(attachments[i].mFileName);
                }

                attIconResource = MessageViewFragmentBase.
                    getAttchmentIconRscId(attachments[i].mMimeType, attachments[i].mFileName, attachments[i], mContext);

                hoverAttachList.add(new AttachedData(attIconResource, attachName));
            }

            // Rows beyond the cap are summarised by count: 8 attachments in landscape give 3 rows
            // plus a more row counting 5. The same flag is also sent to the window.
            if (attachments.length > attachSizeMax) {
                hoverAttachList.add(new AttachedData(AttachedData.LISTITEM_MORE_ITEM_TEXT,
                        String.format(mContext.getString(R.string.message_list_hover_attachment_3_more), attachments.length - attachSizeMax)));
                mHoverPopupWindow.setInfoPickerColorToAndMoreBottomImg(true);
            } else {
                mHoverPopupWindow.setInfoPickerColorToAndMoreBottomImg(false);
            }

            mHoverAttachedListAdapter = new AttachedListAdapter(mContext,
                    R.layout.message_list_hovering_attachment_item, hoverAttachList);

            if (mHoverAttachmentList != null) {
                mHoverAttachmentList.setAdapter(mHoverAttachedListAdapter);
                // The list width comes from the adapter's clamped measurement, while the outer
                // layout below wraps around it.
                mHoverAttachmentList.getLayoutParams().width = mHoverAttachedListAdapter.getLongestWidth();
                mHoverAttachmentList.setVisibility(View.VISIBLE);
            }

        } else {
            if (mHoverAttachmentList != null) {
                mHoverAttachmentList.setVisibility(View.GONE);
            }
        }

        ViewGroup.LayoutParams mHoverAttachmentLayoutParams = mHoverAttachmentLayout
                .getLayoutParams();
        if (mHoverAttachmentLayoutParams != null) {
            mHoverAttachmentLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mHoverAttachmentLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            mHoverAttachmentLayout.setLayoutParams(mHoverAttachmentLayoutParams);
        }

        // A list hidden for lack of data leaves the popup unshown, although any earlier popup was
        // already dismissed by switchHoverPopup.
        if (mHoverAttachmentList != null && mHoverAttachmentList.getVisibility() == View.VISIBLE) {
                mHoverPopupWindow.show(3);
        }
    }

    /**
     * Receiver popup: splits the packed address text into one row per address and places the popup
     * by where the hover x falls. It reuses the attachment list views and the same cap-and-more
     * rules as showAttachmentList.
     */
    private void showReceiverList(String mText, int hoverX) {
        mItemContainer.setHoverPopupType(3);
        mHoverPopupWindow = getHoverPopupWindow();
        if (mHoverPopupWindow == null) {
            return;
        }
        mHoverPopupWindow.setFHGuideLineEnabled(true);
        mHoverPopupWindow.setContent(mHoverAttachmentLayout);
        mHoverPopupWindow.setFHAnimationEnabled(false);
        mHoverPopupWindow.setFHGuideLineEnabled(true);
        mHoverPopupWindow.setInfoPickerMoveEabled(true);
        // Splits on comma followed by space. An empty string still gives a single empty entry, so
        // the list is never empty here.
        String[] senders = mText.split(", ");
        int attachSizeMax;

        // Landscape uses three bands: x up to the anchor aligns the popup left, up to twice the
        // anchor centers it, and beyond that aligns it right. With anchor 200, x = 150 is left,
        // 350 is center and 500 is right. Portrait has two bands, split with a strict comparison.
        if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            attachSizeMax = HOVER_ATTACHMENT_SIZE_MAX_LANDSCAPE;
            if( sReceiverListHoverAnchorAreaLand >= hoverX ) {
                mHoverPopupWindow.setPopupPosOffset( sReceiverListHoverPopupLeftX - sCheckboxWidth, 0);
                mHoverPopupWindow.setPopupGravity(12339);
            } else if( sReceiverListHoverAnchorAreaLand*2 >= hoverX ) {
                mHoverPopupWindow.setPopupPosOffset( -sCheckboxWidth/2, 0);
                mHoverPopupWindow.setPopupGravity(12337);
            } else {
                mHoverPopupWindow.setPopupPosOffset( -sReceiverListHoverPopupRightX, 0);
                mHoverPopupWindow.setPopupGravity(12341);
            }
        } else {
            attachSizeMax = HOVER_ATTACHMENT_SIZE_MAX;
            if( sReceiverListHoverAnchorAreaPort > hoverX ) {
               mHoverPopupWindow.setPopupPosOffset( sReceiverListHoverPopupLeftX - sCheckboxWidth, 0);
               mHoverPopupWindow.setPopupGravity(12339);
            } else {
               mHoverPopupWindow.setPopupPosOffset( -sReceiverListHoverPopupRightX, 0);
               mHoverPopupWindow.setPopupGravity(12341);
            }
        }

        if ((senders != null) && (senders.length > 0)) {
            ArrayList<AttachedData> hoverAttachList = new ArrayList<AttachedData>();
            // At most attachSizeMax address rows; the rest are counted in the "more" row below.
            for (int i = 0; i < senders.length && i < attachSizeMax; i++) {
                hoverAttachList.add(new AttachedData(AttachedData.LISTITEM_NO_RESORUCE_ADDRESS, senders[i]));
            }

            if (senders.length > attachSizeMax) {
                hoverAttachList.add(new AttachedData(AttachedData.LISTITEM_MORE_ITEM_TEXT,
                        String.format(mContext.getString(R.string.message_list_hover_attachment_3_more), senders.length - attachSizeMax)));
                mHoverPopupWindow.setInfoPickerColorToAndMoreBottomImg(true);
            } else {
                mHoverPopupWindow.setInfoPickerColorToAndMoreBottomImg(false);
            }

            mHoverAttachedListAdapter = new AttachedListAdapter(mContext,
                    R.layout.message_list_hovering_attachment_item, hoverAttachList);

            if (mHoverAttachmentList != null) {
                mHoverAttachmentList.setAdapter(mHoverAttachedListAdapter);
                mHoverAttachmentList.getLayoutParams().width = mHoverAttachedListAdapter.getLongestWidth();
                mHoverAttachmentList.setVisibility(View.VISIBLE);
            }
        } else {
            if (mHoverAttachmentList != null) {
                mHoverAttachmentList.setVisibility(View.GONE);
            }
        }

        ViewGroup.LayoutParams mHoverAttachmentLayoutParams = mHoverAttachmentLayout
                .getLayoutParams();
        if (mHoverAttachmentLayoutParams != null) {
            mHoverAttachmentLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mHoverAttachmentLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            mHoverAttachmentLayout.setLayoutParams(mHoverAttachmentLayoutParams);
        }

        if (mHoverAttachmentList != null && mHoverAttachmentList.getVisibility() == View.VISIBLE) {
                mHoverPopupWindow.show(3);
        }
    }

    /**
     * Safe to call before any popup was fetched, since the null check covers an unset window.
     */
    private void dismissHoverPopup() {
        if (mHoverPopupWindow != null) {
            mHoverPopupWindow.dismiss();
        }
    }

    /**
     * mHoverText holds the text of the last hovered message region; mPrevType is the last hovered
     * type, -1 after exit or before the first hover.
     */
    String mHoverText;
    private int mPrevType = -1;
    /**
     * Dismisses and resets the container's popup type when the mode changes or mode 0 is
     * requested. Repeating the same non-zero mode does nothing, so the caller's show method
     * updates the open popup. When ending with the pen button held, the pointer icon is changed as
     * well. The new mode is recorded only inside this branch.
     */
    private void switchHoverPopup(int showHoverMode, boolean penButton) {
        if (mShowHoverMode != showHoverMode || showHoverMode == 0) {
            dismissHoverPopup();
            mItemContainer.setHoverPopupType(0);

            if ((penButton) && (showHoverMode == 0)) {
                try {
                    PointerIcon.setHoveringSpenIcon(21, -1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mShowHoverMode = showHoverMode;
        }
    }

    /**
     * The container decides which window, if any, serves the tool type. A null result makes every
     * show method return without showing. Hover detect time and the guide line are reset on each
     * fetch, before the caller applies its own settings.
     */
    private HoverPopupWindow getHoverPopupWindow() {
        HoverPopupWindow hoverPopupWindow = mItemContainer.getHoverPopupWindow(mToolType);
        if (hoverPopupWindow == null) {
            return null;
        }

        hoverPopupWindow.setHoverDetectTime(400);
        hoverPopupWindow.setGuideLineEnabled(false);

        return hoverPopupWindow;
    }

    /**
     * All bounds are exclusive, so a point on an edge is outside: with left 10 and right 50, x =
     * 10 misses and x = 11 hits.
     */
    private boolean isScaleBoundary(Scale scale, int x, int y) {
        return (scale.mLeft < x && scale.mRight > x
                && scale.mTop < y && scale.mBottom > y);
    }

    // Outside the finger attachment area, with a top line text (30 or 31) or text 32 present
    private boolean isScaleFingerBoundary(int x, int y) {
        // With icon 7 registered, x must be at or left of the strip start: width 720 and strip 120
        // accept x = 600 but not 601. The top line region checked depends on the current top line
        // mode, while region 32 qualifies in either mode.
        return (((mIconScaleMap.containsKey(7)
                && x <= mItemContainer.getWidth() - sFingerHoverAttachmentWidth)
                || !mIconScaleMap.containsKey(7))
                && ((MessageListStatusManager.getTopLineMode() == 0
                && mMessageScaleMap.containsKey(30))
                || (MessageListStatusManager.getTopLineMode() == 1
                && mMessageScaleMap.containsKey(31))
                || mMessageScaleMap.containsKey(32)));
    }

    /**
     * Maps an icon type to its tooltip string; types without a case, including 7, give an empty
     * string. Types 5 and 15 share the same string.
     */
    private String getIconToolTipStr(int iconType) {
        String toolTipStr = "";
        switch (iconType) {
            case 1:
                toolTipStr = mContext.getResources().getString(R.string.message_list_hovered_sms);
                break;
            case 2:
                toolTipStr = mContext.getResources().getString(R.string.message_list_hovered_voice_mail);
                break;
            case 3:
                toolTipStr = mContext.getResources().getString(R.string.message_list_hovered_irm);
                break;
            case 4:
                toolTipStr = mContext.getResources().getString(R.string.general_preferences_item_key_senders);
                break;
            case 5:
                toolTipStr = mContext.getResources().getString(R.string.message_list_hovered_replied);
                break;
            case 6:
                toolTipStr = mContext.getResources().getString(R.string.message_list_hovered_schedule);
                break;
            case 8:
                toolTipStr = mContext.getResources().getString(R.string.message_list_hovered_encrypted);
                break;
            case 9:
                toolTipStr = mContext.getResources().getString(R.string.message_list_hovered_signed);
                break;
            case 10:
                toolTipStr = mContext.getResources().getString(R.string.remove_star_action);
                break;
            case 11:
                toolTipStr = mContext.getResources().getString(R.string.set_star_action);
                break;
            case 12:
                toolTipStr = mContext.getResources().getString(R.string.follow_up_flag_complete);
                break;
            case 13:
                toolTipStr = mContext.getResources().getString(R.string.follow_up_flag_set);
                break;
            case 14:
                toolTipStr = mContext.getResources().getString(R.string.follow_up_flag_clear);
                break;
            case 15:
                toolTipStr = mContext.getResources().getString(R.string.message_list_hovered_replied);
                break;
            case 16:
                toolTipStr = mContext.getResources().getString(R.string.message_list_hovered_forwared);
                break;
            case 17:
                toolTipStr = mContext.getResources().getString(R.string.message_list_hovered_replied_forwared);
                break;
            case 18:
                toolTipStr = mContext.getResources().getString(R.string.message_list_hovered_draft_message_in_server);
                break;
            case 19:
                toolTipStr = mContext.getResources().getString(R.string.message_list_hovered_draft_message_in_client);
                break;
            case 20:
                toolTipStr = mContext.getResources().getString(R.string.message_list_hovered_high_priority);
                break;
            case 21:
                toolTipStr = mContext.getResources().getString(R.string.message_list_hovered_low_priority);
                break;
            case 22:
                toolTipStr = mContext.getResources().getString(R.string.subtitle_expand);
                break;
            case 23:
                toolTipStr = mContext.getResources().getString(R.string.subtitle_collapse);
                break;
            default:
                break;
        }
        return toolTipStr;
    }

    /**
     * Treats up to three entries as to, cc and bcc, with missing ones passed as null, and lets
     * EmailUtility format them together with the value 10.
     */
    private String getAddressName(String[] text) {
        String to = null, cc = null, bcc = null;

        if (text.length > 0) to = text[0];
        if (text.length > 1) cc = text[1];
        if (text.length > 2) bcc = text[2];

        return EmailUtility.makeAddressName(mContext, to, cc, bcc, 10);
    }

    /**
     * Icon types whose tooltip showIconToolTip aligns from the icon's left edge instead of the
     * row's right edge.
     */
    private boolean isLeftLocationIcons(int iconType){
        return (iconType == 1
                || iconType == 5
                || iconType == 2
                || iconType == 4
                || iconType == 16
                || iconType == 17
                || iconType == 15
                || iconType == 20
                || iconType == 21
                || iconType == 6);
    }

    /**
     * Empties both region maps, so regions registered for an earlier message cannot match the next
     * hover until the row registers new ones.
     */
    public void clearHoverScale() {
        if (mIconScaleMap != null) {
            mIconScaleMap.clear();
        }
        if (mMessageScaleMap != null) {
            mMessageScaleMap.clear();
        }
    }

    /**
     * Static, so the value applies to every manager instance.
     */
    public void setCheckboxWidth(int checkboxWidth) {
        sCheckboxWidth = checkboxWidth;
    }

    // Splits the available lines between the main and content text by their measured length
    private boolean controlHoverTextLine() {
        // Paints are read fresh each time, so measurements follow the text size just applied to
        // the views.
        mHoverMainTextPaint = mHoverMainText.getPaint();
        mHoverContentTextPaint = mHoverContentText.getPaint();

        // Returns false without touching max lines or visibility when text or paint is missing.
        if ((mHoverContentText.getText() == null)
            || (mHoverMainText.getText() == null)
            || (mHoverContentTextPaint == null)
            || (mHoverMainTextPaint == null)) {
            return false;
        }


        // In portrait, when both texts are present, the two line caps always add up to 7, matching
        // the 7-line cap used when only one text is shown. Widths come from the declared layout
        // params. Example: declared width 300 and a main text measuring 1000 px passes the 3x test
        // (900) but not the 4x test (1200), so the content text then decides between 3/4 and 4/3.
        if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            if((((MessageListStatusManager.getTopLineMode() == 1)
                    && mMessageScaleMap.containsKey(31)) ||
                       (MessageListStatusManager.getTopLineMode() == 0
                               && mMessageScaleMap.containsKey(30)))
                               && mMessageScaleMap.containsKey(32)){

                    // A main text longer than five lines' worth leaves the content one to four
                    // lines, depending on how long the content itself measures.
                    if(mHoverMainTextPaint.measureText(
                            mHoverMainText.getText().toString()) > mHoverMainTextLayoutParams.width * 5) {
                        if(mHoverContentTextPaint.measureText(
                                mHoverContentText.getText().toString()) > mHoverContentTextLayoutParams.width * 3) {
                            mHoverMainText.setMaxLines(3);
                            mHoverContentText.setMaxLines(4);
                        } else if(mHoverContentTextPaint.measureText(
                                mHoverContentText.getText().toString()) > mHoverContentTextLayoutParams.width * 2) {
                            mHoverMainText.setMaxLines(4);
                            mHoverContentText.setMaxLines(3);
                        }else if(mHoverContentTextPaint.measureText(
                                mHoverContentText.getText().toString()) > mHoverContentTextLayoutParams.width) {
                            mHoverMainText.setMaxLines(5);
                            mHoverContentText.setMaxLines(2);
                        } else {
                            mHoverMainText.setMaxLines(6);
                            mHoverContentText.setMaxLines(1);
                        }
                     } else if(mHoverMainTextPaint.measureText(
                               mHoverMainText.getText().toString()) > mHoverMainTextLayoutParams.width * 4) {
                           if(mHoverContentTextPaint.measureText(
                                   mHoverContentText.getText().toString()) > mHoverContentTextLayoutParams.width * 3) {
                               mHoverMainText.setMaxLines(3);
                               mHoverContentText.setMaxLines(4);
                           } else if(mHoverContentTextPaint.measureText(
                                   mHoverContentText.getText().toString()) > mHoverContentTextLayoutParams.width * 2) {
                               mHoverMainText.setMaxLines(4);
                               mHoverContentText.setMaxLines(3);
                           } else {
                               mHoverMainText.setMaxLines(5);
                               mHoverContentText.setMaxLines(2);
                           }
                        } else if(mHoverMainTextPaint.measureText(
                                   mHoverMainText.getText().toString()) > mHoverMainTextLayoutParams.width * 3) {
                                   if(mHoverContentTextPaint.measureText(
                                                mHoverContentText.getText().toString()) > mHoverContentTextLayoutParams.width * 3) {
                                            mHoverMainText.setMaxLines(3);
                                            mHoverContentText.setMaxLines(4);
                                   } else {
                                       mHoverMainText.setMaxLines(4);
                                       mHoverContentText.setMaxLines(3);
                                   }
                        } else if(mHoverMainTextPaint.measureText(
                                   mHoverMainText.getText().toString()) > mHoverMainTextLayoutParams.width * 2) {
                                   mHoverMainText.setMaxLines(3);
                                   mHoverContentText.setMaxLines(4);
                        } else if(mHoverMainTextPaint.measureText(
                                   mHoverMainText.getText().toString()) > mHoverMainTextLayoutParams.width) {
                                   mHoverMainText.setMaxLines(2);
                                   mHoverContentText.setMaxLines(5);
                        }else{
                                   mHoverMainText.setMaxLines(1);
                                   mHoverContentText.setMaxLines(6);
                       }

                       mHoverMainText.setVisibility(View.VISIBLE);
                       mHoverContentText.setVisibility(View.VISIBLE);

                       return true;

            }else if(((MessageListStatusManager.getTopLineMode() == 1)
                            && mMessageScaleMap.containsKey(31)) ||
                       (MessageListStatusManager.getTopLineMode() == 0
                               && mMessageScaleMap.containsKey(30))){
                        mHoverMainText.setMaxLines(7);
                        mHoverMainText.setVisibility(View.VISIBLE);
                        mHoverContentText.setVisibility(View.GONE);

                        return true;

            } else if(mMessageScaleMap.containsKey(32)){

                        mHoverContentText.setMaxLines(7);
                        mHoverMainText.setVisibility(View.GONE);
                        mHoverContentText.setVisibility(View.VISIBLE);

                        return true;

            }
        }else{
            // In landscape the caps add up to 6 in every branch. Both texts are compared against
            // the main text view's current measured width, and both are measured with the main
            // text paint.
            if((((MessageListStatusManager.getTopLineMode() == 1)
                    && mMessageScaleMap.containsKey(31)) ||
                       (MessageListStatusManager.getTopLineMode() == 0
                               && mMessageScaleMap.containsKey(30)))
                               && mMessageScaleMap.containsKey(32)){

                    // Example: main view width 200 and a main text of 1100 px exceed five lines'
                    // worth (1000), so a content text over 400 px gives 3/3, over 200 px gives
                    // 4/2, and otherwise 5/1.
                    if(mHoverMainTextPaint.measureText(
                            mHoverMainText.getText().toString()) > mHoverMainText.getWidth() * 5) {
                        if(mHoverMainTextPaint.measureText(
                                mHoverContentText.getText().toString()) > mHoverMainText.getWidth() * 2) {
                            mHoverMainText.setMaxLines(3);
                            mHoverContentText.setMaxLines(3);
                        }else if(mHoverMainTextPaint.measureText(
                                mHoverContentText.getText().toString()) > mHoverMainText.getWidth()) {
                            mHoverMainText.setMaxLines(4);
                            mHoverContentText.setMaxLines(2);
                        } else {
                            mHoverMainText.setMaxLines(5);
                            mHoverContentText.setMaxLines(1);
                        }
                     } else if(mHoverMainTextPaint.measureText(
                               mHoverMainText.getText().toString()) > mHoverMainText.getWidth() * 4) {
                           if(mHoverMainTextPaint.measureText(
                                   mHoverContentText.getText().toString()) > mHoverMainText.getWidth() * 2) {
                               mHoverMainText.setMaxLines(3);
                               mHoverContentText.setMaxLines(3);
                           } else {
                               mHoverMainText.setMaxLines(4);
                               mHoverContentText.setMaxLines(2);
                           }
                        } else if(mHoverMainTextPaint.measureText(
                                   mHoverMainText.getText().toString()) > mHoverMainText.getWidth() * 2) {
                                   mHoverMainText.setMaxLines(3);
                                   mHoverContentText.setMaxLines(3);
                        } else if(mHoverMainTextPaint.measureText(
                                   mHoverMainText.getText().toString()) > mHoverMainText.getWidth()) {
                                   mHoverMainText.setMaxLines(2);
                                   mHoverContentText.setMaxLines(4);
                        }else{
                                   mHoverMainText.setMaxLines(1);
                                   mHoverContentText.setMaxLines(5);
                       }

                       mHoverMainText.setVisibility(View.VISIBLE);
                       mHoverContentText.setVisibility(View.VISIBLE);

                       return true;

            }else if(((MessageListStatusManager.getTopLineMode() == 1)
                            && mMessageScaleMap.containsKey(31)) ||
                       (MessageListStatusManager.getTopLineMode() == 0
                               && mMessageScaleMap.containsKey(30))){
                        mHoverMainText.setMaxLines(6);
                        mHoverMainText.setVisibility(View.VISIBLE);
                        mHoverContentText.setVisibility(View.GONE);

                        return true;

            } else if(mMessageScaleMap.containsKey(32)){

                        mHoverContentText.setMaxLines(6);
                        mHoverMainText.setVisibility(View.GONE);
                        mHoverContentText.setVisibility(View.VISIBLE);

                        return true;

            }
        }

        // Reached when neither top line nor content region is registered; max lines and visibility
        // stay as they were.
        return false;
    }
}
