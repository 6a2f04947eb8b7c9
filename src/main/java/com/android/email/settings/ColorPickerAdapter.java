/*
 * Adapter for the picker grid: one square image per palette color, painted that color. The square
 * of the stored color shows a check drawable, and the others show a transparent image. Each square
 * also gets a spoken description of its position and checked state.
 */
package com.android.email.settings;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.email.R;

public class ColorPickerAdapter extends BaseAdapter {

    private int mColor;
    private Context mContext;
    private AbsListView.LayoutParams mLayoutParams;
    private int[] mColors;
    private int mCheckedImage;
    private int mUncheckedImage;

    public ColorPickerAdapter(Context context) {
        mContext = context;
        Resources res = mContext.getResources();

        int size = res.getDimensionPixelSize(R.dimen.color_picker_cell_size);

        // Every cell is a square of the dimension read above.
        mLayoutParams = new AbsListView.LayoutParams(size, size);
        mColors = ColorPickerColors.getColors(res);
        mCheckedImage = R.drawable.color_picker_check;
        mUncheckedImage = android.R.color.transparent;
    }

    @Override
    public int getCount() {
        return mColors.length;
    }

    @Override
    public Object getItem(int pos) {
        return mColors[pos];
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // Reuses a recycled cell when the list provides one and only creates a new one when it
        // does not.
        ImageView dot = (ImageView) convertView;
        if (dot == null) {
            dot = new ImageView(mContext);
            dot.setLayoutParams(mLayoutParams);
        }
        int color = mColors[pos];
        dot.setBackgroundColor(color);
        // A match is by exact color value, so a color outside the palette leaves every cell
        // unchecked.
        boolean selected = mColor == color;
        dot.setImageResource((selected) ? mCheckedImage : mUncheckedImage);

        Resources res = mContext.getResources();
        String name = ColorPickerAccessibility.getPositionName(res, pos);
        dot.setContentDescription(
                ColorPickerAccessibility.getColorContentDescription(res, name, selected));

        return dot;
    }

    public int getColor(int pos) {
        return mColors[pos];
    }

    /**
     * Only stores the value; cells already drawn keep their old check until getView runs again.
     */
    public void setColor(int color) {
        mColor = color;
    }
}
