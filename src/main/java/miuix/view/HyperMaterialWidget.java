/*
 * Declares optional material hooks for widgets whose defaults do nothing: both setters ignore
 * their argument, both getters return null and the update is empty.
 */
package miuix.view;

import miuix.core.util.g_2;
import miuix.core.util.h_2;

public interface HyperMaterialWidget {
    default void setMaterial(h_2 material) {
    }

    default void setMaterial(g_2 material) {
    }

    default g_2 getCurrentMaterial() {
        return null;
    }

    default h_2 getMaterial() {
        return null;
    }

    default void updateMaterialEffect() {
    }
}
