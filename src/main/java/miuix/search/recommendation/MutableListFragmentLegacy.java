package miuix.search.recommendation;

/**
 * Place a list of TextViews as recommendation. An internal RecyclerView will be created so
 * developer doesn't need to implement RecyclerView by themselves. Use {@link #attachDataSet(SimpleList)}
 * to assign the data model you want to be shown.
 * <p>
 *     An example layout xml for the items:
 * </p>
 * <pre>
 *     {@code
 *     <TextView xmlns:android="http://schemas.android.com/apk/res/android"
 *          android:id="@id/text1"
 *          style="?searchMutableItemStyle" />
 *      }
 * </pre>
 */
public class MutableListFragmentLegacy extends RecyclerFragmentLegacy {
    private Impl mImpl = new Impl();

    /**
     * The delegate must be in place before onAttach, which RecyclerFragmentLegacy forwards to it.
     */
    public MutableListFragmentLegacy() {
        attachBaseDelegate(mImpl);
    }

    private class Impl extends MutableListDelegate {
        @Override
        void onItemClick(CharSequence content) {
            // A clicked item's text becomes the search input, reported as coming from the
            // recommendation.
            MutableListFragmentLegacy.this.notifyInputUpdate(content);
        }
    }
}
