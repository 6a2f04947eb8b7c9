package com.amazon.kcp.pim.commonui;

import android.view.View;

/**
 * Stand-in for the Amazon device's hands-free pen (SIP) helper, which hands a flow's result to the
 * device's pen service. This host has no such service, so no result is delivered.
 */
public class PimSipHelper {
    public static void sendSipFlowResult(View view, PimSipFlowResult result, int sessionId) {
    }

    /** Ends a pen flow without a result: no flow runs on this host, so there is none to end. */
    public static void cancelSipFlow(View view, int sessionId) {
    }
}
