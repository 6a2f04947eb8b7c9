package cn.norvavio.moffice.pdf.core;

/**
 * Where a touch hits a signature's frame: one of its corners, or none.
 */
public enum HitPos {
    None,
    LeftTop,
    RightTop,
    LeftBottom,
    RightBottom
}
