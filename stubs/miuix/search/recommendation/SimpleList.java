// Stand-in for the MIUIX UI library's recommendation data set (Xiaomi's UI library, served by no registry): the texts
// of the recommended items, in order.
package miuix.search.recommendation;

import java.util.ArrayList;

public class SimpleList extends ArrayList<CharSequence> {
}
