/*
 * Adapts the platform direct-find callback to a single abstract onFindResult hook that subclasses
 * implement. On the R path, each platform result is wrapped in this package's
 * OplusDirectFindResult before it is passed on.
 */
package com.heytap.addon.direct;

import com.color.direct.ColorDirectFindCallback;
import com.heytap.addon.utils.VersionUtils;

/**
 * Exactly one of oplusCallback or colorCallback is non-null, chosen once by VersionUtils.isAtLeastR() at
 * construction.
 */
public abstract class OplusDirectFindCallback {

    private com.oplus.direct.OplusDirectFindCallback oplusCallback;
    private ColorDirectFindCallback colorCallback;

    public OplusDirectFindCallback() {
        if (VersionUtils.isAtLeastR()) {
            oplusCallback = new com.oplus.direct.OplusDirectFindCallback() {
                // The platform result is attached with setOplusResult, so toString, which reads
                // oplusResult on this path, sees it.
                public void onDirectInfoFound(com.oplus.direct.OplusDirectFindResult oplusDirectFindResult) {
                    com.heytap.addon.direct.OplusDirectFindResult oplusFindResult = new OplusDirectFindResult();
                    oplusFindResult.setOplusResult(oplusDirectFindResult);
                    OplusDirectFindCallback.this.onFindResult(oplusFindResult);
                }
            };
        } else {
            colorCallback = new ColorDirectFindCallback() {
            };
        }
    }

    public abstract void onFindResult(OplusDirectFindResult result);
}
