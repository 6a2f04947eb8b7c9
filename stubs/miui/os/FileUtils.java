package miui.os;

import java.io.File;

/**
 * Stand-in for MIUI's file helpers (the MIUI framework is not on this host): the folders are made with the
 * platform's File; the owner (the app) may read, write and enter them, and others as far as the mode's bits for
 * others allow. Owner and group ids (-1 keeps them) need system rights that an app does not have, so they are kept.
 */
public class FileUtils {

    public static boolean mkdirs(File dir, int mode, int uid, int gid) {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        dir.setReadable(true, (mode & 04) == 0);
        dir.setWritable(true, (mode & 02) == 0);
        dir.setExecutable(true, (mode & 01) == 0);
        return true;
    }
}
