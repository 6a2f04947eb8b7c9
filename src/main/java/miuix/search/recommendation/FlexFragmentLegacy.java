package miuix.search.recommendation;

/**
 * Similar to {@link MutableListFragmentLegacy}. But this fragment will group all subviews horizontally as
 * many lines as possible based on available space.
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
public class FlexFragmentLegacy extends RecyclerFragmentLegacy {
    private Impl mImpl = new Impl();

    /**
     * The delegate is attached in the constructor because RecyclerFragmentLegacy forwards to it
     * from onAttach onward.
     */
    public FlexFragmentLegacy() {
        attachBaseDelegate(mImpl);
    }

    private class Impl extends FlexDelegate {
        @Override
        void onItemClick(CharSequence content) {
            // A clicked item's text becomes the search input.
            FlexFragmentLegacy.this.notifyInputUpdate(content);
        }
    }
}
