package miuix.search.recommendation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import miuix.recyclerview.widget.RecyclerView;
import miuix.search.RecommendationFragmentLegacy;

/**
 * Base class to show data set in a RecyclerView
 */
abstract class RecyclerFragmentLegacy extends RecommendationFragmentLegacy {
    /**
     * Every lifecycle and data call is forwarded here, so subclasses must set it before the
     * fragment is attached.
     */
    private ListDelegate mDelegate;

    void attachBaseDelegate(ListDelegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public void onAttach(Context context) {
        // Runs after super, so the lookup of the enclosing search fragment happens and can fail
        // before the delegate attaches.
        super.onAttach(context);
        mDelegate.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The delegate builds the whole view, including the inner RecyclerView.
        return mDelegate.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mDelegate.onViewCreated(view, savedInstanceState);
    }

    /**
     * Attach a {@link SimpleList} to show on the screen
     *
     * @param dataSet a list of string entries
     */
    public void attachDataSet(SimpleList dataSet) {
        mDelegate.attachDataSet(dataSet);
    }

    /**
     * Remove a {@link SimpleList} registered before
     */
    public void detachDataSet() {
        mDelegate.detachDataSet();
    }

    /**
     * See {@link #setGroupTitle(CharSequence)}
     *
     * @param resId the resource id of the group title
     */
    public void setGroupTitle(int resId) {
        mDelegate.setGroupTitle(resId);
    }

    /**
     * Show a title on top of the list area.
     *
     * @param title the group title of the list
     */
    public void setGroupTitle(CharSequence title) {
        mDelegate.setGroupTitle(title);
    }

    /**
     * The inner RecyclerView is inflated so that Developer doesn't have to assemble a RecyclerView
     * themselves.
     *
     * @return the internal {@link RecyclerView}
     */
    protected final RecyclerView getRecyclerView() {
        // Reads the delegate's field directly, so it reflects whatever view the delegate last
        // created.
        return mDelegate.mRecyclerView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The delegate releases its view state only after the fragment's own teardown.
        mDelegate.onDestroyView();
    }
}
