/*
 * Checked exception that carries an integer status code given at construction.
 */
package com.android.emailcommon.cac;

public class CACException extends Exception{
    private static final long serialVersionUID = -3824877309266757778L;
    private int mStatus = 0;
    public CACException(int status) {
        this.mStatus = status;
    }
}
