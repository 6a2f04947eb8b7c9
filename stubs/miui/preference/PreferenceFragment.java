package miui.preference;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

/**
 * Stand-in for MIUI's preference fragment (the MIUI framework is not on this host): the platform's
 * PreferenceFragment; setThemeRes gives its views the theme it names.
 */
public class PreferenceFragment extends android.preference.PreferenceFragment {
    private int mThemeRes;

    public void setThemeRes(int themeRes) {
        mThemeRes = themeRes;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        if (mThemeRes == 0) {
            return inflater;
        }
        return inflater.cloneInContext(new ContextThemeWrapper(inflater.getContext(), mThemeRes));
    }
}
