// Stand-in for COUI's responsive-UI UIConfig (vendor UI library, served by no registry): a window's fold status,
// size, orientation and size class (small below 600dp, medium below 840dp, large from there).
package com.garberex.responsiveui.config;

public class UIConfig {
    public enum Status { FOLD, UNFOLD, UNKNOWN }

    public enum WindowType { SMALL, MEDIUM, LARGE }

    private final Status status;
    private final UIScreenSize screenSize;
    private final int orientation;
    private final WindowType windowType;

    public UIConfig(Status status, UIScreenSize screenSize, int orientation, WindowType windowType) {
        this.status = status;
        this.screenSize = screenSize;
        this.orientation = orientation;
        this.windowType = windowType;
    }

    public Status getStatus() {
        return status;
    }

    public UIScreenSize getScreenSize() {
        return screenSize;
    }

    public int getOrientation() {
        return orientation;
    }

    public WindowType getWindowType() {
        return windowType;
    }

    public static WindowType windowTypeOf(int widthDp) {
        return widthDp < 600 ? WindowType.SMALL : widthDp < 840 ? WindowType.MEDIUM : WindowType.LARGE;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UIConfig)) return false;
        UIConfig c = (UIConfig) o;
        return c.status == status && c.screenSize.equals(screenSize) && c.orientation == orientation
                && c.windowType == windowType;
    }

    @Override
    public int hashCode() {
        return screenSize.hashCode() * 31 + orientation;
    }

    @Override
    public String toString() {
        return "UIConfig{" + status + ", " + screenSize + ", orientation=" + orientation + ", " + windowType + "}";
    }
}
