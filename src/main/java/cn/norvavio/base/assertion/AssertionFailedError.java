/*
 * An unchecked Error type with an optional detail message; because it is an Error, catch
 * (Exception) blocks do not catch it.
 */
package cn.norvavio.base.assertion;

public class AssertionFailedError extends Error {
    public AssertionFailedError() {
        super();
    }

    public AssertionFailedError(String detailMessage) {
        super(detailMessage);
    }
}
