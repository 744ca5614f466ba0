// Part of the server stand-in (see StandIn): answers the VDR and activity-chart requests. Virtualization
// servers (EntryBatch READ/LIST/ADD/UPDATE/DELETE), the VDR lists and connection check, the data-map sessions
// (OperationRequest OPEN/GET_DATA_MAP/GET_NODES/GET_HOSTS/CLOSE), the vCenter restore default, records and save,
// the VDR job settings and VM rows (VdrConfigMessage), the Hyper-V servers, the folders of a server
// (UpdateFolderMessage), the systems (ListRequest.SYSTEMS) and the activity distribution (ActivityQuery).
package standin;

import ds.api.ActivityQuery;
import ds.api.DataMapNode;
import ds.api.EntryBatch;
import ds.api.EventFilter;
import ds.api.ListRequest;
import ds.api.OperationRequest;
import ds.api.RestoreEntryRequest;
import ds.api.RestoreRecord;
import ds.api.ServerEntry;
import ds.api.TreeEntry;
import ds.api.UpdateFolderMessage;
import ds.api.VdrConfig;
import ds.api.VdrConfigMessage;
import ds.api.VdrInfo;
import ds.api.VdrListMessage;
import ds.api.VdrListRequest;
import ds.api.VirtualServerListMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class VdrHandlers {

    private VdrHandlers() {
    }

    static void register(StandIn s) {
        s.on(EntryBatch.class, EntryBatch.READ, (m, data) -> listServers((EntryBatch) m, data));
        s.on(EntryBatch.class, EntryBatch.LIST, (m, data) -> listServers((EntryBatch) m, data));
        s.on(EntryBatch.class, EntryBatch.ADD, (m, data) -> {
            for (Object o : m.entries) {
                ServerEntry e = (ServerEntry) o;
                if (e.address.trim().isEmpty()) {
                    throw new IllegalArgumentException("A server needs an address");
                }
                long id = 0;
                for (ServerEntry old : data.vdrServers) {
                    id = Math.max(id, old.id);
                }
                e.id = id + 1;
                e.name = e.address;
                data.vdrServers.add(e);
            }
        });
        s.on(EntryBatch.class, EntryBatch.UPDATE, (m, data) -> {
            for (Object o : m.entries) {
                ServerEntry e = (ServerEntry) o;
                ServerEntry old = server(data, e.id);
                old.address = e.address;
                old.name = e.address;
                old.user = e.user;
                old.password = e.password;
                old.type = e.type;
            }
        });
        s.on(EntryBatch.class, EntryBatch.DELETE, (m, data) -> {
            for (Object o : m.entries) {
                data.vdrServers.remove(server(data, ((ServerEntry) o).id));
            }
        });

        s.on(VdrListRequest.class, VdrListRequest.LIST, (m, data) -> {
            m.results.clear();
            m.results.addAll(data.vdrs);
        });
        s.on(VdrListRequest.class, VdrListRequest.CHECK_CONNECTIONS, (m, data) -> {
            m.results.clear();
            for (Object o : ((VdrListRequest) m).inputs) {
                m.results.add(vdr(data, ((VdrInfo) o).id));
            }
        });
        s.on(VdrListMessage.class, VdrListMessage.LIST, (m, data) -> {
            m.items.clear();
            m.items.addAll(data.vdrs);
        });

        s.on(OperationRequest.class, OperationRequest.OPEN, (m, data) -> {
            OperationRequest r = (OperationRequest) m;
            if ((vdr(data, r.firstId).flags & 1) == 0) {
                throw new IllegalStateException("VDR " + vdr(data, r.firstId).name + " is not reachable");
            }
            server(data, r.secondId);
            data.dataMapSessions.add(r.firstId + ":" + r.secondId);
            r.thirdId = 0;
            r.message = "";
        });
        s.on(OperationRequest.class, OperationRequest.GET_DATA_MAP, (m, data) -> {
            OperationRequest r = (OperationRequest) m;
            List<DataMapNode> nodes = session(data, r);
            m.results.clear();
            if (nodes == null) {
                r.thirdId = 1;
                r.message = server(data, r.secondId).address + ": no data map";
                return;
            }
            for (DataMapNode n : nodes) {
                if (n.type != 3) {
                    m.results.add(n);
                }
            }
        });
        s.on(OperationRequest.class, OperationRequest.GET_NODES, (m, data) -> section((OperationRequest) m, data, false));
        s.on(OperationRequest.class, OperationRequest.GET_HOSTS, (m, data) -> section((OperationRequest) m, data, true));
        s.on(OperationRequest.class, OperationRequest.CLOSE, (m, data) -> {
            OperationRequest r = (OperationRequest) m;
            session(data, r);
            data.dataMapSessions.remove(r.firstId + ":" + r.secondId);
            m.results.clear();
        });

        s.on(RestoreEntryRequest.class, RestoreEntryRequest.GET_DEFAULT, (m, data) -> {
            m.results.clear();
            m.results.add(data.restoreDefault);
        });
        s.on(RestoreEntryRequest.class, RestoreEntryRequest.LIST, (m, data) -> {
            m.results.clear();
            m.results.addAll(data.restoreRecords);
            ((RestoreEntryRequest) m).resultId = data.restoreId;
        });
        s.on(RestoreEntryRequest.class, RestoreEntryRequest.SAVE, (m, data) -> {
            data.restoreRecords.clear();
            for (Object o : m.entries) {
                RestoreRecord record = (RestoreRecord) o;
                vdr(data, record.vdrId);
                server(data, record.serverId);
                record.childCount = 0;
                data.restoreRecords.add(record);
            }
            ((RestoreEntryRequest) m).resultId = ++data.restoreId;
        });

        s.on(VdrConfigMessage.class, VdrConfigMessage.GET_CONFIG, (m, data) -> jobConfig((VdrConfigMessage) m, data));
        s.on(VdrConfigMessage.class, VdrConfigMessage.GET_RESTORE_MODE, (m, data) -> jobConfig((VdrConfigMessage) m, data));
        s.on(VdrConfigMessage.class, VdrConfigMessage.LIST, (m, data) -> {
            m.items.clear();
            List<VdrConfig> rows = data.vdrVmConfigs.get(key((VdrConfigMessage) m));
            if (rows != null) {
                m.items.addAll(rows);
            }
        });
        s.on(VdrConfigMessage.class, VdrConfigMessage.SAVE, (m, data) -> {
            VdrConfigMessage c = (VdrConfigMessage) m;
            VdrConfig config = (VdrConfig) m.items.get(0);
            config.flags = c.flags;
            data.vdrJobConfigs.put(key(c), config);
            List<VdrConfig> rows = new ArrayList<VdrConfig>();
            for (Object o : m.entries) {
                rows.add((VdrConfig) o);
            }
            data.vdrVmConfigs.put(key(c), rows);
        });
        s.on(VirtualServerListMessage.class, VirtualServerListMessage.LIST, (m, data) -> {
            m.items.clear();
            m.items.addAll(data.virtualServers);
        });

        s.on(UpdateFolderMessage.class, UpdateFolderMessage.LIST_FOLDERS, (m, data) -> {
            m.items.clear();
            List<String> paths = data.vdrFolders.get(String.valueOf(((UpdateFolderMessage) m).serverId));
            if (paths != null) {
                m.items.addAll(paths);
            }
        });
        s.on(UpdateFolderMessage.class, UpdateFolderMessage.UPDATE_FOLDER, (m, data) -> {
            UpdateFolderMessage u = (UpdateFolderMessage) m;
            // "root\a\new\" (root = the server) becomes "a/new"
            String[] names = u.path.split("\\\\");
            StringBuilder path = new StringBuilder();
            for (int i = 1; i < names.length; i++) {
                if (!names[i].isEmpty()) {
                    path.append(path.length() > 0 ? "/" : "").append(names[i]);
                }
            }
            String key = String.valueOf(u.serverId);
            if (!data.vdrFolders.containsKey(key)) {
                data.vdrFolders.put(key, new ArrayList<String>());
            }
            List<String> paths = data.vdrFolders.get(key);
            if (path.length() == 0 || paths.contains(path.toString())) {
                u.resultCode = 1;
                return;
            }
            paths.add(path.toString());
            u.resultCode = 0;
        });

        s.on(ListRequest.class, ListRequest.SYSTEMS, (m, data) -> {
            m.items.clear();
            m.items.addAll(data.systems);
        });
        s.on(ActivityQuery.class, ActivityQuery.DISTRIBUTION, (m, data) -> {
            ActivityQuery q = (ActivityQuery) m;
            m.items.clear();
            for (String system : data.activities.keySet()) {
                if (q.sourceId != -1 && !system.equals(String.valueOf(q.sourceId))) {
                    continue;
                }
                for (EventFilter a : data.activities.get(system)) {
                    boolean running = a.toDate.getTime() == 0;
                    if (!a.fromDate.before(q.toTime) || (!running && !a.toDate.after(q.fromTime))) {
                        continue;
                    }
                    // the dialog sends the picked account's number or the picked client's name
                    if (!q.accountNo.isEmpty() && !q.accountNo.equals(accountOf(data, a.sourceName))
                            || !q.clientNo.isEmpty() && !q.clientNo.equals(a.sourceName)) {
                        continue;
                    }
                    m.items.add(a);
                }
            }
        });
    }

    private static void listServers(EntryBatch m, Data data) {
        m.results.clear();
        for (ServerEntry e : data.vdrServers) {
            e.name = e.address;
            m.results.add(e);
        }
    }

    /** The account number (customer code) of the client named name in the tree, "" for none. */
    private static String accountOf(Data data, String name) {
        for (TreeEntry row : data.treeRows) {
            if (row.name.length() > 0 && row.name.equals(name)) {
                return row.code;
            }
        }
        return "";
    }

    private static ServerEntry server(Data data, long id) {
        for (ServerEntry e : data.vdrServers) {
            if (e.id == id) {
                return e;
            }
        }
        throw new IllegalArgumentException("No virtualization server " + id);
    }

    private static VdrInfo vdr(Data data, long id) {
        for (VdrInfo v : data.vdrs) {
            if (v.id == id) {
                return v;
            }
        }
        throw new IllegalArgumentException("No VDR " + id);
    }

    /** The data map of the request's open session (null when the server has none). */
    private static List<DataMapNode> session(Data data, OperationRequest r) {
        if (!data.dataMapSessions.contains(r.firstId + ":" + r.secondId)) {
            throw new IllegalStateException("No open session for VDR " + r.firstId + " and server " + r.secondId);
        }
        return data.dataMaps.get(String.valueOf(r.secondId));
    }

    /** The nodes (or hosts) below the vSphere named in the request, up to the next vSphere. */
    private static void section(OperationRequest r, Data data, boolean hosts) {
        List<DataMapNode> nodes = session(data, r);
        r.results.clear();
        boolean inside = false;
        for (Iterator<DataMapNode> i = (nodes == null ? new ArrayList<DataMapNode>() : nodes).iterator(); i.hasNext();) {
            DataMapNode n = i.next();
            if (n.type == 1) {
                inside = n.name.equals(r.name);
            } else if (inside && (n.type == 3) == hosts) {
                r.results.add(n);
            }
        }
    }

    private static String key(VdrConfigMessage m) {
        return m.jobType + "/" + m.jobId + "/" + m.clientId;
    }

    private static void jobConfig(VdrConfigMessage m, Data data) {
        m.items.clear();
        VdrConfig config = data.vdrJobConfigs.get(key(m));
        if (config != null) {
            m.items.add(config);
        }
    }
}
