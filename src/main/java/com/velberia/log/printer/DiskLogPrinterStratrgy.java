package com.velberia.log.printer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes each message to a log file on the handler's thread: the messages go, in their order, to the file of the
 * name in the folder, and a file that has reached the size limit is followed by a new one (name_1, name_2, ...).
 */
public class DiskLogPrinterStratrgy implements PrinterStrategy {

    private final Handler handler;

    public DiskLogPrinterStratrgy(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void logMessage(int logLevel, String tag, String msg) {
        handler.sendMessage(handler.obtainMessage(logLevel, msg));
    }

    public static class WriteHandler extends Handler {

        private final String folder;
        private final String fileName;
        private final int maxFileSize;

        public WriteHandler(Looper looper, String folder, String fileName, int maxFileSize) {
            super(looper);
            this.folder = folder;
            this.fileName = fileName;
            this.maxFileSize = maxFileSize;
        }

        @Override
        public void handleMessage(Message msg) {
            String content = (String) msg.obj;
            File dir = new File(folder);
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            try (FileWriter writer = new FileWriter(logFile(dir), true)) {
                writer.append(content);
            } catch (IOException e) {
                // The log is lost; there is nowhere else to report it.
            }
        }

        /** The newest file of the name, or the next one when it has reached the size limit. */
        private File logFile(File dir) {
            int count = 0;
            File current = new File(dir, fileName + ".csv");
            File next = current;
            while (next.exists()) {
                current = next;
                count++;
                next = new File(dir, fileName + "_" + count + ".csv");
            }
            return current.length() >= maxFileSize ? next : current;
        }
    }
}
