/*
 * Defines a responsive contract whose default dispatch passes the configuration, mask and box flag
 * straight through to onResponsiveLayout.
 */
package miuix.responsive.interfaces;

import android.content.res.Configuration;

import responsive.CharsetValidator;

public interface IResponsive<T> {

    Object getResponsiveSubject();

    void onResponsiveLayout(Configuration configuration, CharsetValidator mask, boolean toBox);

    /**
     * Implementers can override this to add steps around the callback; the default adds none.
     */
    default void dispatchResponsiveLayout(Configuration configuration,
                                          CharsetValidator mask, boolean toBox) {
        onResponsiveLayout(configuration, mask, toBox);
    }
}
