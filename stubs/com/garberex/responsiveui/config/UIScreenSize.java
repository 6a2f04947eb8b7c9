// Stand-in for COUI's responsive-UI UIScreenSize (vendor UI library, served by no registry): window size in dp.
package com.garberex.responsiveui.config;

public class UIScreenSize {
    private final int widthDp;
    private final int heightDp;

    public UIScreenSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public int getWidthDp() {
        return widthDp;
    }

    public int getHeightDp() {
        return heightDp;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UIScreenSize && ((UIScreenSize) o).widthDp == widthDp && ((UIScreenSize) o).heightDp == heightDp;
    }

    @Override
    public int hashCode() {
        return widthDp * 31 + heightDp;
    }

    @Override
    public String toString() {
        return "UIScreenSize{" + widthDp + "x" + heightDp + "dp}";
    }
}
