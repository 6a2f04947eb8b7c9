package miuix.search;

import android.app.Fragment;
import android.content.Context;

/**
 * Base class to provide recommendation or initial result when user hasn't input search text.
 * <p>
 * Implementor can notify the user input by calling {@link #notifyInputUpdate(CharSequence)}
 * </p>
 */
public abstract class RecommendationFragmentLegacy extends Fragment {
    private SearchFragmentLegacy mSearchFragment;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Walk up from this fragment through its parents; attaching fails with
        // IllegalStateException unless this fragment or an ancestor is a SearchFragmentLegacy.
        Fragment f = this;
        while (f != null) {
            if (f instanceof SearchFragmentLegacy) {
                break;
            }
            f = f.getParentFragment();
        }
        if (f == null) {
            throw new IllegalStateException("no SearchFragment found in parents");
        }
        mSearchFragment = (SearchFragmentLegacy) f;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mSearchFragment = null;
    }

    /**
     * show user input in EditText
     * @param content content to show in EditText
     */
    protected final void notifyInputUpdate(CharSequence content) {
        // Valid only between onAttach and onDetach, since mSearchFragment is null outside that
        // span.
        mSearchFragment.onInputUpdate(content);
    }
}
