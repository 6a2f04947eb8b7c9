package com.heytap.addon.direct;

import com.color.direct.ColorDirectFindResult;
import com.heytap.addon.utils.VersionUtils;

public class OplusDirectFindResult {
    public static String directFindError;

    static {
        // Both branches assign the same key, so directFindError is independent of
        // VersionUtils.isAtLeastR().
        if (VersionUtils.isAtLeastR()) {
            directFindError = "direct_find_error";
        } else {
            directFindError = "direct_find_error";
        }
    }

    private com.oplus.direct.OplusDirectFindResult oplusResult;
    private ColorDirectFindResult colorResult;


    /**
     * Only the field matching VersionUtils.isAtLeastR() is set. toString reads the same side, so both
     * places must branch the same way.
     */
    public OplusDirectFindResult() {
        if (VersionUtils.isAtLeastR()) {
            oplusResult = new com.oplus.direct.OplusDirectFindResult();
        } else {
            colorResult = new ColorDirectFindResult();
        }
    }

    public void setOplusResult(com.oplus.direct.OplusDirectFindResult result) {
        this.oplusResult = result;
    }

    @Override
    public String toString() {
        if (VersionUtils.isAtLeastR()) {
            return oplusResult.toString();
        } else {
            return colorResult.toString();
        }
    }
}
