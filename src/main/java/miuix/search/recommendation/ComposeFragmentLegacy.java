package miuix.search.recommendation;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import miuix.search.common.R;

/**
 * One Fragment to compose another fragment(s).
 */
public class ComposeFragmentLegacy extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.compose_layout, container, false);
    }

    /**
     * Add a {@link Fragment} and set its tag at the same time to {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     *
     * @param fragment fragment to add
     * @param tag fragment's tag to use
     */
    protected final void addFragment(Fragment fragment, String tag) {
        // Uses the child manager, so the added fragment is nested in this one and its view
        // goes into compose_container of this layout.
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.compose_container, fragment, tag)
                .commit();
    }

    /**
     * Similar to {@link #addFragment(Fragment, String)}, but without a tag.
     *
     * @param fragment fragment to add
     */
    protected final void addFragment(Fragment fragment) {
        // Without a tag the fragment can only be found again by container id.
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.compose_container, fragment)
                .commit();
    }
}
