package com.norvavio.multiwindow.action.init;

import java.io.Serializable;

/**
 * A step of an action chain that runs once its screen is created: the chain hands it to the
 * activity, or to a destination fragment inside its arguments (so it is Serializable).
 */
public abstract class ActionInitCallback<T> implements Serializable {
    public abstract void onCreate(T owner);
}
