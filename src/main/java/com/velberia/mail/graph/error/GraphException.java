/*
 * Wraps any cause in an unchecked exception so that callers need not declare it.
 */
package com.velberia.mail.graph.error;

/**
 * @desc： 封装自定义异常
 */
public class GraphException extends RuntimeException{
    public GraphException(Throwable cause) {
        super(cause);
    }
}
