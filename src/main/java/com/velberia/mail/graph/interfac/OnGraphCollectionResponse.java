/*
 * Callback pair for a Graph collection-page request: onSuccess receives the wrapped page and
 * onError receives the failure.
 */
package com.velberia.mail.graph.interfac;

import com.velberia.mail.graph.graph.bean.GraphReponse;
import com.microsoft.graph.http.IBaseCollectionPage;

public interface OnGraphCollectionResponse <T extends IBaseCollectionPage>{
    void onSuccess(GraphReponse<T> response);

    void onError(Throwable che);

}
