/*
 * Shows a full-width help popup below an anchor view, with a height that follows the length of its
 * text. init sets the background, inflates the help layout and picks a per-line character budget
 * from the locale. setText then estimates the line count from that budget and resizes the popup
 * through getPopupHeightInPixels. drawPopup shows the popup under an anchor and hides the soft
 * keyboard, while the static helpers dismiss or move a popup only when it is non-null and showing.
 */
package com.android.email.activity.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.email.R;

import java.util.Locale;

public class HelpPopup extends PopupWindow {

    private Context mContext;
    private TextView mHelpText;
    private int mMaxOneLineCharacters;

    /**
     * Must run before setText, which reads mHelpText and mMaxOneLineCharacters set here; the first
     * height fits the default number of lines from resources.
     */
    private final void init(Context context) {

        mContext = context;
        setBackgroundDrawable(mContext.getResources().getDrawable(
                R.drawable.help_popup_background));

        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(getPopupHeightInPixels(mContext.getResources().getInteger(
                R.integer.help_default_lines)));

        View helpView = View.inflate(mContext, R.layout.help_layout, null);

        mHelpText = (TextView) helpView.findViewById(R.id.help_text);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        setContentView(helpView);

        // set number of characters in one line based on locale
        if (Locale.getDefault().equals(Locale.KOREA) || Locale.getDefault().equals(Locale.CHINA))	{
            mMaxOneLineCharacters = mContext.getResources().getInteger(
                    R.integer.help_max_one_line_special_characters);
        } else {
            mMaxOneLineCharacters = mContext.getResources().getInteger(
                    R.integer.help_max_one_line_characters);
        }
    }

    public HelpPopup(Context context) {

        super(context);
        init(context);
    }

    /**
     * Returns true only when a showing popup was actually dismissed, so callers can tell whether
     * one was on screen.
     */
    public static boolean dismissPopup(HelpPopup popupWindow) {

        boolean result = false;
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
            result = true;
        }
        return result;
    }

    public void redrawPopup(View anchorView) {

        if (null != anchorView && isShowing()) {
            // Moves the showing popup to the new anchor; negative sizes keep the current ones.
            update(anchorView, -1, -1);
            drawPopup(anchorView);
        }
    }

    public final void setText(int resid) {

        String helptext = mContext.getResources().getString(resid);
        mHelpText.setText(helptext);
        // Integer division plus one makes a partial line count as a full line: at 40 characters
        // per line, 85 characters gives 85/40+1 = 3 lines, and empty text still gets 1 line.
        int noOfLines = mHelpText.length() / mMaxOneLineCharacters + 1;
        setHeight(getPopupHeightInPixels(noOfLines));
        // update() applies the new height to a popup that is already showing.
        update();
    }

    public void drawPopup(View anchorView) {

        if (null != anchorView) {
            showAsDropDown(anchorView);
            InputMethodManager imm = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && anchorView != null) {
                imm.hideSoftInputFromWindow(anchorView.getWindowToken(), 0);
            }
        }
    }

    public static void redrawPopup(HelpPopup helpPopupWindow, View anchorView) {

        if (null != helpPopupWindow) {
            helpPopupWindow.redrawPopup(anchorView);
        }
    }

    /**
     * Height is the top/bottom margin plus one line height per line; a 20px margin, 30px lines and
     * 3 lines give 20+90 = 110px.
     */
    private int getPopupHeightInPixels(int noOfLines) {

        int height = mContext.getResources().getDimensionPixelSize(
                R.dimen.popup_margin_top_bottom)
                + mContext.getResources().getDimensionPixelSize(
                        R.dimen.popup_line_height)
                * noOfLines;
        return height;
    }
}
