// Stand-in for COUI's COUISearchViewAnimate (vendor UI library, served by no registry): a search bar (an AppCompat
// SearchView and a cancel button) that is inactive (0) or active (1); state changes go to the state listeners, the
// cancel button to its listener and, unless that handles it, back to inactive. The height percent scales the bar.
package com.garberex.appcompat.searchview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

public class COUISearchViewAnimate extends LinearLayout {
    public static final int STATE_INACTIVE = 0;
    public static final int STATE_ACTIVE = 1;

    public interface OnStateChangeListener {
        void onStateChange(int oldState, int newState);
    }

    public interface OnCancelButtonClickListener {
        boolean onClickCancel();
    }

    public interface OnAnimationListener {
        void onUpdate(int state);
    }

    private final SearchView searchView;
    private final Button functionalButton;
    private final List<OnStateChangeListener> stateChangeListeners = new ArrayList<>();
    private OnCancelButtonClickListener onCancelButtonClickListener;
    private OnAnimationListener onAnimationListener;
    private int searchState = STATE_INACTIVE;
    private float searchViewAnimateHeightPercent = 1f;
    private int searchAnimateType;
    private int extraActivateMarginTop;

    public COUISearchViewAnimate(Context context) {
        this(context, null);
    }

    public COUISearchViewAnimate(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUISearchViewAnimate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        searchView = new SearchView(context);
        searchView.setIconifiedByDefault(false);
        addView(searchView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        functionalButton = new Button(context, null, android.R.attr.borderlessButtonStyle);
        functionalButton.setText(android.R.string.cancel);
        functionalButton.setVisibility(GONE);
        functionalButton.setOnClickListener(v -> {
            if (onCancelButtonClickListener == null || !onCancelButtonClickListener.onClickCancel()) {
                changeStateImmediately(STATE_INACTIVE);
            }
        });
        addView(functionalButton);
    }

    public SearchView getSearchView() {
        return searchView;
    }

    /** Shows the keyboard on the search field (true), or hides it (false). */
    public void openSoftInput(boolean open) {
        InputMethodManager imm = getContext().getSystemService(InputMethodManager.class);
        if (open) {
            searchView.requestFocus();
            imm.showSoftInput(searchView, 0);
        } else {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    public Button getFunctionalButton() {
        return functionalButton;
    }

    public int getSearchState() {
        return searchState;
    }

    public void addOnStateChangeListener(OnStateChangeListener listener) {
        if (listener != null && !stateChangeListeners.contains(listener)) stateChangeListeners.add(listener);
    }

    public void removeOnStateChangeListener(OnStateChangeListener listener) {
        stateChangeListeners.remove(listener);
    }

    public void setOnCancelButtonClickListener(OnCancelButtonClickListener listener) {
        onCancelButtonClickListener = listener;
    }

    public void setOnAnimationListener(OnAnimationListener listener) {
        onAnimationListener = listener;
    }

    public void changeStateWithAnimation(int state) {
        changeStateImmediately(state);
    }

    public void changeStateImmediately(int state) {
        if (state == searchState) return;
        int old = searchState;
        searchState = state;
        functionalButton.setVisibility(state == STATE_ACTIVE ? VISIBLE : GONE);
        if (state == STATE_ACTIVE) {
            searchView.requestFocus();
        } else {
            searchView.setQuery("", false);
            searchView.clearFocus();
        }
        for (OnStateChangeListener l : new ArrayList<>(stateChangeListeners)) l.onStateChange(old, state);
        if (onAnimationListener != null) onAnimationListener.onUpdate(state);
    }

    public float getSearchViewAnimateHeightPercent() {
        return searchViewAnimateHeightPercent;
    }

    public void setSearchViewAnimateHeightPercent(float percent) {
        searchViewAnimateHeightPercent = Math.max(0f, Math.min(1f, percent));
        setAlpha(searchViewAnimateHeightPercent);
        requestLayout();
    }

    public void setSearchAnimateType(int type) {
        searchAnimateType = type;
    }

    public int getSearchAnimateType() {
        return searchAnimateType;
    }

    public void setExtraActivateMarginTop(int margin) {
        extraActivateMarginTop = margin;
    }

    public int getExtraActivateMarginTop() {
        return extraActivateMarginTop;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (searchViewAnimateHeightPercent < 1f) {
            setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredHeight() * searchViewAnimateHeightPercent));
        }
    }
}
