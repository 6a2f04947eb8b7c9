/*
 * Error codes for Graph network requests, offset from a base of 2000: HTTP request failure is 2001
 * and I/O failure is 2002.
 */
package com.velberia.graph.service.connection;

/**
 * 网络请求过程中出现的错误码
 */
public class GraphErrorCode {
    public static final int ERROR_BASE = 2000;
    // 网络请求错误
    public static final int ERROR_HTTP_REQUEST = ERROR_BASE + 1;
    // I/O错误
    public static final int ERROR_IO_ERROR = ERROR_BASE + 2;
}
