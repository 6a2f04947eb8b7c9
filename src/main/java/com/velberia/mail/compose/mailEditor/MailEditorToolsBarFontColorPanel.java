/*
 * Builds the seven-swatch font colour row of the mail editor toolbar, tints each swatch from a
 * palette chosen by dark mode, and keeps at most one swatch marked selected. init looks up the
 * views, pairs each swatch index with a colour and a string resource, tags each swatch with its
 * index and starts the row hidden. A tap selects that swatch and passes its colour and string id
 * to the manager through setFontClolr. setDispColor mirrors a colour reported back by the editor
 * onto the row without calling the manager.
 */
package com.velberia.mail.compose.mailEditor;

import android.graphics.Color;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.android.email.R;
import com.velberia.email.view.AnimatedLinearLayout;
import com.velberia.mail.utils.Utils;

public class MailEditorToolsBarFontColorPanel extends AbstractMailEditorToolsBarPanel implements
        View.OnClickListener {
    /**
     * Swatch views, colours and description string ids are parallel arrays read by the same index,
     * so slot i of each must describe the same swatch and all three need seven entries in the same
     * order.
     */
    ImageView mImageViews[];
    int mImageViewColors[];
    /**
     * Index of the swatch currently shown as selected, or -1 when none is.
     */
    private int mSelectedIndex = -1;
    private int[] mDesResources;

    public MailEditorToolsBarFontColorPanel(View rootView, AbstractMailEditorManager manager) {
        super(rootView, manager);

    }

    @Override
    protected void init(View rootView) {
        mRootView = (AnimatedLinearLayout)rootView.findViewById(R.id.edittoolbar_edit_group_fontcolor_root);
        mScrollView = (HorizontalScrollView) rootView.findViewById(R.id.scroll_bar);
        mCurrentView = rootView.findViewById(R.id.compose_toolsbar_font_color);

        // The seven slots must line up with the seven layout ids and the seven palette entries
        // below, since the tint loop reads both arrays by the same index.
        mImageViews = new ImageView[7];
        // Only the last palette entry differs between the two branches: white in dark mode, black
        // otherwise.
        if (Utils.isDarkMode()) {
            mImageViewColors =  new int[] {
                Color.parseColor("#fb3157"),
                Color.parseColor("#ff8f35"),
                Color.parseColor("#a3d029"),
                Color.parseColor("#009ce4"),
                Color.parseColor("#25dbb6"),
                Color.parseColor("#957ef6"),
                Color.WHITE,
            };
        } else {
            mImageViewColors =  new int[] {
                Color.parseColor("#fb3157"),
                Color.parseColor("#ff8f35"),
                Color.parseColor("#a3d029"),
                Color.parseColor("#009ce4"),
                Color.parseColor("#25dbb6"),
                Color.parseColor("#957ef6"),
                Color.BLACK
            };
        }

        mImageViews[0] = (ImageView) mRootView.findViewById(R.id.compose_toolsbar_fontcolor_item1);
        mImageViews[1] = (ImageView) mRootView.findViewById(R.id.compose_toolsbar_fontcolor_item2);
        mImageViews[2] = (ImageView) mRootView.findViewById(R.id.compose_toolsbar_fontcolor_item3);
        mImageViews[3] = (ImageView) mRootView.findViewById(R.id.compose_toolsbar_fontcolor_item4);
        mImageViews[4] = (ImageView) mRootView.findViewById(R.id.compose_toolsbar_fontcolor_item5);
        mImageViews[5] = (ImageView) mRootView.findViewById(R.id.compose_toolsbar_fontcolor_item6);
        mImageViews[6] = (ImageView) mRootView.findViewById(R.id.compose_toolsbar_fontcolor_item7);

        // Each swatch must already hold a drawable, because its tint is set through getDrawable.
        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i].getDrawable().setTint(mImageViewColors[i]);
        }

        mDesResources = new int[7];
        mDesResources[0] = R.string.font_color_red;
        mDesResources[1] = R.string.font_color_orange;
        mDesResources[2] = R.string.font_color_green;
        mDesResources[3] = R.string.font_color_blue;
        mDesResources[4] = R.string.font_color_cyan_blue;
        mDesResources[5] = R.string.font_color_purple;
        // The last slot's string id and its spoken description follow the same theme check as the
        // palette.
        if (Utils.isDarkMode()) {
            mDesResources[6] = R.string.font_color_gray;
            mImageViews[6].setContentDescription(mRootView.getResources().getString(R.string.font_color_gray));
        } else {
            mDesResources[6] = R.string.font_color_black;
            mImageViews[6].setContentDescription(mRootView.getResources().getString(R.string.font_color_black));
        }

        // The tag stores the swatch index boxed as an Integer, which onClick unboxes to pick the
        // colour and string id.
        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i].setOnClickListener(this);
            mImageViews[i].setTag(i);
        }

        // updateOraWidth is called before the row is set to GONE, so the panel starts hidden until
        // the manager shows it.
        mRootView.updateOraWidth();
        mRootView.setVisibility(View.GONE);
    }

    /**
     * Marks the swatch whose palette colour equals color exactly. If the selected swatch already
     * matches, it returns at once; otherwise it clears the old mark and takes the first match in
     * the palette. A colour outside the palette leaves no swatch selected, and on a dark theme the
     * last slot is matched only by Color.WHITE.
     */
    public void setDispColor(int color) {
        if (mSelectedIndex != -1) {
            if (mImageViewColors[mSelectedIndex] == color) {
                return;
            }

            mImageViews[mSelectedIndex].setSelected(false);
            mSelectedIndex = -1;
        }

        for (int i = 0; i < mImageViewColors.length; i++) {
            if (mImageViewColors[i] == color) {
                mSelectedIndex = i;
                mImageViews[mSelectedIndex].setSelected(true);
                break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Clearing the previous swatch first keeps only one swatch selected.
        if (mSelectedIndex != -1) {
            mImageViews[mSelectedIndex].setSelected(false);
        }

        // 选中状态
        v.setSelected(true);

        // The index read back from the tag set in init picks the same slot in both the colour
        // array and the string id array handed to the manager.
        mSelectedIndex = (Integer) v.getTag();
        mMailEditorManager.setFontClolr(mImageViewColors[mSelectedIndex], mDesResources[mSelectedIndex]);
    }

}
