// Stand-in for the MIUIX UI library's recommendation list delegate whose items change (Xiaomi's UI library, served by
// no registry): its items in the list of ListDelegate, which shows each change of the data set.
package miuix.search.recommendation;

abstract class MutableListDelegate extends ListDelegate {
}
