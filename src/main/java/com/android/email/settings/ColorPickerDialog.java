/*
 * Shows a dialog with a grid of colors for picking an account color, using the title, summary,
 * starting color and listener passed to newInstance. onCreateDialog builds the content view: a
 * header tinted with the current color, a grid backed by ColorPickerAdapter, and Done and Cancel
 * buttons. Tapping a grid cell stores that cell's color in mColor, retints the header, marks the
 * color in the adapter and reports it through onSelect. Done calls onSet and then dismisses, while
 * Cancel only dismisses, so the listener learns of each pick as it happens and onSet carries no
 * color of its own.
 */
package com.android.email.settings;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.amazon.kcp.pim.commonui.CustomDialog;
import com.android.email.R;

import java.util.HashSet;
import java.util.Set;

/**
 * The base dialog for setting the account color.
 */
public class ColorPickerDialog extends DialogFragment {
    /**
     * Created in onCreateDialog, so it is null until the dialog has been built.
     */
    private ColorPickerAdapter mAdapter;
    private GridView mGridView;
    private View mTitleView;

    private Button mCancelButton;
    private Button mSetButton;
    private ViewGroup mButtonsContainer;

    private String mTitle;
    private String mSummary;

    /**
     * Starts as the value given to newInstance and is replaced on each grid tap; it tints the
     * header and is passed to the adapter and the listener.
     */
    private int mColor;

    /**
     * May be null; each call into it is guarded.
     */
    private OnColorChangeListener mOnSetListener;

    public interface OnColorChangeListener {
        /**
         * Click a new color.
         *
         * @param color the new clicked color
         */
        public void onSelect(int color);

        /**
         * Set the new color value
         */
        public void onSet();
    }

    /**
     * Fills the fields through private setters; onCreateDialog reads them, so they must be set
     * before the fragment creates its dialog.
     */
    public static ColorPickerDialog newInstance(String title, String summary, int color,
            OnColorChangeListener onSetListener) {
        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.setTitle(title);
        dialog.setSummary(summary);
        dialog.setColor(color);
        dialog.setOnColorSetListener(onSetListener);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mAdapter = new ColorPickerAdapter(getActivity());
        // Gives the adapter the starting color so the grid can mark it before any tap.
        mAdapter.setColor(mColor);

        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with no parent; it becomes the CustomDialog's content view at the end of this
        // method.
        final View v = inflater.inflate(R.layout.color_picker_dialog, null);

        mTitleView = v.findViewById(R.id.title_view);
        mTitleView.setBackgroundColor(mColor);

        final TextView title = (TextView)mTitleView.findViewById(android.R.id.title);
        title.setText(mTitle);

        final TextView summary = (TextView)mTitleView.findViewById(android.R.id.summary);
        summary.setText(mSummary);

        mGridView = (GridView)v.findViewById(R.id.grid_view);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position maps to a color through the adapter; the header, adapter and
                // grid are then updated together so the marked cell matches mColor.
                mColor = mAdapter.getColor(position);
                mTitleView.setBackgroundColor(mColor);
                mAdapter.setColor(mColor);
                // Redraws the visible cells so they show the adapter's new color rather than the
                // previous one.
                mGridView.invalidateViews();

                // If the listener was set at the create moment, notify it about the new color
                // value when user interacts with the color picker
                if (mOnSetListener != null) {
                    mOnSetListener.onSelect(mColor);
                }
            }
        });

        mButtonsContainer = (ViewGroup) v.findViewById(R.id.action_buttons_container);
        mSetButton = (Button)mButtonsContainer.findViewById(R.id.done);
        mSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSetListener != null) {
                    // Only tells the listener to commit; the chosen color already went out through
                    // onSelect.
                    mOnSetListener.onSet();
                }
                ColorPickerDialog.this.dismiss();
            }
        });

        mCancelButton = (Button)mButtonsContainer.findViewById(R.id.cancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing here does not undo colors already reported through onSelect.
                ColorPickerDialog.this.dismiss();
            }
        });

        // Creates the content description for the dialog and apply it for accessibility.
        Set<Button> buttons = new HashSet<Button>();
        buttons.add(mSetButton);
        buttons.add(mCancelButton);
        // Uses the color at creation time; later grid taps do not rebuild this description.
        String description = ColorPickerAccessibility.getDialogContentDescription(getResources(),
                mColor, mButtonsContainer, buttons);

        CustomDialog dialog = new CustomDialog(getActivity());
        dialog.setCustomContentDescription(description);
        dialog.setContentView(v);
        return dialog;
    }

    private void setTitle(String title) {
        mTitle = title;
    }

    private void setSummary(String summary) {
        mSummary = summary;
    }

    private void setColor(int color) {
        mColor = color;
    }

    private void setOnColorSetListener(OnColorChangeListener listener) {
        mOnSetListener = listener;
    }
}
