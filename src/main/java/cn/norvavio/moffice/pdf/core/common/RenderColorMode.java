/*
 * Lists rendering palettes, each giving background, font and cursor colors plus an anti-color flag
 * and a bitmap id. getBGFromMode turns a one-bit background-mode constant into one of five of
 * these palettes, and alpha re-applies an alpha to any color.
 */
package cn.norvavio.moffice.pdf.core.common;

import android.graphics.Color;

/**
 * PDFLib渲染PDF文档的风格模式
 */

public enum RenderColorMode {
    // 标准模式
    DEFAULT(Color.WHITE, 0xFF333333, 0xFF0887F0, false, 0),

    // 灰色模式
    GRAY(0xFFF8F8F8, 0xFF333333, 0xFF0887F0, false, 0),

    // 牛皮纸黄
    COWHIDE_YELLOW(0xFFFBF6E9, 0xFF66420F, 0xFFFFFFFF, false, 0),

    // 护眼绿
    EYEPROTECTION_GREEN(0xFFD3EDDE, 0xFF3E3D3D, 0xFFFFFFFF, false, 0),

    // 暗黑模式
    NIGHT(0xFF313131, 0xFF9C9A9C, 0xFFFFFFFF, false, 0),

    // 褐色
    DARK_BROWN(0xFF685A4F, 0xFFC0A28A, 0xFFFFFFFF, false, 0),

    // 碧绿
    BLUE_GREEN(0xFF78B4BE, 0xFF1C5963, 0xFFFFFFFF, false, 0),

    // 浅蓝
    LIGHT_BLUE(0xFFDDE7F1, 0xFF2C415D, 0xFFFFFFFF, false, 0),

    // 深蓝
    DARK_BLUE(0xFF394E6D, 0xFFA3AEBF, 0xFFFFFFFF, false, 0),

    // 粉红
    LIGHT_PINK(0xFFF7D8E4, 0xFFA7556D, 0xFFFFFFFF, false, 0),
    ;

    private int bgColor;

    private int fontColor;

    private int cursorColor;

    private int bmpId;

    private boolean antiColor;

    public static final int BG_MODE_WHITE = 0x1;

    public static final int BG_MODE_GRAY = 0x2;

    public static final int BG_MODE_YELLOW = 0x4;

    public static final int BG_MODE_GREEN = 0x8;

    public static final int BG_MODE_NIGHT = 0x10;

    /**
     * Scratch buffer that alpha reuses for the HSV conversion on each call.
     */
    private float[] hsv = new float[3];

    /**
     * Every constant here passes antiColor false and bmpId 0.
     */
    RenderColorMode(int bgColor, int fontColor, int cursorColor, boolean antiColor, int bmpid) {
        this.bgColor = bgColor;
        this.fontColor = fontColor;
        this.cursorColor = cursorColor;
        this.antiColor = antiColor;
        this.bmpId = bmpid;
    }

    /**
     * Converts color to HSV and back with the given alpha, so the color's own alpha is replaced:
     * alpha 128 with 0xFF333333 gives 0x80333333.
     */
    public int alpha(int alpha, int color) {
        Color.colorToHSV(color, hsv);
        return Color.HSVToColor(alpha, hsv);
    }

    public int getBackColor() {
        return bgColor;
    }

    public int getFontColor() {
        return fontColor;
    }

    public int getCursorColor() {
        return cursorColor;
    }

    public boolean isDefaultMode() {
        return this == DEFAULT;
    }

    public boolean isNightMode() {
        return this == NIGHT;
    }

    public boolean antiColor() {
        return antiColor;
    }

    public int getBmpId() {
        return bmpId;
    }

    /**
     * Only the five exact single-bit values match. Combined bits such as 0x3, or any other value,
     * return DEFAULT, and the other five palettes cannot be reached this way.
     */
    public static RenderColorMode getBGFromMode(int bgmode) {
        switch (bgmode) {
            case BG_MODE_WHITE:
                return DEFAULT;
            case BG_MODE_GRAY:
                return GRAY;
            case BG_MODE_YELLOW:
                return COWHIDE_YELLOW;
            case BG_MODE_GREEN:
                return EYEPROTECTION_GREEN;
            case BG_MODE_NIGHT:
                return NIGHT;
            default:
                return DEFAULT;
        }
    }
}
