/*
 * Unchecked exception that PDFDocument.open throws, with no message, when the native open returns
 * -2; the constructors take a message, a cause, both or neither.
 */
package cn.norvavio.base.exception;

public class FileDamagedException extends RuntimeException {


    public FileDamagedException() {
        super();
    }

    public FileDamagedException(String detailMessage) {
        super(detailMessage);
    }

    public FileDamagedException(Throwable throwable) {
        super(throwable);
    }

    public FileDamagedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
