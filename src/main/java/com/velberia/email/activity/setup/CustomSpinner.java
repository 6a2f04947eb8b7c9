/*
 * Shows the chosen mail domain in a horizontal bar and, when clicked, opens a drop-down
 * PopupWindow as wide as the bar's laid-out width. Layout records the width and height. Inflation
 * picks the left-to-right or right-to-left text view. Each click builds a new popup and shows it
 * over the bar. The chosen domain is held in showedStr, and SpinnerItemListener is told when the
 * popup shows and closes and when the others entry is forced. getCustomDomain maps a numeric
 * domain type, or an address via DomainHelper, to one of the cached domain fields.
 */
package com.velberia.email.activity.setup;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.email.R;
import com.velberia.email.activity.setup.DomainHelper.CustomDomain;
import com.norvavio.multiwindow.utils.KeyboardUtil;

import java.util.List;

import util.ToastUtils;

public class CustomSpinner extends LinearLayout implements View.OnClickListener {

    /**
     * Both stay 0 until the first onLayout; onClick uses width for the popup and height for its
     * vertical offset, so a click before layout gives a zero-width popup.
     */
    private int width = 0, height = 0;
    private TextView textView;
    /**
     * The shown domain is removed from this list in setText(CustomDomain), so the chosen entry is
     * not listed twice.
     */
    private List<CustomDomain> autoString;
    private Context mContext;
    private View viewHeader;
    private ListView listView;
    private LinearLayout container;
    private PopupWindow popupWindow;
    private CustomDomain showedStr;
    private com.velberia.email.activity.setup.DomainHelper.CustomDomain[] domains;
    private SpinnerItemListener itemListener;
    /**
     * Held apart from the view so isVisible can answer even while textView is still null.
     */
    private int visibleState = View.VISIBLE;
    private BaseAdapter baseAdapter;
    private CustomDomain mDomain_163;
    private CustomDomain mDomain_126;
    private CustomDomain mDomain_gmail;
    private CustomDomain mDomain_outlook;
    private CustomDomain mDomain_hotmail;
    private CustomDomain mDomain_qq;
    private CustomDomain mDomain_yahoo;
    private CustomDomain mDomain_others;
    private CustomDomain mDomain_mailru;
    private CustomDomain mDomain_yandex;
    private CustomDomain mDomain_rediff;

    /**
     * Read once in the constructor, before onFinishInflate uses it to choose a text view.
     */
    private boolean isRtl = false;

    public void setItemListener(SpinnerItemListener listener) {
        itemListener = listener;
    }

    /**
     * performClick runs the view's registered click listener, which lets code open the popup.
     */
    public void expandPopView() {
        performClick();
    }

    public CustomSpinner(Context context) {
        this(context, null);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        isRtl = ToastUtils.isLayoutRtl(mContext);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Saves the final size for the popup width and the drop-down offset used in showPopWindow.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both text views are in the layout; the unused one is set to GONE so it takes no space,
        // and textView points to the one for the current direction.
        if (isRtl) {
            findViewById(R.id.custom_text).setVisibility(GONE);
            textView = findViewById(R.id.custom_text_rtl);
        } else {
            findViewById(R.id.custom_text_rtl).setVisibility(GONE);
            textView = findViewById(R.id.custom_text);
        }
    }

    /**
     * Does nothing, not even updating showedStr, until inflation has set textView; showStr must
     * not be null because its toString is called.
     */
    public void setText(CustomDomain showStr) {
        if (textView != null) {
            this.showedStr = showStr;
            if (autoString != null) {
                autoString.remove(showStr);
            }
            textView.setText(showedStr.toString());
        }
    }

    /**
     * Changes only the label; showedStr and autoString stay as they were, so getSelectDomain still
     * returns the earlier domain.
     */
    public void setText(String showStr) {
        if (textView != null) {
            textView.setText(showStr);
        }
    }

    public CustomDomain getSelectDomain() {
        return showedStr;
    }


    @Override
    public void onClick(View view) {
        hideInputMethod();
        // Dismissing a showing popup fires its dismiss listener, so onDissmiss can arrive just
        // before onShow for the replacement.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        // The popup matches the bar's measured width and wraps its content vertically.
        popupWindow = new PopupWindow(container, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (itemListener != null) {
                    itemListener.onDissmiss();
                }
            }
        });
        popupWindow.setOutsideTouchable(false);
        showPopWindow();

    }

    /**
     * Casts mContext to Activity, so the view must be built with an Activity context or this
     * throws ClassCastException.
     */
    private void hideInputMethod() {
        if (((Activity) mContext).getWindow() != null && ((Activity) mContext).getWindow().getDecorView() != null) {
            KeyboardUtil.hideSoftInput(((Activity) mContext).getWindow().getDecorView().findFocus());
        }
    }

    /**
     * Dismissing first fires onDissmiss; the others domain is then shown and reported with
     * forceSet true.
     */
    public void setOthersSelect() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        setText(mDomain_others);
        if (itemListener != null) {
            itemListener.onItemClickAfterChanged(mDomain_others, true);
        }
    }

    private void showPopWindow() {

        if (itemListener != null) {
            itemListener.onShow();
        }
        // Shows only while the view is attached with a live window token and not already showing.
        // The y offset of -height lifts the popup by the bar's height, so with height 48 its top
        // lines up with the bar's top instead of 48 pixels below it. onShow is called even when
        // this check fails.
        if (getWindowToken() != null && getWindowToken().isBinderAlive() && !popupWindow.isShowing()) {
            popupWindow.showAsDropDown(CustomSpinner.this, 0, -height);
        }
    }

    public void setViewVisible(boolean isVisible) {
        if (isVisible) {
            visibleState = VISIBLE;
        } else {
            visibleState = GONE;
        }
        if (textView != null) {
            textView.setVisibility(visibleState);
        }
    }

    /**
     * Reflects the last setViewVisible call, VISIBLE by default, not the view's own visibility.
     */
    public boolean isVisible() {
        return visibleState == VISIBLE;
    }

    public static class CustomAdapter extends BaseAdapter {
        private List<CustomDomain> locos;
        private LayoutInflater inflater;

        public CustomAdapter(Context context, List<CustomDomain> objects) {
            locos = objects;
            this.inflater = LayoutInflater.from(context);
        }


        @Override
        public int getCount() {
            // A null list counts as empty.
            return locos == null ? 0 : locos.size();
        }

        @Override
        public Object getItem(int i) {
            return locos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Reuses rows: a new row is inflated only when no view is passed in, and its TextView
            // is cached in a ViewHolder tag.
            if (view == null) {
                view = inflater.inflate(R.layout.custom_spinner_item, null);
                holder = new ViewHolder();
                holder.textView = view.findViewById(miuix.log.R.id.text);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.textView.setText(getItem(i).toString());
            getCount();
            return view;
        }

        private static class ViewHolder {
            public TextView textView;
        }
    }

    public boolean isItemShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    public void dismissItemShow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Types 1, 2 and 4 to 11 map to their own fields; any other value, such as 3, 0 or a negative,
     * returns mDomain_others. For example 6 returns mDomain_outlook.
     */
    public DomainHelper.CustomDomain getCustomDomain(int wDomainType) {
        if (1 == wDomainType) {
            return mDomain_163;
        } else if (2 == wDomainType) {
            return mDomain_126;
        } else if (4 == wDomainType) {
            return mDomain_gmail;
        } else if (5 == wDomainType) {
            return mDomain_qq;
        } else if (6 == wDomainType) {
            return mDomain_outlook;
        } else if (7 == wDomainType) {
            return mDomain_hotmail;
        } else if (8 == wDomainType) {
            return mDomain_yahoo;
        } else if (9 == wDomainType) {
            return mDomain_mailru;
        } else if (10 == wDomainType) {
            return mDomain_yandex;
        } else if (11 == wDomainType) {
            return mDomain_rediff;
        }
        return mDomain_others;
    }

    /**
     * Gets the address's type from DomainHelper, then uses the numeric mapping.
     */
    public DomainHelper.CustomDomain getCustomDomain(String address) {
        return getCustomDomain(DomainHelper.getDomainType(address));
    }

    /**
     * onShow and onDissmiss bracket the popup's lifetime; onItemClickAfterChanged receives the
     * chosen domain and a force flag.
     */
    public interface SpinnerItemListener {
        public void onItemClickAfterChanged(CustomDomain selectStr, boolean forceSet);

        boolean onItemClickBeforChanged(CustomDomain selectStr);

        public void onShow();

        public void onDissmiss();
    }

}
