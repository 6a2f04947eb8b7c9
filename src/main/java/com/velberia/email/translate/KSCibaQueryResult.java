/*
 * Receives dictionary query results from the SDK callback and forwards each one to a listener that
 * can be replaced.
 */
package com.velberia.email.translate;

import com.velberia.iciba.sdk2.interfaces.IKSCibaQueryResult;

public class KSCibaQueryResult implements IKSCibaQueryResult {

    private SearchResultListener listener;

    @Override
    public void onResult(String result) {
        // With no listener set the result is dropped; KsoPopWindow clears the listener on dismiss
        // so that late results go nowhere.
        if (listener != null) {
            listener.onResult(result);
        }
    }

    public void setListener(SearchResultListener listener) {
        this.listener = listener;
    }

    public interface SearchResultListener {
        void onResult(String result);
    }
}
