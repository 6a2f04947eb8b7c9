/*
 * Holds what a send needs to match against an existing server copy: the original message's server
 * id, the attachments on it to delete, and the attachments to upload. It only stores values
 * through setters and getters, and each field stays null until its setter is called.
 */
package com.velberia.mail.graph.graph.api.send;

import java.util.ArrayList;

public class SendInfo {

    String originServerId;

    /**
     * The setters keep the caller's list object itself, so later changes to that list show through
     * the getters.
     */
    ArrayList<FileAttachmentExtra> needToDeleteOriginalServerAtts;

    ArrayList<FileAttachmentExtra> requiredUploadAtts;

    public void setOriginServerId(String originServerId) {
        this.originServerId = originServerId;
    }

    public void setNeedToDeleteOriginalServerAtts(ArrayList<FileAttachmentExtra> needToDeleteOriginalServerAtts) {
        this.needToDeleteOriginalServerAtts = needToDeleteOriginalServerAtts;
    }

    public void setRequiredUploadAtts(ArrayList<FileAttachmentExtra> requiredUploadAtts) {
        this.requiredUploadAtts = requiredUploadAtts;
    }

    public String getOriginServerId() {
        return originServerId;
    }

    public ArrayList<FileAttachmentExtra> getNeedToDeleteOriginalServerAtts() {
        return needToDeleteOriginalServerAtts;
    }

    public ArrayList<FileAttachmentExtra> getRequiredUploadAtts() {
        return requiredUploadAtts;
    }
}
