// Stand-in for Samsung's framework class android.util.GateConfig (its "gate" test logging switch, a device framework
// member that no registry serves): this host's framework has no gate logging, so it is never enabled.
package android.util;

public class GateConfig {
    public static boolean isGateEnabled() {
        return false;
    }
}
