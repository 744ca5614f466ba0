// Part of the server stand-in (see StandIn): the client and item command handlers. They answer customer deletion,
// client lock state, client licences (updates refused: licence operations), removal, hardware binding, item
// activation (refused: licence operation), the storage check before a removal, client export and import, initial
// backups, usage sums, item files and owners, the customer's backup run, the client info of ClientInfoDialog
// (grid nodes, reported info, server versions, keys) and the server folders PathBrowserDialog lists, all from the
// state in Data.
package standin;

import ds.api.BackupQuery;
import ds.api.BackupRequest;
import ds.api.BackupSet;
import ds.api.BackupSetOwner;
import ds.api.ClientInfoRequest;
import ds.api.ClientLicense;
import ds.api.ClientQuery;
import ds.api.ClientRequest;
import ds.api.CustomerRequest;
import ds.api.CustomerUsageQuery;
import ds.api.DirectoryList;
import ds.api.ExportRequest;
import ds.api.ImportInfo;
import ds.api.ImportListRequest;
import ds.api.ImportRequest;
import ds.api.KeyInfoEntry;
import ds.api.KeyInfoRequest;
import ds.api.ModifyItemRequest;
import ds.api.MonitorEntry;
import ds.api.NodeList;
import ds.api.NodeListRequest;
import ds.api.RemoveClientCheck;
import ds.api.StatsEntry;
import ds.api.TreeEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class ClientHandlers {

    private ClientHandlers() {
    }

    static void register(StandIn s) {
        s.on(ClientQuery.class, ClientQuery.DELETE_CUSTOMER, (m, data) -> {
            ClientQuery q = (ClientQuery) m;
            int clients = 0, rows = 0;
            for (TreeEntry row : data.treeRows) {
                if (row.customerId == q.customerId) {
                    rows++;
                    clients += row.name.length() > 0 ? 1 : 0;
                }
            }
            if (rows == 0) {
                throw new IllegalArgumentException("Unknown customer " + q.name);
            }
            if (clients > 0 && !q.deleteRecursive) {
                throw new IllegalStateException("Customer " + q.name + " still has clients");
            }
            for (Iterator<TreeEntry> i = data.treeRows.iterator(); i.hasNext();) {
                TreeEntry row = i.next();
                if (row.customerId == q.customerId) {
                    data.treeItems.remove(row.name);
                    i.remove();
                }
            }
            data.accounts.removeIf(a -> a.accountId == q.customerId);
            q.result.message = clients > 0 ? "Customer " + q.name + " deleted with " + clients + " clients" : "";
        });

        s.on(ClientRequest.class, ClientRequest.SET_STATE, (m, data) -> {
            ClientRequest r = (ClientRequest) m;
            TreeEntry row = client(data, r.name);
            if (r.mode == 2) {
                row.statusFlags |= 0x80;
            } else if (r.mode == 1) {
                row.statusFlags &= ~0x80L;
            } else {
                throw new IllegalArgumentException("Unknown client state " + r.mode);
            }
        });
        s.on(ClientRequest.class, ClientRequest.QUERY_LICENSE, (m, data) -> {
            ClientRequest r = (ClientRequest) m;
            client(data, r.name);
            for (ClientLicense l : data.clientLicenses) {
                if (l.clientName.equals(r.name)) {
                    r.records.add(l);
                }
            }
            if (r.records.isEmpty()) {
                throw new IllegalStateException("Client " + r.name + " has no licence");
            }
        });
        s.on(ClientRequest.class, ClientRequest.UPDATE_LICENSE, (m, data) -> {
            throw new UnsupportedOperationException("This server does not change client licences");
        });
        s.on(ClientRequest.class, ClientRequest.REMOVE, (m, data) -> {
            ClientRequest r = (ClientRequest) m;
            TreeEntry row = client(data, r.name);
            // mode bits (remove-client command, flag 1): 1 confirmed, 2 forced, 4 notify, 8 delete the stored data
            boolean forced = (r.mode & 2) != 0;
            if (r.flag == 1 && (r.mode & 1) == 0 && !forced) {
                throw new IllegalStateException("Removing client " + r.name + " needs a confirmation");
            }
            for (MonitorEntry e : data.sessions) {
                if (e.clientName.equalsIgnoreCase(r.name) && !forced) {
                    throw new IllegalStateException("Client " + r.name + " is busy: " + e.description);
                }
            }
            data.treeRows.remove(row);
            data.treeItems.remove(r.name);
            data.clientHardware.remove(r.name);
            if (forced && (r.mode & 8) != 0) {
                for (Iterator<BackupSet> i = data.backupSetRows.iterator(); i.hasNext();) {
                    if (i.next().clientName.equals(r.name)) {
                        i.remove();
                    }
                }
            }
            if (forced && (r.mode & 4) != 0) {
                data.sentNotices.add(r.name + ": removed (" + r.path + ")");
            }
            // a customer keeps its row when its last client goes
            boolean others = false;
            for (TreeEntry t : data.treeRows) {
                others |= t.customerId == row.customerId;
            }
            if (!others) {
                TreeEntry customer = new TreeEntry();
                customer.customerId = row.customerId;
                customer.displayName = row.displayName;
                customer.code = row.code;
                customer.flags = row.flags;
                data.treeRows.add(customer);
            }
        });
        s.on(ClientRequest.class, ClientRequest.QUERY_HARDWARE, (m, data) -> {
            ClientRequest r = (ClientRequest) m;
            client(data, r.name);
            List<String> ids = data.clientHardware.get(r.name);
            if (ids != null) {
                r.hardwareList.addAll(ids);
            }
        });
        s.on(ClientRequest.class, ClientRequest.RESET_HARDWARE, (m, data) -> {
            ClientRequest r = (ClientRequest) m;
            client(data, r.name);
            List<String> ids = data.clientHardware.get(r.name);
            if (ids == null || !ids.remove(r.hardwareId)) {
                throw new IllegalArgumentException("Client " + r.name + " is not bound to " + r.hardwareId);
            }
        });
        s.on(ModifyItemRequest.class, ModifyItemRequest.MODIFY, (m, data) -> {
            throw new UnsupportedOperationException("This server does not activate items with a key");
        });

        s.on(RemoveClientCheck.class, RemoveClientCheck.QUERY, (m, data) -> {
            RemoveClientCheck q = (RemoveClientCheck) m;
            String name = null;
            for (TreeEntry row : data.treeRows) {
                if (row.entryId == q.productId && row.name.length() > 0) {
                    name = row.name;
                }
            }
            for (RemoveClientCheck level : data.storageLevels) {
                if (level.clientName.equals(name)) {
                    q.clientName = level.clientName;
                    q.storageName = level.storageName;
                    q.currentSize = level.currentSize;
                    q.baseSize = level.baseSize;
                    q.capacity = level.capacity;
                    q.warningLevel = level.warningLevel;
                    q.emergencyLevel = level.emergencyLevel;
                    q.stopLevel = level.stopLevel;
                    return;
                }
            }
            throw new IllegalArgumentException("No storage for client " + q.productId);
        });

        s.on(ExportRequest.class, ExportRequest.CHECK, (m, data) -> {
            ExportRequest r = (ExportRequest) m;
            client(data, r.name);
            folder(data, r.path);
            Long written = data.exports.get(exportKey(r.path, r.name));
            r.existing = written == null ? 0L : written.longValue();
        });
        s.on(ExportRequest.class, ExportRequest.EXPORT, (m, data) -> {
            ExportRequest r = (ExportRequest) m;
            client(data, r.name);
            folder(data, r.path);
            if (data.exports.containsKey(exportKey(r.path, r.name)) && r.flag != 1L) {
                throw new IllegalStateException("An export of " + r.name + " already exists in " + r.path);
            }
            data.exports.put(exportKey(r.path, r.name), Long.valueOf(System.currentTimeMillis()));
        });
        s.on(ImportRequest.class, ImportRequest.CHECK, (m, data) -> {
            ImportRequest r = (ImportRequest) m;
            client(data, r.name);
            folder(data, r.path);
            if (!data.exports.containsKey(exportKey(r.path, r.name))) {
                throw new IllegalArgumentException("There is no export of " + r.name + " in " + r.path);
            }
            r.needed = storedSize(data, r.name);
            r.freeSpace = 0L;
            r.reserved = 0L;
            r.targetId = 0L;
            for (ImportInfo l : data.importLocations) {
                long free = l.total - l.used - l.reserved;
                r.freeSpace += l.total - l.used;
                r.reserved += l.reserved;
                if (r.targetId == 0L && free >= r.needed) {
                    r.targetId = l.id;
                }
            }
        });
        s.on(ImportRequest.class, ImportRequest.IMPORT, (m, data) -> {
            ImportRequest r = (ImportRequest) m;
            client(data, r.name);
            if (!data.exports.containsKey(exportKey(r.path, r.name))) {
                throw new IllegalArgumentException("There is no export of " + r.name + " in " + r.path);
            }
            // location 0: the data stays where it is stored (the first location)
            ImportInfo target = data.importLocations.isEmpty() ? null : data.importLocations.get(0);
            for (ImportInfo l : data.importLocations) {
                if (r.location > 0L && l.id == r.location) {
                    target = l;
                }
            }
            if (target == null || (r.location > 0L && target.id != r.location)) {
                throw new IllegalArgumentException("Unknown import location " + r.location);
            }
            long needed = storedSize(data, r.name);
            if (target.total - target.used - target.reserved < needed) {
                throw new IllegalStateException("Not enough free space in " + target.name);
            }
            target.used += needed;
        });
        s.on(ImportListRequest.class, ImportListRequest.QUERY, (m, data) -> m.records.addAll(data.importLocations));

        s.on(BackupRequest.class, BackupRequest.VALIDATE, (m, data) -> {
            BackupRequest r = (BackupRequest) m;
            client(data, r.name);
            folder(data, r.path);
            r.items.clear();
            r.maxSize = 0L;
            for (BackupSet set : data.backupSetRows) {
                if (set.clientName.equals(r.name)) {
                    r.items.add(set);
                    r.maxSize += set.size;
                }
            }
            if (r.items.isEmpty()) {
                throw new IllegalStateException("Client " + r.name + " has no backup sets");
            }
        });
        s.on(BackupRequest.class, BackupRequest.START, (m, data) -> {
            BackupRequest r = (BackupRequest) m;
            client(data, r.name);
            folder(data, r.path);
            if (r.items.isEmpty()) {
                throw new IllegalArgumentException("No backup sets to back up");
            }
            if (data.initialBackups.containsKey(r.name)) {
                throw new IllegalStateException("An initial backup of " + r.name + " is already running");
            }
            data.initialBackups.put(r.name, r.path);
        });

        s.on(CustomerUsageQuery.class, CustomerUsageQuery.QUERY, (m, data) -> {
            CustomerUsageQuery q = (CustomerUsageQuery) m;
            for (TreeEntry row : data.treeRows) {
                if (row.name.length() == 0 || (q.customerId != 0L && row.customerId != q.customerId)
                        || (q.productId != 0L && row.entryId != q.productId)) {
                    continue;
                }
                // per client: bytes backed up, free storage, used storage
                StatsEntry e = new StatsEntry();
                e.backedUp = storedSize(data, row.name);
                for (RemoveClientCheck level : data.storageLevels) {
                    if (level.clientName.equals(row.name)) {
                        e.maxFree = level.capacity - level.currentSize;
                        e.minFree = level.currentSize;
                    }
                }
                q.records.add(e);
            }
        });

        s.on(BackupQuery.class, BackupQuery.QUERY, (m, data) -> {
            BackupQuery q = (BackupQuery) m;
            String[] ids = q.path.split("[/\\\\]");
            if (q.mode != 9 || ids.length != 3) {
                throw new IllegalArgumentException("Unknown backup query " + q.mode + " " + q.path);
            }
            String client = null;
            for (TreeEntry row : data.treeRows) {
                if (String.valueOf(row.customerId).equals(ids[0]) && String.valueOf(row.entryId).equals(ids[1])) {
                    client = row.name;
                }
            }
            List<TreeEntry> items = client == null ? null : data.treeItems.get(client);
            if (items == null) {
                throw new IllegalArgumentException("Unknown client " + ids[1]);
            }
            for (TreeEntry item : items) {
                if (!String.valueOf(item.entryId).equals(ids[2])) {
                    continue;
                }
                if ((q.flags & 32768L) != 0L) {
                    q.records.add(item.displayName);
                } else if ((q.flags & 16384L) != 0L && q.records.isEmpty()) {
                    BackupSetOwner owner = new BackupSetOwner();
                    owner.setName = item.name;
                    owner.ownerName = client;
                    q.records.add(owner);
                }
            }
        });

        s.on(CustomerRequest.class, CustomerRequest.EXECUTE, (m, data) -> {
            // runs a backup of every client of the customer that is not busy
            CustomerRequest r = (CustomerRequest) m;
            List<TreeEntry> clients = new ArrayList<TreeEntry>();
            for (TreeEntry row : data.treeRows) {
                if (row.displayName.equals(r.customerName) && row.name.length() > 0) {
                    clients.add(row);
                }
            }
            if (clients.isEmpty()) {
                throw new IllegalArgumentException("Customer " + r.customerName + " has no clients");
            }
            long id = 0L;
            for (MonitorEntry e : data.sessions) {
                id = Math.max(id, e.sessionId);
            }
            for (TreeEntry row : clients) {
                boolean busy = false;
                for (MonitorEntry e : data.sessions) {
                    busy |= e.clientName.equalsIgnoreCase(row.name);
                }
                if (!busy && (row.statusFlags & 0x80) == 0) {
                    MonitorEntry e = new MonitorEntry();
                    e.type = 101;
                    e.sessionId = ++id;
                    e.name = row.name;
                    e.clientName = row.name;
                    e.description = "Backup requested for " + r.customerName;
                    e.start = new Date();
                    e.startTime = e.start;
                    data.sessions.add(e);
                }
            }
        });

        s.on(NodeListRequest.class, NodeListRequest.NODE_LIST, (m, data) -> m.entries.addAll(data.gridNodes));
        s.on(ClientInfoRequest.class, ClientInfoRequest.CLIENT_INFO, (m, data) -> {
            // node 0: the first node the client reported from
            ClientInfoRequest r = (ClientInfoRequest) m;
            for (Map.Entry<String, List<ds.api.ClientInfoItem>> e : data.clientInfo.entrySet()) {
                if (e.getKey().equals(r.clientId + "/" + r.nodeId)
                        || (r.nodeId == 0L && r.entries.isEmpty() && e.getKey().startsWith(r.clientId + "/"))) {
                    r.entries.clear();
                    r.entries.addAll(e.getValue());
                }
            }
        });
        s.on(NodeList.class, NodeList.CLIENT_INFO_LIST, (m, data) -> m.entries.addAll(data.serverVersions));
        s.on(KeyInfoRequest.class, KeyInfoRequest.KEY_STATUS, (m, data) ->
            ((KeyInfoRequest) m).flags = data.keyManagement.storeKeys ? 1L : 0L);
        s.on(KeyInfoRequest.class, KeyInfoRequest.KEY_INFO, (m, data) -> {
            // the keys of the client registered at timestamp
            KeyInfoEntry key = data.clientKeys.get(String.valueOf(((KeyInfoRequest) m).timestamp));
            if (key != null) {
                m.entries.add(key);
            }
        });

        s.on(DirectoryList.class, DirectoryList.LIST, (m, data) -> {
            DirectoryList r = (DirectoryList) m;
            if (r.folder.length() > 0) {
                folder(data, r.folder);
            }
            // "": the roots (a path without a separator once stripped: "C:\\", "/"); else the folder's children
            for (String path : data.serverFolders) {
                String p = strip(path);
                boolean root = p.indexOf('\\') < 0 && p.indexOf('/') < 0;
                if (r.folder.length() == 0 ? root : !root && parentOf(p).equalsIgnoreCase(strip(r.folder))) {
                    DirectoryList.Directory d = new DirectoryList.Directory();
                    d.name = path;
                    r.items.add(d);
                }
            }
        });
    }

    /** The tree row of a client; an unknown client is an error. */
    private static TreeEntry client(Data data, String name) {
        for (TreeEntry row : data.treeRows) {
            if (row.name.length() > 0 && row.name.equals(name)) {
                return row;
            }
        }
        throw new IllegalArgumentException("Unknown client " + name);
    }

    /** A known server folder, with or without its trailing separator; else an error. */
    private static void folder(Data data, String path) {
        for (String f : data.serverFolders) {
            if (strip(f).equalsIgnoreCase(strip(path))) {
                return;
            }
        }
        throw new IllegalArgumentException("The folder " + path + " does not exist on the server");
    }

    private static String exportKey(String path, String client) {
        return strip(path).toLowerCase() + "|" + client;
    }

    /** The bytes of a client's backup sets. */
    private static long storedSize(Data data, String client) {
        long size = 0L;
        for (BackupSet set : data.backupSetRows) {
            if (set.clientName.equals(client)) {
                size += set.size;
            }
        }
        return size;
    }

    /** The parent of a stripped path that is not a root: "C:\\a\\b" -> "C:\\a", "C:\\a" -> "C:", "/a" -> "". */
    private static String parentOf(String path) {
        return path.substring(0, Math.max(path.lastIndexOf('\\'), path.lastIndexOf('/')));
    }

    private static String strip(String path) {
        String s = path;
        while (s.endsWith("\\") || s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }
}
