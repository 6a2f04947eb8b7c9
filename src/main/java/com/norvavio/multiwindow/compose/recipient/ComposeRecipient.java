/*
 * Plain holder for the to, cc and bcc recipient lists that RecipientMonitor reads from the compose
 * view model's recipient data to fill the three chip fields.
 */
package com.norvavio.multiwindow.compose.recipient;

import com.velberia.email.provider.EmailSmallBean;

import java.util.ArrayList;
import java.util.List;

public class ComposeRecipient{

    /**
     * Each list starts empty, so a getter returns null only after a setter was given null; setters
     * keep the caller's list itself rather than a copy.
     */
    private List<EmailSmallBean> to = new ArrayList<>();
    private List<EmailSmallBean> cc = new ArrayList<>();
    private List<EmailSmallBean> bcc = new ArrayList<>();

    public List<EmailSmallBean> getToRecipient(){
        return to;
    }

    public void setTo(List<EmailSmallBean> to) {
        this.to = to;
    }

    public List<EmailSmallBean> getCcRecipient() {
        return cc;
    }

    public void setCc(List<EmailSmallBean> cc) {
        this.cc = cc;
    }

    public List<EmailSmallBean> getBccRecipient() {
        return bcc;
    }

    public void setBcc(List<EmailSmallBean> bcc) {
        this.bcc = bcc;
    }
}
