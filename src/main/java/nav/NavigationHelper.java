package nav;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavDestination;

import com.norvavio.multiwindow.main.HomeActivity;
import com.norvavio.multiwindow.ui.BaseNavigateFragment;

/**
 * The navigation state that a screen of the home screen reads or drops.
 */
public class NavigationHelper {

    /** Drops the navigation that the home screen's intent left pending (its action chain). */
    public static void clearPending(Fragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).clearActionChain();
        }
    }

    /**
     * The graph that holds the fragment's current destination (nav_right for the right panel's
     * screens), or null before the panel shows one.
     */
    public static NavDestination currentDestination(BaseNavigateFragment fragment) {
        NavDestination destination = fragment.getNavController().getCurrentDestination();
        return destination == null ? null : destination.getParent();
    }

    /**
     * A check that the panel's next navigation to a destination asks first (that the screen which
     * asks for it is still active); the navigation does not run when it answers false.
     */
    public static void setNavigateGuard(com.norvavio.multiwindow.j18.navcontroller.NavControllerWrapper navController,
                                        java.util.function.BooleanSupplier guard) {
        navController.setNavigateGuard(guard);
    }
}
