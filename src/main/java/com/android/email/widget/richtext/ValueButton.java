/*
 * Toolbar button that holds an integer value and, when clicked, opens below itself a popup whose
 * content the subclass builds in getPopupView. In init the button becomes its own click listener,
 * so a click opens the popup, while listeners set from outside, such as the Toolbar's, are only
 * stored. The button stays selected while the popup shows, and the popup is dismissed when the
 * button loses focus. Toolbar reads and resets the value through getValue and setValue.
 */
package com.android.email.widget.richtext;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.PopupWindow;

import com.amazon.kcp.pim.commonui.ScaleUtils;
import com.amazon.pim.platform.widget.PlatPopupWindow;
import com.android.email.R;

public abstract class ValueButton extends Button implements View.OnClickListener {
    protected Context mContext;
    protected Resources mResources;
    /**
     * Set by Toolbar.initItem when this button is wired to an effect.
     */
    protected Toolbar mToolbar;
    protected int mValue;
    protected OnClickListener mOnClickListener;

    protected PlatPopupWindow mPopupWindow;
    protected View mPopupView;

    public ValueButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ValueButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ValueButton(Context context) {
        super(context);
        init();
    }

    void setHookedToolbar(Toolbar toolbar) {
        mToolbar = toolbar;
    }

    protected void init() {
        super.setOnClickListener(this);

        super.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus() && (mPopupWindow != null)) mPopupWindow.dismiss();
            }
        });

        mContext = getContext();
        mResources = mContext.getResources();
    }

    /**
     * Overridden so that callers cannot replace this button's own popup-opening handler; the given
     * listener is only kept in mOnClickListener.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        mOnClickListener = l;
    }

    public int getValue() {
        return mValue;
    }

    public void setValue(int value) {
        mValue = value;
    }

    public abstract View getPopupView(Context context);

    @Override
    public void onClick(View v) {
        // The popup and its view are built on the first click and reused after that.
        if (mPopupWindow == null) {
            Context context = getContext();
            mPopupView = getPopupView(context);
            // A zero spec is MeasureSpec.UNSPECIFIED, so the view takes its natural size, which
            // sizes the window below.
            mPopupView.measure(0, 0);
            mPopupWindow = new PlatPopupWindow(mPopupView);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.mail_menu_popup));
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Keeps the selected state in step with the popup: it is cleared on any
                    // dismissal, including a touch outside.
                    setSelected(false);
                }
            });
        }
        setSelected(true);

        final int w = mPopupView.getMeasuredWidth();
        // The window size is the measured popup size plus the scaled shadow dimensions from
        // resources.
        mPopupWindow.setWidth(w + ScaleUtils.getScaledPixelSize(mResources, R.dimen.rich_text_popup_shadow_width));
        mPopupWindow.setHeight(mPopupView.getMeasuredHeight() + ScaleUtils.getScaledPixelSize(mResources, R.dimen.rich_text_popup_shadow_height));
        // Unary minus binds before the shift, so the x offset is (-w)>>1; for w = 200 the popup
        // sits 100 px left of the button's left edge.
        mPopupWindow.showAsDropDown(v, -w >> 1, 0);
    }

    /**
     * Sets the content description of the popup view and sends an accessibility event for it
     *
     * @param msg accessibility message
     * @param selected whether the selected label is appended to the message
     */
    protected void createAndSendAccessibilityEvent(String msg, boolean selected) {
        // Does nothing before the first click, because mPopupView is only created in onClick.
        if (mPopupView != null) {
            final StringBuilder contentDescBuilder = new StringBuilder(msg);
            if (selected) {
                contentDescBuilder.append(" ");
                contentDescBuilder.append(getContext().getResources().getString(
                        R.string.tte_selected));
            }
            mPopupView.setContentDescription(contentDescBuilder.toString());
            mPopupView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }
}
