/*
 * Final unchecked exception that PDFDocument.open throws, with no message, when the native open
 * returns -6; the constructors take a message, a cause, both or neither.
 */
package cn.norvavio.base.exception;

public final class SuffixErrorException extends RuntimeException
{

    public SuffixErrorException()
    {
        super();
    }

    public SuffixErrorException(String detailMessage)
    {
        super(detailMessage);
    }

    public SuffixErrorException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }

    public SuffixErrorException(Throwable throwable)
    {
        super(throwable);
    }

}
