/*
 * Extends the train ticket card with a refund amount and a refund fee. Both are added to the JSON
 * written by the parent's toJson and read back after the parent's restore.
 */
package com.norvavio.mail.analysis.card.travel.train;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainRefundInfo extends TrainInfo {

    private String refundAmount;

    private String refundFee;

    public TrainRefundInfo(int serviceType) {
        super(serviceType);
        setGate("");
    }

    public String getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(String refundAmount) {
        this.refundAmount = refundAmount;
    }

    public String getRefundFee() {
        return refundFee;
    }

    public void setRefundFee(String refundFee) {
        this.refundFee = refundFee;
    }

    @Override
    public void restore(JSONObject object) throws JSONException {
        super.restore(object);
        // getString throws JSONException when a key is absent, so restore requires both refund
        // keys to be present in the object.
        setRefundAmount(object.getString("refundAmount"));
        setRefundFee(object.getString("refundFee"));
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject object = super.toJson();
        object.put("refundAmount", refundAmount);
        object.put("refundFee", refundFee);
        return object;
    }
}
