/*
 * Drives the formatting toolbar for the mail body editor. init binds each toolbar button to a
 * logic object keyed by view id, and onClick looks that object up and runs it. The logic objects
 * call back into the set and clear methods here, which record a statistics event, close panels
 * where needed and apply or toggle a Style on the MailEditor. Style events from the editor come
 * back through the two @Subscribe handlers, which refresh button selection, the color tint, the
 * font size label and the bullets image. Toolbar visibility follows the editor's focus, and init
 * must run before any other method because every view, panel and button-array field is first set
 * there.
 */
package com.velberia.mail.compose.mailEditor;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;

import com.android.email.R;
import com.google.common.eventbus.Subscribe;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.PageClickEvent;
import com.velberia.email.widget.text.IStyleable;
import com.velberia.email.widget.text.MailEditor;
import com.velberia.email.widget.text.Style;
import com.velberia.email.widget.text.notifier.ChStyleNotifierEvent;
import com.velberia.email.widget.text.notifier.ParStyleNotifierEvent;
import com.velberia.mail.utils.Utils;

import java.util.Map;

public class MailEditorManager extends AbstractMailEditorManager implements OnClickListener, OnFocusChangeListener {
    /**
     * Maps a toolbar button's view id to the logic run when it is clicked. It is filled in init
     * and empty until then, so onClick does nothing before init.
     */
    private final SparseArray<IMailEditorToolsBarItemLogic> mLogics;
    private MailEditor mMailEditor;
    /**
     * Outside listener that receives clicks on the picture button; when it is null those clicks
     * are dropped.
     */
    private final OnClickListener mClickListener;
    private View mRootView;
    private View mBoldView;
    private View mItalicView;
    private View mUnderlineView;
    private ColorImageText mFontSizeView;
    private ColorImageView mFontColorView;
    private View mBulletView;
    private View mBulletNumView;
    private ColorImageView mBulletsView;
    private View mPictrueView;

    private MailEditorToolsBarFontSizePanel mMailEditorToolsBarFontSizePanel;
    private MailEditorToolsBarFontColorPanel mMailEditorToolsBarFontColorPanel;
    private MailEditorToolsBarBulletsPanel mMailEditorToolsBarBulletsPanel;
    private MailEditorToolsBarMediaPanel mMailEditorToolsBarMediaPanel;

    /**
     * The six buttons whose selected and enabled state is reset as a group. The single-bullet,
     * numbering and picture buttons are not in it, so clearSelectedButtons and setAllButtonEnable
     * leave those buttons as they are.
     */
    private View[] mAllToolButtons;

    /**
     * Only stores its arguments; no view is touched until init is called with the toolbar root.
     */
    public MailEditorManager(MailEditor mailEditor, OnClickListener listener) {
        mMailEditor = mailEditor;
        mLogics = new SparseArray<>();
        mClickListener = listener;
    }

    public void init (View root) {
        mRootView = root;

        // Each button gets this manager as its click listener and a logic object stored under its
        // own id, so onClick can dispatch by view.getId().
        mBoldView = root.findViewById(R.id.compose_toolsbar_font_b);
        mBoldView.setOnClickListener(this);
        mLogics.put(mBoldView.getId(), new MailEditorToolsBarBoldSelector(this));

        mItalicView = root.findViewById(R.id.compose_toolsbar_font_i);
        mItalicView.setOnClickListener(this);
        mLogics.put(mItalicView.getId(), new MailEditorToolsBarItalicSelector(this));

        mUnderlineView = root.findViewById(R.id.compose_toolsbar_font_u);
        mUnderlineView.setOnClickListener(this);
        mLogics.put(mUnderlineView.getId(), new MailEditorToolsBarUnderlineSelector(this));

        mFontSizeView = (ColorImageText) root.findViewById(R.id.compose_toolsbar_font);
        mFontSizeView.setOnClickListener(this);
        // The initial description names the size from maileditor_fontsize_textitem4;
        // changeSelectedFontSize replaces it once a character style event arrives.
        String str = String.format(mRootView.getResources().getString(R.string.font_size),
                mRootView.getResources().getString(R.string.maileditor_fontsize_textitem4));
        mFontSizeView.setContentDescription(str);
        mLogics.put(mFontSizeView.getId(), new MailEditorToolsBarFontSizeSelector(this));

        mFontColorView = (ColorImageView) root.findViewById(R.id.compose_toolsbar_font_color);
        mFontColorView.setOnClickListener(this);
        // The default color name depends on dark mode, so the spoken description matches the
        // default text color; setFontClolr replaces it after a color is picked.
        int defaultId = Utils.isDarkMode() ? R.string.font_color_gray : R.string.font_color_black;
        str = String.format(mRootView.getResources().getString(R.string.font_color),
                mRootView.getResources().getString(defaultId));
        mFontColorView.setContentDescription(str);
        mLogics.put(mFontColorView.getId(), new MailEditorToolsBarFontColorSelector(this));

        mBulletView = root.findViewById(R.id.compose_toolsbar_bullet);
        mBulletView.setOnClickListener(this);
        mLogics.put(mBulletView.getId(), new MailEditorToolsBarBulletCharSelector(this));

        mBulletNumView = root.findViewById(R.id.compose_toolsbar_buautonum);
        mBulletNumView.setOnClickListener(this);
        mLogics.put(mBulletNumView.getId(), new MailEditorToolsBarButAutonumSelector(this));

        mBulletsView = (ColorImageView) root.findViewById(R.id.compose_toolsbar_bullets);
        mBulletsView.setOnClickListener(this);
        mLogics.put(mBulletsView.getId(), new MailEditorToolsBarBulletsSelector(this));

        // The picture button has no entry in mLogics: its clicks go straight to the outside
        // listener instead of through onClick.
        mPictrueView = root.findViewById(R.id.compose_toolsbar_media_picture);
        mPictrueView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onClick(v);
                }
            }
        });

        // The panels are built after every button exists and before setVisible below, which calls
        // setVisible on each panel when the editor is not focused; creating them later would make
        // that call fail on null fields.
        mMailEditorToolsBarFontSizePanel = new MailEditorToolsBarFontSizePanel(root, this);
        mMailEditorToolsBarFontColorPanel = new MailEditorToolsBarFontColorPanel(root, this);
        mMailEditorToolsBarBulletsPanel = new MailEditorToolsBarBulletsPanel(root, this);
        mMailEditorToolsBarMediaPanel = new MailEditorToolsBarMediaPanel(root, this);

        // Passes this manager to the editor's notifyRegistry; the two @Subscribe methods below are
        // the handlers for ChStyleNotifierEvent and ParStyleNotifierEvent.
        mMailEditor.notifyRegistry(this);
        mMailEditor.setOnFocusChangeListener(this);

        mAllToolButtons = new View[] { mBoldView, mItalicView, mUnderlineView,
                mFontSizeView, mFontColorView, mBulletsView };

        // Shows the toolbar only if the editor already has focus; later changes arrive through
        // onFocusChange.
        setVisible(mMailEditor.isFocused());
    }

    @Override
    public void onClick(View view) {
        // Clicks on ids without a registered logic are ignored.
        IMailEditorToolsBarItemLogic logic = mLogics.get(view.getId());
        if (logic != null) {
            logic.onCall(view);
        }

    }

    /**
     * Refreshes the character-format controls from a style map. Bold, italic and underline are
     * selected when their key is present, whatever the value. Color and size use the style's main
     * argument cast to int and fall back to the editor defaults when the key is missing. For
     * example, a map holding only FONT_BOLD selects the bold button, tints the color icon with
     * getDefaultFontColor and shows the default size.
     */
    @Subscribe
    public void onSetButtonState(ChStyleNotifierEvent event) {
        Map<IStyleable.StyleType, Style> styles = event.getStyles();
        boolean bold = styles.containsKey(IStyleable.StyleType.FONT_BOLD);
        mBoldView.setSelected(bold);

        boolean italic = styles.containsKey(IStyleable.StyleType.FONT_ITALIC);
        mItalicView.setSelected(italic);

        boolean underline = styles.containsKey(IStyleable.StyleType.FONT_UNDERLINE);
        mUnderlineView.setSelected(underline);

        int dispColor;
        if (styles.containsKey(IStyleable.StyleType.FONT_COLOR)) {
            Style colorStyle = styles.get(IStyleable.StyleType.FONT_COLOR);
            dispColor = (int) colorStyle.getMainArgument();
        } else {
            dispColor = mMailEditor.getDefaultFontColor();
        }
        // The panel's displayed color is set first, then the same value tints the toolbar icon.
        mMailEditorToolsBarFontColorPanel.setDispColor(dispColor);
        changeSelectedColorImage(dispColor);

        int dispSize;
        if (styles.containsKey(IStyleable.StyleType.FONT_SIZE)) {
            Style sizeStyle = styles.get(IStyleable.StyleType.FONT_SIZE);
            dispSize = (int) sizeStyle.getMainArgument();
        } else {
            dispSize = (int) mMailEditor.getDefaultFontSize();
        }
        // The size must be stored in the panel before changeSelectedFontSize runs, because that
        // method reads the panel's current item to build the label.
        mMailEditorToolsBarFontSizePanel.setSelectedFontSize(dispSize);
        changeSelectedFontSize();
    }

    /**
     * Refreshes the list controls. The single-bullet and numbering buttons are selected only when
     * the paragraph style type matches them, and the bullets button shows the matching drawable.
     * bulletResId stays 0 for any other type, and changeSelectedBulletsImage turns 0 into the
     * bullet-char image.
     */
    @Subscribe
    public void onSetButtonState(ParStyleNotifierEvent event) {
        Style style = event.getParagraphStyle();
        int bulletResId = 0;
        if (style.getType().equals(IStyleable.StyleType.P_BULLET)) {
            mBulletView.setSelected(true);
            bulletResId = R.drawable.compose_font_bulletchar;
        } else {
            mBulletView.setSelected(false);
        }

        if (style.getType().equals(IStyleable.StyleType.P_NUMBERING)) {
            mBulletNumView.setSelected(true);
            bulletResId = R.drawable.compose_font_bulletnumber;
        } else {
            mBulletNumView.setSelected(false);
        }

        changeSelectedBulletsImage(bulletResId);
    }

    /**
     * Records a statistics event, closes every panel through PanelType.None, relabels the bullets
     * button and then applies a P_NUMBERING style that has no argument.
     */
    @Override
    public void setBulletNum() {
        KingsoftAgent.onEventHappened("WPSMAIL_E26");
        setPanelVisible(PanelType.None, false);
        mBulletsView.setContentDescription(mRootView.getResources().getString(R.string.toolbar_part_num));
        Style bulletNum = new Style.StyleBuilder().setType(IStyleable.StyleType.P_NUMBERING).create();
        mMailEditor.setStyle(bulletNum);
    }

    /**
     * Follows the same sequence as setBulletNum, but uses a P_BULLET style and the symbol
     * description.
     */
    @Override
    public void setBullet() {
        KingsoftAgent.onEventHappened("WPSMAIL_E25");
        setPanelVisible(PanelType.None,false);
        mBulletsView.setContentDescription(mRootView.getResources().getString(R.string.toolbar_part_symbol));
        Style bullet = new Style.StyleBuilder().setType(IStyleable.StyleType.P_BULLET).create();
        mMailEditor.setStyle(bullet);
    }

    /**
     * Closes the panels, then applies a FONT_SIZE style whose main argument is the chosen size.
     * The size label on the toolbar is updated in onSetButtonState, not here.
     */
    @Override
    public void setFontSize(int fontSize) {
        KingsoftAgent.onEventHappened("WPSMAIL_E23");
        setPanelVisible(PanelType.None,false);
        Style sizeStyle = new Style.StyleBuilder().setType(IStyleable.StyleType.FONT_SIZE)
                .setMainArgument(fontSize).create();
        mMailEditor.setStyle(sizeStyle);
    }

    /**
     * Unlike setFontSize, this also rewrites the color button's description right away from
     * colorResId, before applying the FONT_COLOR style with the color as its main argument.
     */
    @Override
    public void setFontClolr(int color, int colorResId) {
        KingsoftAgent.onEventHappened("WPSMAIL_E24");
        setPanelVisible(PanelType.None, false);
        String str = String.format(mRootView.getResources().getString(R.string.font_color), mRootView.getResources().getString(colorResId));
        mFontColorView.setContentDescription(str);
        Style colorStyle = new Style.StyleBuilder().setType(IStyleable.StyleType.FONT_COLOR)
                .setMainArgument(color).create();
        mMailEditor.setStyle(colorStyle);
    }

    /**
     * Bold, underline and italic leave the panels alone here; MailEditorToolsBarBoldSelector
     * closes them itself after calling in.
     */
    @Override
    public void setFontBold() {
        KingsoftAgent.onEventHappened("WPSMAIL_E20");
        Style style = new Style.StyleBuilder().setType(IStyleable.StyleType.FONT_BOLD).create();
        mMailEditor.setStyle(style);
    }

    @Override
    public void setFontUnderline() {
        KingsoftAgent.onEventHappened("WPSMAIL_E22");
        Style style = new Style.StyleBuilder().setType(IStyleable.StyleType.FONT_UNDERLINE).create();
        mMailEditor.setStyle(style);
    }

    @Override
    public void setFontItalic() {
        KingsoftAgent.onEventHappened("WPSMAIL_E21");
        Style style = new Style.StyleBuilder().setType(IStyleable.StyleType.FONT_ITALIC).create();
        mMailEditor.setStyle(style);
    }

    /**
     * Removing a format is done by calling toggleStyle with the same style type, not by setting an
     * empty style.
     */
    @Override
    public void clearFontBold() {
        mMailEditor.toggleStyle(IStyleable.StyleType.FONT_BOLD);
    }

    @Override
    public void clearFontUnderline() {
        mMailEditor.toggleStyle(IStyleable.StyleType.FONT_UNDERLINE);
    }

    @Override
    public void clearFontItalic() {
        mMailEditor.toggleStyle(IStyleable.StyleType.FONT_ITALIC);
    }

    public void clearFontColor() {
        mMailEditor.toggleStyle(IStyleable.StyleType.FONT_COLOR);
    }

    public void clearFontSize() {
        mMailEditor.toggleStyle(IStyleable.StyleType.FONT_SIZE);
    }

    /**
     * The bullet and numbering clears also close any open panel, as their set counterparts do.
     */
    @Override
    public void clearBullet() {
        mMailEditor.toggleStyle(IStyleable.StyleType.P_BULLET);
        setPanelVisible(PanelType.None, false);
    }

    @Override
    public void clearBulletNum() {
        mMailEditor.toggleStyle(IStyleable.StyleType.P_NUMBERING);
        setPanelVisible(PanelType.None, false);
    }

    private View getComposeView(Context context) {
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            View root = activity.findViewById(R.id.compose);
            return root;
        }
        return null;
    }

    private Activity getActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return null;
    }

    /**
     * Set the color of the selected color font.
     */
    private void changeSelectedColorImage(int color) {
        // Tints the icon's current drawable in place with the color; if the view has no drawable,
        // nothing changes.
        Drawable src = mFontColorView.getDrawable();
        if (src != null) {
            src.setTint(color);
        }
    }

    /**
     * The FontSizeImage modifies the font to display the selected font size.
     */
    private void changeSelectedFontSize() {
        // Copies the panel's current item into the button. Its text becomes both the label and the
        // description, and its text size, scaled down by the panel, becomes the button's font
        // size. If there is no current item, the button keeps its old look.
        ColorImageText fontItem = mMailEditorToolsBarFontSizePanel.getCurrentFontItem();
        if (fontItem != null) {
            mFontSizeView.setText(fontItem.getText());
            String str = String.format(mRootView.getResources().getString(R.string.font_size), fontItem.getText());
            mFontSizeView.setContentDescription(str);

            mFontSizeView.setFontSize(mMailEditorToolsBarFontSizePanel.getFontSizeScaledDown(fontItem.getTextSize()));
            // Redraws the button so the new text and size are shown.
            mFontSizeView.invalidate();
        }
    }

    /**
     * The bullets are selected and different bullets are selected.
     */
    private void changeSelectedBulletsImage(int resId) {
        // A value of 0 means no list style; the button then falls back to the bullet-char image
        // instead of showing nothing.
        if (resId == 0) {
            mBulletsView.setImageResource(R.drawable.compose_font_bulletchar);
        } else {
            mBulletsView.setImageResource(resId);
        }
    }

    private void setEnable(boolean enable) {
        if (enable) {
            setAllButtonEnable(true);
        } else {
            clearSelectedButtons();
            mMailEditorToolsBarFontSizePanel.setVisible(false);
            mMailEditorToolsBarFontColorPanel.setVisible(false);
            mMailEditorToolsBarBulletsPanel.setVisible(false);
            mMailEditorToolsBarMediaPanel.setVisible(false);
            setAllButtonEnable(false);

        }
    }

    private void setVisible(boolean visible) {
        // When hiding, the group selection and every panel are cleared first, so the toolbar
        // reopens with no panel open.
        if (!visible) {
            clearSelectedButtons();
            mMailEditorToolsBarFontSizePanel.setVisible(false);
            mMailEditorToolsBarFontColorPanel.setVisible(false);
            mMailEditorToolsBarBulletsPanel.setVisible(false);
            mMailEditorToolsBarMediaPanel.setVisible(false);

        }

        mRootView.setVisibility(visible ? View.VISIBLE : View.GONE);

        setComposePaddingBottom(visible ? 1 : 0);
    }

    @Override
    public void setComposePaddingBottom(int padding) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The toolbar follows the editor's focus. When focus is lost and the text is not empty, a
        // page-click event for write/body is recorded; the instanceof check keeps the cast to
        // TextView from failing for other views.
        setVisible(hasFocus);
        if (!hasFocus && (v instanceof android.widget.TextView) && !TextUtils.isEmpty(((android.widget.TextView) v).getText())) {
            KsoStatProxy.getInstance().onEventHappened(
                    new PageClickEvent("write", "body"));
        }
    }

    @Override
    public void setPanelVisible(PanelType type, boolean visible) {
        // At most one panel ends up visible: the one matching type, and only when visible is true.
        // Any other call, including PanelType.None or visible false, hides all four panels.
        mMailEditorToolsBarFontSizePanel.setVisible(type == PanelType.FontSize && visible);
        mMailEditorToolsBarFontColorPanel.setVisible(type == PanelType.FontColor && visible);
        mMailEditorToolsBarBulletsPanel.setVisible(type == PanelType.Bullets && visible);
        mMailEditorToolsBarMediaPanel.setVisible(type == PanelType.Media && visible);

        // Opening a panel deselects the other panel buttons but leaves the button for the opened
        // panel as the caller set it. For example, (FontColor, true) clears only the size and
        // bullets buttons.
        switch (type) {
            case FontSize:
                if (visible)  {
                    mFontColorView.setSelected(false);
                    mBulletsView.setSelected(false);
                }
                break;
            case FontColor:
                if (visible)  {
                    mFontSizeView.setSelected(false);
                    mBulletsView.setSelected(false);
                }
                break;
            case Bullets:
                if (visible)  {
                    mFontSizeView.setSelected(false);
                    mFontColorView.setSelected(false);
                }
                break;
            case Media:
                if (visible)  {
                    mFontSizeView.setSelected(false);
                    mFontColorView.setSelected(false);
                    mBulletsView.setSelected(false);
                }
                break;

            default:
                break;
        }

        // None also deselects all three panel buttons and sets padding to 1, the same value
        // setVisible uses while the toolbar is shown.
        if (PanelType.None.equals(type)) {
            setComposePaddingBottom(1);
            mFontColorView.setSelected(false);
            mBulletsView.setSelected(false);
            mFontSizeView.setSelected(false);
        }

        // Requests a new layout of the toolbar root after the panel visibility changes.
        mRootView.requestLayout();
    }

    private void setAllButtonEnable(boolean enable) {
        // mAllToolButtons is null until init, so calls made before init do nothing.
        if (mAllToolButtons != null) {
            for (int i = 0; i < mAllToolButtons.length; i++) {
                mAllToolButtons[i].setEnabled(enable);
            }
        }
    }

    private void clearSelectedButtons() {
        // Uses the same null guard as setAllButtonEnable, so this is a no-op before init.
        if (mAllToolButtons != null) {
            for (int i = 0; i < mAllToolButtons.length; i++) {
                mAllToolButtons[i].setSelected(false);
            }
        }
    }
}
