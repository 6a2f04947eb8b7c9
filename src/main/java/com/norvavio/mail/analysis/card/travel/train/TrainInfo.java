package com.norvavio.mail.analysis.card.travel.train;

import com.norvavio.mail.analysis.card.CardInfo;
import com.norvavio.mail.analysis.card.travel.TravelInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One rail ticket of a mail; its status says which notice it came from (purchase, change, refund,
 * arrival change, waitlist).
 */
public class TrainInfo implements TravelInfo, CardInfo {
    public static final int TRAIN = 1;
    public static final int TRAIN_CHANGE = 2;
    public static final int TRAIN_REFUND = 3;
    public static final int TRAIN_CHANGE_ARRIVAL = 4;
    public static final int TRAIN_ALTERNATE = 5;

    private final int status;
    private String name;
    private String date;
    private String number;
    private String seatNumber;
    private String seatClass;
    private String amount;
    private String gate;
    private String origin;
    private String destination;

    public TrainInfo(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getSeatNumber() {
        return seatNumber;
    }

    public void setSeatNumber(String seatNumber) {
        this.seatNumber = seatNumber;
    }

    public String getSeatClass() {
        return seatClass;
    }

    public void setSeatClass(String seatClass) {
        this.seatClass = seatClass;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getGate() {
        return gate;
    }

    public void setGate(String gate) {
        this.gate = gate;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    /**
     * Fills the fields from the JSON that toJson wrote; a missing field stays empty.
     */
    public void restore(JSONObject object) throws JSONException {
        setName(object.optString("name"));
        setDate(object.optString("date"));
        setNumber(object.optString("number"));
        setSeatNumber(object.optString("seatNumber"));
        setSeatClass(object.optString("seatClass"));
        setAmount(object.optString("amount"));
        setGate(object.optString("gate"));
        setOrigin(object.optString("origin"));
        setDestination(object.optString("destination"));
    }

    /**
     * "travelType" and "status" are what MessageCardFactory reads to rebuild the card.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("travelType", getTravelType());
        object.put("status", status);
        object.put("name", name);
        object.put("date", date);
        object.put("number", number);
        object.put("seatNumber", seatNumber);
        object.put("seatClass", seatClass);
        object.put("amount", amount);
        object.put("gate", gate);
        object.put("origin", origin);
        object.put("destination", destination);
        return object;
    }

    @Override
    public int getCardType() {
        return 3;
    }

    @Override
    public int getTravelType() {
        return 1;
    }
}
