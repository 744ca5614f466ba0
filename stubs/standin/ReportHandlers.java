// Part of the server stand-in (see StandIn): the report handlers. They answer the report runners' data (the
// account's storage and its tools, backup/restore usage rows and the numbered reports' rows, account and customer
// quotas, failover records, the BLM groups and items), the export wizard's datasets, columns and records (as CSV or
// XML text), the server's licence file (LicenseQuery EXPORT), and refuse every licence activation.
package standin;

import ds.api.AccountQuery;
import ds.api.AccountQuota;
import ds.api.AccountRecord;
import ds.api.AccountRequest;
import ds.api.ApiObject;
import ds.api.ApiRequest;
import ds.api.ClientStorageQuery;
import ds.api.ColumnInfo;
import ds.api.ColumnListRequest;
import ds.api.DatasetListRequest;
import ds.api.FailoverQuery;
import ds.api.FailoverRecord;
import ds.api.LicenseQuery;
import ds.api.QuotaRequest;
import ds.api.QuotaSettings;
import ds.api.RecordsRequest;
import ds.api.ReportRequest;
import ds.api.RowInfo;
import ds.api.ToolRecord;
import ds.api.UsageRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ReportHandlers {

    /** One condition of RecordsRequest.filterText: Column = 'value', joined with " and ". */
    private static final Pattern RULE = Pattern.compile("(.+?) = '((?:[^']|'')*)'(?: and |$)");

    private ReportHandlers() {
    }

    static void register(StandIn s) {
        s.on(AccountQuery.class, AccountQuery.QUERY_TYPE, (m, data) -> {
            AccountRecord r = data.clientStorage.get(((AccountQuery) m).clientNo);
            if (r != null) {
                m.items.add(r);
            }
        });
        s.on(ClientStorageQuery.class, ClientStorageQuery.QUERY_TYPE, (m, data) -> {
            long id = ((ClientStorageQuery) m).storageId;
            ToolRecord tools = data.storageTools.get(String.valueOf(id));
            if (tools == null) {
                throw new IllegalArgumentException("Unknown storage " + id);
            }
            m.items.add(tools);
        });
        s.on(ReportRequest.class, ReportRequest.REQUEST_CODE, (m, data) -> {
            ReportRequest q = (ReportRequest) m;
            List<UsageRecord> rows = q.reportType > 0 ? data.reportRows.get(String.valueOf(q.reportType)) : data.usage;
            for (UsageRecord r : rows == null ? Collections.<UsageRecord>emptyList() : rows) {
                boolean inPeriod = (q.fromDate == null || !r.date.before(q.fromDate)) && (q.toDate == null || !r.date.after(q.toDate));
                boolean ofAccount = q.accountType.equals("A") || q.accountType.length() == 0 || r.clientName.equalsIgnoreCase(q.accountId);
                if (inPeriod && ofAccount) {
                    m.rows.add(r);
                }
            }
        });
        s.on(AccountRequest.class, AccountRequest.REQUEST_ACCOUNTS, (m, data) -> {
            AccountRequest q = (AccountRequest) m;
            for (AccountQuota a : data.accountQuotas) {
                if (q.accountName.length() > 0 && !q.accountName.equalsIgnoreCase(customerName(data, a.customerId))
                    || q.clientNo.length() > 0 && !a.clientNo.equalsIgnoreCase(q.clientNo)) {
                    continue;
                }
                m.results.add(a);
            }
        });
        s.on(QuotaRequest.class, QuotaRequest.REQUEST_QUOTAS, (m, data) -> {
            QuotaRequest q = (QuotaRequest) m;
            for (QuotaSettings c : data.customerQuotas) {
                // The account name of a search by account travels in clientNo.
                if (q.clientNo.length() == 0 || c.name.equalsIgnoreCase(q.clientNo)) {
                    m.results.add(c);
                }
            }
        });
        s.on(QuotaRequest.class, QuotaRequest.REQUEST_QUOTAS_FOR_CUSTOMER, (m, data) -> {
            for (QuotaSettings c : data.customerQuotas) {
                if (c.id == ((QuotaRequest) m).customerId) {
                    m.results.add(c);
                }
            }
        });
        s.on(FailoverQuery.class, FailoverQuery.QUERY_TYPE, (m, data) -> {
            FailoverQuery q = (FailoverQuery) m;
            for (FailoverRecord r : data.failover) {
                if (q.accountFilter != null && q.accountFilter.length() > 0 && !r.customerName.toLowerCase().contains(q.accountFilter.toLowerCase())
                    || q.clientFilter != null && q.clientFilter.length() > 0 && !r.clientNo.equalsIgnoreCase(q.clientFilter)) {
                    continue;
                }
                m.items.add(r);
            }
        });
        s.on(ApiRequest.class, ApiRequest.GROUPS, (m, data) -> m.results.addAll(data.blmGroups));
        s.on(ApiRequest.class, ApiRequest.ITEMS, (m, data) -> {
            List<ApiObject> items = data.blmItems.get(String.valueOf(((ApiRequest) m).parentId));
            if (items != null) {
                m.results.addAll(items);
            }
        });
        s.on(DatasetListRequest.class, DatasetListRequest.NAME, (m, data) -> m.items.addAll(data.datasets));
        s.on(ColumnListRequest.class, ColumnListRequest.NAME, (m, data) -> m.items.addAll(columns(data, ((ColumnListRequest) m).datasetId)));
        s.on(RecordsRequest.class, RecordsRequest.COUNT, (m, data) -> {
            RecordsRequest q = (RecordsRequest) m;
            q.count = records(data, q).size();
        });
        s.on(RecordsRequest.class, RecordsRequest.LOAD, (m, data) -> {
            RecordsRequest q = (RecordsRequest) m;
            List<ColumnInfo> columns = byIds(columns(data, q.datasetId), q.columnIds);
            List<Map<String, String>> records = records(data, q);
            if (q.rowLimit > 0 && records.size() > q.rowLimit) {
                records = records.subList(0, (int) q.rowLimit);
            }
            boolean csv = q.outputFormat.equals("csv");
            if (csv) {
                StringBuilder head = new StringBuilder();
                for (ColumnInfo c : columns) {
                    head.append(head.length() == 0 ? "" : ",").append(csvValue(c.title));
                }
                m.items.add(row(head.toString()));
            }
            for (Map<String, String> r : records) {
                StringBuilder line = new StringBuilder(csv ? "" : "<row>");
                for (int i = 0; i < columns.size(); i++) {
                    String v = r.get(columns.get(i).name);
                    v = v == null ? "" : v;
                    if (csv) {
                        line.append(i == 0 ? "" : ",").append(csvValue(v));
                    } else {
                        String tag = columns.get(i).name;
                        line.append('<').append(tag).append('>').append(v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                            .append("</").append(tag).append('>');
                    }
                }
                m.items.add(row(line.append(csv ? "" : "</row>").toString()));
            }
        });
        s.on(LicenseQuery.class, LicenseQuery.EXPORT, (m, data) -> {
            if (data.licenseFile == null || data.licenseFile.length == 0) {
                throw new IllegalStateException("The server has no licence");
            }
            ((LicenseQuery) m).license = data.licenseFile;
        });
        s.on(LicenseQuery.class, LicenseQuery.ACTIVATE, (m, data) -> {
            throw new IllegalStateException("Licence activation is refused by the licence server");
        });
    }

    private static String customerName(Data data, long customerId) {
        for (QuotaSettings c : data.customerQuotas) {
            if (c.id == customerId) {
                return c.name;
            }
        }
        return "";
    }

    private static List<ColumnInfo> columns(Data data, long datasetId) {
        List<ColumnInfo> columns = data.datasetColumns.get(String.valueOf(datasetId));
        if (columns == null) {
            throw new IllegalArgumentException("Unknown dataset " + datasetId);
        }
        return columns;
    }

    /** The columns of a comma list of ids, in its order. */
    private static List<ColumnInfo> byIds(List<ColumnInfo> columns, String ids) {
        List<ColumnInfo> result = new ArrayList<ColumnInfo>();
        for (String id : ids.split(",")) {
            for (ColumnInfo c : columns) {
                if (id.trim().equals(String.valueOf(c.id))) {
                    result.add(c);
                }
            }
        }
        return result;
    }

    /** The dataset's records that meet the filter, sorted by the sort columns. */
    private static List<Map<String, String>> records(Data data, RecordsRequest q) {
        List<ColumnInfo> columns = columns(data, q.datasetId);
        List<Map<String, String>> all = data.datasetRecords.get(String.valueOf(q.datasetId));
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        Matcher rule = RULE.matcher(q.filterText);
        List<String[]> rules = new ArrayList<String[]>();
        while (rule.find()) {
            rules.add(new String[] {rule.group(1), rule.group(2).replace("''", "'")});
        }
        for (Map<String, String> r : all == null ? Collections.<Map<String, String>>emptyList() : all) {
            boolean meets = true;
            for (String[] f : rules) {
                meets &= f[1].equalsIgnoreCase(r.get(f[0]));
            }
            if (meets) {
                result.add(r);
            }
        }
        final List<ColumnInfo> sort = q.sortColumnIds.length() == 0 ? new ArrayList<ColumnInfo>() : byIds(columns, q.sortColumnIds);
        Collections.sort(result, new Comparator<Map<String, String>>() {
            public int compare(Map<String, String> a, Map<String, String> b) {
                for (ColumnInfo c : sort) {
                    int rc = String.valueOf(a.get(c.name)).compareToIgnoreCase(String.valueOf(b.get(c.name)));
                    if (rc != 0) {
                        return rc;
                    }
                }
                return 0;
            }
        });
        return result;
    }

    private static String csvValue(String v) {
        return "\"" + v.replace("\"", "\"\"") + "\"";
    }

    private static RowInfo row(String text) {
        RowInfo r = new RowInfo();
        r.text = text;
        r.newLine = true;
        return r;
    }
}
