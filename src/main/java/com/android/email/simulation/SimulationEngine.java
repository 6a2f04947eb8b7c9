/*
 * Replays scripted response codes in place of real IMAP and HTTP replies. A broadcast command such
 * as "LOGIN=200,500" is split by SimulationCommandParser into a key and a stack of codes, which is
 * stored in a static table under the lowercased key. Each simulated request then pops one code for
 * its key and hands it to SimulationImapResponseBuilder or SimulationResponseBuilder. Codes are
 * pushed left to right, so the rightmost is consumed first: "LOGIN=200,500" yields 500, then 200,
 * and then the key is gone. The receiver also clears or dumps the table and sets the two static
 * flags.
 */
package com.android.email.simulation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.android.email.Log;

import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

public class SimulationEngine {
    private static final String TAG = "SimulationEngine";
    /**
     * Maps a lowercased key to its pending codes; a key is removed once its stack is drained, so a
     * key that is present has at least one code waiting.
     */
    private static HashMap<String, Stack<String>> simulationEventTable = new HashMap< String, Stack<String>>();
    /**
     * Both flags are set only by the receiver below; no method in this class reads them.
     */
    public static  boolean sSimulationEnabled = false;
    public static  boolean sSimulationOnlyMode = false;

    /**
     * Returns the top code for the key and drops the key once its stack is empty, so the next
     * lookup finds nothing; a missing key, or an EmptyStackException from pop, gives null.
     */
    private static String popSimulationEvent(String key) {
        String result = null;
        try {
            if (simulationEventTable.get(key) != null) {
                result = simulationEventTable.get(key).pop();
                if (simulationEventTable.get(key).size() < 1) {
                    simulationEventTable.remove(key);
                }
            }
        } catch (EmptyStackException e) {
            // Do nothing
        }
        return  result;
    }

    /**
     * Builds the simulated IMAP response for the current simulation command.
     * @return the response, or null if there is no simulation command
     * @throws SocketTimeoutException
     */
    public static String buildImapStrResponse() throws SocketTimeoutException {
        // The key was stored by SimulationUtility when the outgoing IMAP command was recorded,
        // already lowercased by getKey.
        String command = SimulationUtility.mImapSimulationCommand;
        if(TextUtils.isEmpty(command)) {
             Log.v(TAG, "Invalid simulation command=" + command);
             return null;
        }
        // The popped code is null when no codes wait for this key; the builder then answers with a
        // BAD line instead of failing.
        String event = popSimulationEvent(command);
        return SimulationImapResponseBuilder.buildImapStrResponse(command, event);
     }

    /**
     * Fills the body of a simulated HTTP response for its request.
     */
    public interface HttpResponseBodyBuilder {
        void setResponseBody(HttpUriRequest request, HttpResponse response);
    }

    /**
     * The simulated response code for an HTTP request, or null when none is waiting. The key is
     * the request's API name, the last segment of its path, lowercased like the parsed commands;
     * as for IMAP, each request consumes one code.
     */
    public static String isSimulationAvailable(HttpUriRequest httpReq) {
        URI uri = httpReq.getURI();
        String path = uri == null ? null : uri.getPath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // lastIndexOf gives -1 when the path has no slash, so the whole path is used;
        // "/api/GetMail" becomes "getmail".
        String key = path.substring(path.lastIndexOf('/') + 1).toLowerCase();
        return popSimulationEvent(key);
    }

    /**
     * Builds the simulated HTTP response for the given code; it has no body.
     * @throws SocketTimeoutException when the code simulates a timeout
     */
    public static HttpResponse buildSncHttpResponse(HttpUriRequest httpReq, String errorCode)
            throws SocketTimeoutException {
        return SimulationResponseBuilder.buildSncHttpResponse(httpReq, errorCode, null);
    }

    /**
     * Only the action "com.android.simulation.SIMULATION" is handled, matched ignoring case; the
     * "simulationCommand" extra is compared exactly against the control words, and any other text
     * is parsed as an event command.
     */
    private static BroadcastReceiver mSimulationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "Into SimulationReceiver onReceive() method");
            if(intent == null || intent.getAction() == null) {
                return;
            }
            if(intent.getAction().equalsIgnoreCase("com.android.simulation.SIMULATION")) {
                String simulationCommand = intent.getStringExtra("simulationCommand");
                if (simulationCommand != null ){
                   Log.v(TAG, "Simulation for : " + simulationCommand);
                   if (simulationCommand.equals("dumpSimulationEventTable")) {
                       Log.v(TAG, "Dump simulation event table");
                       dumpSimulationEventTable();
                   } else if (simulationCommand.equals("clearSimulationEventTable")) {
                       Log.v(TAG, "Clear simulation event table");
                       clearSimulationEventTable();
                   } else if (simulationCommand.equals("enableSimulation")) {
                       Log.v(TAG, "Enable simulation");
                       sSimulationEnabled = true;
                   } else  if (simulationCommand.equals("disableSimulation")) {
                       Log.v(TAG, "Disable simulation");
                       sSimulationEnabled = false;
                   } else if (simulationCommand.equals("enableSimulationOnly")) {
                       sSimulationOnlyMode = true;
                   } else {
                       // A string that fails the parser's format check makes it return null, and
                       // the table is left unchanged.
                       parseSimulationEventCommand(simulationCommand);
                   }

                }
            }
        }
    };

    /**
     * Stores the parsed stack under the lowercased key, replacing any codes still waiting for it:
     * sending "MOVE=600" after "MOVE=200,500" leaves only 600.
     */
    public static void parseSimulationEventCommand(String simulationCommand) {
        Pair <String, Stack <String>> command;
        command = SimulationCommandParser
                .parseSimulationEventCommand(simulationCommand);
        if (command != null) {
            Log.v(TAG, "parseSimulationEventCommand Got the command " + command.first.toString());
            simulationEventTable.put(command.first.toString().toLowerCase(), command.second);
        }
    }

    // To dump the entire content of command table
    public static void dumpSimulationEventTable() {
        Map.Entry<String, Stack<String>> pairs;
        Iterator<Map.Entry<String, Stack<String>>> it = simulationEventTable.entrySet().iterator();
        Log.v(TAG, "Simulation Event Table");
        while (it.hasNext()) {
            pairs = it.next();
            String str = null;
            try {
                // peek shows the next code to be consumed without removing it; an empty stack logs
                // null.
                str = pairs.getValue().peek();
            } catch (EmptyStackException e) {
            }

            Log.v(TAG, pairs.getKey() + " - " + str);
        }
        Log.v(TAG, "ImapSimulationCommand " + SimulationUtility.mImapSimulationCommand);
        Log.v(TAG, "ImapTag " + SimulationUtility.mImapTag);
    }

    /**
     * Only the table is emptied; the enable flags and SimulationUtility's stored command and tag
     * keep their values.
     */
    public static void clearSimulationEventTable() {
        simulationEventTable.clear();
        Log.v(TAG, "Simulation Event Table Cleared");
    }
}
