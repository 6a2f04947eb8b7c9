// Stand-in for the OPLUS framework's OplusOSTelephonyManager (device framework, served by no registry): the telephony
// extension whose members the compat SDK binds by reflection; the host has none of them.
package android.telephony;

public class OplusOSTelephonyManager {
}
