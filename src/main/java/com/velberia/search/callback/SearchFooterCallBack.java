/*
 * Single-method callback interface; implementers supply the searchRemoteEmail action.
 */
package com.velberia.search.callback;

public interface SearchFooterCallBack {
    void searchRemoteEmail();
}
