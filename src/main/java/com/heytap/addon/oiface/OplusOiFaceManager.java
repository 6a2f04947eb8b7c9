/*
 * Holds the callback that OplusOiFaceManager$1 reads to relay oiface events.
 */
package com.heytap.addon.oiface;

public class OplusOiFaceManager {
    OplusOifaceCallBack callback;
}
