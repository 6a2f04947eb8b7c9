package navoptions;

import androidx.navigation.NavOptions;

import com.norvavio.multiwindow.utils.NavigationUtils;

/**
 * The WPS build's navigation options, named under its truncated package as its callers import it: the options of the
 * tablet build's {@link NavigationUtils} (no transition animations), in each navigation mode.
 */
public class NavArgsFactory {

    /** The options of a navigation in the two-panel (miuix) host. */
    public static NavOptions.Builder miuixOptionsBuilder() {
        return NavigationUtils.getNavOptions();
    }

    /** The options of a navigation in the single host. */
    public static NavOptions.Builder defaultOptionsBuilder() {
        return NavigationUtils.getNavOptions();
    }
}
