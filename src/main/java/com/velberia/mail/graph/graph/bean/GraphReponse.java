/*
 * Wraps one page of a Graph collection result so callers can read the server's total item count
 * and whether another page follows.
 */
package com.velberia.mail.graph.graph.bean;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.microsoft.graph.http.IBaseCollectionPage;

public class GraphReponse<T extends IBaseCollectionPage> {

    T result;

    public GraphReponse(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }

    /**
     * Returns -1 when the result, its raw JSON or the count field is absent, so -1 means the count
     * is unknown, not that the page is empty.
     */
    public long getTotalCount(){
        //从result中取出@odata.count字段，表示总数
        if(result == null)return -1;

        JsonObject jsonObject = result.getRawObject();
        if(jsonObject == null) return -1;

        JsonElement jsonElement = jsonObject.get("@odata.count");
        if(jsonElement == null) return -1;

        return jsonElement.getAsLong();
    }

    /**
     * True when the page carries a request for the next page.
     */
    public boolean hasMore(){
        return result.getNextPage() != null;
    }
}
