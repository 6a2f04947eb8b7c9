/*
 * Builds the font colour row for the signature editor, which has eight swatches and shares its
 * first seven layout ids with MailEditorToolsBarFontColorPanel. init tints each swatch from a
 * theme-dependent palette, pairs it with a description string id, tags it with its index and
 * starts the row hidden. A tap selects one swatch and sends its colour and string id to the
 * manager. setDispColor mirrors a colour reported by the editor back onto the row.
 */
package com.velberia.mail.compose.mailEditor;

import android.graphics.Color;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.android.email.R;
import com.velberia.email.view.AnimatedLinearLayout;
import com.velberia.mail.utils.Utils;

public class SignatureEditorToolsBarFontColorPanel extends AbstractMailEditorToolsBarPanel implements
        View.OnClickListener {
    /**
     * These are parallel arrays: slot i of the views, colours and description ids describes the
     * same swatch, so all three need eight entries in the same order.
     */
    ImageView mImageViews[];
    int mImageViewColors[];
    /**
     * Index of the selected swatch, or -1 when none is.
     */
    private int mSelectedIndex = -1;
    private int[] mDesResources;

    public SignatureEditorToolsBarFontColorPanel(View rootView, AbstractMailEditorManager manager) {
        super(rootView, manager);

    }

    @Override
    protected void init(View rootView) {
        mRootView = (AnimatedLinearLayout)rootView.findViewById(R.id.edittoolbar_edit_group_fontcolor_root);
        // The scroll container is looked up by the signature root id, and the cast requires that
        // view to be a HorizontalScrollView.
        mScrollView = (HorizontalScrollView) rootView.findViewById(R.id.signature_rootview);
        mCurrentView = rootView.findViewById(R.id.signature_toolsbar_font_color);

        // There are eight slots; the eighth colour is the same in both themes, and only the
        // seventh changes.
        mImageViews = new ImageView[8];
        if (Utils.isDarkMode()) {
            mImageViewColors = new int[] {
                    Color.parseColor("#fb3157"),
                    Color.parseColor("#ff8f35"),
                    Color.parseColor("#a3d029"),
                    Color.parseColor("#009ce4"),
                    Color.parseColor("#25dbb6"),
                    Color.parseColor("#957ef6"),
                    Color.WHITE,
                    Color.parseColor("#abb2bb"),

            };
        } else {
            mImageViewColors = new int[] {
                    Color.parseColor("#fb3157"),
                    Color.parseColor("#ff8f35"),
                    Color.parseColor("#a3d029"),
                    Color.parseColor("#009ce4"),
                    Color.parseColor("#25dbb6"),
                    Color.parseColor("#957ef6"),
                    Color.BLACK,
                    Color.parseColor("#abb2bb")

            };
        }

        mImageViews[0] = (ImageView) mRootView.findViewById(R.id.compose_toolsbar_fontcolor_item1);
        mImageViews[1] = (ImageView) mRootView.findViewById(R.id.compose_toolsbar_fontcolor_item2);
        mImageViews[2] = (ImageView) mRootView.findViewById(R.id.compose_toolsbar_fontcolor_item3);
        mImageViews[3] = (ImageView) mRootView.findViewById(R.id.compose_toolsbar_fontcolor_item4);
        mImageViews[4] = (ImageView) mRootView.findViewById(R.id.compose_toolsbar_fontcolor_item5);
        mImageViews[5] = (ImageView) mRootView.findViewById(R.id.compose_toolsbar_fontcolor_item6);
        mImageViews[6] = (ImageView) mRootView.findViewById(R.id.compose_toolsbar_fontcolor_item7);
        // The eighth swatch has its own id and is forced visible here.
        mImageViews[7] = (ImageView) mRootView.findViewById(R.id.signature_toolsbar_fontcolor_item8);
        mImageViews[7].setVisibility(View.VISIBLE);

        // Each swatch must hold a drawable, since its tint is set through getDrawable.
        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i].getDrawable().setTint(mImageViewColors[i]);
        }

        mDesResources = new int[8];
        mDesResources[0] = R.string.font_color_red;
        mDesResources[1] = R.string.font_color_orange;
        mDesResources[2] = R.string.font_color_green;
        mDesResources[3] = R.string.font_color_blue;
        mDesResources[4] = R.string.font_color_cyan_blue;
        mDesResources[5] = R.string.font_color_purple;
        // Slot 7 is set before the theme check because it is the same for both themes; slot 6 and
        // its spoken description follow the palette's theme.
        mDesResources[7] = R.string.font_color_gray;
        if (Utils.isDarkMode()) {
            mDesResources[6] = R.string.font_color_white;
            mImageViews[6].setContentDescription(mRootView.getResources().getString(R.string.font_color_white));
        } else {
            mDesResources[6] = R.string.font_color_black;
            mImageViews[6].setContentDescription(mRootView.getResources().getString(R.string.font_color_black));
        }

        // The boxed index in the tag is what onClick reads to index all three arrays.
        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i].setOnClickListener(this);
            mImageViews[i].setTag(i);
        }

        mRootView.updateOraWidth();
        mRootView.setVisibility(View.GONE);
    }

    /**
     * Marks the swatch whose palette colour equals color. If the selected swatch already matches,
     * it returns without change; otherwise it clears the mark and takes the first match, so a
     * colour outside the palette leaves nothing selected. For example, on a light theme
     * Color.BLACK selects slot 6.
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
        // Clearing the old swatch first keeps at most one selected.
        if (mSelectedIndex != -1) {
            mImageViews[mSelectedIndex].setSelected(false);
        }

        // 选中状态
        v.setSelected(true);

        // Unboxes the index stored in init; it selects the matching colour and string id passed to
        // setFontClolr.
        mSelectedIndex = (Integer) v.getTag();
        mMailEditorManager.setFontClolr(mImageViewColors[mSelectedIndex], mDesResources[mSelectedIndex]);
    }

}
