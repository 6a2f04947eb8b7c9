package com.velberia.KSO.stat.Utils;

import org.apache.http.HttpEntity;

/**
 * Stand-in for the statistics upload's HTTP client (the KSO statistics service is a service this program can't
 * have): as a service that is not there, it sends nothing and every upload fails, so the rows stay stored.
 */
public class KingsoftHttpUtils {
    private static final KingsoftHttpUtils INSTANCE = new KingsoftHttpUtils();

    public static KingsoftHttpUtils getInstance() {
        return INSTANCE;
    }

    /** Nothing is posted: false, the upload did not happen. */
    public boolean sentHttpPostRequest(String url, HttpEntity entity) {
        return false;
    }
}
