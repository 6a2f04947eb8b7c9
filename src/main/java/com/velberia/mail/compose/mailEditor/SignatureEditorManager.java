/*
 * Connects a signature editor's formatting toolbar to a MailEditor in both directions. Clicks on
 * the bold, italic, underline, font size and font color buttons are looked up by view id in
 * actionMap and handed to the selector objects built with this manager. Its set and clear methods
 * apply styles to the editor, and the font size and color setters also close the panels. In the
 * other direction the Guava @Subscribe handler receives character-style events and updates
 * selected states, the color tint and the font size label, while setPanelVisible keeps the two
 * panels mutually exclusive.
 */
package com.velberia.mail.compose.mailEditor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;

import com.android.email.R;
import com.google.common.eventbus.Subscribe;
import com.velberia.email.widget.text.IStyleable.StyleType;
import com.velberia.email.widget.text.MailEditor;
import com.velberia.email.widget.text.Style;
import com.velberia.mail.utils.Utils;

import java.util.Map;

import com.velberia.email.widget.text.notifier.ParStyleNotifierEvent;
import com.velberia.email.widget.text.notifier.ChStyleNotifierEvent;

public class SignatureEditorManager extends AbstractMailEditorManager implements View.OnClickListener {

    /**
     * The five styling buttons, filled at the end of initViews; clearSelection walks it, and the
     * picture button is not among them.
     */
    private View[] toolsItems;
    private MailEditor mailEditor;

    private View container;

    private View boldView;
    private View italicView;
    private View underlineView;
    private ColorImageText fontSizeView;
    private ColorImageView fontColorView;
    private View mediaPictureView;
    /**
     * Raw SparseArray from view id to an IMailEditorToolsBarItemLogic; onClick casts entries back
     * to that interface.
     */
    private final SparseArray actionMap;

    private SignatureEditorToolsBarFontSizePanel fontSizePanel;
    private SignatureEditorToolsBarFontColorPanel fontColorPanel;

    /**
     * May be null; when set it is told of every click that passes through onClick.
     */
    private final PanelClickCommonCallBack commonCallBack;

    /**
     * May be null and is checked at click time; the picture button forwards its clicks here rather
     * than through actionMap.
     */
    private final View.OnClickListener mediaClickListener;

    public SignatureEditorManager(MailEditor mailEditor, Context context,
                                  View editorToolsContainer, View.OnClickListener mediaListener, PanelClickCommonCallBack panelClickCommonCallBack) {
        this.mailEditor = mailEditor;
        this.actionMap = new SparseArray();
        this.mediaClickListener = mediaListener;
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(dm);
        this.container = editorToolsContainer;
        this.commonCallBack = panelClickCommonCallBack;
        // Runs last, because initViews reads container and mailEditor assigned above.
        initViews();
    }

    /**
     * Tints the color button's icon with the current text color; a button without a drawable is
     * left as is.
     */
    private void applyFontColorTint(int color) {
        Drawable icon = this.fontColorView.getDrawable();
        if (icon != null) {
            icon.setTint(color);
        }
    }

    /**
     * Reads the item the size panel currently marks as selected, so it must follow
     * setSelectedFontSize; with no selected item the label and description stay unchanged.
     */
    private void updateFontSizeText() {
        ColorImageText selectedItem = this.fontSizePanel.getCurrentFontItem();
        if (selectedItem != null) {
            this.fontSizeView.setText(selectedItem.getText());
            String description = String.format(
                    this.container.getResources().getString(R.string.font_size),
                    selectedItem.getText()
            );
            this.fontSizeView.setContentDescription(description);
        }
    }

    private void clearSelection() {
        if (this.toolsItems != null) {
            for (int i = 0; i < this.toolsItems.length; i++) {
                this.toolsItems[i].setSelected(false);
            }
        }
    }

    /**
     * Each findViewById must succeed, since the results are dereferenced at once. The panels are
     * built after the buttons with this manager as their listener, and toolsItems is filled only
     * once every button exists.
     */
    private void initViews() {

        this.mailEditor.notifyRegistry(this);

        this.boldView = this.container.findViewById(R.id.signature_toolsbar_font_b);
        this.boldView.setOnClickListener(this);
        this.actionMap.put(this.boldView.getId(), new MailEditorToolsBarBoldSelector(this));

        this.italicView = this.container.findViewById(R.id.signature_toolsbar_font_i);
        this.italicView.setOnClickListener(this);
        this.actionMap.put(this.italicView.getId(), new MailEditorToolsBarItalicSelector(this));

        this.underlineView = this.container.findViewById(R.id.signature_toolsbar_font_u);
        this.underlineView.setOnClickListener(this);
        this.actionMap.put(this.underlineView.getId(), new MailEditorToolsBarUnderlineSelector(this));

        // Before any style event arrives the size button is described with the
        // maileditor_fontsize_textitem4 label.
        String fontSizeDescription = String.format(
                this.container.getResources().getString(R.string.font_size),
                this.container.getResources().getString(R.string.maileditor_fontsize_textitem4)
        );
        this.fontSizeView = (ColorImageText) this.container.findViewById(R.id.signature_toolsbar_font);
        this.fontSizeView.setContentDescription(fontSizeDescription);
        this.fontSizeView.setOnClickListener(this);
        this.actionMap.put(this.fontSizeView.getId(), new MailEditorToolsBarFontSizeSelector(this));

        // The initial color description names white in dark mode and black otherwise.
        int strId = R.string.font_color_black;
        if (Utils.isDarkMode()) {
            strId = R.string.font_color_white;
        }
        String fontColorDescription = String.format(
                this.container.getResources().getString(R.string.font_color),
                this.container.getResources().getString(strId)
        );
        this.fontColorView = (ColorImageView) this.container.findViewById(R.id.signature_toolsbar_font_color);
        this.fontColorView.setContentDescription(fontColorDescription);
        this.fontColorView.setOnClickListener(this);
        this.actionMap.put(this.fontColorView.getId(), new MailEditorToolsBarFontColorSelector(this));

        this.mediaPictureView = this.container.findViewById(R.id.signature_toolsbar_media_picture);
        this.mediaPictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SignatureEditorManager.this.mediaClickListener != null) {
                    SignatureEditorManager.this
                            .mediaClickListener.onClick(view);
                }
            }
        });
        this.fontSizePanel = new SignatureEditorToolsBarFontSizePanel(this.container, this);
        this.fontColorPanel = new SignatureEditorToolsBarFontColorPanel(this.container, this);

        this.toolsItems = new View[]{
                this.boldView,
                this.italicView,
                this.underlineView,
                this.fontSizeView,
                this.fontColorView
        };

        clearSelection();
    }

    /**
     * Toggles bullets through toggleStyle rather than setStyle, then hides both panels;
     * clearBulletNum does the same for numbering.
     */
    @Override
    public void clearBullet() {
        this.mailEditor.toggleStyle(StyleType.P_BULLET);
        setPanelVisible(PanelType.None, false);
    }

    @Override
    public void clearBulletNum() {
        this.mailEditor.toggleStyle(StyleType.P_NUMBERING);
        setPanelVisible(PanelType.None, false);
    }

    /**
     * The clear methods toggle a style, while the matching set methods apply one through setStyle.
     */
    @Override
    public void clearFontBold() {
        this.mailEditor.toggleStyle(StyleType.FONT_BOLD);
    }

    @Override
    public void clearFontItalic() {
        this.mailEditor.toggleStyle(StyleType.FONT_ITALIC);
    }

    @Override
    public void clearFontUnderline() {
        this.mailEditor.toggleStyle(StyleType.FONT_UNDERLINE);
    }

    @Override
    public void setFontBold() {
        this.mailEditor.setStyle(
                new Style.StyleBuilder().setType(StyleType.FONT_BOLD).create());
    }

    @Override
    public void setFontClolr(int fontColor, int index) {
        setPanelVisible(PanelType.None, false);
        String fontColorDescription = String.format(
                this.container.getResources().getString(R.string.font_color),
                this.container.getResources().getString(index)
        );
        this.fontColorView.setContentDescription(fontColorDescription);
        this.mailEditor.setStyle(
                new Style.StyleBuilder()
                        .setType(StyleType.FONT_COLOR)
                        .setMainArgument(fontColor).create()
        );
    }

    @Override
    public void setFontItalic() {
        this.mailEditor.setStyle(new Style.StyleBuilder().setType(StyleType.FONT_ITALIC).create());
    }

    /**
     * Closes both panels, then applies the size as the main argument of a FONT_SIZE style.
     */
    @Override
    public void setFontSize(int fontSize) {
        setPanelVisible(PanelType.None, false);
        this.mailEditor.setStyle(
                new Style.StyleBuilder()
                        .setType(StyleType.FONT_SIZE)
                        .setMainArgument(fontSize).create());
    }

    @Override
    public void setFontUnderline() {
        this.mailEditor.setStyle(
                new Style.StyleBuilder().setType(StyleType.FONT_UNDERLINE).create()
        );
    }

    /**
     * At most one panel is ever shown: each becomes visible only if its type matches and
     * makeVisible is true. For example (FontSize, true) shows the size panel, hides the color
     * panel and deselects the color button, leaving the size button's selection to the caller.
     * None hides and deselects both and also resets the bottom padding, while Media deselects both
     * but keeps the padding.
     */
    @Override
    public void setPanelVisible(PanelType panelType, boolean makeVisible) {

        this.fontSizePanel.setVisible(
                panelType == PanelType.FontSize && makeVisible
        );
        this.fontColorPanel.setVisible(
                panelType == PanelType.FontColor && makeVisible
        );

        switch (panelType) {
            case FontColor:
                this.fontSizeView.setSelected(false);
                break;
            case FontSize:
                this.fontColorView.setSelected(false);
                break;
            case Media:
                this.fontSizeView.setSelected(false);
                this.fontColorView.setSelected(false);
                break;
            default:
                break;
        }

        if (PanelType.None.equals(panelType)) {
            setComposePaddingBottom(1);
            this.fontColorView.setSelected(false);
            this.fontSizeView.setSelected(false);
        }
        // Lays the container out again after the visibility changes.
        this.container.requestLayout();
    }

    @Subscribe
    public void onSetButtonState(ParStyleNotifierEvent event) {
    }

    /**
     * Mirrors the reported character styles onto the toolbar: a style key being present marks its
     * button selected, and an absent color or size falls back to the editor's defaults. For
     * example a map holding only FONT_BOLD selects bold, deselects italic and underline, and shows
     * the default color and size.
     */
    @Subscribe
    public void onSetButtonState(ChStyleNotifierEvent event) {
        int fontColor;
        Map<StyleType, Style> styleMap = event.getStyles();
        if (styleMap.containsKey(StyleType.FONT_BOLD)) {
            this.boldView.setSelected(true);
        } else {
            this.boldView.setSelected(false);
        }

        if (styleMap.containsKey(StyleType.FONT_ITALIC)) {
            this.italicView.setSelected(true);
        } else {
            this.italicView.setSelected(false);
        }

        if (styleMap.containsKey(StyleType.FONT_UNDERLINE)) {
            this.underlineView.setSelected(true);
        } else {
            this.underlineView.setSelected(false);
        }

        if (styleMap.containsKey(StyleType.FONT_COLOR)) {
            // The main argument is cast to Integer, so a color stored as another type throws here.
            fontColor = (Integer) styleMap
                    .get(StyleType.FONT_COLOR).getMainArgument();
        } else {
            fontColor = this.mailEditor.getDefaultFontColor();
        }

        // Both the color panel's display and the button icon's tint follow the same color.
        this.fontColorPanel.setDispColor(fontColor);
        applyFontColorTint(fontColor);

        int fontSize;
        if (styleMap.containsKey(StyleType.FONT_SIZE)) {
            fontSize = ((Integer) styleMap
                    .get(StyleType.FONT_SIZE).getMainArgument()).intValue();
        } else {
            // The int cast drops any fraction of the default size.
            fontSize = (int) this.mailEditor.getDefaultFontSize();
        }
        this.fontSizePanel.setSelectedFontSize(fontSize);
        updateFontSizeText();
    }

    @Override
    public void onClick(View view) {
        // A view with no mapped logic skips the action, but the common callback below still runs.
        IMailEditorToolsBarItemLogic logic = (IMailEditorToolsBarItemLogic) this.actionMap.get(view.getId());
        if (logic != null) {
            logic.onCall(view, new Object[0]);
        }

        if (this.commonCallBack != null) {
            this.commonCallBack.onPanelClick();
        }

    }

    /**
     * Notified after every click routed through onClick; the picture button's own listener does
     * not reach it.
     */
    public interface PanelClickCommonCallBack {
        void onPanelClick();
    }
}
