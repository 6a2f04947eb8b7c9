package chainhandler;

import com.norvavio.multiwindow.action.chain.ActionChain;
import com.norvavio.multiwindow.action.chain.BaseActionNavigateNode;
import com.norvavio.multiwindow.action.platform.PlatFormUtilKt;
import com.norvavio.multiwindow.j18.navcontroller.NavControllerWrapper;
import com.norvavio.multiwindow.ui.BaseNavigateFragment;

/**
 * Runs the next step of the action chain that an intent left (IntentManager.handleIntent), from the
 * screen that opens the home screen: the chain's first node for this platform navigates on its
 * host's controller (the activity's, or the left or right panel's) and leaves the chain.
 */
public class ActionChainExecutor {

    /** False when the chain holds no node for this platform: the caller then opens the main screen. */
    public static boolean execute(BaseNavigateFragment fragment) {
        ActionChain chain = fragment.getActionChain();
        for (BaseActionNavigateNode node = chain.getHead(); node != null; node = chain.getHead()) {
            chain.removeHead();
            if (isForPlatform(node)) {
                node.navigate(controller(fragment, node));
                return true;
            }
        }
        return false;
    }

    private static boolean isForPlatform(BaseActionNavigateNode node) {
        if (PlatFormUtilKt.isPad()) {
            return node.isForPad();
        }
        return PlatFormUtilKt.isJ18() ? node.isForJ18() : node.isForPhone();
    }

    private static NavControllerWrapper controller(BaseNavigateFragment fragment, BaseActionNavigateNode node) {
        switch (node.getHandlerHost()) {
            case LEFT:
                return new NavControllerWrapper(fragment.getLeftNavController());
            case RIGHT:
                return fragment.getRightNavController();
            default:
                return new NavControllerWrapper(fragment.getActivityNavController());
        }
    }
}
