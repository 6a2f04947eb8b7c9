package com.norvavio.multiwindow.action.builder;

import android.content.Intent;

import navigation.NavigationChain;

/**
 * Adds the destinations and init callback for one intent action to the chain.
 */
public interface OnActionBuilder {
    void build(Intent intent, String action, NavigationChain chain);
}
