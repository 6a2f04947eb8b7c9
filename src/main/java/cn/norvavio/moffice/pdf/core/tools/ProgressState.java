package cn.norvavio.moffice.pdf.core.tools;

/**
 * Error and progress states of split and merge tasks.
 */
public class ProgressState {

    /**
     * These match the ints returned by start, mergeContinue, splitcontinue and getState. The
     * wrappers also return -1 when no handle exists.
     */
    public static final int ERROR          = -1; // error occurs.
    public static final int STARTUP        =  0; // just start.
    public static final int TO_BE_CONTINUED = 1; // to be continued.
    public static final int STOPPED        =  2; // stopped.
    public static final int FINISHED        = 3; // finished.
}
