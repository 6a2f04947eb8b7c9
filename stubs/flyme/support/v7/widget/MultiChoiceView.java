// Stand-in for the multi-choice bar of Flyme's support library (flyme.support.v7, Meizu's UI library that no registry
// serves): the custom view of a list's selection action mode, a close button, the title (how many are chosen) and
// a select-all button, in one row.
package flyme.support.v7.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MultiChoiceView extends LinearLayout {

    private final TextView mCloseView;
    private final TextView mTitleView;
    private final TextView mSelectAllView;

    public MultiChoiceView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mCloseView = new TextView(context);
        mCloseView.setText(android.R.string.cancel);
        mTitleView = new TextView(context);
        mTitleView.setGravity(Gravity.CENTER);
        mSelectAllView = new TextView(context);
        mSelectAllView.setText(android.R.string.selectAll);
        addView(mCloseView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(mSelectAllView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public View getSelectAllView() {
        return mSelectAllView;
    }

    public void setOnCloseItemClickListener(View.OnClickListener listener) {
        mCloseView.setOnClickListener(listener);
    }

    public void setOnSelectAllItemClickListener(View.OnClickListener listener) {
        mSelectAllView.setOnClickListener(listener);
    }
}
