/*
 * Callback that receives a query result as one word string.
 */
package com.velberia.iciba.sdk2.interfaces;

public interface IKSCibaQueryResult {
    void onResult(String word);
}
