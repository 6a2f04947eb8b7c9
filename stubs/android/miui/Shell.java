package android.miui;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for MIUI's framework shell (the MIUI framework, which runs these with system rights, is not on this
 * host): each command runs in the platform's shell with the app's own rights, and the file moves are the platform's.
 */
public class Shell {

    /** Runs the command line in "sh -c" and waits for it; false when it cannot run or ends with an error. */
    public static boolean runShell(String command) {
        try {
            return new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start().waitFor() == 0;
        } catch (IOException e) {
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public static boolean mkdirs(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean move(String from, String to) {
        return new File(from).renameTo(new File(to));
    }
}
