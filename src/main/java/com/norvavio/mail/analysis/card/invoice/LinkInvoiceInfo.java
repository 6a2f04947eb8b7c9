/*
 * Invoice card that also carries a link; it adds the link to the parent's JSON, and
 * MessageCardFactory checks for that key to choose this class again.
 */
package com.norvavio.mail.analysis.card.invoice;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkInvoiceInfo extends InvoiceInfo {
    private String link;

    public LinkInvoiceInfo(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject object = super.toJson();
        object.put("link", link);
        return object;
    }
}
