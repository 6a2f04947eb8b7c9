package miui.app.backup;

/**
 * Stand-in for MIUI's backup framework (not on this host; see FullBackupAgent): the description of a backup being
 * restored, which the agent is handed along with its files.
 */
public class BackupMeta {
}
