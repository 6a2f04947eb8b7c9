/*
 * Subclass of EasException that adds nothing beyond a fixed serialization version.
 */
package com.android.email;

public class StaleFolderListException extends EasException {

    private static final long serialVersionUID = 1L;
}
