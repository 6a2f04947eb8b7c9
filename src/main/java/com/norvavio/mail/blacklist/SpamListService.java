/*
 * Background work job that replaces the locally stored spam sender list with the list from the
 * server. doWork calls fetchSpamList once and reports success in every case, so a failed request,
 * empty list or bad JSON is neither retried nor reported to the scheduler. The stored list changes
 * only when the response holds a non-empty emailList array.
 */
package com.norvavio.mail.blacklist;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.norvavio.mail.rom.db.RoomDatabase;
import com.norvavio.mail.rom.db.contact.PublicBContactDao;

import com.norvavio.mail.rom.db.contact.PublicBContact;
import logging.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import com.velberia.email.statistics.URLMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.velberia.email.retrofit.KingsoftHttpUtil;

/**
 * 拉取垃圾邮件名单
 */

public class SpamListService extends Worker {
    public SpamListService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    private void fetchSpamList() {
        Logger2.log("SpamListService", "start fetch spam list");
        // No parameters of its own: the request adds its signature fields.
        TreeMap<String, String> params = new TreeMap<>();
        String response = KingsoftHttpUtil.sendHttpPostRequestV2(URLMap.getSpamListUrl(), params, null, getApplicationContext());
        // An error response leaves the stored list unchanged.
        if (KingsoftHttpUtil.isErrorResult(response)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.optJSONArray("emailList");
            // A missing or empty array also keeps the old list, so a response can never clear the
            // table this way.
            if (jsonArray == null || jsonArray.length() == 0) {
                return;
            }
            PublicBContactDao dao = RoomDatabase.getInstance(getApplicationContext()).getPublicBContactDao();
            List<PublicBContact> contacts = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each entry is stored as its string form, with no check that it looks like an
                // email address.
                String email = jsonArray.get(i).toString();
                PublicBContact contact = new PublicBContact();
                contact.mEmail = email;
                contacts.add(contact);
            }
            //先删后插
            dao.deleteAll();
            dao.insertAll(contacts);
        } catch (JSONException ignore) {
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        // A stopped job skips the fetch but still reports success.
        if (isStopped()) {
            return Result.success();
        }
        fetchSpamList();
        return Result.success();
    }
}
