/*
 * Final unchecked exception that PDFDocument.open throws, with no message, when the native open
 * returns -5, so callers need no throws clause to let it through; the constructors take a message,
 * a cause, both or neither.
 */
package cn.norvavio.base.exception;

public final class UnsupportedSecurityException extends RuntimeException
{

    public UnsupportedSecurityException()
    {
        super();
    }

    public UnsupportedSecurityException(String detailMessage)
    {
        super(detailMessage);
    }

    public UnsupportedSecurityException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }

    public UnsupportedSecurityException(Throwable throwable)
    {
        super(throwable);
    }

}
