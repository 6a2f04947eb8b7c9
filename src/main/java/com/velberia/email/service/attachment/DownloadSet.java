/*
 * Keeps download requests in a TreeSet whose order and duplicate test come from the supplied
 * comparator rather than from equals.
 */
package com.velberia.email.service.attachment;

import java.util.Comparator;
import java.util.TreeSet;

public class DownloadSet extends TreeSet<DownloadRequest> {
    public static final String TAG = "DownloadSet";
    private static final long serialVersionUID = 1L;

    public DownloadSet(Comparator<? super DownloadRequest> comparator) {
        super(comparator);
    }
    /**
     * Scans in sorted order for a matching attachment id and returns null when none matches.
     */
    synchronized public DownloadRequest findDownloadRequest(long id) {
        // Find the request in our set
        for (DownloadRequest req : this) {
            if (req.attachmentId == id) {
                return req;
            }
        }
        return null;
    }
}
