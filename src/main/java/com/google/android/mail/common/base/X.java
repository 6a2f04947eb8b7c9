package com.google.android.mail.common.base;

/**
 * Utility class for assertions.
 */
public final class X {

  /**
   * Ensures that an expression is true, throwing a RuntimeException otherwise.
   */
  public static void assertTrue(boolean expression) {
    // Checked even when JVM assertions are disabled, unlike the assert keyword.
    if (!expression) {
      throw new RuntimeException("Assertion failed");
    }
  }
}
