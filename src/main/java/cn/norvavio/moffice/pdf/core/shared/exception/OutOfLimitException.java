/*
 * Unchecked exception with no fields or messages of its own.
 */
package cn.norvavio.moffice.pdf.core.shared.exception;

@SuppressWarnings("serial")
public class OutOfLimitException extends RuntimeException {

}
