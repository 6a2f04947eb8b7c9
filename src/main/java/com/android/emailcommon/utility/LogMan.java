package com.android.emailcommon.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.email.utils.ResourcesUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Meizu build's log of its own: each line with its level and module, kept in memory (the last
 * {@link #MAX_LINES}), written to a file of the application while that is on, and shown by the log screen
 * (LogManActivity) as its filters say: the lowest level, the module and the tag (the module's own name for its
 * lines, or all of them). The screen's preferences hold the switches and filters.
 */
public class LogMan {

    public interface LoggingListener {
        void onLog(String info);
    }

    public interface ModsTagsListener {
        void onModsChanged();

        void onTagsChanged();
    }

    public static final int MAX_LINES = 2000;
    public static final String LOG_FILE = "logman.txt";
    private static final String[] LEVELS = {"Verbose", "Debug", "Info", "Warn", "Error"};

    private static final List<String[]> sLines = new ArrayList<>();
    /** The modules that logged, each with the tags it logged under. */
    private static final Map<String, Set<String>> sModTags = new LinkedHashMap<>();
    private static LoggingListener sLoggingListener;
    private static ModsTagsListener sModsTagsListener;
    private static Writer sFileWriter;

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(ResourcesUtils.getApplicationContext());
    }

    /** Logs a line of the module (its tag is the module's name). */
    public static void log(String level, String mod, String text) {
        String line = level + "/" + mod + ": " + text + "\n";
        boolean newMod;
        synchronized (sLines) {
            sLines.add(new String[] {level, mod, mod, line});
            if (sLines.size() > MAX_LINES) {
                sLines.remove(0);
            }
            newMod = !sModTags.containsKey(mod);
            if (newMod) {
                Set<String> tags = new LinkedHashSet<>();
                tags.add(mod);
                sModTags.put(mod, tags);
            }
        }
        if (newMod && sModsTagsListener != null) {
            sModsTagsListener.onModsChanged();
            sModsTagsListener.onTagsChanged();
        }
        if (isLoggingToFile()) {
            writeToFile(line);
        }
        if (sLoggingListener != null && shown(level, mod, mod)) {
            sLoggingListener.onLog(line);
        }
    }

    private static synchronized void writeToFile(String line) {
        try {
            if (sFileWriter == null) {
                Context context = ResourcesUtils.getApplicationContext();
                sFileWriter = new FileWriter(new File(context.getFilesDir(), LOG_FILE), true);
            }
            sFileWriter.write(line);
            sFileWriter.flush();
        } catch (IOException e) {
            stopLoggingToFile();
        }
    }

    /** Closes the log file; the lines stay in memory. */
    public static synchronized void stopLoggingToFile() {
        if (sFileWriter != null) {
            try {
                sFileWriter.close();
            } catch (IOException e) {
                // the file is closed or gone either way
            }
            sFileWriter = null;
        }
    }

    private static int levelIndex(String level) {
        for (int i = 0; i < LEVELS.length; i++) {
            if (LEVELS[i].equalsIgnoreCase(level)) {
                return i;
            }
        }
        return 0;
    }

    private static boolean shown(String level, String mod, String tag) {
        String filterMod = getFilterMod();
        String filterTag = getFilterTag();
        return levelIndex(level) >= levelIndex(getFilterLevel())
                && (filterMod.isEmpty() || filterMod.equals(mod))
                && (filterTag.isEmpty() || filterTag.equals(tag));
    }

    /** The lines the filters let through, oldest first. */
    public static String getLog() {
        StringBuilder log = new StringBuilder();
        synchronized (sLines) {
            for (String[] line : sLines) {
                if (shown(line[0], line[1], line[2])) {
                    log.append(line[3]);
                }
            }
        }
        return log.toString();
    }

    /** The modules that logged, after "" for all of them. */
    public static CharSequence[] getMods() {
        synchronized (sLines) {
            List<CharSequence> mods = new ArrayList<>();
            mods.add("");
            mods.addAll(sModTags.keySet());
            return mods.toArray(new CharSequence[0]);
        }
    }

    /** The tags the module logged under, after "" for all of them; null for a module that did not log. */
    public static CharSequence[] getTags(String mod) {
        synchronized (sLines) {
            List<CharSequence> tags = new ArrayList<>();
            tags.add("");
            if (mod == null || mod.isEmpty()) {
                for (Set<String> modTags : sModTags.values()) {
                    tags.addAll(modTags);
                }
            } else if (sModTags.containsKey(mod)) {
                tags.addAll(sModTags.get(mod));
            } else {
                return null;
            }
            return tags.toArray(new CharSequence[0]);
        }
    }

    public static boolean isLoggingToFile() {
        return prefs().getBoolean("logging_to_file", false);
    }

    public static boolean isDisplayLog() {
        return prefs().getBoolean("display_log", true);
    }

    public static String getFilterLevel() {
        return prefs().getString("filter_level", LEVELS[0]);
    }

    public static String getFilterMod() {
        return prefs().getString("filter_mod", "");
    }

    public static String getFilterTag() {
        return prefs().getString("filter_tag", "");
    }

    public static void setLoggingListener(LoggingListener listener) {
        sLoggingListener = listener;
    }

    public static void setModsTagsListener(ModsTagsListener listener) {
        sModsTagsListener = listener;
    }
}
