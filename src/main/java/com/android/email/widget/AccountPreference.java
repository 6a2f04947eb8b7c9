package com.android.email.widget;

import android.content.Context;
import android.content.res.Resources;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.pim.platform.api.AccountChipViewInterface;
import com.amazon.pim.platform.widget.WidgetFactory;
import com.android.email.R;
import com.android.email.settings.ColorPickerAccessibility;

/**
 * A Preference for use in selecting accounts. Displays an account chip with the provided
 * account color and expects an account display name to be provided as a title.
 */
public class AccountPreference extends Preference {
    private AccountChipViewInterface mAccountChip;
    private Integer mColor;

    public AccountPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public AccountPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AccountPreference(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setLayoutResource(R.layout.account_prefernece);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        final FrameLayout panel = (FrameLayout) view.findViewById(R.id.account_chip_panel);

        // When initializing, create a chip view corresponding to whatever theme style is desired.
        final Context context = getContext();
        final WidgetFactory widgetFactory = WidgetFactory.getInstance();
        mAccountChip = widgetFactory.createAccountChipView(context,
                context.getResources().getBoolean(R.bool.enable_3d));
        // mAccountChip always refers to the chip from the latest bind, so updateColor only reaches
        // the chip in the most recently bound view.
        panel.removeAllViews();
        panel.addView((View) mAccountChip);

        // Initialize the color of the chip
        if (mColor != null) {
            // The content description is set only once a color is known, because it includes the
            // color name derived from mColor.
            mAccountChip.updateIcon(mColor, false);

            // Set content description based on summary (email) title (name) and color
            view.setContentDescription(createContentDescription(context.getResources()));
        }
    }

    /**
     * Update the color of the account chip
     * @param accountColor the new color to use
     */
    public void updateColor(final int accountColor) {
        // The color is stored even before the first bind, when mAccountChip is still null, so that
        // onBindView can apply it later.
        mColor = accountColor;
        if (mAccountChip != null) {
            mAccountChip.updateIcon(accountColor, false);
        }
    }

    private String createContentDescription(Resources res) {
        // This produces "title, summary, colorName", for example "Work, " followed by the summary
        // and then the color name.
        final StringBuilder description = new StringBuilder(getTitle())
                .append(", ").append(getSummary())
                .append(", ").append(ColorPickerAccessibility.getColorName(res, mColor));
        return description.toString();
    }
}
