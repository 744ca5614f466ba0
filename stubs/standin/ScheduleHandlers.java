// Part of the server stand-in (see StandIn): answers the report schedules — the schedule rows of a report
// definition (ScheduleRequest), their targets (ReportSelection), the schedule list and the report definitions
// (ScheduleListMessage), the validation links of a schedule (ScheduleValidationMessage), the clients of a
// schedule entry (ClientListMessage) and the account/client list of the pickers (ClientQuery).
package standin;

import ds.api.AccountItem;
import ds.api.ClientListMessage;
import ds.api.ClientQuery;
import ds.api.ReportDefinition;
import ds.api.ReportOptions;
import ds.api.ReportSelection;
import ds.api.ReportTarget;
import ds.api.ScheduleClient;
import ds.api.ScheduleClientLink;
import ds.api.ScheduleEntry;
import ds.api.ScheduleListMessage;
import ds.api.ScheduleRequest;
import ds.api.ScheduleValidationMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class ScheduleHandlers {

    private ScheduleHandlers() {
    }

    static void register(StandIn s) {
        s.on(ScheduleRequest.class, ScheduleRequest.LOAD, (m, data) -> {
            ScheduleRequest r = (ScheduleRequest) m;
            long kind = r.requestType != 0 ? r.requestType : r.command;
            ArrayList list = new ArrayList();
            for (ReportOptions o : data.reportSchedules) {
                if (o.reportId == r.reportId && o.reportType == kind) {
                    list.add(o);
                }
            }
            r.results = r.serverEntries = list;
        });
        s.on(ScheduleRequest.class, ScheduleRequest.SAVE, (m, data) -> {
            ScheduleRequest r = (ScheduleRequest) m;
            ArrayList list = new ArrayList();
            for (Object item : r.items) {
                ReportOptions o = (ReportOptions) item;
                if (o.reportId <= 0 || !hasReport(data, o.reportId)) {
                    throw new IllegalArgumentException("Report " + o.reportId + " does not exist");
                }
                o.optionId = o.optionsId = ++data.reportScheduleId;
                data.reportSchedules.add(o);
                list.add(o);
            }
            r.results = r.serverEntries = list;
        });
        s.on(ScheduleRequest.class, ScheduleRequest.UPDATE, (m, data) -> {
            for (Object item : m.items) {
                ReportOptions o = (ReportOptions) item;
                long id = id(o.optionId, o.optionsId);
                int i = indexOf(data.reportSchedules, id);
                if (i < 0) {
                    throw new IllegalArgumentException("Schedule " + id + " does not exist");
                }
                o.optionId = o.optionsId = id;
                data.reportSchedules.set(i, o);
            }
        });
        s.on(ScheduleRequest.class, ScheduleRequest.DELETE, (m, data) -> {
            for (Object item : m.items) {
                ReportOptions o = (ReportOptions) item;
                long id = id(o.optionId, o.optionsId);
                int i = indexOf(data.reportSchedules, id);
                if (i >= 0) {
                    data.reportSchedules.remove(i);
                }
                removeTargets(data, id);
            }
        });
        s.on(ReportSelection.class, ReportSelection.SAVE, (m, data) -> {
            ReportSelection r = (ReportSelection) m;
            long id = id(r.optionId, r.optionsId);
            if (indexOf(data.reportSchedules, id) < 0) {
                throw new IllegalArgumentException("Schedule " + id + " does not exist");
            }
            removeTargets(data, id);
            for (Object item : r.items) {
                ReportTarget t = (ReportTarget) item;
                t.optionId = t.optionsId = id;
                data.reportTargets.add(t);
            }
        });
        s.on(ReportSelection.class, ReportSelection.LOAD, (m, data) -> {
            ReportSelection r = (ReportSelection) m;
            long id = id(r.optionId, r.optionsId);
            r.items.clear();
            for (ReportTarget t : data.reportTargets) {
                if (t.optionId == id) {
                    r.items.add(t);
                }
            }
        });
        s.on(ScheduleListMessage.class, ScheduleListMessage.LOAD, (m, data) -> {
            m.entries = new ArrayList(data.scheduleEntries);
            m.items = new ArrayList(data.reportDefinitions);
        });
        s.on(ScheduleValidationMessage.class, ScheduleValidationMessage.LOAD, (m, data) -> {
            List<ScheduleClientLink> links = data.scheduleLinks.get(((ScheduleValidationMessage) m).scheduleId);
            m.entries = links == null ? new ArrayList() : new ArrayList(links);
        });
        s.on(ScheduleValidationMessage.class, ScheduleValidationMessage.VALIDATE, (m, data) -> {
            ScheduleValidationMessage r = (ScheduleValidationMessage) m;
            for (Object item : r.original) {
                ScheduleClientLink link = (ScheduleClientLink) item;
                for (Map.Entry<Long, List<ScheduleClientLink>> other : data.scheduleLinks.entrySet()) {
                    if (other.getKey() == r.scheduleId) {
                        continue;
                    }
                    for (ScheduleClientLink taken : other.getValue()) {
                        // an all-clients link (0) overlaps every link of the same entry
                        if (taken.entryId == link.entryId
                            && (taken.clientId == 0 || link.clientId == 0 || taken.clientId == link.clientId)) {
                            r.error.summary = "Schedule entry " + entryName(data, link.entryId)
                                + " is already validated by report " + reportName(data, other.getKey());
                            return;
                        }
                    }
                }
            }
        });
        s.on(ScheduleValidationMessage.class, ScheduleValidationMessage.SAVE, (m, data) -> {
            ScheduleValidationMessage r = (ScheduleValidationMessage) m;
            if (!hasReport(data, r.scheduleId)) {
                throw new IllegalArgumentException("Report " + r.scheduleId + " does not exist");
            }
            data.scheduleLinks.put(r.scheduleId, new ArrayList<ScheduleClientLink>(r.original));
        });
        s.on(ClientListMessage.class, ClientListMessage.LOAD, (m, data) -> {
            long entryId = ((ClientListMessage) m).entryId;
            m.entries = new ArrayList();
            for (ScheduleClient c : data.scheduleClients) {
                if (c.entryId == 0 || c.entryId == entryId) {
                    m.entries.add(c);
                }
            }
        });
        s.on(ClientQuery.class, ClientQuery.QUERY_TYPE, (m, data) -> {
            ClientQuery q = (ClientQuery) m;
            m.items = new ArrayList();
            for (AccountItem a : data.accounts) {
                // a customer with no client yet is answered to a search by customer name alone
                boolean listed = a.clientNo.length() > 0 || (q.customerFilter != null && q.customerFilter.length() > 0);
                if (listed && contains(a.customerName, q.customerFilter) && contains(a.accountNo, q.accountFilter)
                    && contains(a.clientNo, q.clientFilter)
                    && (q.maxResults <= 0 || m.items.size() < q.maxResults)) {
                    m.items.add(a);
                }
            }
        });
    }

    private static boolean contains(String value, String filter) {
        return filter == null || value.toLowerCase().contains(filter.toLowerCase());
    }

    private static long id(long optionId, long optionsId) {
        return optionId != 0 ? optionId : optionsId;
    }

    private static int indexOf(List<ReportOptions> list, long id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).optionId == id) {
                return i;
            }
        }
        return -1;
    }

    private static void removeTargets(Data data, long optionId) {
        for (Iterator<ReportTarget> i = data.reportTargets.iterator(); i.hasNext();) {
            if (i.next().optionId == optionId) {
                i.remove();
            }
        }
    }

    private static boolean hasReport(Data data, long id) {
        for (ReportDefinition d : data.reportDefinitions) {
            if (d.id == id) {
                return true;
            }
        }
        return false;
    }

    private static String reportName(Data data, long id) {
        for (ReportDefinition d : data.reportDefinitions) {
            if (d.id == id) {
                return d.name;
            }
        }
        return "";
    }

    private static String entryName(Data data, long id) {
        for (ScheduleEntry e : data.scheduleEntries) {
            if (e.id == id) {
                return e.name;
            }
        }
        return String.valueOf(id);
    }
}
