package com.amazon.pim.platform.api;

/**
 * Stand-in for the Amazon PIM platform's icon view interface: a view that shows one icon, set by
 * resource (a glyph's string or an image), and tints it.
 */
public interface IconViewInterface {
    void setIconResources(int resId);

    void updateIconColor(int color);
}
