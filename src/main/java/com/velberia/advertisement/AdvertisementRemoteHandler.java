/*
 * Fetches the banner response: fetchBanners posts the position and appId form parameters to the
 * banner URL and turns the response text into a JSONObject through parseResult.
 */
package com.velberia.advertisement;

import android.content.Context;
import android.text.TextUtils;

import com.velberia.email.statistics.KingsoftHttpUtils;
import com.velberia.email.statistics.URLMap;
import com.velberia.log.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisementRemoteHandler {

    private static final String TAG = "AdvertisementRemoteHandler";

    public static final String PARAMS_BANNER_APP_ID = "appId";
    public static final String PARAMS_BANNER_POSITION = "position";

    public static JSONObject fetchBanners(Context context, int position, String appID) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair(PARAMS_BANNER_POSITION, String.valueOf(position)));
        params.add(new BasicNameValuePair(PARAMS_BANNER_APP_ID, appID));
        KingsoftHttpUtils httpUtils = KingsoftHttpUtils.getInstance();
        String url = URLMap.getFakeMessageBannerUrl();
        String result = httpUtils.sentHttpPostRequestV2(url, params, null,
                context);
        return parseResult(result);
    }

    public static JSONObject parseResult(String result) {
        JSONObject jsonObject = null;
        // TextUtils.isEmpty is true for both null and "", so a failed or empty response gives
        // null.
        if (TextUtils.isEmpty(result)) {
            return jsonObject;
        }
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
            LogUtils.e(TAG, result);
            e.printStackTrace();
            // Text that is not JSON is wrapped instead of dropped: a response such as error
            // becomes {"msg":"error"}, whose lack of a data array later makes parseBanners return
            // null.
            jsonObject = new JSONObject();
            try {
                jsonObject.put("msg", result);
            } finally {
                return jsonObject;
            }
        } finally {
            // The returns in the finally blocks decide the result on every path.
            return jsonObject;
        }
    }

}
