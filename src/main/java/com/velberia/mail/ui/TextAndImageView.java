package com.velberia.mail.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.utils.ResourcesUtils;

/**
 * A row inflated from a layout that holds a text label and an arrow image, with its colour and
 * arrow chosen for day or night mode. The label text, hint message and colour come either from XML
 * attributes or from constructor arguments, and every constructor then calls initView to bind the
 * views. Taps on the label go to an optional listener set with setClick, which receives this view.
 */
public class TextAndImageView extends LinearLayout {
    TextView mTextView;
    ImageView mImageView;
    String mTextViewString;
    String mTextViewMessage;
    /**
     * A color resource id, not a color value; initView resolves it through getColor.
     */
    int mTextColor;
    /**
     * Default arrow, replaced by the XML attribute or the night-mode arrow before initView applies
     * it.
     */
    int mImageViewSrc = R.drawable.file_path_default_arrow;
    TextAndImageView mThisView;
    OnViewClickListener mClick;

    public String getTextViewMessage() {
        return mTextViewMessage;
    }

    public void setTextViewMessage(String textViewMessage) {
        mTextViewMessage = textViewMessage;
    }

    public String getmTextViewString() {
        return mTextViewString;
    }

    public void setClick(OnViewClickListener clickListener) {
        mClick = clickListener;
    }

    public interface OnViewClickListener {
        void onViewClick(TextAndImageView v);
    }

    public TextAndImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getAlphaValueFromXML(context, attrs);
        initView(context);

    }

    /**
     * Reads the label text, hint message and arrow resource from the styleable attributes; the
     * colour is not read from XML but fixed by the day or night theme.
     */
    private void getAlphaValueFromXML(Context context, AttributeSet attr) {
        TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.TextAndImageView);
        mTextViewString = typedArray.getString(3);
        if (ResourcesUtils.isNightMode(getContext())) {
            mTextColor = R.color.tab_text_color_dark;
            mImageViewSrc = typedArray.getResourceId(0,
                    R.drawable.file_path_default_arrow_dark);
        } else {
            mTextColor = R.color.tab_text_color;
            mImageViewSrc =
                    typedArray.getResourceId(0, R.drawable.file_path_default_arrow);
        }
        mTextViewMessage = typedArray.getString(1);
        typedArray.recycle();
    }

    public TextAndImageView(Context context, String text, int textColor) {
        super(context);
        mTextViewString = text;
        // -1 selects the default day color resource; any other value must be a color resource id,
        // because initView passes it to getColor.
        if (textColor == -1){
            mTextColor = R.color.tab_text_color;
        } else {
            mTextColor = textColor;
        }
        initView(context);
    }

    public TextAndImageView(Context context, String text, int textColor, String hintMessage) {
        super(context);
        mTextViewMessage = hintMessage;
        mTextViewString = text;
        if (textColor == -1){
            mTextColor = R.color.tab_text_color;
        } else {
            mTextColor = textColor;
        }
        initView(context);
    }

    private void initView(Context context) {
        // Kept so the anonymous click listener can hand the outer view to the callback.
        mThisView = this;
        View.inflate(context, R.layout.text_and_image_view, this);
        mTextView = (TextView) findViewById(R.id.text_and_image_view_textview);
        mTextView.setText(mTextViewString);
        mTextView.setTextColor(context.getResources().getColor(mTextColor));
        mTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive before setClick is called are ignored.
                if (mClick != null)
                    mClick.onViewClick(mThisView);

            }
        });
        mImageView = (ImageView) findViewById(R.id.text_and_image_view_iamgeview);
        // In night mode the dark arrow is used whatever the XML attribute or the constructor path
        // set.
        if (ResourcesUtils.isNightMode(getContext())) {
            mImageViewSrc = R.drawable.file_path_default_arrow_dark;
        }
        mImageView.setBackground(context.getResources().getDrawable(mImageViewSrc));
        this.setClickable(true);
    }

}
