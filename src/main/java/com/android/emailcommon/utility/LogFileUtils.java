/*
 * Collects diagnostic material for the email app. writeLogSnapshot writes a text report with the
 * app version, device model and build, a list of shell commands, and the stdout of each command
 * run through Runtime.exec. Commands that start with the logcat or dumpsys binaries go instead
 * through saveCommandResult to execToFile, which streams their output into separate files under
 * logcat or dumpsys subfolders of the same output folder. Alongside these sit file helpers for
 * copying folders, deleting trees and overwriting a ZIP signature, plus path, timestamp and
 * version lookups. Streams are closed through closeQuietly, and apart from opening the report
 * file, I/O failures are printed or logged rather than thrown.
 */
package com.android.emailcommon.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.format.Time;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

/**
 * 导出邮箱操作日志的工具类。
 */
public class LogFileUtils {

    /**
     * Accepts any entry, file or directory, whose name ends in "-html". copyFolder applies it
     * through listFiles, so with recursion a subdirectory is entered only when its own name also
     * matches.
     */
    public static final FilenameFilter htmlFileFilter = new FilenameFilter() {

        @Override
        public boolean accept(File dir, String filename) {
            if (filename.endsWith("-html")) {
                return true;
            }
            return false;
        }
    };

    /**
     * Copies only the top-level files of srcPath, with no filter and no descent into subfolders.
     */
    public static void copyFolderByPath(String srcPath, String dstPath) {
        copyFolder(new File(srcPath), new File(dstPath), false, null);
    }

    /**
     * Copies the top-level files of src whose names end in "-html". Subfolders are skipped because
     * recursion is off.
     */
    public static void copyHtmlFolder(File src, File dst) {
        copyFolder(src, dst, false, htmlFileFilter);
    }

    /**
     * 复制源文件夹的内容到目的文件夹。
     *
     * @param src         要复制的源文件夹
     * @param dst         目标文件夹
     * @param isRecursive 是否复制子文件夹
     * @param filter      过滤器
     */
    public static void copyFolder(File src, File dst, boolean isRecursive, FilenameFilter filter) {
        // Null arguments end the copy silently. A missing source is logged and returns before
        // anything is created.
        if (src == null || dst == null) {
            return;
        }
        if (!src.exists()) {
            LogUtils.errorIfEnabled("Email",
                    "copyFolder: src folder [" + src.getPath() + "] not exists!");
            return;
        }
        // The destination tree is created on demand. If mkdirs fails, nothing is copied.
        if (!dst.exists()) {
            if (!dst.mkdirs()) {
                LogUtils.errorIfEnabled("Email", "copyFolder: dst folder create fail!");
                return;
            }
        }
        // listFiles returns null when src is not a directory or cannot be read, which ends the
        // copy with nothing done.
        File[] files = src.listFiles(filter);
        if (files == null) {
            return;
        }
        // Files are copied flat by name, overwriting any same-named file in dst. Directories are
        // followed only when isRecursive is set, and each is mirrored as a same-named folder under
        // dst with the same filter.
        for (File file : files) {
            if (file.isFile()) {
                String srcFileName = file.getName();
                String copiedFilePath = dst.getAbsolutePath() + File.separator + srcFileName;
                File copiedFile = new File(copiedFilePath);
                copyFile(file, copiedFile);
            } else if (isRecursive) {
                if (file.isDirectory()) {
                    String copiedSrcDirPath =
                            src.getAbsolutePath() + File.separator + file.getName();
                    String copiedDstDirPath =
                            dst.getAbsolutePath() + File.separator + file.getName();
                    copyFolder(new File(copiedSrcDirPath), new File(copiedDstDirPath), isRecursive,
                            filter);
                }
            }
        }
    }

    /**
     * Streams srcFile into destFile in 4096-byte chunks, then copies the source's modification
     * time onto the copy. A missing or unreadable source is skipped without any message.
     */
    private static void copyFile(File srcFile, File destFile) {
        if (!srcFile.exists()) {
            return;
        }
        if (!srcFile.canRead()) {
            return;
        }
        if (!destFile.exists()) {
            try {
                destFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(srcFile);
            // Opening FileOutputStream without append truncates an existing destination, so a
            // shorter source leaves no stale bytes at the end.
            out = new FileOutputStream(destFile);
            int len = 0;
            byte[] bb = new byte[4096];
            while ((len = in.read(bb)) != -1) {
                out.write(bb, 0, len);
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed whether or not the copy finished, so a failed copy can leave
            // a partial destination file.
            closeQuietly(in);
            closeQuietly(out);
        }
        try {
            // This runs even after a failed copy, so a partial file still gets the source's
            // timestamp.
            destFile.setLastModified(srcFile.lastModified());
        } catch (Exception e) {
            // 设置修改日期失败时不能崩溃
            LogUtils.errorIfEnabled("Email",
                    "copyFile: srcFile.lastModified() = " + srcFile.lastModified());
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the first four bytes of zipFile with zeros when they equal the ZIP
     * local-file-header signature. Tools that check that signature then stop treating the file as
     * a ZIP. Any other file is left untouched.
     */
    public static void invalidateZipHeader(File zipFile) {
        if (!zipFile.exists()) {
            return;
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(zipFile, "rw");
            byte[] keyHeader = new byte[]{'P', 'K', 3, 4};
            byte[] headerBuffer = new byte[4];
            // A file shorter than four bytes leaves zeros at the end of headerBuffer. Every
            // signature byte is non-zero, so a short read never matches.
            raf.read(headerBuffer);
            boolean needInvalid = true;
            for (int i = 0; i < keyHeader.length; i++) {
                if (headerBuffer[i] != keyHeader[i]) {
                    needInvalid = false;
                    break;
                }
            }
            if (needInvalid) {
                raf.seek(0);
                // writeInt writes exactly four bytes, so only the signature is replaced and the
                // rest of the archive is unchanged.
                raf.writeInt(0);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(raf);
        }
    }

    /**
     * @param file 尝试删除的文件或目录。如果为目录，则递归删除目录中的所有文件夹和文件。
     */
    public static void deleteRecursively(File file) {
        // Children are deleted depth first because a directory can only be removed once it is
        // empty. delete results are ignored, so anything that fails to delete stays on disk.
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteRecursively(f);
                }
            }
            file.delete();
        } else {
            file.delete();
        }
    }

    private static void saveDumpsys(String command, String outputRootPath) {
        // Drops the leading "/system/bin/" and turns spaces into underscores. For example,
        // "/system/bin/dumpsys activity" is saved as dumpsys/dumpsys_activity under
        // outputRootPath.
        String fileName = command.substring("/system/bin/".length()).replaceAll(" ", "_");
        String parentPath = outputRootPath + File.separator + "dumpsys";
        String filePath = parentPath + File.separator + fileName;
        execToFile(command, filePath);
    }

    private static void saveLogcat(String command, String outputRootPath) {
        // Commands of 36 characters or fewer are skipped. The file name is the text from index 36
        // up to the last space, so the command needs a space at or after index 36.
        if (command.length() <= 36) {
            return;
        }
        String fileName = command.substring(36, command.lastIndexOf(" "));
        String parentPath = outputRootPath + File.separator + "logcat";
        String filePath = parentPath + File.separator + fileName;
        execToFile(command, filePath);
    }

    /**
     * Decides the routing in writeLogSnapshot. True sends the command to its own file through
     * saveCommandResult; false runs it inline into the report.
     */
    public static boolean isLogCommand(String command) {
        return command.startsWith("/system/bin/logcat") ||
                command.startsWith("/system/bin/dumpsys");
    }

    /**
     * A command that is neither dumpsys nor logcat is ignored here.
     */
    private static void saveCommandResult(String command, String outputRootPath) {
        if (command.startsWith("/system/bin/dumpsys")) {
            saveDumpsys(command, outputRootPath);
        } else if (command.startsWith("/system/bin/logcat")) {
            saveLogcat(command, outputRootPath);
        }
    }


    /**
     * The writer is opened outside the try, so a failure to open the report is thrown to the
     * caller. An exception while running one inline command is logged, and the loop moves on to
     * the next command.
     */
    public static void writeLogSnapshot(Context context, String outputFolder) throws Exception {
        LogUtils.debugIfEnabled("Email", "writeLog");
        // 日志文件的保存路径
        String logFilePath = outputFolder + "/logSnapshot_" + getTimestamp() + ".txt";
        // open logFile
        BufferedWriter writer = new BufferedWriter(new FileWriter(logFilePath));
        try {
            // write email version, phone model and firmware version.
            String emailVersion = getAppVersion(context);
            // The version comes from getAppVersion and may be null if the package lookup failed.
            writer.write(
                    "Email version:" + emailVersion + "\nPhone:" + Build.MODEL + "\nFirmware: "
                            + Build.DISPLAY + "\n");
            // write a line.
            writer.write("***********************************************\n");
            // write a empty line.
            writer.newLine();

            // write describe of commands.
            writer.write(describeCommands());
            // write a empty line.
            writer.newLine();
            // 遍历执行每一个命令，并将结果输出到文件中。
            for (String command : commands) {
                // Inline commands write a separator and the command text, then every stdout line.
                // Standard error is not read.
                if (!isLogCommand(command)) {
                    BufferedReader reader = null;
                    Process process = null;
                    try {
                        writer.write("********************************\n" + command);
                        // write a empty line.
                        writer.newLine();
                        process = Runtime.getRuntime().exec(command);
                        if (process != null) {
                            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                writer.write(line);
                                writer.newLine();
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.errorWithException("Email", "writeLog", e);
                    } finally {
                        // exitValue throws IllegalThreadStateException while the process still
                        // runs, which serves as the signal to destroy it. A process that has
                        // already exited is left alone.
                        if (process != null) {
                            try {
                                process.exitValue();
                            } catch (IllegalThreadStateException e) {
                                process.destroy();
                            }
                        }
                        closeQuietly(reader);
                    }
                } else {
                    // dumpsys and logcat output goes to its own file under outputFolder instead of
                    // into the report.
                    saveCommandResult(command, outputFolder);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * Runs the command and writes its stdout to path, creating parent folders and the file first.
     * An existing file is truncated by the FileOutputStream.
     */
    public static void execToFile(String command, String path) {
        File file = new File(path);
        File parent = new File(file.getParent());
        if (!parent.exists()) {
            parent.mkdirs();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }

        // 16 << 10 is 16384, so output is copied in 16 KiB chunks until the stream reports end.
        final int BUFFER_SIZE = 16 << 10;
        InputStream in = null;
        FileOutputStream out = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            in = process.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[BUFFER_SIZE];
            while (true) {
                int len = in.read(buffer);
                if (len == -1) {
                    break;
                }
                out.write(buffer, 0, len);
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            // The process's error and input streams are closed and the process destroyed in every
            // case, including after a read failure.
            if (process != null) {
                closeQuietly(process.getErrorStream());
                closeQuietly(process.getOutputStream());
                process.destroy();
            }
        }
    }

    /**
     * Lets finally blocks pass nulls and never throw an IOException, which would otherwise hide
     * the error that led there.
     */
    private static void closeQuietly(Closeable t) {
        if (t != null) {
            try {
                t.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each command is listed without its first 12 characters, the length of "/system/bin/", so
     * "/system/bin/getprop" appears as getprop. Every entry of commands must therefore be at least
     * that long.
     */
    public static String describeCommands() {
        StringBuilder builder = new StringBuilder();
        builder.append("commands that this app will run :\n");
        for (String command : commands) {
            builder.append(command.substring("/system/bin/".length()));
            builder.append("\n");
        }
        return builder.toString();
    }

    /**
     * Runtime.exec splits each entry on whitespace into a program and its arguments. Entries must
     * start with "/system/bin/" for describeCommands. Those starting with the logcat or dumpsys
     * paths are saved to separate files instead of inline.
     */
    public static final String[] commands = {
            // 该文件包括Linux及GCC版本号等信息
            "/system/bin/cat /proc/version",
            // 手机当前状态的属性列表
            "/system/bin/getprop",
            // 进程状态信息
            "/system/bin/ps",
            // 手机连接网络的流量统计信息
            "/system/bin/cat proc/net/xt_qtaguid/stats",
            // ANR 的 traces 信息
            "/system/bin/cat /data/anr/traces.txt",
            // 本机网卡参数以及IP地址
            "/system/bin/ifconfig",
            // 测试网络连通性
            "/system/bin/ping -c 2 baidu.com",
            "/system/bin/ping -c 2 mail.example",
    };

    /**
     * The path is built by hand from the package name rather than asking the platform for the data
     * directory.
     */
    public static String getAppDataDir(Context context) {
        return "/data/data/" + context.getPackageName();
    }

    public static File getSharedPrefsDir(Context context) {
        return new File(getAppDataDir(context), "shared_prefs");
    }

    /**
     * The preference file name is fixed and does not follow the context's package name.
     */
    public static File getPreferencesFile(Context context) {
        return new File(getSharedPrefsDir(context), "com.android.email" + "_preferences.xml");
    }

    /**
     * @return 返回当前时间信息，可用以日志命名的拼接。
     */
    public static String getTimestamp() {
        // The pattern gives a two-digit year, month and day, a double dash, then hour, minute and
        // second. It contains no spaces or colons, so it can go into a file name.
        Time time = new Time();
        time.setToNow();
        return time.format("%y-%m-%d--%H-%M-%S");
    }

    /**
     * Holds "versionName(versionCode)" after the first successful lookup.
     */
    private static String cachedVersion;

    /**
     * Returns the cached value when Utility.isEmpty says it is set; otherwise it queries the
     * package manager. On NameNotFoundException nothing new is cached and the old value, possibly
     * null, is returned, so the next call tries again.
     */
    public static String getAppVersion(Context context) {
        if (!Utility.isEmpty(cachedVersion)) {
            return cachedVersion;
        }
        try {
            String pkName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(pkName, 0);
            cachedVersion = info.versionName + "(" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return cachedVersion;
    }
}
