// Part of the server stand-in (see StandIn): answers client checks, the sharing and unsharing of clients and
// customers, the storage items with their trash (list, defaults, emptying), the storage groups' add/update/delete,
// the levels of the backup-set tree and the statistical scans of the backup sets.
package standin;

import ds.api.AccountItem;
import ds.api.ClientCheckItem;
import ds.api.ClientCheckRequest;
import ds.api.ClientRecord;
import ds.api.ClientShareRequest;
import ds.api.CustomerEntry;
import ds.api.CustomerRequest;
import ds.api.ExtendRequest;
import ds.api.ItemInfo;
import ds.api.ListRequest;
import ds.api.ScanStatsRequest;
import ds.api.SelectSetRequest;
import ds.api.StorageGroup;
import ds.api.StorageGroupMessage;
import ds.api.TrashEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class ShareHandlers {

    /** The client type the check dialogs send (DS-Clients). */
    static final long CHECKED_TYPE = 5;

    private ShareHandlers() {
    }

    static void register(StandIn s) {
        s.on(ClientCheckRequest.class, ClientCheckRequest.LIST, (m, data) -> {
            if (((ClientCheckRequest) m).clientType != CHECKED_TYPE) {
                return;
            }
            for (ClientRecord c : data.shareClients) {
                ClientCheckItem item = new ClientCheckItem();
                item.accountId = c.accountId;
                item.clientId = c.clientId;
                item.clientNo = c.clientNo;
                item.accountNo = c.accountNo;
                item.customerName = c.customerName;
                m.responseItems.add(item);
            }
        });
        s.on(ClientCheckRequest.class, ClientCheckRequest.CHECK, (m, data) -> {
            if (m.requestItems.isEmpty()) {
                throw new Exception("No clients to check");
            }
            StringBuilder failed = new StringBuilder();
            for (Object o : m.requestItems) {
                ClientCheckItem item = (ClientCheckItem) o;
                String verdict = verdict(data, item);
                data.clientChecks.put(item.clientId, verdict);
                if (!"OK".equals(verdict)) {
                    failed.append(failed.length() == 0 ? "" : "; ").append(item.clientNo).append(": ").append(verdict);
                }
            }
            if (failed.length() > 0) {
                throw new Exception("Check failed for " + failed);
            }
        });

        s.on(ClientShareRequest.class, ClientShareRequest.QUERY, (m, data) -> {
            ClientShareRequest q = (ClientShareRequest) m;
            boolean shared = sharedMode(q.mode, 2, 4);
            for (ClientRecord c : data.shareClients) {
                if (data.sharedClientIds.contains(c.clientId) == shared) {
                    q.responseData.add(c);
                }
            }
        });
        s.on(ClientShareRequest.class, ClientShareRequest.UPDATE, (m, data) -> {
            ClientShareRequest q = (ClientShareRequest) m;
            boolean share = !sharedMode(q.mode, 2, 4);
            if (q.requestData.isEmpty()) {
                throw new Exception("No clients selected");
            }
            for (Object o : q.requestData) {
                long id = ((ClientRecord) o).clientId;
                if (client(data, id) == null) {
                    throw new Exception("No client " + id);
                }
                if (data.sharedClientIds.contains(id) == share) {
                    throw new Exception("Client " + id + (share ? " is already shared" : " is not shared"));
                }
            }
            for (Object o : q.requestData) {
                Long id = ((ClientRecord) o).clientId;
                if (share) {
                    data.sharedClientIds.add(id);
                } else {
                    data.sharedClientIds.remove(id);
                }
            }
        });

        s.on(CustomerRequest.class, CustomerRequest.LIST, (m, data) -> {
            boolean shared = sharedMode(((CustomerRequest) m).mode, 1, 3);
            for (CustomerEntry c : data.shareCustomers) {
                if (data.sharedCustomerIds.contains(c.accountId) == shared) {
                    m.incoming.add(c);
                }
            }
        });
        s.on(CustomerRequest.class, CustomerRequest.SUBMIT, (m, data) -> {
            boolean share = !sharedMode(((CustomerRequest) m).mode, 1, 3);
            if (m.outgoing.isEmpty()) {
                throw new Exception("No customers selected");
            }
            for (Object o : m.outgoing) {
                long id = ((CustomerEntry) o).accountId;
                if (customer(data, id) == null) {
                    throw new Exception("No customer " + id);
                }
                if (data.sharedCustomerIds.contains(id) == share) {
                    throw new Exception("Customer " + id + (share ? " is already shared" : " is not shared"));
                }
            }
            for (Object o : m.outgoing) {
                Long id = ((CustomerEntry) o).accountId;
                if (share) {
                    data.sharedCustomerIds.add(id);
                } else {
                    data.sharedCustomerIds.remove(id);
                }
            }
        });

        s.on(ListRequest.class, ListRequest.LIST, (m, data) -> {
            m.items.addAll(data.storageItems);
        });
        s.on(ExtendRequest.class, ExtendRequest.GET_DEFAULTS, (m, data) -> {
            ((ExtendRequest) m).defaultDays = data.trashDays;
        });
        s.on(ExtendRequest.class, ExtendRequest.LIST_TRASH, (m, data) -> {
            for (TrashEntry e : data.trash) {
                if (e.itemId == ((ExtendRequest) m).itemId) {
                    m.items.add(e);
                }
            }
        });
        s.on(ExtendRequest.class, ExtendRequest.EXTEND, (m, data) -> {
            ExtendRequest q = (ExtendRequest) m;
            if (item(data, q.itemId) == null) {
                throw new Exception("No storage item " + q.itemId);
            }
            ItemInfo target = item(data, q.targetId);
            if (q.targetId != 0 && (target == null || (target.type != 3 && target.type != 4))) {
                throw new Exception("Item " + q.targetId + " cannot take the trash");
            }
            if (q.days < 0 || q.threads < 1) {
                throw new Exception("Days must be 0 or more and threads 1 or more");
            }
            long before = System.currentTimeMillis() - q.days * 86400000L;
            for (Iterator<TrashEntry> it = data.trash.iterator(); it.hasNext();) {
                TrashEntry e = it.next();
                if (e.itemId == q.itemId && e.deleted < before) {
                    it.remove();
                }
            }
        });

        s.on(StorageGroupMessage.class, StorageGroupMessage.ADD, (m, data) -> {
            StorageGroup g = (StorageGroup) m.items.get(0);
            checkName(data, g);
            StorageGroup added = new StorageGroup();
            for (StorageGroup other : data.storageGroups) {
                added.id = Math.max(added.id, other.id);
            }
            added.id++;
            added.name = g.name.trim();
            data.storageGroups.add(added);
        });
        s.on(StorageGroupMessage.class, StorageGroupMessage.UPDATE, (m, data) -> {
            StorageGroup g = (StorageGroup) m.items.get(0);
            StorageGroup old = group(data, g.id);
            checkName(data, g);
            old.name = g.name.trim();
        });
        s.on(StorageGroupMessage.class, StorageGroupMessage.DELETE, (m, data) -> {
            long id = ((StorageGroupMessage) m).groupId;
            StorageGroup old = group(data, id);
            if (id == data.storageGroupId) {
                throw new Exception("Storage group " + old.name + " is in use by the web portal");
            }
            data.storageGroups.remove(old);
        });

        s.on(SelectSetRequest.class, SelectSetRequest.LIST, (m, data) -> {
            SelectSetRequest q = (SelectSetRequest) m;
            List<String> seen = new ArrayList<String>();
            for (AccountItem set : data.backupSets) {
                String key;
                if (q.level == 0) {
                    key = String.valueOf(set.accountId);
                } else if (q.level == 1 && set.accountId == q.accountId) {
                    key = set.ownerCode;
                } else if (q.level == 2 && set.accountId == q.accountId && set.ownerCode.equals(q.ownerCode)) {
                    key = String.valueOf(set.clientId);
                } else {
                    continue;
                }
                if (!seen.contains(key)) {
                    seen.add(key);
                    q.items.add(set);
                }
            }
        });
        s.on(ScanStatsRequest.class, ScanStatsRequest.GET, (m, data) -> {
            long id = ((ScanStatsRequest) m).setId;
            for (AccountItem set : data.backupSets) {
                if (set.clientId == id) {
                    if (data.scanStats.containsKey(id)) {
                        m.rows.addAll(data.scanStats.get(id));
                    }
                    return;
                }
            }
            throw new Exception("No backup set " + id);
        });
    }

    /** Modes: the first lists/changes the unshared ones (share), the second the shared ones (unshare). */
    private static boolean sharedMode(long mode, int share, int unshare) throws Exception {
        if (mode != share && mode != unshare) {
            throw new Exception("Unknown mode " + mode);
        }
        return mode == unshare;
    }

    /** A client passes when the server knows it as sent and its account belongs to a customer. */
    private static String verdict(Data data, ClientCheckItem item) {
        ClientRecord c = client(data, item.clientId);
        if (c == null) {
            return "unknown client";
        }
        if (c.accountId != item.accountId || !c.clientNo.equals(item.clientNo)) {
            return "registered under account " + c.accountId + " as " + c.clientNo;
        }
        if (customer(data, c.accountId) == null) {
            return "account " + c.accountNo + " has no customer";
        }
        return "OK";
    }

    private static void checkName(Data data, StorageGroup g) throws Exception {
        if (g.name == null || g.name.trim().isEmpty()) {
            throw new Exception("A storage group needs a name");
        }
        for (StorageGroup other : data.storageGroups) {
            if (other.id != g.id && other.name.equalsIgnoreCase(g.name.trim())) {
                throw new Exception("Storage group " + other.name + " exists");
            }
        }
    }

    private static StorageGroup group(Data data, long id) throws Exception {
        for (StorageGroup g : data.storageGroups) {
            if (g.id == id) {
                return g;
            }
        }
        throw new Exception("No storage group " + id);
    }

    private static ClientRecord client(Data data, long id) {
        for (ClientRecord c : data.shareClients) {
            if (c.clientId == id) {
                return c;
            }
        }
        return null;
    }

    private static CustomerEntry customer(Data data, long accountId) {
        for (CustomerEntry c : data.shareCustomers) {
            if (c.accountId == accountId) {
                return c;
            }
        }
        return null;
    }

    private static ItemInfo item(Data data, long id) {
        for (ItemInfo i : data.storageItems) {
            if (i.id == id) {
                return i;
            }
        }
        return null;
    }
}
