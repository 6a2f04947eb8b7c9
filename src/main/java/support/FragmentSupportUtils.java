package support;

import android.content.Context;

/**
 * What the window of a context supports.
 */
public class FragmentSupportUtils {

    /**
     * Whether a list row can show itself as the selected one: only where the reading pane stands
     * beside the list, in a window of 600 dp or more.
     */
    public static Boolean isSelectable(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Whether the fragment's page stands in two panels (a pad or J18 screen showing both). */
    public static boolean isSupported(androidx.fragment.app.Fragment fragment) {
        return com.norvavio.multiwindow.action.platform.PlatFormUtilKt.isPadOrJ18Extra(
                com.norvavio.multiwindow.j18.screenMode.ScreenManagerKt::isShouldShowTwoPanel);
    }

    /**
     * Whether a page that leaves (its account gone) is replaced by the welcome page: where it stands in two panels, the
     * other panel stays, so the right one shows the welcome page; in one panel the page is simply popped.
     */
    public static boolean isWelcomeNeeded(androidx.fragment.app.Fragment fragment) {
        return isSupported(fragment);
    }

    /** Whether the fragment's page may take the whole window: only where it stands beside another panel. */
    public static boolean canExpand(androidx.fragment.app.Fragment fragment) {
        return isSupported(fragment);
    }
}
