/*
 * Result of an Action's perform: it holds the action that ran, a status code and a short message.
 */
package com.norvavio.multiwindow.main.action;

public class ActionResponse {

    /**
     * These are the only two codes the actions shown here set. The message alone says why, for
     * example "OK", "Invalid uri" or an exception's message.
     */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_ERROR   = 1;

    public Action request;
    public int    code;
    public String message;

    public ActionResponse(Action request, int code, String message) {
        this.request = request;
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "ActionResponse{" +
                "request=" + request +
                ", code=" + code +
                ", message='" + message + '\'' +
                '}';
    }

}
