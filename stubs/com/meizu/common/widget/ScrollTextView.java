// Stand-in for Flyme's com.meizu.common.widget.ScrollTextView (Meizu's UI library, served by no registry): the
// scrolling number column of the pickers, on the platform's NumberPicker; its texts come from the adapter.
package com.meizu.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

public class ScrollTextView extends NumberPicker {

    /** The texts of the column and the notice of a change. */
    public interface IDataAdapter {
        String getItemText(int index);

        void onChanged(View view, int index, int hoverArea);
    }

    public ScrollTextView(Context context) {
        super(context);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the values min..max of the adapter with current selected; count values and visibleItems rows as the
     * picker shows them, textSize -1 for the default.
     */
    public void setData(final IDataAdapter adapter, float textSize, int current, int count, int visibleItems,
            int min, int max, boolean cyclic) {
        String[] texts = new String[max - min + 1];
        for (int i = min; i <= max; i++) {
            texts[i - min] = adapter.getItemText(i);
        }
        setDisplayedValues(null);
        setMinValue(min);
        setMaxValue(max);
        setDisplayedValues(texts);
        setWrapSelectorWheel(cyclic);
        setValue(current);
        if (textSize > 0) {
            setTextSize(textSize);
        }
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                adapter.onChanged(ScrollTextView.this, newVal - getMinValue(), newVal);
            }
        });
    }

    public void refreshCurrent(int current) {
        setValue(current);
    }

    public void setTextColor(int normalColor, int selectedColor) {
        setTextColor(selectedColor);
    }
}
