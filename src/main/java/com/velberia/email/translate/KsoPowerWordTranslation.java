/*
 * Parses a lookup reply string into a status, result info and, depending on translate_type, either
 * a list of KsoPowerParserSymbol entries or a translated sentence with its message. Keys missing
 * from the JSON leave defaults: status 0, translate_type -1, everything else null. The getters
 * return these fields as they are.
 */
package com.velberia.email.translate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KsoPowerWordTranslation {
    private int status;
    private String result_info;
    private int translate_type;
    private List<KsoPowerParserSymbol> listSymbol;
    private String translate_result;
    private String translate_msg;

    public KsoPowerWordTranslation(String response) throws JSONException {
        status = 0;
        translate_type = -1;

        // A response that is not a JSON object throws JSONException here.
        JSONObject jobOjectr = new JSONObject(response);

        if (jobOjectr.has("status")) {
            status = jobOjectr.getInt("status");
        }

        // Without "message", only status is set.
        if (!jobOjectr.has("message")) {
            return;
        }

        JSONObject message = jobOjectr.getJSONObject("message");
        if (message.has("result_info")) {
            result_info = message.getString("result_info");
        }

        // Base info is read only for a non-zero status; with status 0, translate_type stays -1 and
        // no results are parsed.
        if (status != 0 && message.has("baseInfo")) {
            JSONObject baseInfo = message.getJSONObject("baseInfo");
            if (baseInfo.has("translate_type")) {
                translate_type = baseInfo.getInt("translate_type");

                // Type 1 carries symbols and type 2 a translated sentence; any other value leaves
                // both kinds of result null.
                if (translate_type == 1) {

                    if (baseInfo.has("symbols")) {
                        JSONArray symbolsArray = baseInfo.getJSONArray("symbols");
                        int count = symbolsArray.length();
                        // An empty symbols array leaves listSymbol null rather than an empty list.
                        if (count > 0) {
                            listSymbol = new ArrayList<KsoPowerParserSymbol>();
                            for (int i = 0; i < count; i++) {
                                KsoPowerParserSymbol translation = new KsoPowerParserSymbol(symbolsArray.getJSONObject(i));
                                listSymbol.add(translation);
                            }
                        }
                    }
                } else if (translate_type == 2) {
                    if (baseInfo.has("translate_result")) {
                        translate_result = baseInfo.getString("translate_result");
                    }
                    if (baseInfo.has("translate_msg")) {
                        translate_msg = baseInfo.getString("translate_msg");
                    }
                }
            }
        }
    }

    public int getStatus() {
        return status;
    }

    public String getResult_info() {
        return result_info;
    }

    public int getTranslate_type() {
        return translate_type;
    }

    public List<KsoPowerParserSymbol> getListSymbol() {
        return listSymbol;
    }

    public String getTranslate_result() {
        return translate_result;
    }

    public String getTranslate_msg() {
        return translate_msg;
    }

}
