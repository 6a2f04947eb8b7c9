package com.android.email.widget.richtext;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.ParcelableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

import com.android.email.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ToolBar widget for rich edit text
 */
public class Toolbar extends FrameLayout implements View.OnClickListener {
    // Span type id of the platform spell check span
    private static final int SPELL_CHECK_SPAN = 20;

    /**
     * Null until setRichEditText is given one. onClick checks for null, but updateButtons,
     * getSpanValue and skipEffect call into it directly, so they need it set first.
     */
    RichEditText mRichEditText;

    /**
     * Holds only the buttons the inflated layout actually contains. HashMap iteration order is
     * unspecified, so the loops below visit buttons in no fixed order.
     */
    Map<View, Effect> mViewMap;
    private ViewGroup mToolbarView;
    private OnToolbarActionListener mListener;

    private final BoldEffect mBoldEffect = new BoldEffect();
    private final ItalicEffect mItalicEffect = new ItalicEffect();
    private final UnderlineEffect mUnderlineEffect = new UnderlineEffect();
    private final TextSizeEffect mTextSizeEffect = new TextSizeEffect();
    private final ForegroundColorEffect mForegroundColorEffect = new ForegroundColorEffect();
    private final BackgroundColorEffect mBackgroundColorEffect = new BackgroundColorEffect();

    public Toolbar(Context context) {
        super(context);
        init();
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mToolbarView = (ViewGroup) ((LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.richedittext_toolbar, null);
        addView(mToolbarView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int cnt = mToolbarView.getChildCount();
        // Sized from the layout's child count only as a capacity hint. Entries come from initItem,
        // never from the children themselves.
        mViewMap = new HashMap<View, Effect>(cnt);
        initItem(mToolbarView, R.id.bold_btn, mBoldEffect);
        initItem(mToolbarView, R.id.italic_btn, mItalicEffect);
        initItem(mToolbarView, R.id.underline_btn, mUnderlineEffect);
        initItem(mToolbarView, R.id.textsize_btn, mTextSizeEffect);
        initItem(mToolbarView, R.id.foreground_color_btn, mForegroundColorEffect);
        initItem(mToolbarView, R.id.background_color_btn, mBackgroundColorEffect);
    }

    private View initButton(View toolbarView, int id) {
        View btn = toolbarView.findViewById(id);
        if (btn != null) btn.setOnClickListener(this);
        return btn;
    }

    /**
     * Initializes the individual effect format button and sets up the correct wiring for each
     *
     * @param toolbarView - Parent view that this button is a sub-child of.
     * @param id - Resource id of this button.
     * @param effect - The effect that this button represents.
     * @return View
     */
    private View initItem(View toolbarView, int id, Effect effect) {

        // The effect gets the toolbar reference even when its button is missing from the layout.
        effect.setToolbar(this);
        View view = toolbarView.findViewById(id);
        // A missing id leaves the effect unhooked, so getValue returns null for it and the map
        // never holds it. A ValueButton is also a Button, but its setOnClickListener override only
        // stores this toolbar. Its own popup-opening click handler stays in place.
        if (view != null) {
            // Add this view to the view map
            mViewMap.put(view, effect);

            // all effects hold a reference back to its hooked view
            effect.mHookedView = view;

            // If this is a basic button set the onClick listener
            if (view instanceof Button) {
                ((Button) view).setOnClickListener(this);
            }

            // If this is a ValueButton wire it up to be hooked/toolbar aware
            if (view instanceof ValueButton) {
                ((ValueButton) view).setHookedToolbar(this);
            }
        }
        return view;
    }

    public void setRichEditText(RichEditText richEditText) { 
        mRichEditText = richEditText;
        if (richEditText != null) {
            // The float text size is truncated, e.g. 14.7 px becomes 14. setBaseValue also pushes
            // each value onto the hooked button, so this must run after init has hooked the views.
            mTextSizeEffect.setBaseValue((int) richEditText.getTextSize());
            mForegroundColorEffect.setBaseValue(richEditText.getPaint().getColor());
            mBackgroundColorEffect.setBaseValue(Color.WHITE);
        }
    }

    /**
     * Handle click actions for each effect button
     */
    @Override
    public void onClick(View v) {

        v.getId();

        // Make sure that the rich edit text field actually exists and that this button is actually
        // meant to cause an effect
        if ((mRichEditText != null)
                && mViewMap.containsKey(v)) {
            // Only views registered by initItem reach applyEffect. Clicks from anything else are
            // ignored.
            mRichEditText.applyEffect(mViewMap.get(v));
        }
    }

    /**
     * Get the current value off all spans of a specified Effect and type
     *
     * @param effect - The effect to the interrogated
     * @return Object - The type of object depends on the specified Effect.
     */
    Object getValue(Effect effect) {
        // The return is a Boolean for toggle buttons and a boxed int for value buttons. It is null
        // when no button is hooked or the button is of another type.
        View view = effect.mHookedView;

        if (view != null) {
            if (view instanceof ToggleButton)
                return ((ToggleButton) view).isChecked(); // Boolean indicating if
                                                          // the toggle button is
                                                          // on/off

            if (view instanceof ValueButton)
                return ((ValueButton) view).getValue(); // Int value
        }
        return null;
    }

    /**
     * Check all buttons to see if their associated effect exists in the supplied selection range
     * (in the current RichEditText)
     *
     * @param selStart
     * @param selEnd
     */
    public void updateButtons(int selStart, int selEnd) {
        for (View view : mViewMap.keySet()) {
            Effect effect = mViewMap.get(view);
            // Value effects report isUpdatable() as false, so only toggle buttons are synced to
            // the selection here.
            if (effect.isUpdatable() && (view instanceof ToggleButton)) {
                Editable text = mRichEditText.getText();
                // Leave the underline button untouched while a spell check span is in the selection
                if (effect == mUnderlineEffect) {
                    ParcelableSpan[] spans = text.getSpans(selStart, selEnd, ParcelableSpan.class);
                    boolean spellCheck = false;
                    for (ParcelableSpan span : spans) {
                        if (span.getSpanTypeId() == SPELL_CHECK_SPAN) {
                            spellCheck = true;
                            break;
                        }
                    }
                    // Skipping keeps whatever checked state the underline button already had.
                    if (spellCheck) {
                        continue;
                    }
                }
                ((ToggleButton) view).setChecked(((ToggleEffect) effect).hasEffect(
                        text, selStart, selEnd));
            }
        }
    }

    /**
     * Gather the current values for any ValueEffect
     *
     * @param <T> - Generic label for the type of object contained in the valueEffect
     * @param valueEffect - The formatting type for which values will be gathered
     * @param defaultValue - Default value to be set if no value is found
     * @return Int of the value for a specific effect.
     */
    @SuppressWarnings({
        "cast", "unchecked"
    })
    <T> int getSpanValue(ValueEffect<T> valueEffect, int defaultValue) {
        // Grab a list of spans using the class of the effect type
        T[] spans = mRichEditText.getSpans(valueEffect.getSpanClass());

        // Grab the first value associated with the spans, there should only be one.
        int value = defaultValue;
        // Only the first span returned is used. An empty array yields defaultValue.
        for (T span : spans) {
            value = valueEffect.getValue(span);
            break;
        }
        return value;
    }

    /**
     * Setting up a interface to communicate with host components in external apps like the
     * compose email screen
     */
    public interface OnToolbarActionListener {
        /**
         * Activated when the toolbar is closed
         *
         * @param toolbar - The toolbar that calls this event
         * @param view - Optional.
         */
        void onClosed(Toolbar toolbar, View view);

        /**
         * Activated when spell check is requested
         *
         * @param toolbar - The toolbar that calls this event
         * @param view - Optional.
         */
        void onSpellCheck(Toolbar toolbar, View view);

        /**
         * Activated when clearing is requested
         *
         * @param toolbar - The toolbar that calls this event
         * @param view - Optional.
         */
        void onClear(Toolbar toolbar, View view);
    }

    /**
     * Lets the hosting component know that there is action to take
     *
     * @param listener
     */
    public void setOnToolbarActionListener(OnToolbarActionListener listener) {
        mListener = listener;
    }

    /**
     * To switch off automatic spell check
     *
     * @param skip
     */
    public void skipEffect(boolean skip) {
        // Throws if no RichEditText has been set.
        mRichEditText.skipEffect(skip);
    }

    /**
     * Returns a list of effects which are active
     *
     * @return List<Effect>
     */
    public List<Effect> getActiveEffects() {
        List<Effect> list = new ArrayList<Effect>();
        for (View view : mViewMap.keySet()) {
            // A toggle is active when it is checked. A value button is active when it differs from
            // its base value. Buttons of any other type are never listed.
            if (view instanceof ToggleButton) {
                if (((ToggleButton) view).isChecked()) {
                    list.add(mViewMap.get(view));
                }
            } else if (view instanceof ValueButton) {
                ValueEffect effect = (ValueEffect) mViewMap.get(view);
                if (((ValueButton) view).getValue() != effect.getBaseValue()) {
                    list.add(effect);
                }
            }
        }
        return list;
    }

    /**
     * Resets each button in the toolbar.
     */
    public void reset() {
        // Only the button states change; spans already in the text are left as they are.
        for (View view : mViewMap.keySet()) {
            if (view instanceof ToggleButton) {
                ((ToggleButton) view).setChecked(false);
            } else if (view instanceof ValueButton) {
                ValueEffect effect = (ValueEffect) mViewMap.get(view);
                ((ValueButton) view).setValue(effect.getBaseValue());
            }
        }
    }

    /**
     * @return Effect object for the bold button
     */
    public Effect<Boolean> getBoldEffect() { return mBoldEffect; }

    /**
     * @return Effect object for the italic button
     */
    public Effect<Boolean> getItalicEffect() { return mItalicEffect; }

    /**
     * @return Effect object for the underline button
     */
    public Effect<Boolean> getUnderlineEffect() { return mUnderlineEffect; }

    /**
     * @return Effect object for the foreground color button
     */
    public ForegroundColorEffect getForegroundColorEffect() { return mForegroundColorEffect; }
}
