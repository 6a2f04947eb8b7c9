/*
 * Drives the six-item font size row of the editor toolbar, keeping at most one item selected and
 * telling the manager which size was picked. Each item's own text size is the size it stands for,
 * so a tap reads getTextSize and passes that on. setSelectedFontSize maps a size reported back
 * from the editor onto the matching item. getCurrentFontItem and getFontSizeScaledDown both read
 * the same selection index, which stays -1 until a tap or a match sets it.
 */
package com.velberia.mail.compose.mailEditor;

import android.view.View;
import android.widget.HorizontalScrollView;

import com.android.email.R;
import com.velberia.email.view.AnimatedLinearLayout;

public class MailEditorToolsBarFontSizePanel extends AbstractMailEditorToolsBarPanel implements
        View.OnClickListener {
    /**
     * Index of the selected size item, or -1 when none is selected.
     */
    private int mDefaultIndex = -1;
    private ColorImageText[] mFontSizeItems;
    /**
     * Factor applied by getFontSizeScaledDown; for example, 20 becomes 17.
     */
    private float mScale = 0.85f;
    public MailEditorToolsBarFontSizePanel(final View rootView, AbstractMailEditorManager manager) {
        super(rootView, manager);
    }

    @Override
    protected void init(final View rootView) {
        mRootView = (AnimatedLinearLayout)rootView.findViewById(R.id.edittoolbar_edit_group_fontsize_root);
        mScrollView = (HorizontalScrollView) rootView.findViewById(R.id.scroll_bar);
        mCurrentView = rootView.findViewById(R.id.compose_toolsbar_font);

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

        // setPosIndex gives each item its array slot, so onClick can find the item without
        // searching.
        for (int i = 0; i < mFontSizeItems.length; i++) {
            mFontSizeItems[i].setOnClickListener(this);
            mFontSizeItems[i].setPosIndex(i);
        }
        mRootView.updateOraWidth();
        mRootView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (view instanceof ColorImageText) {
            if (mDefaultIndex != -1) {
                mFontSizeItems[mDefaultIndex].setSelected(false);
            }

            // The previous item was cleared above, so only the tapped item stays selected.
            mDefaultIndex = ((ColorImageText) view).getPosIndex();
            ColorImageText item = (ColorImageText)view;
            // The float text size is cut to an int, so 17.9 becomes 17.
            int fontSize = (int)item.getTextSize();
            view.setSelected(true);

            // The picked item's label is copied onto the toolbar button only when that button is
            // itself a ColorImageText.
            if (mCurrentView instanceof ColorImageText) {
                ((ColorImageText) mCurrentView).setText(item.getText());
            }
            mMailEditorManager.setFontSize(fontSize);
        }
    }

    public void setSelectedFontSize(int fontSize) {
        if (mDefaultIndex != -1) {
            // 当前选择字体在处于选择情况下，直接退出
            if ((int)mFontSizeItems[mDefaultIndex].getTextSize() == fontSize) {
               return;
            }
            mFontSizeItems[mDefaultIndex].setSelected(false);
        }

        // 暂时没有选中，检测到有选择字体
        mDefaultIndex = -1;
        // Example: an item whose text size is 17.6 truncates to 17 and matches a reported 17 or
        // 18. The early exit above checks only an exact match, so a reported 18 against a selected
        // 17 item clears the item and selects it again. If no item matches, the index stays -1.
        for (int i = 0; i < mFontSizeItems.length; i++) {
            // getTextSize 返回 float，取整后比较，允许相差 1
            if ((int)mFontSizeItems[i].getTextSize() == fontSize || (int)mFontSizeItems[i].getTextSize() + 1 == fontSize) {
                mDefaultIndex = i;
                mFontSizeItems[mDefaultIndex].setSelected(true);
                break;
            }
        }
    }

    /**
     * Returns the selected item, or null when nothing is selected.
     */
    public ColorImageText getCurrentFontItem() {
        if (mDefaultIndex >= 0 && mDefaultIndex < mFontSizeItems.length) {
            return mFontSizeItems[mDefaultIndex];
        }

        return null;
    }

    /**
     * 计算选中的字号自动缩放比例并返回设置的字号 仅当最大字号不是默认字号是进行
     */
    public float getFontSizeScaledDown(float size) {
        // Scaling applies only when some item is selected and the sixth item's text size is above
        // 63; otherwise size comes back unchanged. For example, 40 stays 40 without scaling and
        // becomes 34 with it.
        if (mDefaultIndex >= 0 && mDefaultIndex < mFontSizeItems.length && mFontSizeItems.length >= 6
                && (mFontSizeItems[5].getTextSize() > 63)) {
            size *= mScale;
        }
        return size;
    }
}
