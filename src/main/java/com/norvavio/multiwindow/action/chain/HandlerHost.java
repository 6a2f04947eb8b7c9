/*
 * Enumerates three handler host positions, HOST, LEFT and RIGHT, with no other data.
 */
package com.norvavio.multiwindow.action.chain;

public enum HandlerHost {
    HOST,
    LEFT,
    RIGHT
}
