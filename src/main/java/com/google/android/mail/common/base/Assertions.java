package com.google.android.mail.common.base;

/**
 * Debug assertion functionality. Harsh, because they throw exceptions in the form of
 * {@link RuntimeException}s.
 */
public final class Assertions {

  /**
   * Throws a {@link RuntimeException} if the specified condition fails.
   */
  public static void assertTrue(boolean condition) {
    // Failure surfaces as an unchecked RuntimeException, so callers need no throws clause, and
    // unlike a Java assert statement it cannot be switched off.
    if (!condition) {
      throw new RuntimeException("Assertion failed");
    }
  }

  /**
   * Throws a {@link RuntimeException} if the specified condition fails.
   */
  public static void assertTrue(boolean condition, String message) {
    if (!condition) {
      throw new RuntimeException("Assertion failed: " + message);
    }
  }

  private Assertions() {}
}
