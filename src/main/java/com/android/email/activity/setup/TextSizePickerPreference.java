/*
 * A preference row with five image buttons for choosing the message text size. The index of the
 * chosen button is kept in mSelectedIndex and persisted as a string. The constructor sets a
 * resource default, onSetInitialValue may replace it with the stored zoom, and onCreateView
 * inflates the row, wires the clicks and highlights the chosen button. The four arrays are
 * parallel, indexed by size position 0 to 4, so they must keep the same length and order.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.content.res.Resources;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.email.Preferences;
import com.android.email.R;

public class TextSizePickerPreference extends Preference {

    /**
     * The length of this array sets how many buttons are wired; the other arrays are read at the
     * same indices.
     */
    private static final int[] LAYOUT_IDS = new int[] {
        R.id.text_button1,
        R.id.text_button2,
        R.id.text_button3,
        R.id.text_button4,
        R.id.text_button5 };

    private static final int[] DRAWABLE_NOT_SELECTED = new int[] {
        R.drawable.ic_pim_email_font_adjustment1_amazon_light,
        R.drawable.ic_pim_email_font_adjustment2_amazon_light,
        R.drawable.ic_pim_email_font_adjustment3_amazon_light,
        R.drawable.ic_pim_email_font_adjustment4_amazon_light,
        R.drawable.ic_pim_email_font_adjustment5_amazon_light };

    private static final int[] DRAWABLE_SELECTED = new int[] {
        R.drawable.ic_pim_email_font_adjustment1_amazon_active,
        R.drawable.ic_pim_email_font_adjustment2_amazon_active,
        R.drawable.ic_pim_email_font_adjustment3_amazon_active,
        R.drawable.ic_pim_email_font_adjustment4_amazon_active,
        R.drawable.ic_pim_email_font_adjustment5_amazon_active };

    private static final int[] CONTENT_DESC_IDS = new int[] {
        R.string.tte_text_size1,
        R.string.tte_text_size2,
        R.string.tte_text_size3,
        R.string.tte_text_size4,
        R.string.tte_text_size5 };

    /**
     * The views exist only after onCreateView, and both update helpers dereference mImageButtons,
     * so they must not run before it.
     */
    private View mPreferenceView;
    private ImageView[] mImageButtons;
    private int mSelectedIndex;
    private Activity mActivity;
    private Resources mResources;

    /**
     * Constructor.
     */
    public TextSizePickerPreference(final Activity activity) {
        super(activity);
        mActivity = activity;
        mResources = mActivity.getResources();
        // Preference later passes this default back as defaultValue to onSetInitialValue.
        mSelectedIndex = mResources.getInteger(R.integer.default_text_zoom_sizes_index);
        setDefaultValue(mSelectedIndex);
    }

    @Override
    protected View onCreateView(final ViewGroup parent) {
        mPreferenceView = mActivity.getLayoutInflater().inflate(R.layout.text_size_picker,
                parent, false);

        mImageButtons = new ImageView[LAYOUT_IDS.length];

        for (int index = 0; index < LAYOUT_IDS.length; index++) {

            mImageButtons[index] = (ImageView) mPreferenceView.findViewById(LAYOUT_IDS[index]);

            updateSizeViewContentDesc(index, (mSelectedIndex == index));

            // A final copy of the loop index for the anonymous listener to capture.
            final int thisImage = index;
            mImageButtons[thisImage].setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {

                        // Don't allow clicking on selected text size
                        if (view.getId() != LAYOUT_IDS[mSelectedIndex]
                                && callChangeListener(thisImage)) {

                            // Unselect old button
                            updateDrawable(false);
                            // updateDrawable(false) above works on mSelectedIndex, so the old
                            // button must be reset before the index changes. If callChangeListener
                            // returns false, the click is vetoed and nothing changes.
                            updateSizeViewContentDesc(mSelectedIndex, false);

                            // Update selected button index
                            updateSizeViewContentDesc(thisImage, true);
                            // Changing the index between the two updateDrawable calls moves the
                            // highlight from the old button to the new one.
                            mSelectedIndex = thisImage;
                            updateDrawable(true);
                            // Stored as a string index; for example, tapping the third button
                            // stores "2".
                            persistString(Integer.toString(thisImage));
                            notifyChanged();
                        }
                    }
            });
        }

        // Only the chosen button is given its selected drawable here; the others keep whatever the
        // layout sets.
        updateDrawable(true);

        return mPreferenceView;
    }

    /**
     * Update a given view's contentDescription with a selected or unselected label
     */
    private void updateSizeViewContentDesc(int index, boolean selected) {
        // Builds the size label, a space, then the selected or unselected word.
        final StringBuilder contentDescBuilder =
                new StringBuilder(mResources.getString(CONTENT_DESC_IDS[index]));
        contentDescBuilder.append(" ");
        contentDescBuilder.append(mResources.getString((selected) ? R.string.tte_selected
                                                                  : R.string.tte_unselected));
        mImageButtons[index].setContentDescription(contentDescBuilder.toString());
    }

    /**
     * Shows appropriate selected or unselected drawable on the current text size image.
     */
    private void updateDrawable(boolean selected) {
        if (selected) {
            mImageButtons[mSelectedIndex].setImageResource(DRAWABLE_SELECTED[mSelectedIndex]);
        } else {
            mImageButtons[mSelectedIndex].setImageResource(DRAWABLE_NOT_SELECTED[mSelectedIndex]);
        }
    }

    /**
     * With a default, restoring reads the stored zoom and otherwise takes the default, then writes
     * the result back when persistence is on. Without a default, restoring reads the stored zoom
     * and otherwise keeps the constructor's resource value. The cast needs an Integer default,
     * which the constructor's autoboxed int satisfies.
     */
    @Override
    protected void onSetInitialValue(final boolean restoreValue, final Object defaultValue) {
        if (defaultValue != null) {
            mSelectedIndex = (restoreValue) ? Preferences.getPreferences(mActivity)
                    .getTextZoom(mActivity) : (Integer) defaultValue;
            if (shouldPersist()) {
                persistString(Integer.toString(mSelectedIndex));
            }
        } else {
            mSelectedIndex = (restoreValue) ?
                    Preferences.getPreferences(mActivity).getTextZoom(mActivity) : mSelectedIndex;
        }
    }
}
