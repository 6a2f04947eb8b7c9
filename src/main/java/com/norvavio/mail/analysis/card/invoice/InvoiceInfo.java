package com.norvavio.mail.analysis.card.invoice;

import com.norvavio.mail.analysis.card.CardInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One invoice of a mail: its amount, seller, buyer and date, as the template analyzers find them.
 */
public class InvoiceInfo implements CardInfo {
    private String amount;
    private String from;
    private String to;
    private String date;

    public String getInvoiceAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getInvoiceFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getInvoiceTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getInvoiceDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * The keys MessageCardFactory reads back.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("amount", amount);
        object.put("from", from);
        object.put("to", to);
        object.put("date", date);
        return object;
    }

    @Override
    public int getCardType() {
        return 1;
    }
}
