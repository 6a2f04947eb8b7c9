// Stand-in for Meizu's fast-scroll letter bar (com.meizu.common.fastscrollletter, Meizu's common widgets, which no
// registry serves): a column of the list's section letters at the side; touching a letter scrolls the list to the
// first row of its section, and the letter of the section on top is marked. After a touch the bar hides again after
// the interval given (0: it stays).
package com.meizu.common.fastscrollletter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SectionIndexer;

public class FastScrollLetter extends FrameLayout {

    /** The column of letters. */
    public static class NavigationLayout extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Object[] mLetters = new Object[0];
        private String mCurrentLetter;
        private FastScrollLetter mBar;

        public NavigationLayout(Context context) {
            super(context);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
        }

        /** Marks the letter of the section on top of the list. */
        public void setCurrentLetter(String letter) {
            mCurrentLetter = letter;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mLetters.length == 0) {
                return;
            }
            float step = (float) getHeight() / mLetters.length;
            for (int i = 0; i < mLetters.length; i++) {
                String letter = String.valueOf(mLetters[i]);
                mPaint.setColor(letter.equals(mCurrentLetter) ? Color.rgb(0, 120, 220) : Color.DKGRAY);
                canvas.drawText(letter, getWidth() / 2f, step * (i + 0.75f), mPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!isEnabled() || mLetters.length == 0) {
                return false;
            }
            int section = (int) (event.getY() * mLetters.length / Math.max(getHeight(), 1));
            section = Math.max(0, Math.min(mLetters.length - 1, section));
            setCurrentLetter(String.valueOf(mLetters[section]));
            mBar.scrollToSection(section);
            if (event.getAction() == MotionEvent.ACTION_UP && mBar.mIntervalHide > 0) {
                mBar.postDelayed(mBar.mHide, mBar.mIntervalHide);
            }
            return true;
        }
    }

    private final NavigationLayout mNavigation;
    private IFastScrollLetterListView mListView;
    private SectionIndexer mIndexer;
    private int mIntervalHide;
    private final Runnable mHide = () -> setVisibility(INVISIBLE);

    public FastScrollLetter(Context context, AttributeSet attrs) {
        super(context, attrs);
        mNavigation = new NavigationLayout(context);
        mNavigation.mBar = this;
        int width = (int) (24 * context.getResources().getDisplayMetrics().density);
        addView(mNavigation, new LayoutParams(width, LayoutParams.MATCH_PARENT, Gravity.END));
    }

    public NavigationLayout getNavigationLayout() {
        return mNavigation;
    }

    /** After a touch the bar hides after these milliseconds (0: it stays). */
    public void setIntervalHide(int intervalHide) {
        mIntervalHide = intervalHide;
    }

    /** The list the bar scrolls and the sections (letters) of its rows. */
    public void setListView(IFastScrollLetterListView listView, SectionIndexer indexer) {
        mListView = listView;
        mIndexer = indexer;
        mNavigation.mLetters = indexer.getSections();
        mNavigation.invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mNavigation.setEnabled(enabled);
    }

    void scrollToSection(int section) {
        removeCallbacks(mHide);
        setVisibility(VISIBLE);
        if (mListView != null) {
            mListView.setSelection(mIndexer.getPositionForSection(section));
        }
    }
}
