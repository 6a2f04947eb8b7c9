// Stand-in for the OPLUS framework's OplusConfineModeManager (device framework, served by no registry): the host has
// no confine (restricted) modes, so its observers hear no change.
package com.oplus.confinemode;

public class OplusConfineModeManager {
    public abstract static class ConfineModeObserver {
        public abstract void onChange(int event, int mode, int depth);
    }
}
