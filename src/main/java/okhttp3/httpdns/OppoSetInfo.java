/*
 * Immutable pair of a host's set value and its expiry in epoch milliseconds.
 */
package okhttp3.httpdns;

public class OppoSetInfo {
  public final String oppoSet;
  public final long expiredTime;

  public OppoSetInfo(String oppoSet, long expiredTime) {
    this.oppoSet = oppoSet;
    this.expiredTime = expiredTime;
  }
}
