// Stand-in for the MIUIX UI library's flowing recommendation delegate (Xiaomi's UI library, served by no registry):
// its items in the list of ListDelegate.
package miuix.search.recommendation;

abstract class FlexDelegate extends ListDelegate {
}
