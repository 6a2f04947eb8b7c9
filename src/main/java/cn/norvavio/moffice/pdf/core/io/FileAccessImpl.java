/*
 * Runs one process-wide background thread that queues save, export and mark-modified requests and
 * hands them to a FileSaveImpl created by bindDocument. Callers reach it through getInstance and
 * must call bindDocument before any other action; after that they can save either on their own
 * thread or through the queue. Messages 0 to 3 select an action, and any other code stops the
 * looper and clears the singleton, so the next getInstance starts a new thread.
 */
package cn.norvavio.moffice.pdf.core.io;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import cn.norvavio.base.utils.KSLog;
import cn.norvavio.moffice.pdf.core.std.PDFDocument;

import java.util.Objects;

final class FileAccessImpl extends HandlerThread
        implements PDFFileAccess, Handler.Callback {
    private final static String TAG = FileAccessImpl.class.getSimpleName();

    /**
     * Message codes read by handleMessage; destroyThread sends -1, which matches none of them.
     */
    private final int FILE_MARK_TARGET           = 0;
    private final int FILE_HANDLER_SAVE          = 1;
    private final int FILE_HANDLER_EXPORT        = 2;
    private final int FILE_HANDLER_QING_SAVE     = 3;

    private final String fileHandlerTarget = "target";

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully started thread.
     */
    private static volatile FileAccessImpl instance;

    private Handler fileHandler;
    private PDFFileSave fileSave;

    private FileAccessImpl() {
        // Inner handler thread
        super(TAG);
    }

    static PDFFileAccess getInstance() {
        if (instance == null) {
            synchronized (FileAccessImpl.class) {
                if (instance == null) {
                    FileAccessImpl access = new FileAccessImpl();
                    // The thread is started before it is published, but its looper and fileHandler
                    // are prepared later on that thread.
                    access.start();
                    instance = access;
                }
            }
        }

        return instance;
    }

    /* Thread override methods. */

    @Override
    protected void onLooperPrepared() {
        // Runs on the file thread once its looper exists; until then fileHandler is null and
        // getFileHandler builds its own handler.
        fileHandler = new Handler(this);
    }

    /* Handler.Callback override methods. */

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the file thread and reads fileSave at handling time, so a request queued before
        // a rebind acts on the new document.
        switch (msg.what) {
            case FILE_MARK_TARGET: {
                KSLog.d(TAG, "markModified");
                fileSave.markModified();
                break;
            }
            case FILE_HANDLER_EXPORT: {
                KSLog.d(TAG, "exportFile");
                Bundle data = msg.getData();
                String target = data.getString(fileHandlerTarget);
                fileSave.exportFile(target);
                break;
            }
            case FILE_HANDLER_SAVE: {
                KSLog.d(TAG, "saveFile");
                Bundle data = msg.getData();
                String target = data.getString(fileHandlerTarget);
                fileSave.saveFile(target);
                break;
            }
            case FILE_HANDLER_QING_SAVE: {
                KSLog.d(TAG, "qingSaveFile");
                Bundle data = msg.getData();
                String target = data.getString(fileHandlerTarget);
                fileSave.qingSaveFile(target);
                break;
            }
            default: {
                // quitSafely lets messages that are already due run first; quit on older platforms
                // drops everything pending.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    quitSafely();
                } else {
                    quit();
                }

                KSLog.d(TAG, "quit looper");
                instance = null;
                break;
            }
        }

        return false;
    }

    @Override
    public PDFNativeSaver getNativeSaver() {
        return fileSave.getNativeSaver();
    }

    @Override
    public boolean hasModify() {
        return fileSave.hasModify();
    }

    @Override
    public boolean isFirstModify() {
        return fileSave.isFirstModify();
    }

    @Override
    public void bindDocument(PDFDocument newDocument,
                                  BlockCallback callback) {
        // quit on the old saver spins on this thread until its running save ends. The new
        // FileSaveImpl then starts with no modification times.
        if (fileSave != null) {
            synchronized (fileSave) {
                if (fileSave.isRunning()) {
                    fileSave.quit();
                }
            }
        }

        fileSave = new FileSaveImpl(newDocument);
        // The callback runs synchronously on the caller's thread.
        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * With syncBlock, the save runs on the calling thread and blocks it. Otherwise it is queued to
     * the file thread. Throws NullPointerException if bindDocument was never called.
     */
    @Override
    public void saveFile(String taget, boolean syncBlock) {
        fileSave = requireNonNull(fileSave, "Please call bindDocument() method to set taget document");
        if (syncBlock) {
            fileSave.saveFile(taget);  /* sync save */
        } else {
            sendFileAction(FILE_HANDLER_SAVE, taget);  /* async save */
        }
    }

    @Override
    public void qingSaveFile(String taget) {
        // This is only queued; the current FileSaveImpl answers both this and exportFile with code
        // 254.
        fileSave = requireNonNull(fileSave, "Please call bindDocument() method to set taget document");
        sendFileAction(FILE_HANDLER_QING_SAVE, taget);
    }

    @Override
    public void exportFile(String taget) {
        fileSave = requireNonNull(fileSave, "Please call bindDocument() method to set target document");
        sendFileAction(FILE_HANDLER_EXPORT, taget);
    }

    private void sendFileAction(int which, String msg) {
        Message message = Message.obtain();
        message.what = which;

        // getData creates the bundle if the message has none, and handleMessage reads the target
        // path back under the same key.
        Bundle bundle = message.getData();
        bundle.putString(fileHandlerTarget, msg);

        getFileHandler().sendMessage(message);
    }

    private Handler getFileHandler() {
        Handler handler = fileHandler;
        // When the looper is not ready yet, getLooper waits for it, and a new handler bound to it
        // is built for this one send.
        return handler != null ? handler : new Handler(getLooper(), this);
    }

    @Override
    public void setFileSaveCallback(PDFFileSave.FileHandlerCallback callback) {
        fileSave = requireNonNull(fileSave, "Please call bindDocument() method to set target document");
        fileSave.setFileSaveCallback(callback);
    }

    @Override
    public void markModified() {
        // The mark is queued, so hasModify can still return false until the file thread handles
        // it.
        fileSave = requireNonNull(fileSave, "Please call bindDocument() method to set target document");
        Handler handler = getFileHandler();
        handler.sendMessage(Message.obtain(handler, FILE_MARK_TARGET));
    }

    @Override
    public boolean isSaving() {
        // Returns false when no document is bound.
        return fileSave != null && fileSave.isRunning();
    }

    /**
     * Sends an unknown code, which stops the looper after earlier messages. If the looper is not
     * ready yet, it waits for it before sending.
     */
    @Override
    public void destroyThread() {
        if (fileHandler != null) {
            KSLog.d(TAG, "Destroy file access");
            fileHandler.sendEmptyMessage(-1);
        } else {
            getFileHandler().sendEmptyMessage(-1);
        }
    }

    private <T> T requireNonNull(T obj, String msg) {
        return Objects.requireNonNull(obj, msg);
    }

}
