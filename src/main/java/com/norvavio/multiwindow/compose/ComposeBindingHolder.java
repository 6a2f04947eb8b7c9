package com.norvavio.multiwindow.compose;

import binding.EditorBinding;
import binding.MainBinding;
import binding.QuoteBinding;
import binding.ToolbarBinding;
import host.FragmentHost;

/**
 * Gives handlers the compose bindings and the hosting fragment.
 */
public interface ComposeBindingHolder {
    MainBinding getMainBinding();
    QuoteBinding getQuoteBinding();
    EditorBinding getEditorBinding();
    ToolbarBinding getToolbarBinding();
    FragmentHost getFragment();
}
