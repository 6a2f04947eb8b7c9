/*
 * Receives state codes paired with a boolean outcome, and separate integer progress values.
 */
package com.meizu.update.component;

public interface StateListener {
  void onStateChanged(int stateCode, boolean outcome);
  
  void onStateUpdated(int progress);
}
