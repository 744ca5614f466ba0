// The server stand-in's state (see StandIn): loaded from the JSON data file with Jackson straight into the
// ds.api record classes and kept in memory. Each area's handlers read and change it.
package standin;

import java.util.HashMap;
import java.util.Map;

public class Data {

    /** The connection properties a login answers (MachineName, PlatformFlag, ...). */
    public Map<String, Object> properties = new HashMap<String, Object>();

    /** The SNMP port a ping reports, -1 for none. */
    public long snmpPort = -1;

    /** E-mail notification: the SMTP entry, the recipients, the default test address, the test notices sent. */
    public ds.api.NotificationEntry notification = new ds.api.NotificationEntry();
    public java.util.List<ds.api.NotificationRecipient> recipients = new java.util.ArrayList<ds.api.NotificationRecipient>();
    public String notificationEmail = "";
    public java.util.List<String> sentNotices = new java.util.ArrayList<String>();

    /** Default quotas; web portal quota, bandwidth and storage group (0 = default); page settings. */
    public ds.api.QuotaSettings defaultQuota = new ds.api.QuotaSettings();
    public ds.api.QuotaSettings webPortalQuota = new ds.api.QuotaSettings();
    public ds.api.QuotaEntry webPortalBandwidth = new ds.api.QuotaEntry();
    public java.util.List<ds.api.StorageGroup> storageGroups = new java.util.ArrayList<ds.api.StorageGroup>();
    public long storageGroupId;
    public ds.api.SnmpMessage snmp = new ds.api.SnmpMessage();
    public ds.api.SoapMessage soap = new ds.api.SoapMessage();
    public ds.api.ClientSettingsMessage clientSettings = new ds.api.ClientSettingsMessage();
    public ds.api.KeyManagementMessage keyManagement = new ds.api.KeyManagementMessage();
    public ds.api.ToolRecord defaultTools = new ds.api.ToolRecord();

    /** The restore log, the server and client event logs, the names of the ids in event paths, the update folders and the running update ("" none). */
    public java.util.List<ds.api.RestoreLogEntry> restoreLog = new java.util.ArrayList<ds.api.RestoreLogEntry>();
    public java.util.List<ds.api.EventRecord> serverEvents = new java.util.ArrayList<ds.api.EventRecord>();
    public java.util.List<ds.api.EventRecord> clientEvents = new java.util.ArrayList<ds.api.EventRecord>();
    public java.util.Map<String, String> pathNames = new java.util.HashMap<String, String>();
    public java.util.List<ds.api.DirectoryList.Directory> updateFolders = new java.util.ArrayList<ds.api.DirectoryList.Directory>();
    public String runningUpdate = "";

    /** Virtualization servers; VDRs (flags bit 1 = reachable, state 1 = usable); each server's data map (server id ->
     *  nodes in order: 1 vSphere, then its 2 datacenters each followed by its 6 targets, 3 hosts); open data-map sessions
     *  ("vdr:server"); vCenter restore default and records; VDR job settings and VM rows (key "jobType/jobId/clientId");
     *  Hyper-V servers; folders (server id -> paths "a/b"); systems; activities (system id -> activities). */
    public java.util.List<ds.api.ServerEntry> vdrServers = new java.util.ArrayList<ds.api.ServerEntry>();
    public java.util.List<ds.api.VdrInfo> vdrs = new java.util.ArrayList<ds.api.VdrInfo>();
    public java.util.Map<String, java.util.List<ds.api.DataMapNode>> dataMaps = new java.util.HashMap<String, java.util.List<ds.api.DataMapNode>>();
    public java.util.Set<String> dataMapSessions = new java.util.HashSet<String>();
    public ds.api.RestoreRecord restoreDefault = new ds.api.RestoreRecord();
    public java.util.List<ds.api.RestoreRecord> restoreRecords = new java.util.ArrayList<ds.api.RestoreRecord>();
    public long restoreId;
    public java.util.Map<String, ds.api.VdrConfig> vdrJobConfigs = new java.util.HashMap<String, ds.api.VdrConfig>();
    public java.util.Map<String, java.util.List<ds.api.VdrConfig>> vdrVmConfigs = new java.util.HashMap<String, java.util.List<ds.api.VdrConfig>>();
    public java.util.List<ds.api.VirtualServerInfo> virtualServers = new java.util.ArrayList<ds.api.VirtualServerInfo>();
    public java.util.Map<String, java.util.List<String>> vdrFolders = new java.util.HashMap<String, java.util.List<String>>();
    public java.util.List<ds.api.ItemInfo> systems = new java.util.ArrayList<ds.api.ItemInfo>();
    public java.util.Map<String, java.util.List<ds.api.EventFilter>> activities = new java.util.HashMap<String, java.util.List<ds.api.EventFilter>>();

    /** Clients and customers that can be shared, the ids shared, the verdicts of the last client
     * checks; storage items with their trash and the default age to empty; the backup sets (account, owner, set) of
     * the select-set tree with their statistical scans by set id. */
    public java.util.List<ds.api.ClientRecord> shareClients = new java.util.ArrayList<ds.api.ClientRecord>();
    public java.util.List<Long> sharedClientIds = new java.util.ArrayList<Long>();
    public java.util.List<ds.api.CustomerEntry> shareCustomers = new java.util.ArrayList<ds.api.CustomerEntry>();
    public java.util.List<Long> sharedCustomerIds = new java.util.ArrayList<Long>();
    public java.util.Map<Long, String> clientChecks = new java.util.HashMap<Long, String>();
    public java.util.List<ds.api.ItemInfo> storageItems = new java.util.ArrayList<ds.api.ItemInfo>();
    public java.util.List<ds.api.TrashEntry> trash = new java.util.ArrayList<ds.api.TrashEntry>();
    public long trashDays = 7;
    public java.util.List<ds.api.AccountItem> backupSets = new java.util.ArrayList<ds.api.AccountItem>();
    public java.util.Map<Long, java.util.List<ds.api.ScanStats>> scanStats = new java.util.HashMap<Long, java.util.List<ds.api.ScanStats>>();

    /** Backup-set rows; storage objects per storage path ("1/2/3/4/5/6.*", '/' separated); object contents by
     *  object id; restores in progress; running sessions and the activity records of sessions; sessions watched by a
     *  monitor; storage levels of the clients. */
    public java.util.List<ds.api.BackupSet> backupSetRows = new java.util.ArrayList<ds.api.BackupSet>();
    public java.util.Map<String, java.util.List<ds.api.BlockEntry>> storageObjects = new java.util.HashMap<String, java.util.List<ds.api.BlockEntry>>();
    public java.util.Map<String, String> objectContents = new java.util.HashMap<String, String>();
    public java.util.List<ds.api.RestoreRequest> restores = new java.util.ArrayList<ds.api.RestoreRequest>();
    public java.util.List<ds.api.MonitorEntry> sessions = new java.util.ArrayList<ds.api.MonitorEntry>();
    public java.util.List<ds.api.MonitorEntry> sessionRecords = new java.util.ArrayList<ds.api.MonitorEntry>();
    public java.util.List<Long> watchedSessions = new java.util.ArrayList<Long>();
    public java.util.List<ds.api.RemoveClientCheck> storageLevels = new java.util.ArrayList<ds.api.RemoveClientCheck>();

    /** The customer tree: one row per customer and client (level 0; name "" for a customer without clients),
     *  the folder items per client name (level 2; headerData as ds.constants.FileHeader reads it), and the licence
     *  records LicenseQuery lists (flags bit 0 = subscription, bit 1 = licensed). */
    public java.util.List<ds.api.TreeEntry> treeRows = new java.util.ArrayList<ds.api.TreeEntry>();
    public java.util.Map<String, java.util.List<ds.api.TreeEntry>> treeItems = new java.util.HashMap<String, java.util.List<ds.api.TreeEntry>>();
    public java.util.List<ds.api.LicenseStatus> licenses = new java.util.ArrayList<ds.api.LicenseStatus>();
    // Report definitions, their schedule rows and targets, schedule entries, validation links
    public java.util.List<ds.api.ReportDefinition> reportDefinitions = new java.util.ArrayList<ds.api.ReportDefinition>();
    public java.util.List<ds.api.ReportOptions> reportSchedules = new java.util.ArrayList<ds.api.ReportOptions>();
    public java.util.List<ds.api.ReportTarget> reportTargets = new java.util.ArrayList<ds.api.ReportTarget>();
    public long reportScheduleId;
    public java.util.List<ds.api.ScheduleEntry> scheduleEntries = new java.util.ArrayList<ds.api.ScheduleEntry>();
    public java.util.Map<Long, java.util.List<ds.api.ScheduleClientLink>> scheduleLinks = new java.util.HashMap<Long, java.util.List<ds.api.ScheduleClientLink>>();
    public java.util.List<ds.api.ScheduleClient> scheduleClients = new java.util.ArrayList<ds.api.ScheduleClient>();
    /** The account/client list of the pickers (ClientQuery); a customer with no client has one row with no client number. */
    public java.util.List<ds.api.AccountItem> accounts = new java.util.ArrayList<ds.api.AccountItem>();

    /** Storage of each client number and tools of each storage id; backup/restore usage rows and the
     *  numbered reports' rows (by type); account and customer quotas; failover records; BLM groups and their items
     *  (by group id); the export datasets with their columns and records (by dataset id; a record maps column names to
     *  values); the server's licence file. */
    public java.util.Map<String, ds.api.AccountRecord> clientStorage = new java.util.HashMap<String, ds.api.AccountRecord>();
    public java.util.Map<String, ds.api.ToolRecord> storageTools = new java.util.HashMap<String, ds.api.ToolRecord>();
    public java.util.List<ds.api.UsageRecord> usage = new java.util.ArrayList<ds.api.UsageRecord>();
    public java.util.Map<String, java.util.List<ds.api.UsageRecord>> reportRows = new java.util.HashMap<String, java.util.List<ds.api.UsageRecord>>();
    public java.util.List<ds.api.AccountQuota> accountQuotas = new java.util.ArrayList<ds.api.AccountQuota>();
    public java.util.List<ds.api.QuotaSettings> customerQuotas = new java.util.ArrayList<ds.api.QuotaSettings>();
    public java.util.List<ds.api.FailoverRecord> failover = new java.util.ArrayList<ds.api.FailoverRecord>();
    public java.util.List<ds.api.ApiObject> blmGroups = new java.util.ArrayList<ds.api.ApiObject>();
    public java.util.Map<String, java.util.List<ds.api.ApiObject>> blmItems = new java.util.HashMap<String, java.util.List<ds.api.ApiObject>>();
    public java.util.List<ds.api.DatasetInfo> datasets = new java.util.ArrayList<ds.api.DatasetInfo>();
    public java.util.Map<String, java.util.List<ds.api.ColumnInfo>> datasetColumns = new java.util.HashMap<String, java.util.List<ds.api.ColumnInfo>>();
    public java.util.Map<String, java.util.List<java.util.Map<String, String>>> datasetRecords = new java.util.HashMap<String, java.util.List<java.util.Map<String, String>>>();
    public byte[] licenseFile;

    /** Client licences; hardware ids per client; grid nodes; what each client reported per node
     *  ("client/node" -> ClientInfoItem codes 1-11, 12 the next backup in seconds); server component versions; client keys by registration time (ms);
     *  server folders (full paths; a root has no separator once its trailing one is cut); exports written ("folder|client"
     *  -> time ms); import locations; initial backups running (client -> path). */
    public java.util.List<ds.api.ClientLicense> clientLicenses = new java.util.ArrayList<ds.api.ClientLicense>();
    public java.util.Map<String, java.util.List<String>> clientHardware = new java.util.HashMap<String, java.util.List<String>>();
    public java.util.List<ds.api.NodeEntry> gridNodes = new java.util.ArrayList<ds.api.NodeEntry>();
    public java.util.Map<String, java.util.List<ds.api.ClientInfoItem>> clientInfo = new java.util.HashMap<String, java.util.List<ds.api.ClientInfoItem>>();
    public java.util.List<ds.api.ClientInfoEntry> serverVersions = new java.util.ArrayList<ds.api.ClientInfoEntry>();
    public java.util.Map<String, ds.api.KeyInfoEntry> clientKeys = new java.util.HashMap<String, ds.api.KeyInfoEntry>();
    public java.util.List<String> serverFolders = new java.util.ArrayList<String>();
    public java.util.Map<String, Long> exports = new java.util.HashMap<String, Long>();
    public java.util.List<ds.api.ImportInfo> importLocations = new java.util.ArrayList<ds.api.ImportInfo>();
    public java.util.Map<String, String> initialBackups = new java.util.HashMap<String, String>();

    /** Passwords of the server's accounts (the administrator; a client's agent by client name). */
    public java.util.Map<String, String> passwords = new java.util.HashMap<String, String>();
}
