package com.android.email.providers;

import android.net.Uri;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An address a message can be sent from: the account's own address or one of its custom froms.
 */
public class ReplyFromAccount {

    public final Account account;
    public final Uri uri;
    public final String address;
    public final String name;
    public final String replyTo;
    public final boolean isDefault;
    public final boolean isCustomFrom;

    public ReplyFromAccount(Account account, Uri uri, String address, String name, String replyTo,
            boolean isDefault, boolean isCustom) {
        this.account = account;
        this.uri = uri;
        this.address = address;
        this.name = name;
        this.replyTo = replyTo;
        this.isDefault = isDefault;
        this.isCustomFrom = isCustom;
    }

    /** Reads the custom froms that the account's reply-froms column holds as a JSON array. */
    public static List<ReplyFromAccount> parseList(Account account, String json) {
        List<ReplyFromAccount> froms = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return froms;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                froms.add(new ReplyFromAccount(account, account.uri, o.getString("address"),
                        o.optString("name"), o.optString("replyTo"), o.optBoolean("isDefault"),
                        true));
            }
        } catch (JSONException e) {
            return froms;
        }
        return froms;
    }

    /** Whether the address is the account's own or one of the custom froms. */
    public static boolean matchesAccountOrCustomFrom(Account account, String address,
            List<ReplyFromAccount> froms) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        // The address may come in its header form, "Name <address>".
        final Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(address);
        if (tokens.length > 0 && !TextUtils.isEmpty(tokens[0].getAddress())) {
            address = tokens[0].getAddress();
        }
        if (address.equalsIgnoreCase(account.getEmailAddress())) {
            return true;
        }
        if (froms != null) {
            for (ReplyFromAccount from : froms) {
                if (address.equalsIgnoreCase(from.address)) {
                    return true;
                }
            }
        }
        return false;
    }
}
