/*
 * Drives a toolbar panel of six font-size items in the signature editor. init finds the items,
 * gives each its array index and this click listener, and starts the panel hidden. A click selects
 * that item, copies its text and font size onto the toolbar's current-font view, and passes the
 * item's text size to the editor manager. setSelectedFontSize moves the selection to match a given
 * size without calling the manager. mDefaultIndex holds the selected slot, or -1 when there is
 * none, and every method reads it.
 */
package com.velberia.mail.compose.mailEditor;

import android.view.View;
import android.widget.HorizontalScrollView;

import com.android.email.R;
import com.velberia.email.view.AnimatedLinearLayout;

public class SignatureEditorToolsBarFontSizePanel extends AbstractMailEditorToolsBarPanel
        implements View.OnClickListener {

    private ColorImageText[] mFontSizeItems;
    /**
     * Index into mFontSizeItems of the selected item; -1 means nothing is selected, and the
     * getters then fall back to null or an unscaled size.
     */
    private int mDefaultIndex = -1;
    /**
     * Factor applied by getFontSizeScaledDown when its size condition holds.
     */
    private float mScale = 0.85f;

    public SignatureEditorToolsBarFontSizePanel(View rootview,
                                       AbstractMailEditorManager mailEditorManager) {
        super(rootview, mailEditorManager);
    }

    @Override
    protected void init(View rootview) {
        mRootView = (AnimatedLinearLayout) rootview
                .findViewById(R.id.edittoolbar_edit_group_fontsize_root);
        mScrollView = (HorizontalScrollView) rootview.findViewById(R.id.signature_rootview);
        mCurrentView = rootview.findViewById(R.id.signature_toolsbar_font);
        // The length is fixed at six, and getFontSizeScaledDown reads slot 5 directly.
        mFontSizeItems = new ColorImageText[6];
        mFontSizeItems[0] = (ColorImageText) mRootView
                .findViewById(R.id.edittoolbar_edit_fontsize_item1);
        mFontSizeItems[1] = (ColorImageText) mRootView
                .findViewById(R.id.edittoolbar_edit_fontsize_item2);
        mFontSizeItems[2] = (ColorImageText) mRootView
                .findViewById(R.id.edittoolbar_edit_fontsize_item3);
        mFontSizeItems[3] = (ColorImageText) mRootView
                .findViewById(R.id.edittoolbar_edit_fontsize_item4);
        mFontSizeItems[4] = (ColorImageText) mRootView
                .findViewById(R.id.edittoolbar_edit_fontsize_item5);
        mFontSizeItems[5] = (ColorImageText) mRootView
                .findViewById(R.id.edittoolbar_edit_fontsize_item6);
        // setPosIndex stores each item's slot so onClick can map the clicked view back to
        // mFontSizeItems without a search.
        for (int i = 0; i < mFontSizeItems.length; i++) {
            mFontSizeItems[i].setOnClickListener(this);
            mFontSizeItems[i].setPosIndex(i);
        }
        mRootView.updateOraWidth();
        // The panel starts hidden.
        mRootView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v instanceof ColorImageText) {
            // Clears the previous selection first so that at most one item shows as selected.
            if (mDefaultIndex != -1) {
                mFontSizeItems[mDefaultIndex].setSelected(false);
            }
            ColorImageText item = (ColorImageText) v;
            mDefaultIndex = item.getPosIndex();
            // The float size is truncated, not rounded: for example 15.9 becomes 15, and that is
            // the value the manager receives.
            int size = (int) item.getTextSize();
            v.setSelected(true);
            // The current-font view is updated only when it is a ColorImageText; otherwise only
            // the selection and the manager change.
            if (mCurrentView instanceof ColorImageText && v instanceof ColorImageText) {
                ((ColorImageText) mCurrentView)
                        .setText(item.getText());
                ((ColorImageText) mCurrentView)
                        .setFontSize(item.getFontSize());
            }
            mMailEditorManager.setFontSize(size);
        }
    }

    /**
     * When the selected item already has this size, the method returns at once. Otherwise it
     * clears that item and selects the first item whose truncated text size equals size. If no
     * item matches, mDefaultIndex stays -1 and nothing is selected. The manager is not notified.
     */
    public void setSelectedFontSize(int size) {
        if (mDefaultIndex != -1) {
            if ((int) mFontSizeItems[mDefaultIndex].getTextSize() == size) {
                return;
            } else {
                mFontSizeItems[mDefaultIndex].setSelected(false);
            }
        }
        mDefaultIndex = -1;
        for (int i = 0; i < mFontSizeItems.length; i++) {
            if ((int) mFontSizeItems[i].getTextSize() == size) {
                mDefaultIndex = i;
                break;
            }
        }
        if (mDefaultIndex != -1) {
            mFontSizeItems[mDefaultIndex].setSelected(true);
        }
    }

    /**
     * Returns 0.85 times fontSize only when an item is selected and the sixth item's text size is
     * above 63; for example 40 becomes 34. In any other case fontSize comes back unchanged.
     */
    public float getFontSizeScaledDown(float fontSize) {
        if (mDefaultIndex >= 0 && mDefaultIndex < mFontSizeItems.length
                && mFontSizeItems.length >= 6
                && mFontSizeItems[5].getTextSize() > 63) {
            return mScale * fontSize;
        }
        return fontSize;
    }

    /**
     * Returns null when nothing is selected.
     */
    public ColorImageText getCurrentFontItem() {
        if (mDefaultIndex >= 0 && mDefaultIndex < mFontSizeItems.length) {
            return mFontSizeItems[mDefaultIndex];
        }
        return null;
    }
}
