// Stand-in for the MIUIX UI library's responsive-layout state (Xiaomi's UI library, served by no registry), under the
// package and name that the decompiled responsive interfaces give it: what a responsive view is told on a
// configuration change. The interfaces only hand it on; no member of it is called.
package responsive;

public class CharsetValidator {
}
