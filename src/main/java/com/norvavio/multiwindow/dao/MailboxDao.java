/*
 * Declares an empty interface with no methods.
 */
package com.norvavio.multiwindow.dao;

public interface MailboxDao {
}
