// Stand-in for MIUIX's action sheet (Xiaomi's UI library, served by no registry): the places of its arrow that the
// arrow panel lays out, around the panel's top, bottom, left and right edges.
package miuix.internal.widget;

public class ActionSheet {
    public enum ArrowMode {
        ARROW_TOP_MODE, ARROW_TOP_LEFT_MODE, ARROW_TOP_RIGHT_MODE,
        ARROW_BOTTOM_MODE, ARROW_BOTTOM_LEFT_MODE, ARROW_BOTTOM_RIGHT_MODE,
        ARROW_LEFT_MODE, ARROW_LEFT_TOP_MODE, ARROW_LEFT_BOTTOM_MODE,
        ARROW_RIGHT_MODE, ARROW_RIGHT_TOP_MODE, ARROW_RIGHT_BOTTOM_MODE
    }
}
