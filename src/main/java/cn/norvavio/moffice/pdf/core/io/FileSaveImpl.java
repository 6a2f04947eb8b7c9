/*
 * Saves a bound PDFDocument by writing it through the native saver into a swap file, then swapping
 * that file in for the document's own file and reopening it. saveFile reports start, progress and
 * a numeric end code through the callback. checkParams and resultEndCallback handle early exits,
 * and resultEndCallback also records a modification time and clears running. Codes: 0 success, 1
 * empty path, 2 unreadable target, 3 native start, 4 native error, 5 no space or close failure, 6
 * file creation or rename, 7 reopen, 253 after quit, 254 not implemented, 255 other.
 */
package cn.norvavio.moffice.pdf.core.io;

import android.text.TextUtils;

import cn.norvavio.base.utils.FileUtil;
import cn.norvavio.moffice.pdf.core.std.PDFDocument;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

final class FileSaveImpl implements PDFFileSave {

    private final PDFDocument document;
    private final PDFNativeSaver saver;

    private FileHandlerCallback callback;

    private final int NATIVE_ERROR          = -1;
    private final int NATIVE_NO_SPACE       = -2;

    /**
     * editing starts true, and once quit clears it checkParams rejects every save with 253.
     * running is true from resultBeginCallback until resultEndCallback.
     */
    private final AtomicBoolean editing     = new AtomicBoolean(true);
    private final AtomicBoolean running     = new AtomicBoolean(false);

    /**
     * -1 means no modification yet; both fields are set by markModified and after each reported
     * end.
     */
    private long editFirstFileTime          = -1;
    private long modifyFileTime             = -1;

    FileSaveImpl(PDFDocument document) {
        this.document = document;
        this.saver = new PDFNativeSaver();
        this.editFirstFileTime = -1L;
        this.modifyFileTime = -1L;
    }

    @Override
    public void saveFile(String taget) {
        if (!checkParams(taget)) {
            return;
        }
        resultBeginCallback();

        File tempFile = null;
        // Writes first to target.swap. If that cannot be created, it falls back to the target path
        // itself, unless the target is the document's own file.
        String temp = taget + ".swap";
        try {
            tempFile = FileUtil.createFile(temp, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (tempFile == null && !new File(taget).getAbsolutePath()
                .equals(document.getFile().getAbsolutePath())) {
            tempFile = new File(taget);
            try {
                tempFile = FileUtil.createFile(tempFile.getAbsolutePath(), true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (tempFile == null || !(tempFile.exists() && tempFile.canWrite())) {
            resultEndCallback(6,
                    "Cann't create temporary or backup file", tempFile);
            return;
        }

        // A zero handle ends the save with no fileSavedEnd call and no time update; only the swap
        // file is deleted and running is cleared.
        if (0L == document.getHandle()) {
            tempFile.delete();
            running.set(false);
            return;
        }

        long nativeHandle = saver.create(document.getHandle());
        if (!saver.start(nativeHandle, tempFile.getAbsolutePath())) {
            resultEndCallback(3,
                    "Native start fail", tempFile);
            return;
        }

        float saveState = 0.0f;
        float maxProgress = 100.0f;
        // 每循环一次保存一定数量的PDF数据，并更新状态到进度条
        while (saveState < maxProgress && saveState >= 0) {
            resultProgressCallback(saveState);
            saveState = saver.continueParsing(nativeHandle, 50);
        }

        saver.delete(nativeHandle);
        if (saveState == NATIVE_ERROR) {
            resultEndCallback(4, "Native error", tempFile);
            return;
        }

        if (saveState == NATIVE_NO_SPACE) {
            resultEndCallback(5, "Native space error", tempFile);
            return;
        }

        // Only exactly 100 counts as done; any other negative code, or a value above 100, ends as
        // 255.
        if (saveState == maxProgress) {
            int result = saver.closeParser(document.getHandle());
            if (result < 0) {
                resultEndCallback(5,
                        "Native close parser fail: " + result, tempFile);
                return;
            }

            // The file replaced is the document's own file, not taget; taget only decides where
            // the swap file is written.
            String targetPath = document.getFile().getAbsolutePath();
            File targetFile = new File(targetPath);
            File backup = new File(targetFile.getAbsolutePath() + ".backup");
            int endCode = 6;
            String msg = "Reanme fail, reduction from backup file";
            // 将旧的文件重命名为备份，新文件重命名为现有文件，然后重新打开
            if (targetFile.renameTo(backup) && tempFile.renameTo(new File(targetPath))) {
                // The old file is now at .backup and the new one is in place, so a successful
                // reopen leaves the backup to be deleted by resultEndCallback with code 0.
                if (document.reopen(targetPath)) {
                    resultEndCallback(0,
                            "Save success", backup, tempFile);
                    return;
                } else {
                    new File(targetPath).delete();
                    endCode = 7;
                    msg = "Reopen fail";
                }
            }

            // 从备份文件恢复
            backup.renameTo(new File(targetPath));
            // Reached when a rename or the reopen failed. The document is reopened from the
            // restored file only if its handle is still open.
            if (0L != document.getHandle()) {
                document.reopen(targetPath);
            }
            resultEndCallback(endCode, msg, tempFile);
            return;
        }

        resultEndCallback(255, "Unkonw error", tempFile);
    }

    @Override
    public void qingSaveFile(String taget) {
        resultEndCallback(254, "No implements");
    }

    @Override
    public void exportFile(String taget) {
        resultEndCallback(254, "No implements");
    }

    @Override
    public void setFileSaveCallback(FileHandlerCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean isRunning() {
        return this.running.get();
    }

    @Override
    public void quit() {
        editing.set(false);
        // Spins on the caller's thread until a running save reports its end.
        while (isRunning()) {
            /* wait */
        }
    }

    @Override
    public boolean hasModify() {  /* Have modify file */
        // True after any markModified and after any save attempt that reached resultEndCallback.
        return modifyFileTime > 0L;
    }

    @Override
    public void markModified() {
        long curModified = System.currentTimeMillis();
        if (editFirstFileTime < 0L) {
            editFirstFileTime = curModified;
        }
        modifyFileTime = curModified;
    }

    @Override
    public boolean isFirstModify() {  /* First modify time: editFirstFileTime == modifyFileTime */
        // True only when the first and last times differ. One markModified at 1000 sets both to
        // 1000 and gives false; a save ending at 1500 then gives true.
        return editFirstFileTime != modifyFileTime;
    }

    @Override
    public PDFNativeSaver getNativeSaver() {
        return saver;
    }

    private void updateFileTime() {
        long curModified = System.currentTimeMillis();
        if (editFirstFileTime < 0L) {
            editFirstFileTime = curModified;
        }
        modifyFileTime = curModified;
    }

    private boolean checkParams(String taget) {  /* Call when begin process */
        if (TextUtils.isEmpty(taget)) {
            resultEndCallback(1,
                    "taget file path is empty");
            return false;
        }

        try {
            // An IOException here is only printed; the existence check below decides whether the
            // save goes on.
            FileUtil.createFile(taget,false);
        } catch (IOException e) {
            e.printStackTrace();
        }

        File targetFile = new File(taget);
        if (!(targetFile.exists() && targetFile.canRead())) {
            resultEndCallback(2,
                    "targetFile path is not exists or can't read");
            return false;
        }

        if (!editing.get()) {
            resultEndCallback(253,
                    "Already call quit(), so can't editing any more");
            return false;
        }

        return true;
    }

    private void resultBeginCallback() {
        running.set(true);
        if (callback != null) {
            callback.fileBeginSave();
        }
    }

    private void resultProgressCallback(float progress) {
        if (callback != null) {
            callback.fileSavingProgress(progress);
        }
    }

    /**
     * Deletion runs first, but the finally block still reports the code, updates the times and
     * clears running even if a delete throws. Files already renamed away no longer exist and are
     * skipped.
     */
    private void resultEndCallback(int code, String msg, File... recycledFiles) {
        try {
            if (recycledFiles != null) {
                for (File recycleFile : recycledFiles) {
                    if (recycleFile != null && recycleFile.exists()) {
                        recycleFile.delete();
                    }
                }
            }
        } finally {
            if (callback != null) {
                callback.fileSavedEnd(code, msg);
            }
            updateFileTime();
            running.set(false);
        }
    }
}
