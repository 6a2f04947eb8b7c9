// Stand-in for COUI's RoundCornerUtil (vendor UI library, served by no registry): the host draws no smooth
// (superellipse) corners, so its style type is -1 and callers draw plain rounded rectangles.
package com.garberex.appcompat.roundcorner;

public class RoundCornerUtil {
    public static int getSmoothStyleType() {
        return -1;
    }
}
