/*
 * Holds the signed-in account's identity and mail folders, which setters fill in one piece at a
 * time. It answers display values with fallbacks: a set email or nickname wins, otherwise the user
 * principal name, then the MSAL account's username, then an empty string.
 */
package com.velberia.mail.graph.graph.bean;

import android.text.TextUtils;

import com.microsoft.graph.requests.extensions.MailFolderCollectionPage;
import com.microsoft.identity.client.IAccount;

public class LoginInfo {

    private volatile IAccount account;
    private volatile MailFolderCollectionPage mailFolders;
    volatile String email;
    private volatile String userPrincipalName;
    private String graphUserId;
    private volatile String mailNickname;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailFolders(MailFolderCollectionPage mailFolders) {
        this.mailFolders = mailFolders;
    }

    public void setEmailNickName(String name){
        mailNickname = name;
    }

    public void setUserPrincipalName(String name) {
        this.userPrincipalName = name;
    }

    public void setAccount(IAccount account) {
        this.account = account;
    }

    /**
     * Returns an empty string instead of null before an account is set.
     */
    public String getMsalAccountId() {
        return account != null ? account.getId() : "";
    }

    public String getUserId() {
        return graphUserId;
    }

    public void setUserId(String userId) {
        graphUserId = userId;
    }

    public MailFolderCollectionPage getMailFolders() {
        return mailFolders;
    }

    public String getMailNickname() {
        // With no nickname set, the chain in getRealEmail supplies the value, so the result is
        // never null.
        return TextUtils.isEmpty(mailNickname)?getRealEmail():mailNickname;
    }

    public String getEmail(){
        return TextUtils.isEmpty(email)?getRealEmail():email;
    }

    /**
     * If no principal name is set, the account's username is used; if neither is set, an empty
     * string is returned.
     */
    private String getRealEmail(){
        if(!TextUtils.isEmpty(userPrincipalName)) return userPrincipalName;
        if(account != null && !TextUtils.isEmpty(account.getUsername())) return account.getUsername();
        return "";
    }
}
