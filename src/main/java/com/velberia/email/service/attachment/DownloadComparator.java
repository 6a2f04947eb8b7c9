/*
 * Sorts requests by ascending priority value, then by descending time. Priorities 1 and 2 give -1,
 * and at equal priority time 200 sorts before time 100. Equal priority and equal time compare as
 * 0.
 */
package com.velberia.email.service.attachment;

import java.util.Comparator;

/**
 * Orders download requests by priority, then puts the newest request first.
 */
public class DownloadComparator implements Comparator<DownloadRequest> {

    @Override
    public int compare(DownloadRequest lhs, DownloadRequest rhs) {
        if (lhs.priority != rhs.priority) {
            if (lhs.priority < rhs.priority) {
                return -1;
            } else {
                return 1;
            }
        } else if (lhs.time == rhs.time) {
            return 0;
        } else if (lhs.time > rhs.time) {
            return -1;
        }
        return 1;
    }
}
