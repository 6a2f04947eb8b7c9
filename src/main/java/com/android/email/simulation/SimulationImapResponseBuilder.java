/*
 * Turns a command key and one simulated code into a single tagged IMAP status line ending in CRLF.
 * LOGIN and MOVE are matched ignoring case. For either of them, 200 gives OK, 500 gives NO
 * [UNAVAILABLE] and 600 gives BAD naming the command. Any other code, any other key, or a null key
 * or code gives a generic BAD line. The tag comes from SimulationUtility.mImapTag, so it must be
 * stored before the call; a null tag is concatenated as the text "null".
 */
package com.android.email.simulation;

import com.android.email.Log;

import java.net.SocketTimeoutException;

public class SimulationImapResponseBuilder {

    public static String buildImapStrResponse(String key, String event) throws SocketTimeoutException {
        Log.d("SimulationImapResponseBuilder", "buildImapStrResponse");
        String ret = "";

        // SimulationEngine passes a null event when no codes are left for the key, so running out
        // of scripted codes produces a BAD reply.
        if (event == null || key == null) {
            Log.e("SimulationImapResponseBuilder", "buildImapResponse: command/key is null");
            ret += (SimulationUtility.mImapTag + " BAD invalid parameter\r\n");
        } else {
                // Example: tag "a1", key "login" and event "500" give "a1 NO [UNAVAILABLE] Service
                // is not available; please try again later" followed by CRLF.
                if (key.equalsIgnoreCase("LOGIN")) {
                        if (event.equalsIgnoreCase("200")){
                            ret += (SimulationUtility.mImapTag + " OK Success\r\n");
                        } else if (event.equalsIgnoreCase("500")) {
                            Log.d("SimulationImapResponseBuilder", "LOGIN_FAILURE_RESPONSE");
                            ret += (SimulationUtility.mImapTag + " NO [UNAVAILABLE] Service is not available; please try again later\r\n");
                        } else if (event.equalsIgnoreCase("600")) {
                            ret += (SimulationUtility.mImapTag + " BAD LOGIN invalid parameter\r\n");
                        } else {
                            Log.e("SimulationImapResponseBuilder", "Error");
                            ret += (SimulationUtility.mImapTag + " BAD invalid parameter\r\n");
                        }
                } else if (key.equalsIgnoreCase("MOVE")) {
                        if (event.equalsIgnoreCase("200")){
                            ret += (SimulationUtility.mImapTag + " OK Success\r\n");
                        } else if (event.equalsIgnoreCase("500")) {
                            Log.d("SimulationImapResponseBuilder", "MOVE_FAILURE_RESPONSE");
                            ret += (SimulationUtility.mImapTag + " NO [UNAVAILABLE] Service is not available; please try again later\r\n");
                        } else if (event.equalsIgnoreCase("600")) {
                            ret += (SimulationUtility.mImapTag + " BAD MOVE invalid parameter\r\n");
                        } else {
                            Log.e("SimulationImapResponseBuilder", "Error");
                            ret += (SimulationUtility.mImapTag + " BAD invalid parameter\r\n");
                        }
                } else {
                    Log.e("SimulationImapResponseBuilder", "Error");
                    ret += (SimulationUtility.mImapTag + " BAD invalid parameter\r\n");
                }
        }
        return ret;
    }
}
