/*
 * Defines string event codes for reporting login, OAuth, sync and account-deletion failures, each
 * made by appending a two-character suffix to one shared prefix.
 */
package com.velberia.mailstat.Login;

public class LoginEvent {
    /**
     * Fields in an interface are implicitly public, static and final, so these codes are
     * compile-time constants usable as LoginEvent.EXCEPTION.X.
     */
    public interface EXCEPTION {
        /**
         * Every code below is built from this prefix, so changing it changes every code at once.
         */
        String TAG = "WPSMAIL_EXCEPTION_";

        String EXCEPTION_FROM_LOGIN = TAG + "00";

        /**
         * Suffixes are not in declaration order and some values in the sequence are not used, so
         * check for clashes by value before adding a code.
         */
        String EXCEPTION_FROM_GMAIL_OAUTH = TAG + "01";
        //Oauth_to_gmail_fail

        String EXCEPTION_FROM_SYNC = TAG + "05";
        //Sync_mail_fail

        String DELETE_ACCOUNT_UPLOAD = TAG + "07";
        //Delete_account_upload_log

        String EXCEPTION_FROM_OUTLOOK_OAUTH = TAG + "0A";
        //Oauth_to_outlook_fail

        String EXCEPTION_FROM_OUTLOOK_OAUTH_CHECK = TAG + "0B";
        //Oauth_check_to_outlook_fail

        String EXCEPTION_FROM_OFFICE365_OAUTH = TAG + "0D";
        //Oauth_to_office365_fail

        String EXCEPTION_FROM_OFFICE365_OAUTH_CHECK = TAG + "0E";
        //Oauth_check_to_office365_fail

        String EXCEPTION_FROM_QQ_OAUTH = TAG + "0F";
        //Oauth_to_QQ_fail

        String EXCEPTION_FROM_QQ_OAUTH_CHECK = TAG + "10";
        //Oauth_check_to_QQ_fail

        String EXCEPTION_FROM_NTES_OAUTH = TAG + "11";
        //Oauth_to_NTES_fail

        String EXCEPTION_FROM_NTES_OAUTH_CHECK = TAG + "12";
        //Oauth_check_to_NTES_fail

        String EXCEPTION_FROM_QQ_NORMAL = TAG + "13";
        //normal_check_to_QQ_fail

        String EXCEPTION_FROM_NTES_NORMAL = TAG + "14";
        //normal_check_to_NTES_fail

        String EXCEPTION_FROM_GMAIL_OAUTH_CHECK = TAG + "0C";
        //Oauth_check_to_Gmail_fail
    }
}
