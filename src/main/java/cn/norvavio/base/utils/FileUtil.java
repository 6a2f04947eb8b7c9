/*
 * File helpers that keep no state; createFile makes a file at a path, first creating any missing
 * parent directories, and replaces an existing file only when asked to.
 */
package cn.norvavio.base.utils;

import java.io.File;
import java.io.IOException;

import debug.DebugConfig;

public abstract class FileUtil {

    /**
     * Null unless DebugConfig.DEBUG is set.
     */
    static final String TAG = (DebugConfig.DEBUG ? FileUtil.class.getSimpleName() : null);

    private static String SEPARATOR_PATTERN = "/+";

    public interface CopyCallback {
    }

    /**
     * Returns null for a null path or when createNewFile reports failure; an existing file comes
     * back untouched unless overrideExisting is true, and an IOException from createNewFile
     * propagates.
     */
    public static File createFile(String path, boolean overrideExisting) throws IOException {
        if (path != null) {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            if (file.exists()) {
                if (!overrideExisting)
                    return file;
                file.delete();
            }
            if (file.createNewFile())
                return file;
        }
        return null;
    }
}
