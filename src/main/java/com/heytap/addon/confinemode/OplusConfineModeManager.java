/*
 * Defines an abstract observer that, on R and later, registers an inner platform
 * ConfineModeObserver. That inner observer routes each onChange to the subclass's onModeChange. On
 * older versions no platform observer is created.
 */
package com.heytap.addon.confinemode;

import com.heytap.addon.utils.VersionUtils;

public class OplusConfineModeManager {

    /**
     * Static, so subclasses can be created without an OplusConfineModeManager instance.
     */
    public static abstract class ConfineModeObserver {

        private com.oplus.confinemode.OplusConfineModeManager.ConfineModeObserver oplusObserver;

        /**
         * oplusObserver exists only when VersionUtils.isAtLeastR() is true. It passes event, mode and depth
         * unchanged to onModeChange.
         */
        public ConfineModeObserver() {
            if (VersionUtils.isAtLeastR()) {
                // The anonymous class keeps a reference to this ConfineModeObserver, which lets
                // onChange reach the subclass's onModeChange.
                oplusObserver = new com.oplus.confinemode.OplusConfineModeManager.ConfineModeObserver() {

                    @Override
                    public void onChange(int event, int mode, int depth) {
                        onModeChange(event, mode, depth);
                    }
                };
            }
        }

        /**
         * Called directly from the platform onChange, on the same thread, with no argument
         * changes.
         */
        public abstract void onModeChange(int event, int mode, int depth);
    }
}
