/*
 * Abstract formatting controller for a mail editor. Subclasses must supply the bold, italic,
 * underline, size, colour and bullet-clearing calls and panel visibility, while the lifecycle,
 * keyboard-height, padding and list hooks have empty default bodies that subclasses may override.
 */
package com.velberia.mail.compose.mailEditor;

public abstract class AbstractMailEditorManager {
    public enum PanelType {
        FontSize, FontColor, Bullets, Media, None
    }

    public abstract void clearBullet();

    public abstract void clearBulletNum();

    public abstract void clearFontBold();

    public abstract void clearFontItalic();

    public abstract void clearFontUnderline();

    public void onResume() {

    }

    public void onPause() {

    }

    /**
     * Does nothing by default, so only subclasses that resize for the keyboard need to override
     * it.
     */
    public void onKeyboardHeightChanged(int keyboardHeight) {

    }

    public abstract void setFontBold();

    public abstract void setFontClolr(int color, int colorResId);

    public abstract void setFontItalic();

    public abstract void setFontSize(int sizeLevel);

    public abstract void setFontUnderline();

    /**
     * Takes one of the PanelType values above, so callers pick a panel by that constant.
     */
    public abstract void setPanelVisible(PanelType panelType, boolean visiblity);

    /**
     * The list commands of the compose toolbar's selectors; the signature toolbar has no list
     * buttons and keeps these no-ops.
     */
    public void setBullet() {
    }

    public void setBulletNum() {
    }

    public void setComposePaddingBottom(int padding) {
    }
}
