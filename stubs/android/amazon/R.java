// Stand-in for the Amazon device framework's resource ids (android.amazon.R, served by no registry): the ids of the
// navigation pane's row views, which this host's rows (the program's navigation layouts) give the platform's ids.
package android.amazon;

public final class R {
    public static final class id {
        public static final int text1 = android.R.id.text1;
        public static final int text2 = android.R.id.text2;
        public static final int checkbox = android.R.id.checkbox;
    }
}
