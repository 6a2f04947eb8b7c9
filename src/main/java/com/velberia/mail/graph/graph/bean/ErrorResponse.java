/*
 * Gson target for an error body shaped as an "error" object that holds "code" and "message"
 * strings.
 */
package com.velberia.mail.graph.graph.bean;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {
    @SerializedName("error")
    public ErrorBean error;

    public static class ErrorBean {
        @SerializedName("code")
        public String code;
        @SerializedName("message")
        public String message;
    }
}
