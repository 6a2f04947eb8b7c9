package cn.norvavio.moffice.pdf.core.annot;

/**
 * The text state of a free-text annotation, filled by the native page: its font size (0 when the
 * annotation sets none) and colour.
 */
public class TextStateInfomation {
    public float fontSize;
    public int color;
}
