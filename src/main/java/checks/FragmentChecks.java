package checks;

import com.velberia.mail.utils.ActionBarUtils;

import java.util.function.Supplier;

/**
 * Checks of the screen layout that the list and its rows depend on.
 */
public class FragmentChecks {

    /** The tablet layout: list and reading pane side by side, on a screen of 600 dp or more. */
    public static boolean isTabletLayout() {
        return ActionBarUtils.isLargeScreen();
    }

    /** The condition's answer, a null answer counting as false. */
    public static boolean checkCondition(Supplier<Boolean> condition) {
        return Boolean.TRUE.equals(condition.get());
    }
}
