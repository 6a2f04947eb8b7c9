// Stand-in for the MIUIX UI library's AlphabetIndexer (Xiaomi's UI library, served by no registry): the side bar of
// letters beside a contact list; here a plain vertical layout of the section letters, the current one selected, a tap
// on a letter handing its section to the adapter.
package miuix.miuixbasewidget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

public class AlphabetIndexer extends LinearLayout {
    public AlphabetIndexer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    private Adapter adapter;
    private SectionIndexer sectionIndexer;

    /** The list the bar indexes. */
    public void attach(Adapter adapter) {
        this.adapter = adapter;
    }

    /** Where the bar's letters come from. */
    public void setSectionIndexer(SectionIndexer sectionIndexer) {
        this.sectionIndexer = sectionIndexer;
    }

    /** The list scrolled: the letters are shown again, the adapter's current section selected. */
    public void onScrolled(int dx, int dy) {
        removeAllViews();
        if (sectionIndexer == null) {
            return;
        }
        Object[] sections = sectionIndexer.getSections();
        for (int i = 0; i < sections.length; i++) {
            TextView letter = new TextView(getContext());
            letter.setText(String.valueOf(sections[i]));
            letter.setSelected(adapter != null && adapter.a() == i);
            final int section = i;
            letter.setOnClickListener(v -> {
                if (adapter != null) {
                    adapter.d(section);
                }
            });
            addView(letter);
        }
    }

    /** What the indexer asks of the list beside it (the library's minified names). */
    public interface Adapter {
        int a();

        void b();

        int c();

        void d(int sectionIndex);
    }
}
