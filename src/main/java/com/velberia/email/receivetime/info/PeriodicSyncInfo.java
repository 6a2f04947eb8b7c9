/*
 * Room entity for one row per account and day, whose periodicInfo column holds a JSON array as
 * text; createInfo appends entries to that array in memory, and the DAO stores the result.
 */
package com.velberia.email.receivetime.info;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Entity(tableName = PeriodicSyncInfo.TABLE_NAME)
public class PeriodicSyncInfo {

    public static final String TABLE_NAME = "PeriodicSyncInfo";

    @PrimaryKey(autoGenerate = true)
    public int id;

    @ColumnInfo(name = "account")
    public String account;

    @ColumnInfo(name = "periodicInfo")
    public String info;

    @ColumnInfo(name = "dayInfo")
    public String day;

    /**
     * Parses info as a JSON array, or starts a new one if info is null, then appends
     * {"periodicInfo": acountInfo} and writes the array back as text; for example, null then "a"
     * gives [{"periodicInfo":"a"}]. If info is not array text, the JSONException is caught and
     * info stays as it was.
     */
    public void createInfo(String acountInfo) {
        try {
            JSONArray array;
            if (info == null) {
                array = new JSONArray();
            } else {
                array = new JSONArray(info);
            }
            JSONObject object = new JSONObject();
            object.put("periodicInfo", acountInfo);
            array.put(object);
            info = array.toString();
        } catch (JSONException ignored) {

        }
    }

}
