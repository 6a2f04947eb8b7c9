package com.android.email.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.email.R;

/**
 * A custom view used for both collapsed and expanded message header views.
 */
public class MessageDetailsGroupedHeader extends RelativeLayout {

    private TextView mHeaderText;
    private Context mContext;

    public MessageDetailsGroupedHeader(Context context) {
        super(context);
        // Constructors without a count show the header formatted with 0.
        init(context, 0);
    }

    /**
     * A constructor that can accept a collapsed count for inserting into the view through
     * the init method.
     *
     * @param context
     * @param collapsedTextString the number of collapsed elements in the view
     */
    public MessageDetailsGroupedHeader(Context context, int collapsedTextString) {
        super(context);
        init(context, collapsedTextString);
    }

    public MessageDetailsGroupedHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, 0);
    }

    public MessageDetailsGroupedHeader(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context, 0);
    }

    /**
     * Sets the text on the collapsed header that is displayed inline in the message view
     *
     * @param collapsedCount
     */
    public void setHeaderText(int collapsedCount) {
        // init must have run first so mHeaderText is set. The stored context formats the count
        // into the header string.
        mHeaderText.setText(mContext.getString(R.string.message_details_collapsed_header_string,
                collapsedCount));
    }


    /**
     * Inflates the header view object, saves references to its text elements for later use, and
     * saves its context for creating text dynamically.
     *
     * @param context the global context the view is called from
     * @param collapsedCount the number of collapsed details elements
     */
    private void init(Context context, int collapsedCount) {

        mContext = context;

        // Inflate the header view
        View view = LayoutInflater.from(context).inflate(R.layout.message_details_grouped_header,
                this, /* attachToRoot */ true);

        // Save a reference to the text view for later customization (and null check)
        if (view != null) {
            mHeaderText = (TextView) view.findViewById(R.id.message_details_collapsed_header_text);
            // The count passed to the constructor is shown right away; later changes go through
            // setHeaderText.
            mHeaderText.setText(context.getString(R.string.message_details_collapsed_header_string,
                    collapsedCount));
        }
    }

}
