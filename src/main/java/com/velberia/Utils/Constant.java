/*
 * String names of a generated method, its parameters and related methods. RESET_METHOD_NAME
 * matches the reset call that ReleaseObjectUtil makes.
 */
package com.velberia.Utils;

public class Constant {

    public static final String RESET_METHOD_NAME = "reset";
    public static final String RELEASE_METHOD_PARAM_NAME = "owner";
    public static final String RELEASE_CALLBACK_METHOD_NAME = "onPreRelease";
    public static final String RELEASE_DEBUG_METHOD_PARAM_NAME = "debug";
    public static final String RELEASE_CALLBACK_METHOD_PARAM_NAME = "callback";
    public static final String LOG_METHOD_NAME = "getLog";
}
