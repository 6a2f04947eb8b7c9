/*
 * Collects the JSON field and request parameter names for banners, missions, privileges,
 * operations and uploads, and parses banner responses. parseBanners reads the array under data and
 * builds one BannerBean per element. It returns null for a null response or when data is missing
 * or not an array.
 */
package com.velberia.advertisement;

import com.velberia.advertisement.bean.BannerBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegralNetUtils {

    private static final String TAG = "IntegralNetUtils";

    public static final int MISSION_VERSION = 1;

    public static final String BANNER_SEQ = "seq";
    public static final String BANNER_TITLE = "title";
    public static final String BANNER_IMAGE = "imageUrl";
    public static final String BANNER_URI = "uri";
    public static final String BANNER_TYPE = "type";

    public static final String MISSION_HEAD_INTERVAL = "timeInterval";
    public static final String MISSION_HEAD_CONTENT = "missionResultParam";

    public static final String MISSION_BODY_ID = "missionId";
    public static final String MISSION_BODY_STATUS = "finishStatus";
    public static final String MISSION_BODY_NAME = "missionName";
    public static final String MISSION_BODY_TYPE = "type";
    public static final String MISSION_BODY_DESCRIPTION = "description";
    public static final String MISSION_BODY_BUTTON_INIT_TEXT = "buttonTextInit";
    public static final String MISSION_BODY_BUTTON_DONE_TEXT = "buttonTextDone";
    public static final String MISSION_BODY_MISSION_WEALTH = "missionWealth";
    public static final String MISSION_BODY_IMAGE_INIT = "imageInit";
    public static final String MISSION_BODY_IMAGE_DONE = "imageDone";
    public static final String MISSION_BODY_POSITION = "position";

    public static final String PRIVILEGE_DESCRIPTION_IMAGE = "privilegeImage";
    public static final String PRIVILEGE_DESCRIPTION_WIDTH = "imageWidth";
    public static final String PRIVILEGE_DESCRIPTION_HEIGHT = "imageHeight";

    public static final String OPERATION_POSITION = "operationPosition";
    public static final String OPERATION_DESCRIPTION = "description";
    public static final String OPERATION_WORDS = "operationWords";

    public static final String PARAMS_MISSION_ID = "missionId";
    public static final String PARAMS_MISSION_VERSION = "missionListId";
    public static final String PARAMS_RECORD_TYPE = "recordType";

    public static final String PARAMS_INTERNATIONAL_TYPE = "internationalType";
    /**
     * Same strings as AdvertisementRemoteHandler.PARAMS_BANNER_*, which is what fetchBanners
     * actually sends; editing one pair does not change the other.
     */
    public static final String PARAMS_BANNER_APP_ID = "appId";
    public static final String PARAMS_BANNER_POSITION = "position";

    public static final String UPLOAD_RETURN_RECORD_ID = "id";
    public static final String UPLOAD_RETURN_MISSION_NAME = "missionName";
    public static final String UPLOAD_RETURN_TYPE = "type";
    public static final String UPLOAD_RETURN_SERVER_TIME = "createTime";
    public static final String UPLOAD_RETURN_MISSION_STAMP_COUNT = "missionStampCount";

    public static final String PARAMS_DIRECTION = "direction";
    public static final String PARAMS_TIME_POINT = "timePoint";
    public static final String PARAMS_COUNT = "count";

    public static final String UPLOAD_MISSION_DUPLICATE = "201604";
    public static final String RESULT_OK = "success";

    /**
     * Same key parseResult uses to wrap response text that is not JSON.
     */
    public static final String RESULT = "msg";
    public static final String CODE = "code";
    /**
     * Key of the array parseBanners reads.
     */
    public static final String CONTENT = "data";

    public static final String WEALTH_REMAIN = "wealth";

    public static final long DAILY_TASK_COST = 1200000L;

    public static List<BannerBean> parseBanners(JSONObject result) {

        if (result == null) {
            return null;
        }

        // Stays null unless getJSONArray succeeds, which is how a missing data key yields null
        // rather than an empty list.
        List<BannerBean> bannerBeans = null;

        try {
            JSONArray array = result.getJSONArray(IntegralNetUtils.CONTENT);
            // An empty array gives an empty list, not null.
            int count = array.length();
            bannerBeans = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // If an element is not an object, the JSONException ends the loop and the beans
                // built so far are returned; for example data of [{...}, "x", {...}] gives a
                // one-element list.
                JSONObject objectBanner = array.getJSONObject(i);
                BannerBean bannerBean = new BannerBean(objectBanner);
                bannerBeans.add(bannerBean);
            }
        } catch (JSONException e) {
            // The error is printed and not rethrown, so callers only see null or a shorter list.
            e.printStackTrace();
        }

        return bannerBeans;
    }

}
