// Stand-in for the iciba dictionary SDK's engine (Kingsoft's word-lookup service, served by no registry): the
// word lookups go to a dictionary service that is not there, so each search answers the empty result, which the
// translation pop-up shows as a failed lookup.
package com.velberia.iciba.sdk2;

import android.content.Context;

import com.velberia.iciba.sdk2.interfaces.IKSCibaQueryResult;

public class KSCibaEngine {

    public KSCibaEngine(Context context) {
    }

    public void installEngine(long companyId) {
    }

    public void startSearchWord(String word, int lang, IKSCibaQueryResult result) {
        if (result != null) {
            result.onResult("");
        }
    }
}
