package miuix.view;

/**
 * Implementations receive the bar width and left margin for both titles.
 */
public interface EditActionMode {
    void updateTitle(int actionBarWidth, CharSequence startTitle, CharSequence endTitle, int titleLeftMargin);
}
