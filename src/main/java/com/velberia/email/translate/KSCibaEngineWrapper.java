/*
 * Holds one KSCibaEngine, created on first use and installed with a fixed id, and passes word
 * lookups straight to it.
 */
package com.velberia.email.translate;

import android.content.Context;

import com.velberia.iciba.sdk2.KSCibaEngine;
import com.velberia.iciba.sdk2.interfaces.IKSCibaQueryResult;

public class KSCibaEngineWrapper {
    private static KSCibaEngineWrapper sInstance;
    private KSCibaEngine mKSCibaEngine;
    private static final long sCompanyID = 65898657;

    private KSCibaEngineWrapper(Context context) {
        // Built from the application context, so the shared instance holds no activity.
        KSCibaEngine engine = new KSCibaEngine(context.getApplicationContext());
        engine.installEngine(sCompanyID);
        mKSCibaEngine = engine;
    }

    public static KSCibaEngineWrapper getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new KSCibaEngineWrapper(context);
        }

        return sInstance;
    }

    /**
     * Results arrive through the given IKSCibaQueryResult, not as a return value.
     */
    public void startWordSearch(String word, int lang, IKSCibaQueryResult result) {
        mKSCibaEngine.startSearchWord(word, lang, result);
    }
}
