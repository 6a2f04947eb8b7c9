package miuix.search;

import android.app.Fragment;

/**
 * Base class to show search result related to user input.
 *
 */
public abstract class ResultFragmentLegacy extends Fragment {

    /**
     * notify user input content with its source {@code fromRecommendation}
     *
     * @param content the input content
     * @param fromRecommendation {@code true} if user input is from {@link RecommendationFragmentLegacy}
     */
    protected abstract void onInputUpdate(CharSequence content, boolean fromRecommendation);

    /**
     * IME action search is pressed. User ends input.
     *
     * @param content the input content when search action is pressed.
     */
    protected abstract void onActionSearch(CharSequence content);
}
