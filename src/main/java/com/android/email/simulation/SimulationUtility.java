/*
 * Splits an outgoing IMAP command line into its tag and lowercased command key, and keeps them
 * with the full line in static fields that SimulationEngine and SimulationImapResponseBuilder
 * read. Inside their guarded blocks, the String overload records these fields, and the no-argument
 * overload builds the simulated reply from them and then clears all three. For each command, the
 * calls must come in that order.
 */
package com.android.email.simulation;

import android.text.TextUtils;

import com.android.email.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class SimulationUtility {
    public static String mImapSimulationCommand = null;
    private  static String mImapOutgoingCommand = null;
    public static String mImapTag = null;


    /**
     * Return key command from the imap outgoing command.
     * @param cmd command of the imap outgoing command
     * @return key command. tag will be stripped
     */
    public static String getKey(String cmd) {
        String result = "";
        String[] command = cmd.split(" ");

        // the second token follows the tag, e.g. "a1 LOGIN ..."
        if (command != null && command.length > 1 && !TextUtils.isEmpty(command[1])) {
            result = command[1].toLowerCase();
        } else {
            result = cmd.toLowerCase();
        }
        return result;
    }

    /**
     * Returns the text before the first space, e.g. "a1" for "a1 LOGIN user pass"; with no space
     * it returns the whole line.
     */
    public static String getTag(String cmd) {
        String[] token = cmd.split(" ");
        Log.d("SimulationUtility", "tokenCount: " +  token.length);
        Log.d("SimulationUtility", "token: " + token[0]);
        return token[0];
    }

    public static boolean isImapSimulationEnabled(String cmd) {

        boolean ret = false;

        if(ret){
            mImapSimulationCommand = getKey(cmd);
            mImapOutgoingCommand = cmd;
            mImapTag = getTag(cmd);
        }

        return ret;
    }
    public static InputStream isImapSimulationEnabled() {

        boolean ret = false;
        InputStream is = null;

        if(ret){
            try {
                Log.d("Email", "parseResponse for simulated Imap commands");
                String str = SimulationEngine.buildImapStrResponse();
                if (str != null) {
                is = new ByteArrayInputStream(str.getBytes("UTF-8"));
                }
            } catch (Exception e) {
                // Any failure, including a SocketTimeoutException from the engine, is printed and
                // leaves the stream null, and the fields below are still cleared.
                e.printStackTrace();
            }

            //clear
            mImapSimulationCommand = null;
            mImapOutgoingCommand = null;
            mImapTag = null;
        }

        return is;
    }

}
