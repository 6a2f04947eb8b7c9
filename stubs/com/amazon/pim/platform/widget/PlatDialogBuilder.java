// Stand-in for the Amazon PIM platform's PlatDialogBuilder (the device platform's dialog builder, served by no
// registry): the platform's own AlertDialog.Builder, whose dialogs the PIM screens build.
package com.amazon.pim.platform.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

public class PlatDialogBuilder extends AlertDialog.Builder {
    private CharSequence mTitle;
    private boolean mTitleSingleLine;
    private TextUtils.TruncateAt mTitleEllipsize;

    public PlatDialogBuilder(Context context) {
        super(context);
    }

    @Override
    public AlertDialog.Builder setTitle(CharSequence title) {
        mTitle = title;
        return super.setTitle(title);
    }

    /** The title kept on one line (a long one is cut where ellipsizeTitle says). */
    public PlatDialogBuilder setTitleAsSingleLine(boolean singleLine) {
        mTitleSingleLine = singleLine;
        return this;
    }

    /** Where a title too long for its line is cut. */
    public PlatDialogBuilder ellipsizeTitle(TextUtils.TruncateAt where) {
        mTitleEllipsize = where;
        return this;
    }

    private CharSequence mSubtitle;

    /** A second line under the title (such as a file's size). */
    public PlatDialogBuilder setSubtitle(CharSequence subtitle) {
        mSubtitle = subtitle;
        return this;
    }

    @Override
    public AlertDialog create() {
        if (mTitleSingleLine && mTitle != null) {
            final TextView title = new TextView(getContext(), null, android.R.attr.windowTitleStyle);
            final int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
            title.setPadding(padding, padding, padding, 0);
            title.setText(mTitle);
            title.setSingleLine(true);
            title.setEllipsize(mTitleEllipsize);
            setCustomTitle(title);
        }
        if (mSubtitle != null) {
            final android.widget.LinearLayout titles = new android.widget.LinearLayout(getContext());
            titles.setOrientation(android.widget.LinearLayout.VERTICAL);
            final int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
            titles.setPadding(padding, padding, padding, 0);
            final TextView title = new TextView(getContext(), null, android.R.attr.windowTitleStyle);
            title.setText(mTitle);
            title.setSingleLine(mTitleSingleLine);
            title.setEllipsize(mTitleEllipsize);
            final TextView subtitle = new TextView(getContext());
            subtitle.setText(mSubtitle);
            titles.addView(title);
            titles.addView(subtitle);
            setCustomTitle(titles);
        }
        return super.create();
    }
}
