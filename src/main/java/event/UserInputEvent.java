package event;

/**
 * Tells the reading pane whether the user may swipe between conversations (named under its truncated package
 * as its callers import it): posted on the app's event bus, the pager turns its swiping off while input is
 * disabled.
 */
public class UserInputEvent {
    private final boolean inputDisabled;

    public UserInputEvent(boolean inputDisabled) {
        this.inputDisabled = inputDisabled;
    }

    public boolean isInputDisabled() {
        return inputDisabled;
    }
}
