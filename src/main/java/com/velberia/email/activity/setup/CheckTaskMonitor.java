package com.velberia.email.activity.setup;

import com.velberia.emailcommon.mail.MessagingException;

/**
 * Receives progress reports from a running check task.
 */
public interface CheckTaskMonitor {
  /**
   * Each report carries a summary code, an exception and a retry count.
   */
  public void reportProgress(int summary, MessagingException exception, int retryCount);
}
