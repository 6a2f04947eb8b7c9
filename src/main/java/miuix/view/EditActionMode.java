package miuix.view;

/**
 * Implementations receive the bar width and left margin for both titles.
 */
public interface EditActionMode {
    void updateTitle(int actionBarWidth, CharSequence startTitle, CharSequence endTitle, int titleLeftMargin);

    /** Gives the mode's button with this id (android.R.id.button1/button2) its text, description and icon. */
    void setButton(int id, CharSequence text, CharSequence contentDescription, int iconResId);

    /** Gives the mode's button with this id its text. */
    void setButton(int id, CharSequence text);

    /** Tells the listener (none with null) of the bar's entry and exit animations. */
    void addAnimationListener(ActionModeAnimationListener listener);
}
