package com.velberia.mail.compose.mailEditor;

public abstract class AbstractMailEditorManager {
    public enum PanelType {
        FontSize, FontColor, Bullets, Media, None
    }

    public abstract void initEditor();

    public abstract void releaseEditor();

    public abstract void onFocusGained();

    public abstract void onFocusLost();

    public abstract void clearContent();

    /**
     * The lifecycle and keyboard hooks are no-ops by default, so a subclass overrides only the
     * ones it needs.
     */
    public void onResume() {

    }

    public void onPause() {

    }

    public void onKeyboardHeightChanged(int keyboardHeight) {

    }

    public abstract void onSelectionChanged();

    public abstract void setSelectionRange(int start,int before);

    public abstract void undo();

    public abstract void setFontSize(int sizeLevel);

    public abstract void hidePanels();

    /**
     * PanelType.None is a valid value here, alongside the concrete panels.
     */
    public abstract void setPanelVisible(PanelType panelType, boolean visiblity);

    /**
     * The style commands of the toolbar's selectors; an editor without that toolbar keeps these
     * no-ops.
     */
    public void setFontBold() {
    }

    public void clearFontBold() {
    }

    public void setFontItalic() {
    }

    public void clearFontItalic() {
    }

    public void setFontUnderline() {
    }

    public void clearFontUnderline() {
    }

    public void setBullet() {
    }

    public void clearBullet() {
    }

    public void setBulletNum() {
    }

    public void clearBulletNum() {
    }

    public void setFontClolr(int color, int colorResId) {
    }

    public void setComposePaddingBottom(int padding) {
    }
}
