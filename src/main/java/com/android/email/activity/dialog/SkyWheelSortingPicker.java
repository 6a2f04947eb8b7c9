package com.android.email.activity.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.android.email.R;

import java.util.Locale;

/**
 * Hosts two wheel pickers: the main picker selects the sort type and the sub picker selects the
 * order shown for that type. Every change of either value is reported through
 * OnSortChangedListener.
 */
public class SkyWheelSortingPicker extends FrameLayout {

    /**
     * The callback interface used to indicate the sort has been adjusted.
     */
    public interface OnSortChangedListener {

        /**
         * @param view The view associated with this listener.
         * @param mainType The main type that was set.
         * @param subType The sub type that was set.
         */
        void onSortChanged(SkyWheelSortingPicker view, int mainType, int subType);
    }

    // state
    private boolean mIsEnabled = true;

    private boolean mIsEasAccount = false;

    private boolean mIsCombinedAccount = false;

    // ui components
    private SkyWheelSortingNumberPicker mMainPicker;
    private EditText mMainInput;
    private SkyWheelSortingNumberPicker mSubPicker;
    private EditText mSubInput;

    // callbacks
    private OnSortChangedListener mOnSortChangedListener;

    /**
     * Default listener, so a listener is always installed until a caller supplies its own.
     */
    private static final OnSortChangedListener NO_OP_CHANGE_LISTENER =
        new OnSortChangedListener() {
            public void onSortChanged(SkyWheelSortingPicker view, int mainType, int subType) {
            }
        };

    // Locale
    private Locale mCurrentLocale;

    // MainType
    private int mCurrentMainType;

    // SubType
    private int mCurrentSubType;

    /**
     * @param context The applications environment.
     */
    public SkyWheelSortingPicker(Context context) {
        this(context, null);
    }

    /**
     * @param context The applications environment.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public SkyWheelSortingPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * @param context The applications environment.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view. If 0, no style
     *        will be applied (beyond what is included in the theme). This may
     *        either be an attribute resource, whose value will be retrieved
     *        from the current theme, or an explicit style resource.
     */
    public SkyWheelSortingPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Inflates the layout named by NumberPicker_internalLayout, falling back to sort_layout. That
     * layout must contain email_list_type and email_list_type_order, each holding a
     * numberpicker_input, or the calls below fail.
     */
    @SuppressWarnings("deprecation")
    private void init(Context context, AttributeSet attrs) {
        setCurrentLocale(Locale.getDefault());
        TypedArray attributesArray = context.obtainStyledAttributes(attrs,
                R.styleable.NumberPicker);

        int layoutResId = attributesArray.getResourceId(R.styleable.NumberPicker_internalLayout,
                R.layout.sort_layout);

        // Every attribute needed has been read, so the array is returned to the pool here and must
        // not be touched after this.
        attributesArray.recycle();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutResId, this, true);

        // main picker
        SkyWheelSortingNumberPicker.OnValueChangeListener mainTypeChangeListener =
                new SkyWheelSortingNumberPicker.OnValueChangeListener() {

            // Order matters: the stored main type is updated first, which already fires the
            // listener with the old sub type. The sub labels are swapped only after that.
            public void onValueChange(SkyWheelSortingNumberPicker picker, int oldVal, int newVal) {
                updateInputState();
                setCurrentMainType(newVal);
                updateCurrentSubType(newVal, mIsCombinedAccount, mIsEasAccount);
            }
        };
        mMainPicker = (SkyWheelSortingNumberPicker) findViewById(R.id.email_list_type);
        // Eight main types (0..7) for a single account; setInitValue narrows this to 0..6 for
        // combined accounts.
        mMainPicker.setMinValue(0);
        mMainPicker.setMaxValue(7);
        mMainPicker.setDisplayedValues(R.array.email_list_types_all);
        mMainPicker.setOnValueChangedListener(mainTypeChangeListener);
        mMainInput = (EditText) mMainPicker.findViewById(R.id.numberpicker_input);
        // No input type and no focus, so the value can only change by turning the wheel, never
        // through the soft keyboard.
        mMainInput.setInputType(InputType.TYPE_NULL);
        mMainInput.setFocusable(false);

        // sub picker
        SkyWheelSortingNumberPicker.OnValueChangeListener subTypeChangeListener =
                new SkyWheelSortingNumberPicker.OnValueChangeListener() {
            public void onValueChange(SkyWheelSortingNumberPicker spinner, int oldVal, int newVal) {
                updateInputState();
                setCurrentSubType(newVal);
            }
        };
        mSubPicker = (SkyWheelSortingNumberPicker) findViewById(R.id.email_list_type_order);
        // The sub picker always has two positions. Only its labels change with the main type, in
        // updateCurrentSubType; its value is left as is.
        mSubPicker.setMinValue(0);
        mSubPicker.setMaxValue(1);
        mSubPicker.setDisplayedValues(R.array.email_list_type_orders_decent);
        mSubPicker.setOnValueChangedListener(subTypeChangeListener);
        mSubInput = (EditText) mSubPicker.findViewById(R.id.numberpicker_input);
        mSubInput.setInputType(InputType.TYPE_NULL);
        mSubInput.setFocusable(false);

        // If not explicitly specified this view is important for accessibility.
        if (getImportantForAccessibility() == IMPORTANT_FOR_ACCESSIBILITY_AUTO) {
            setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        }

        // Replaced later by setOnSortChangedListener.
        setOnSortChangedListener(NO_OP_CHANGE_LISTENER);

        if (!isEnabled()) {
            setEnabled(false);
        }
    }

    // Override SubType
    private void updateCurrentSubType(int currentMainType, boolean IsCombinedAccount) {
        if (IsCombinedAccount) {
            switch (currentMainType) {
                case 0:
                    mSubPicker.setDisplayedValues(R.array.email_list_type_orders_decent);
                    break;
                case 1:
                    mSubPicker.setDisplayedValues(R.array.email_list_type_orders_ascent);
                    break;
                case 2:
                    mSubPicker.setDisplayedValues(R.array.email_list_type_orders_ascent);
                    break;
                case 3:
                    mSubPicker.setDisplayedValues(R.array.email_list_type_orders_ascent_0);
                    break;
                case 4:
                    mSubPicker.setDisplayedValues(R.array.email_list_type_orders_ascent_0);
                    break;
                case 5:
                    mSubPicker.setDisplayedValues(R.array.email_list_type_orders_ascent_1);
                    break;
                case 6:
                    mSubPicker.setDisplayedValues(R.array.email_list_type_orders_ascent_0);
                    break;
            }
        } else {
            switch (currentMainType) {
                case 0:
                    mSubPicker.setDisplayedValues(R.array.email_list_type_orders_decent);
                    break;
                case 1:
                    mSubPicker.setDisplayedValues(R.array.email_list_type_orders_ascent);
                    break;
                case 2:
                    mSubPicker.setDisplayedValues(R.array.email_list_type_orders_ascent);
                    break;
                case 3:
                    mSubPicker.setDisplayedValues(R.array.email_list_type_orders_ascent_0);
                    break;
                case 4:
                    mSubPicker.setDisplayedValues(R.array.email_list_type_orders_ascent_0);
                    break;
                case 5:
                    mSubPicker.setDisplayedValues(R.array.email_list_type_orders_ascent_0);
                    break;
                case 6:
                    mSubPicker.setDisplayedValues(R.array.email_list_type_orders_ascent_1);
                    break;
                case 7:
                    mSubPicker.setDisplayedValues(R.array.email_list_type_orders_ascent_0);
                    break;
            }
        }
        // Redraws so the new labels appear at once.
        mSubPicker.invalidate();
    }

    /**
     * Updates the current sub type in the UI, taking EAS accounts into account.
     */
    public void updateCurrentSubType(int currentMainType, boolean IsCombinedAccount,
            boolean isEasAccount) {
        // For EAS accounts main type 4 always gets ascent_0; every other type goes through the
        // per-layout table.
        if (isEasAccount) {
            switch (currentMainType) {
                case 4:
                    mSubPicker.setDisplayedValues(R.array.email_list_type_orders_ascent_0);
                    mSubPicker.invalidate();
                    break;
                default:
                    updateCurrentSubType(currentMainType, IsCombinedAccount);
                    break;
            }
        } else {
            updateCurrentSubType(currentMainType, IsCombinedAccount);
        }
    }

    /**
     * Account flags are stored first so later wheel changes relabel the sub picker for the same
     * account kind. The range and labels of the main picker are set before its value is applied.
     */
    public void setInitValue(int currentMainType, int currentSubType, boolean IsCombinedAccount,
            boolean isEasAccount) {
        mIsEasAccount = isEasAccount;
        mIsCombinedAccount = IsCombinedAccount;
        if (mIsCombinedAccount) {
            // The combined list has seven entries, so the top index is 6.
            mMainPicker.setMaxValue(6);
            mMainPicker.setDisplayedValues(R.array.email_list_types_combined_account_all);
            updateCurrentSubType(currentMainType, mIsCombinedAccount, mIsEasAccount);
        } else {
            mMainPicker.setMaxValue(7);
            if (isEasAccount) {
                mMainPicker.setDisplayedValues(R.array.email_list_types_eas_account_all);
            } else {
                mMainPicker.setDisplayedValues(R.array.email_list_types_all);
            }
            updateCurrentSubType(currentMainType, mIsCombinedAccount, mIsEasAccount);
        }
        mMainPicker.setValueInternal(currentMainType, true);
        mSubPicker.setValueInternal(currentSubType, true);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Returns early when nothing changes, so the child pickers are not toggled again.
        // mIsEnabled is the state that isEnabled reports.
        if (mIsEnabled == enabled) {
            return;
        }
        super.setEnabled(enabled);
        mSubPicker.setEnabled(enabled);
        mMainPicker.setEnabled(enabled);
        mIsEnabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return mIsEnabled;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setCurrentLocale(newConfig.locale);
    }

    /**
     * Sets the current locale.
     *
     * @param locale The current locale.
     */
    private void setCurrentLocale(Locale locale) {
        if (locale.equals(mCurrentLocale)) {
            return;
        }
        mCurrentLocale = locale;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only the two type values are saved beyond the base view state.
        Parcelable superState = super.onSaveInstanceState();
        return new SkyWheelSortingPicker.SavedState(superState, getCurrentMainType(),
                getCurrentSubType());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Assumes the state came from onSaveInstanceState above; any other Parcelable throws
        // ClassCastException here.
        SkyWheelSortingPicker.SavedState ss = (SkyWheelSortingPicker.SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Each setter fires onSortChanged, so a restore notifies the listener twice, the second
        // time with both values restored.
        setCurrentMainType(ss.getMainType());
        setCurrentSubType(ss.getSubType());
    }

    /**
     * Set the callback that indicates sort has been adjusted by the user.
     *
     * @param onSortChangedListener the callback, should not be null.
     */
    public void setOnSortChangedListener(OnSortChangedListener onSortChangedListener) {
        mOnSortChangedListener = onSortChangedListener;
    }

    /**
     * @return The current main type
     */
    public int getCurrentMainType() {
        return mCurrentMainType;
    }

    /**
     * @return The current sub type.
     */
    public int getCurrentSubType() {
        return mCurrentSubType;
    }

    /**
     * Set the current main type.
     *
     * @param currentMainType The main type to set.
     */
    public void setCurrentMainType(int currentMainType) {
        mCurrentMainType = currentMainType;
        onSortChanged();
    }

    /**
     * Set the current sub type.
     *
     * @param currentSubType The sub type to set.
     */
    public void setCurrentSubType(int currentSubType) {
        mCurrentSubType = currentSubType;
        onSortChanged();
    }

    @Override
    public int getBaseline() {
        return mMainPicker.getBaseline();
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Returning true stops the children from adding their own text; only this view populates
        // the event.
        onPopulateAccessibilityEvent(event);
        return true;
    }

    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Accessibility services see this class name rather than FrameLayout.
        event.setClassName(SkyWheelSortingPicker.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(SkyWheelSortingPicker.class.getName());
    }

    /**
     * Called by both setters. The null check is needed because setOnSortChangedListener accepts
     * null despite its documentation.
     */
    private void onSortChanged() {
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        if (mOnSortChangedListener != null) {
            mOnSortChangedListener.onSortChanged(this, getCurrentMainType(), getCurrentSubType());
        }
    }

    private void updateInputState() {
        // Make sure that if the user changes the value and the IME is active
        // for one of the inputs if this widget, the IME is closed. If the user
        // changed the value via the IME and there is a next input the IME will
        // be shown, otherwise the user chose another means of changing the
        // value and having the IME up makes no sense.
        InputMethodManager inputMethodManager =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            if (inputMethodManager.isActive(mMainPicker)) {
                mMainPicker.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
            } else if (inputMethodManager.isActive(mSubInput)) {
                mSubInput.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    }

    /**
     * Class for managing state storing/restoring.
     */
    private static class SavedState extends BaseSavedState {

        /**
         * Parcel layout is super state, then main type, then sub type. The Parcel constructor and
         * writeToParcel must keep the same order.
         */
        private final int mMainType;

        private final int mSubType;

        /**
         * Constructor called from {@link SkyWheelSortingPicker#onSaveInstanceState()}
         */
        private SavedState(Parcelable superState, int mainType, int subType) {
            super(superState);
            mMainType = mainType;
            mSubType = subType;
        }

        /**
         * Constructor called from {@link #CREATOR}
         */
        private SavedState(Parcel in) {
            // Reads in the order writeToParcel writes.
            super(in);
            mMainType = in.readInt();
            mSubType = in.readInt();
        }

        public int getMainType() {
            return mMainType;
        }

        public int getSubType() {
            return mSubType;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(mMainType);
            dest.writeInt(mSubType);
        }

        @SuppressWarnings({"unused", "hiding"})
        public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {

            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
