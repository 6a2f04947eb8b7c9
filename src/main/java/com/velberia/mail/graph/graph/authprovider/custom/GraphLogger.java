/*
 * Graph SDK logger that drops all debug and error output while SHOW_LOG is false.
 */
package com.velberia.mail.graph.graph.authprovider.custom;

import com.microsoft.graph.logger.DefaultLogger;

public class GraphLogger extends DefaultLogger {
    public final static boolean SHOW_LOG =false;
    @Override
    public void logDebug(String message) {
        if (SHOW_LOG){
            super.logDebug(message);
         }
    }
    @Override
    public void logError(String message, Throwable throwable) {
        if (SHOW_LOG){
            super.logError(message, throwable);
        }

    }
}
