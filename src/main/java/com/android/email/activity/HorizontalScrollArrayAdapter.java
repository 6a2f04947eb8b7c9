/*
 * An abstract ArrayAdapter whose getView returns one reused placeholder view for position 0 and
 * null for every other position. The placeholder measures zero height and a width taken from the
 * subclass's getItemWidth(), so its only content is its width. isDummyView lets callers tell that
 * placeholder apart from other views.
 */
package com.android.email.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class HorizontalScrollArrayAdapter<T> extends ArrayAdapter<T> {
    final Context mContext;

    /**
     * Created on first request for position 0 and reused after that, so one instance serves every
     * call.
     */
    DummyViewForWidth mDummyView = null;

    public HorizontalScrollArrayAdapter(Context context, int textViewResourceId, List<T> objects) {
        super(context, textViewResourceId, objects);

        mContext = context;
    }

    protected abstract int getItemWidth();

    /**
     * View class to show its width
     */
    static class DummyViewForWidth extends View {
        private int viewWidth = 0;

        public DummyViewForWidth(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The height is always zero; only the width set through setViewWidth is reported.
            setMeasuredDimension(viewWidth, 0);
        }

        public void setViewWidth(int width) {
            viewWidth = width;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            if (mDummyView == null) {
                mDummyView = new DummyViewForWidth(mContext);
            }
            // The width is refreshed on every call, so a changed getItemWidth() result takes
            // effect on the next getView.
            mDummyView.setViewWidth(getItemWidth());
            return mDummyView;
        }
        // Positions other than 0 produce no view here.
        return null;
    }

    public boolean isDummyView(View view) {
        return view instanceof DummyViewForWidth;
    }
}
