/*
 * Declares an empty public interface with no members.
 */
package okhttp3.httpdns;

public interface OppoFields {}
