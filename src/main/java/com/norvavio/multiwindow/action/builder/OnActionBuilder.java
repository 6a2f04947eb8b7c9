/*
 * Contract for turning an incoming intent and its action string into steps on an ActionChain.
 */
package com.norvavio.multiwindow.action.builder;

import android.content.Intent;

import com.norvavio.multiwindow.action.chain.ActionChain;

public interface OnActionBuilder {
    void onBuild(Intent intent, String action, ActionChain chain);
}
