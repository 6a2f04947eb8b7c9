// Stand-in for the Amazon PIM backup library's helpers (served by no registry): a string entity written to and read
// from the platform's backup streams as UTF-8 bytes.
package com.amazon.pim.backup;

import android.app.backup.BackupDataInputStream;
import android.app.backup.BackupDataOutput;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class BackupDataUtils {

    /** Writes the value under the key; false when the stream refused it. */
    public static boolean put(BackupDataOutput data, String key, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        try {
            data.writeEntityHeader(key, bytes.length);
            data.writeEntityData(bytes, bytes.length);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The entity's value, or null when it could not be read whole. */
    public static String getAsString(BackupDataInputStream data) {
        int size = data.size();
        byte[] bytes = new byte[Math.max(size, 0)];
        try {
            int read = 0;
            while (read < size) {
                int n = data.read(bytes, read, size - read);
                if (n < 0) {
                    return null;
                }
                read += n;
            }
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
