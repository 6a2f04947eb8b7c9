// Stand-in for the MIUIX UI library's MessageView (Xiaomi's UI library, served by no registry): a bar
// with a message and an optional end icon (closing it, or another action) that the WPS list's top toast
// and the conversation's notice show; only the members those callers use.
package miuix.miuixbasewidget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MessageView extends LinearLayout {
    /** Told when the end icon is tapped. */
    public interface OnMessageViewEndIconClickListener {
        void onEndIconClick();
    }

    private final TextView mMessage;
    private final ImageView mEndIcon;
    private boolean mClosable = true;
    private OnMessageViewEndIconClickListener mEndIconListener;

    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mMessage = new TextView(context);
        addView(mMessage, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mEndIcon = new ImageView(context);
        addView(mEndIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Without a listener of its own, the end icon closes the bar.
        mEndIcon.setOnClickListener(v -> {
            if (mEndIconListener != null) {
                mEndIconListener.onEndIconClick();
            } else {
                setVisibility(GONE);
            }
        });
    }

    public void setMessage(CharSequence message) {
        mMessage.setText(message);
    }

    public void setTextColor(int color) {
        mMessage.setTextColor(color);
    }

    /** Whether the end icon shows. */
    public void setClosable(boolean closable) {
        mClosable = closable;
        mEndIcon.setVisibility(closable ? VISIBLE : GONE);
    }

    public boolean isClosable() {
        return mClosable;
    }

    /** The end icon's image and what it says to accessibility. */
    public void setEndIcon(int drawableRes, CharSequence contentDescription) {
        mEndIcon.setImageResource(drawableRes);
        mEndIcon.setContentDescription(contentDescription);
    }

    public void setOnMessageViewEndIconClickListener(OnMessageViewEndIconClickListener listener) {
        mEndIconListener = listener;
    }
}
