// Stand-in for the MIUIX UI library's popup-window context (Xiaomi's UI library, served by no registry), under the
// package and name that the decompiled popup strategy gives it: the popup that a strategy measures and lays out. The
// strategy interface only hands it on; no member of it is called.
package popupstrategy;

public class BodyPartHeader {
}
