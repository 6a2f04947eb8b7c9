package com.android.email.simulation;

import android.util.Pair;

import com.android.email.Log;

import java.util.Stack;

/*
 * The parseSimulationEventCommand method of the SimulationCommandParser
 * class reads the input command and breaks down the command into two token
 * parts associated with simulation command and the values associated with those
 * simulation response code. Those values are then linked to a stack and the
 * corresponding simulation command and stack are returned to record in to the
 * command hash table.
 */
public class SimulationCommandParser {

    private static final String TAG = "SncSimulationCommandParser";

    /**
     * Shared parse cursor into responseCode; it must be reset to 0 after each parse so the next
     * command starts at its first character.
     */
    private static int currentResponsePointer = 0;

    private static StringBuilder responseCode; // temporary for storing the
                                               // response code digits
    // format of input
    //<command>=A,B,C,D,E,F.....[F]

    /**
     * Read the input simulation command and separate it into its simulation
     * command and then the simulation response codes. Return is a Pair
     * object having first and second
     * 
     * @param line value of the simulation command.
     * @return Pair object having first as String of the simulation command and
     *         second as stack of simulation response codes
     */
    public static Pair <String, Stack <String>> parseSimulationEventCommand(
            String line) {
        StringBuilder request;
        Stack <String> response;

        if  (line == null || line.equals("")) {
            Log.v(TAG, "Intent null: " + line);
            return null;
        }

        // Accepts letters, '=', then comma-separated codes of letters, digits or colons, ending in
        // a digit, e.g. "login=200,500".
        if  (!line.matches("^[a-zA-Z]*="
                + "([0-9a-zA-Z:][0-9a-zA-Z:,]*)?[0-9]")) {
            Log.v(TAG, "Improper format inputted: " + line);
            return null; // if the command doesn't match the format
                         // return
        }

        response = new Stack <String>();
        // The codes part cannot contain '=', so str[1] holds every code.
        String[] str = line.split("=");
        request = new StringBuilder(str[0]);

        responseCode = new StringBuilder(str[1]);
        int size = responseCode.length();
        // Codes are pushed in written order, so the last one is popped first: "login=200,500"
        // leaves "500" on top. Repeated commas push empty codes.
        while (currentResponsePointer + 1 <= size) {
            response.push(getResCode());
        }

        currentResponsePointer = 0;
        return new Pair <String, Stack <String>>(request.toString(),
                response);
    }
    /**
     * Returns the code at the cursor up to the next comma and moves the cursor past that comma; at
     * the end the cursor equals the length, ending the caller's loop.
     */
    private static String getResCode() {

        StringBuilder tempStr = new StringBuilder();
        int pointer = currentResponsePointer, size = responseCode.length();

        // read until the String of response code is exhausted
        while (pointer + 1 <= size) {
            // if , found then
            if  (responseCode.charAt(pointer) == ',')
                break;
            tempStr.append(responseCode.charAt(pointer++));
        }

        // if there is more response available
        if  (pointer + 1 <= responseCode.length()) {
            if  (responseCode.charAt(pointer) == ',')
                currentResponsePointer = pointer + 1;
            else currentResponsePointer = pointer;

        } else currentResponsePointer = pointer;
        return tempStr.toString();
    }
}
