// Part of the server stand-in (see StandIn): answers the views of the console. Backup-set lists, the storage
// objects of a storage path (list, deltas, verify, optimize), object restores with their status, download and
// record list, the running sessions and the activity records of a watched session (streamed while it is open),
// the storage levels of the clients, and the version information the launch check reads.
package standin;

import ds.api.BackupSet;
import ds.api.BackupSetsListRequest;
import ds.api.BackupSetsRequest;
import ds.api.BlockEntry;
import ds.api.BlockRequest;
import ds.api.DownloadRequest;
import ds.api.FileEntry;
import ds.api.FileListRequest;
import ds.api.MonitorEntry;
import ds.api.MonitorListRequest;
import ds.api.PlatformBlockRequest;
import ds.api.RemoveClientCheck;
import ds.api.RestoreRequest;
import ds.api.ServerAttribute;
import ds.api.SessionRequest;
import ds.api.VersionInfoMessage;
import ds.api.abstractapi.ApiMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

final class ViewHandlers {

    /** Records already sent on each open session stream (the OPEN message of the stream). */
    private static final Map<ApiMessage, Integer> SENT = new WeakHashMap<ApiMessage, Integer>();

    private ViewHandlers() {
    }

    static void register(StandIn s) {
        s.on(BackupSetsListRequest.class, BackupSetsListRequest.ID, (m, data) -> m.items.addAll(data.backupSetRows));
        s.on(BackupSetsRequest.class, BackupSetsRequest.ID, (m, data) -> m.items.addAll(data.backupSetRows));

        s.on(BlockRequest.class, BlockRequest.REQUEST_KIND, (m, data) -> {
            BlockRequest r = (BlockRequest) m;
            String path = r.path.replace('\\', '/');
            if (r.mode == 0 || r.mode == 2) {
                for (BlockEntry e : objects(data, path)) {
                    if (r.deltaId == 0 || e.deltaId == r.deltaId) {
                        r.blocks.add(e);
                    }
                }
            } else if (r.mode == 1) {
                long id = objectId(path);
                for (BlockEntry e : objects(data, storageOf(path))) {
                    if (e.deltaId == id) {
                        r.blocks.add(e);
                    }
                }
            } else if (r.mode == 3) {
                BlockEntry e = find(data, storageOf(path), objectId(path));
                if (e.refCount > 0) {
                    throw new Exception("Object " + e.objectID + " is referenced " + e.refCount + " times");
                }
                e.verified = new Date();
            } else {
                throw new Exception("Unknown block request mode " + r.mode);
            }
        });
        s.on(PlatformBlockRequest.class, PlatformBlockRequest.REQUEST_KIND, (m, data) -> {
            PlatformBlockRequest r = (PlatformBlockRequest) m;
            String storage = r.pathId1 + "/" + r.pathId2 + "/" + r.pathId3 + "/" + r.pathId4 + "/" + r.pathId5 + "/"
                + r.pathId6 + ".*";
            BlockEntry e = find(data, storage, r.objectID);
            if ((e.flags & 0x8000L) == 0) {
                throw new Exception("Object " + e.objectID + " needs no optimizing");
            }
            // optimizing merges the object's deltas into it
            e.flags &= ~0x8000L;
            e.deltaCount = 0;
            e.modified = new Date();
        });

        s.on(RestoreRequest.class, RestoreRequest.OP_START, (m, data) -> {
            RestoreRequest r = (RestoreRequest) m;
            BlockEntry e = find(data, r.storagePath.replace('\\', '/'), r.fileId);
            if (e.refCount > 0) {
                throw new Exception("Object " + e.objectID + " is referenced and cannot be restored alone");
            }
            long id = 1;
            for (RestoreRequest o : data.restores) {
                id = Math.max(id, o.sessionId + 1);
            }
            RestoreRequest kept = new RestoreRequest();
            kept.sessionId = id;
            kept.fileId = r.fileId;
            kept.flags = r.flags;
            kept.name = r.name;
            kept.storagePath = r.storagePath;
            data.restores.add(kept);
            r.sessionId = id;
            r.state = 0;
            r.progress = 0;
        });
        s.on(RestoreRequest.class, RestoreRequest.OP_STATUS, (m, data) -> {
            RestoreRequest r = (RestoreRequest) m;
            RestoreRequest kept = restore(data, r.sessionId);
            // each poll moves the preparation on by half
            kept.progress = Math.min(100, kept.progress + 50);
            kept.state = kept.progress >= 100 ? 2 : 1;
            r.state = kept.state;
            r.progress = kept.progress;
        });
        s.on(DownloadRequest.class, DownloadRequest.OP_OPEN, (m, data) -> {
            DownloadRequest r = (DownloadRequest) m;
            RestoreRequest kept = restore(data, r.sessionId);
            if (kept.state != 2) {
                throw new Exception("Restore " + r.sessionId + " is not ready");
            }
            r.totalSize = content(data, kept).length;
        });
        s.on(DownloadRequest.class, DownloadRequest.OP_READ, (m, data) -> {
            DownloadRequest r = (DownloadRequest) m;
            byte[] all = content(data, restore(data, r.sessionId));
            int from = (int) Math.min(r.received, all.length);
            int to = (int) Math.min(all.length, from + Math.max(1, r.chunkSize));
            r.chunk = Arrays.copyOfRange(all, from, to);
        });
        s.on(DownloadRequest.class, DownloadRequest.OP_CLOSE, (m, data) ->
            data.restores.remove(restore(data, ((DownloadRequest) m).sessionId)));
        s.on(FileListRequest.class, FileListRequest.OP_LIST, (m, data) -> {
            FileListRequest r = (FileListRequest) m;
            RestoreRequest kept = restore(data, r.sessionId);
            FileEntry e = new FileEntry();
            // objects with records (flag 0x20) hold one record range: the whole content
            e.kind = (kept.flags & 0x20L) != 0 ? 1 : 0;
            e.length = content(data, kept).length;
            r.entries.add(e);
        });

        s.on(MonitorListRequest.class, MonitorListRequest.LIST, (m, data) -> m.records.addAll(data.sessions));
        s.on(MonitorListRequest.class, MonitorListRequest.QUERY, (m, data) -> m.records.addAll(data.sessions));
        s.on(SessionRequest.class, SessionRequest.OPEN, (m, data) -> {
            SessionRequest r = (SessionRequest) m;
            Long id = Long.valueOf(r.sessionId);
            Integer sent = SENT.get(m);
            if (sent == null) {
                if (session(data, r.sessionId) == null) {
                    throw new Exception("Session " + r.sessionId + " is not running");
                }
                sent = Integer.valueOf(0);
                if (!data.watchedSessions.contains(id)) {
                    data.watchedSessions.add(id);
                }
            }
            List<MonitorEntry> all = new ArrayList<MonitorEntry>();
            for (MonitorEntry e : data.sessionRecords) {
                if (e.sessionId == r.sessionId) {
                    all.add(e);
                }
            }
            r.records = new ArrayList(all.subList(Math.min(sent.intValue(), all.size()), all.size()));
            r.header.more = data.watchedSessions.contains(id) && session(data, r.sessionId) != null;
            if (r.header.more) {
                SENT.put(m, Integer.valueOf(all.size()));
            } else {
                SENT.remove(m);
            }
        });
        s.on(SessionRequest.class, SessionRequest.CLOSE, (m, data) ->
            data.watchedSessions.remove(Long.valueOf(((SessionRequest) m).sessionId)));

        s.on(RemoveClientCheck.class, RemoveClientCheck.LIST, (m, data) -> m.records.addAll(data.storageLevels));

        s.on(VersionInfoMessage.class, VersionInfoMessage.COMMAND, (m, data) -> {
            Object flag = data.properties.get("PlatformFlag");
            m.attributes.add(attribute("Platform", Integer.valueOf(2).equals(flag) ? "LINUX" : "WINDOWS"));
            m.attributes.add(attribute("MachineName", String.valueOf(data.properties.get("MachineName"))));
            // the versions of the server's components and the minimum versions it asks of its clients
            for (ds.api.ClientInfoEntry v : data.serverVersions) {
                m.attributes.add(attribute(v.name, v.value));
            }
        });
    }

    private static ServerAttribute attribute(String name, String value) {
        ServerAttribute a = new ServerAttribute();
        a.name = name;
        a.value = value;
        return a;
    }

    private static List<BlockEntry> objects(Data data, String storage) throws Exception {
        List<BlockEntry> list = data.storageObjects.get(storage);
        if (list == null) {
            throw new Exception("No storage " + storage);
        }
        return list;
    }

    /** "1/2/3/4/5/6.42" -> "1/2/3/4/5/6.*" */
    private static String storageOf(String objectPath) {
        return objectPath.substring(0, objectPath.lastIndexOf('.') + 1) + "*";
    }

    private static long objectId(String objectPath) {
        return Long.parseLong(objectPath.substring(objectPath.lastIndexOf('.') + 1));
    }

    private static BlockEntry find(Data data, String storage, long objectId) throws Exception {
        for (BlockEntry e : objects(data, storage)) {
            if (e.objectID == objectId) {
                return e;
            }
        }
        throw new Exception("No object " + objectId + " in " + storage);
    }

    private static RestoreRequest restore(Data data, long sessionId) throws Exception {
        for (RestoreRequest r : data.restores) {
            if (r.sessionId == sessionId) {
                return r;
            }
        }
        throw new Exception("No restore " + sessionId);
    }

    private static byte[] content(Data data, RestoreRequest r) throws Exception {
        String text = data.objectContents.get(String.valueOf(r.fileId));
        if (text == null) {
            throw new Exception("Object " + r.fileId + " holds no data");
        }
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static MonitorEntry session(Data data, long sessionId) {
        for (MonitorEntry e : data.sessions) {
            if (e.sessionId == sessionId) {
                return e;
            }
        }
        return null;
    }
}
