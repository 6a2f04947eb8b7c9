package miui.app.backup;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for MIUI's full backup agent (the MIUI backup framework is not on this host), on the platform's
 * BackupAgent: a restored file's data is written to its path; the end of a restore reports 0. It keeps no
 * key-value data.
 */
public class FullBackupAgent extends BackupAgent {

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) {
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) {
    }

    /** Writes the restored file's dataSize bytes to its path (relative paths under the application's data). */
    protected void onOriginalAttachesRestore(BackupMeta info, ParcelFileDescriptor data, long dataSize, int type,
            String domain, String path, long mode, long mtime) {
        File file = new File(path);
        if (!file.isAbsolute()) {
            file = new File(getApplicationInfo().dataDir, path);
        }
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (FileInputStream in = new FileInputStream(data.getFileDescriptor());
                FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long left = dataSize;
            while (left > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                left -= n;
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot restore " + path, e);
        }
        if (mtime > 0) {
            file.setLastModified(mtime);
        }
    }

    /** The restore is over: 0. */
    protected int onRestoreEnd(BackupMeta meta) {
        return 0;
    }
}
