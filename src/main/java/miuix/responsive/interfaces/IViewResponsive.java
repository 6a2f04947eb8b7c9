/*
 * Declares a view-level responsive callback that returns a boolean, plus a hook for passing the
 * same layout change on to child views.
 */
package miuix.responsive.interfaces;

import android.content.res.Configuration;

import java.util.List;

import responsive.CharsetValidator;

public interface IViewResponsive {

    boolean onResponsiveLayout(Configuration configuration, CharsetValidator mask, boolean toBox);

    /**
     * The default ignores the list and reports false, so children are reached only when an
     * implementer overrides this.
     */
    default boolean dispatchResponsiveLayoutToChildren(Configuration configuration,
                                                       CharsetValidator mask,
                                                       boolean toBox,
                                                       List<IViewResponsive> responsiveLayouts) {
        return false;
    }
}
