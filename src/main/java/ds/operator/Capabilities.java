package ds.operator;

/**
 * Numbers of the server capabilities (listed in the login property "Capabilities") and the product
 * ids of the console and the server system.
 */
public final class Capabilities {

    /** The server lists backup sets with BackupSetsRequest. */
    public static final int LIST_BACKUP_SETS = 1;

    public static final long OPERATOR_ID = 1;

    public static final long SYSTEM_ID = 2;

    private Capabilities() {
    }
}
