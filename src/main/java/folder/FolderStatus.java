package folder;

/**
 * The side bar's reading of a folder row's status ({@code Folder2.getStatus}): a row whose open flag
 * is clear has nothing more to show, it is "read"; the drawer item opens the others.
 */
public class FolderStatus {
    /** The status flag of a folder row that is open (expanded) in the side bar. */
    public static final int EXPANDED = 1;

    public static boolean isRead(long folderId, int status) {
        return (status & EXPANDED) == 0;
    }
}
