// Part of the server stand-in (see StandIn): answers the log screens. The restore ("activity") log and the
// server and client event logs are searched with the request's filters (RestoreLogRequest, EventRequest
// COUNT/FETCH and their client forms, the error lists, the id-path conversion); DirectoryList lists the
// update folders and starts or stops the update from one of them.
package standin;

import ds.api.DirectoryList;
import ds.api.EventRecord;
import ds.api.EventRequest;
import ds.api.RestoreLogEntry;
import ds.api.RestoreLogRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class LogHandlers {

    private LogHandlers() {
    }

    static void register(StandIn s) {
        s.on(RestoreLogRequest.class, RestoreLogRequest.COUNT, (m, data) -> {
            RestoreLogRequest r = (RestoreLogRequest) m;
            r.rowCount = restoreLog(r, data).size();
        });
        s.on(RestoreLogRequest.class, RestoreLogRequest.FETCH, (m, data) -> {
            RestoreLogRequest r = (RestoreLogRequest) m;
            List<RestoreLogEntry> rows = restoreLog(r, data);
            long cap = r.topCount > 0 ? r.topCount : r.limit;
            r.rows.clear();
            r.rows.addAll(cap >= 0 && cap < rows.size() ? rows.subList(0, (int) cap) : rows);
        });
        s.on(EventRequest.class, EventRequest.COUNT, (m, data) -> count((EventRequest) m, data.serverEvents));
        s.on(EventRequest.class, EventRequest.COUNT_CLIENT, (m, data) -> count((EventRequest) m, data.clientEvents));
        s.on(EventRequest.class, EventRequest.FETCH, (m, data) -> fetch((EventRequest) m, data.serverEvents));
        s.on(EventRequest.class, EventRequest.FETCH_CLIENT, (m, data) -> fetch((EventRequest) m, data.clientEvents));
        s.on(EventRequest.class, EventRequest.errorsRequest, (m, data) -> {
            EventRequest r = (EventRequest) m;
            errors(r, events(r, data.serverEvents, false));
        });
        s.on(EventRequest.class, EventRequest.allErrorsRequest, (m, data) -> {
            EventRequest r = (EventRequest) m;
            errors(r, data.clientEvents);
        });
        s.on(EventRequest.class, EventRequest.CONVERT, (m, data) -> {
            EventRequest r = (EventRequest) m;
            StringBuilder names = new StringBuilder();
            for (String part : r.path.split("[/\\\\]+")) {
                if (part.length() > 0) {
                    String name = data.pathNames.get(part);
                    names.append('/').append(name != null ? name : part);
                }
            }
            r.path = names.toString();
        });
        s.on(DirectoryList.class, DirectoryList.request, (m, data) -> {
            m.items.addAll(data.updateFolders);
        });
        s.on(DirectoryList.class, DirectoryList.START_UPDATE, (m, data) -> {
            DirectoryList r = (DirectoryList) m;
            boolean known = false;
            for (DirectoryList.Directory d : data.updateFolders) {
                known |= d.name.equals(r.folder);
            }
            if (!known) {
                throw new IllegalArgumentException("There is no update folder " + r.folder);
            }
            if (data.runningUpdate.length() > 0) {
                throw new IllegalStateException("An update from " + data.runningUpdate + " is already running");
            }
            data.runningUpdate = r.folder;
        });
        s.on(DirectoryList.class, DirectoryList.STOP_UPDATE, (m, data) -> {
            DirectoryList r = (DirectoryList) m;
            if (data.runningUpdate.length() == 0) {
                throw new IllegalStateException("No update is running");
            }
            r.folder = data.runningUpdate;
            data.runningUpdate = "";
        });
    }

    private static List<RestoreLogEntry> restoreLog(RestoreLogRequest r, Data data) {
        List<RestoreLogEntry> rows = new ArrayList<RestoreLogEntry>();
        for (RestoreLogEntry e : data.restoreLog) {
            if (inRange(e.time, r.from, r.to)
                && (r.restoreType == 0 || e.restoreType == r.restoreType)
                && (r.customerNo.length() == 0 || e.accountNo.equalsIgnoreCase(r.customerNo))
                && (r.clientNo.length() == 0 || e.clientNo.equalsIgnoreCase(r.clientNo))
                && (r.backupSet == 0 || e.backupSet == r.backupSet)) {
                rows.add(e);
            }
        }
        Collections.sort(rows, new Comparator<RestoreLogEntry>() {
            public int compare(RestoreLogEntry a, RestoreLogEntry b) {
                return b.time.compareTo(a.time);
            }
        });
        return rows;
    }

    private static void count(EventRequest r, List<EventRecord> log) {
        r.matchCount = events(r, log, true).size();
    }

    private static void fetch(EventRequest r, List<EventRecord> log) {
        List<EventRecord> found = events(r, log, true);
        r.records.clear();
        r.records.addAll(r.limit > 0 && r.limit < found.size() ? found.subList(0, (int) r.limit) : found);
    }

    /** The events of log under the request's filters, newest first; excluding drops the excluded error ids. */
    private static List<EventRecord> events(EventRequest r, List<EventRecord> log, boolean excluding) {
        Set<Long> excluded = new HashSet<Long>();
        if (excluding) {
            for (String id : r.categoryIds.split(",")) {
                if (id.trim().length() > 0) {
                    excluded.add(Long.valueOf(id.trim()));
                }
            }
        }
        // -1 or 0 (an empty id field): any source; -2 and below: the system id -(v+2) of the client log
        long source = r.sourceId <= -2 ? -r.sourceId - 2 : r.sourceId == 0 ? -1 : r.sourceId;
        List<EventRecord> found = new ArrayList<EventRecord>();
        for (EventRecord e : log) {
            if (inRange(e.time, r.fromDate, r.toDate)
                && (r.category == 65535 || e.category == r.category)
                && (r.type == 65535 || e.type == r.type)
                && (r.userId.length() == 0 || e.userId.equalsIgnoreCase(r.userId))
                && (source == -1 || e.sourceId == source)
                && (r.eventNumber == 0 || e.eventNumber == r.eventNumber)
                && (r.selfHealingSource.length() == 0 || e.selfHealingSource.equals(r.selfHealingSource))
                && !excluded.contains(Long.valueOf(e.eventNumber))) {
                found.add(e);
            }
        }
        Collections.sort(found, new Comparator<EventRecord>() {
            public int compare(EventRecord a, EventRecord b) {
                return b.time.compareTo(a.time);
            }
        });
        return found;
    }

    /** One item per error number among events: the id is the number the search excludes by. */
    private static void errors(EventRequest r, List<EventRecord> events) {
        Map<Long, EventRecord> kinds = new LinkedHashMap<Long, EventRecord>();
        for (EventRecord e : events) {
            if (e.type != 2) {
                continue;
            }
            EventRecord kind = kinds.get(Long.valueOf(e.eventNumber));
            if (kind == null) {
                kind = new EventRecord();
                kind.id = e.eventNumber;
                kind.eventNumber = e.eventNumber;
                kind.type = e.type;
                kind.category = e.category;
                kind.description = e.description;
                kinds.put(Long.valueOf(e.eventNumber), kind);
            }
            kind.count++;
        }
        r.items.clear();
        r.items.addAll(kinds.values());
    }

    private static boolean inRange(Date time, Date from, Date to) {
        return (from == null || !time.before(from)) && (to == null || !time.after(to));
    }
}
