// Part of the server stand-in (see StandIn): the handlers of the console's plain commands. They answer new
// customers, customer renames (the account, backup-set, share and quota lists name the customer as the tree does),
// client renames, the customer lock state, a client's backup or verification now (each
// recorded in the activity log), item titles, the file search of a client, the database's index rebuild and
// export, and account passwords, all from the state in Data.
package standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import ds.api.AccountItem;
import ds.api.BackupQuery;
import ds.api.BackupRequest;
import ds.api.BackupSet;
import ds.api.ClientQuery;
import ds.api.ClientRequest;
import ds.api.CustomerEntry;
import ds.api.CustomerRequest;
import ds.api.DatabaseRequest;
import ds.api.EventRecord;
import ds.api.ModifyItemRequest;
import ds.api.QuotaSettings;
import ds.api.RestoreLogEntry;
import ds.api.SessionRequest;
import ds.api.TreeEntry;

import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

final class CommandHandlers {

    /** Customer status bit 0x80 (CustomerNode.isLocked) in the high 16 bits of a tree row's flags. */
    private static final int LOCKED = 0x80 << 16;

    /** Restore log type of an activity the operator started. */
    private static final int OPERATOR = 9;

    private CommandHandlers() {
    }

    static void register(StandIn s) {
        s.on(CustomerRequest.class, CustomerRequest.CREATE, (m, data) -> {
            CustomerRequest r = (CustomerRequest) m;
            String name = r.customerName.trim();
            if (name.length() == 0) {
                throw new IllegalArgumentException("A customer needs a name");
            }
            long id = 0L;
            for (TreeEntry row : data.treeRows) {
                if (row.displayName.equalsIgnoreCase(name)) {
                    throw new IllegalStateException("Customer " + name + " already exists");
                }
                id = Math.max(id, row.customerId);
            }
            TreeEntry customer = new TreeEntry();
            customer.customerId = id + 1;
            customer.displayName = name;
            customer.code = String.format("CUST%02d", id + 1);
            data.treeRows.add(customer);
            // Find Customer lists it too: an account with no client yet
            AccountItem account = new AccountItem();
            account.accountId = customer.customerId;
            account.accountNo = account.customerNo = customer.code;
            account.accountName = account.customerName = name;
            data.accounts.add(account);
        });
        s.on(CustomerRequest.class, CustomerRequest.SET_STATE, (m, data) -> {
            CustomerRequest r = (CustomerRequest) m;
            if (r.mode != 1 && r.mode != 2) {
                throw new IllegalArgumentException("Unknown customer state " + r.mode);
            }
            for (TreeEntry row : customer(data, r.customerName)) {
                row.flags = r.mode == 2 ? row.flags | LOCKED : row.flags & ~LOCKED;
            }
        });
        s.on(ClientQuery.class, ClientQuery.RENAME_CUSTOMER, (m, data) -> {
            ClientQuery q = (ClientQuery) m;
            String name = q.name.trim();
            if (name.length() == 0) {
                throw new IllegalArgumentException("A customer needs a name");
            }
            boolean found = false;
            for (TreeEntry row : data.treeRows) {
                if (row.customerId != q.customerId && row.displayName.equalsIgnoreCase(name)) {
                    throw new IllegalStateException("Customer " + name + " already exists");
                }
            }
            for (TreeEntry row : data.treeRows) {
                if (row.customerId == q.customerId) {
                    row.displayName = name;
                    found = true;
                }
            }
            if (!found) {
                throw new IllegalArgumentException("Unknown customer " + q.customerId);
            }
            // every list that names the customer follows the tree
            for (AccountItem a : data.accounts) {
                if (a.accountId == q.customerId) {
                    a.accountName = a.customerName = name;
                }
            }
            for (AccountItem set : data.backupSets) {
                if (set.accountId == q.customerId) {
                    set.accountName = name;
                }
            }
            for (CustomerEntry c : data.shareCustomers) {
                if (c.accountId == q.customerId) {
                    c.customerName = name;
                }
            }
            for (QuotaSettings c : data.customerQuotas) {
                if (c.id == q.customerId) {
                    c.name = name;
                }
            }
        });
        s.on(ClientRequest.class, ClientRequest.RENAME, (m, data) -> {
            ClientRequest r = (ClientRequest) m;
            TreeEntry row = client(data, r.name);
            String name = r.extra.trim();
            if (name.length() == 0) {
                throw new IllegalArgumentException("A client needs a name");
            }
            for (TreeEntry t : data.treeRows) {
                if (t.name.equalsIgnoreCase(name)) {
                    throw new IllegalStateException("Client " + name + " already exists");
                }
            }
            row.name = name;
            List<TreeEntry> items = data.treeItems.remove(r.name);
            if (items != null) {
                data.treeItems.put(name, items);
            }
        });

        s.on(BackupRequest.class, BackupRequest.BACKUP, (m, data) -> activity((BackupRequest) m, data, "Backup"));
        s.on(BackupRequest.class, BackupRequest.VERIFY, (m, data) -> activity((BackupRequest) m, data, "Verification"));

        s.on(ModifyItemRequest.class, ModifyItemRequest.SET_TITLE, (m, data) -> {
            ModifyItemRequest r = (ModifyItemRequest) m;
            client(data, r.productName);
            if (r.title.trim().length() == 0) {
                throw new IllegalArgumentException("An item needs a title");
            }
            List<TreeEntry> items = data.treeItems.get(r.productName);
            if (items != null) {
                for (TreeEntry item : items) {
                    if (item.entryId == r.itemId && item.displayName.equals(r.name)) {
                        item.displayName = r.title;
                        return;
                    }
                }
            }
            throw new IllegalArgumentException("Client " + r.productName + " has no item " + r.name);
        });

        s.on(BackupQuery.class, BackupQuery.SEARCH, (m, data) -> {
            BackupQuery q = (BackupQuery) m;
            String[] ids = q.path.split("[/\\\\]");
            String client = null;
            for (TreeEntry row : data.treeRows) {
                if (ids.length == 2 && String.valueOf(row.customerId).equals(ids[0])
                        && String.valueOf(row.entryId).equals(ids[1]) && row.name.length() > 0) {
                    client = row.name;
                }
            }
            if (client == null) {
                throw new IllegalArgumentException("Unknown client " + q.path);
            }
            List<TreeEntry> items = data.treeItems.get(client);
            if (items != null) {
                for (TreeEntry item : items) {
                    if (matches(item.displayName, q.pattern)
                            && !q.records.contains(item.displayName)) {
                        q.records.add(item.displayName);
                    }
                }
            }
        });

        s.on(DatabaseRequest.class, DatabaseRequest.REBUILD_INDEX, (m, data) -> {
            // the index covers the customer tree, its items and the backup sets
            DatabaseRequest r = (DatabaseRequest) m;
            r.count = data.treeRows.size() + data.backupSetRows.size();
            for (List<TreeEntry> items : data.treeItems.values()) {
                r.count += items.size();
            }
            long id = 0L;
            for (EventRecord e : data.serverEvents) {
                id = Math.max(id, e.id);
            }
            EventRecord e = new EventRecord();
            e.id = id + 1;
            e.time = new Date();
            e.category = 4;
            e.userId = "operator";
            e.address = "127.0.0.1";
            e.description = "Database index rebuilt: " + r.count + " entries";
            data.serverEvents.add(e);
        });
        s.on(DatabaseRequest.class, DatabaseRequest.EXPORT, (m, data) -> {
            DatabaseRequest r = (DatabaseRequest) m;
            r.data = new ObjectMapper().disable(SerializationFeature.FAIL_ON_EMPTY_BEANS).writerWithDefaultPrettyPrinter().writeValueAsBytes(data);
            r.count = r.data.length;
        });

        s.on(SessionRequest.class, SessionRequest.SET_PASSWORD, (m, data) -> {
            SessionRequest r = (SessionRequest) m;
            if (!data.passwords.containsKey(r.user)) {
                client(data, r.user);
            }
            data.passwords.put(r.user, r.password);
        });
    }

    /** Records a backup or verification of every backup set of the client in the activity log. */
    private static void activity(BackupRequest r, Data data, String what) {
        TreeEntry row = client(data, r.name);
        if ((row.statusFlags & 0x80) != 0 || (row.flags & LOCKED) != 0) {
            throw new IllegalStateException("Client " + r.name + " is locked");
        }
        r.items.clear();
        r.maxSize = 0L;
        for (BackupSet set : data.backupSetRows) {
            if (set.clientName.equals(r.name)) {
                RestoreLogEntry e = new RestoreLogEntry();
                e.accountNo = row.code;
                e.clientNo = r.name;
                e.restoreType = OPERATOR;
                e.description = what + " of set " + set.name + " started by the operator";
                e.time = new Date();
                e.size = set.size;
                e.files = set.fileCount;
                e.backupSet = set.id;
                data.restoreLog.add(e);
                r.items.add(set);
                r.maxSize += set.size;
            }
        }
        if (r.items.isEmpty()) {
            throw new IllegalStateException("Client " + r.name + " has no backup sets");
        }
    }

    /** Whether name matches the pattern ('*' any characters, '?' one), ignoring case. */
    private static boolean matches(String name, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(name).matches();
    }

    /** The rows of a customer; an unknown customer is an error. */
    private static List<TreeEntry> customer(Data data, String name) {
        List<TreeEntry> rows = new java.util.ArrayList<TreeEntry>();
        for (TreeEntry row : data.treeRows) {
            if (row.displayName.equals(name)) {
                rows.add(row);
            }
        }
        if (rows.isEmpty()) {
            throw new IllegalArgumentException("Unknown customer " + name);
        }
        return rows;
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
}
