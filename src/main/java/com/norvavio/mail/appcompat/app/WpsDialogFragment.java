/*
 * An AndroidX DialogFragment whose getLoaderManagerX returns the loader manager WpsLoaderManager
 * provides for this fragment.
 */
package com.norvavio.mail.appcompat.app;

import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.app.WpsLoaderManager;

public class WpsDialogFragment extends DialogFragment {

    protected LoaderManager getLoaderManagerX() {
        return WpsLoaderManager.getInstance(this);
    }
}
