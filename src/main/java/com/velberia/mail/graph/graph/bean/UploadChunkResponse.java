/*
 * Gson target for a JSON body whose keys are the capitalized ExpirationDateTime and
 * NextExpectedRanges; the annotations keep that exact spelling.
 */
package com.velberia.mail.graph.graph.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UploadChunkResponse {
    @SerializedName("ExpirationDateTime")
    public String expirationDateTime;

    @SerializedName("NextExpectedRanges")
    public List<String> nextExpectedRanges;

}
