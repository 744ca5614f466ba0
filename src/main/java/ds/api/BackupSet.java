package ds.api;

import java.io.Serializable;
import java.util.Date;

/**
 * One backup set as BackupSetsRequest returns it, also a row of BackupSetsListRequest: id, name,
 * client, last backup, size in bytes, file count and the storage path ("n/n/n/n/n/n.*").
 */
public class BackupSet implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public String name = "";
    public String clientName = "";
    public Date lastBackup;
    public long size;
    public long fileCount;
    public String storagePath = "";
}
