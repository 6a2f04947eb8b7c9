// Stand-in for the MIUIX UI library's AlphabetIndexer (Xiaomi's UI library, served by no registry): the side bar of
// letters beside a contact list; here a plain vertical layout.
package miuix.miuixbasewidget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AlphabetIndexer extends LinearLayout {
    public AlphabetIndexer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** What the indexer asks of the list beside it (the library's minified names). */
    public interface Adapter {
        int a();

        void b();

        int c();

        void d(int sectionIndex);
    }
}
