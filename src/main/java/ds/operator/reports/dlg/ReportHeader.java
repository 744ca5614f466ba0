package ds.operator.reports.dlg;

import ds.api.abstractapi.ApiClient;

/**
 * The header attributes every report's XML root carries: the server the report comes from.
 * Values are quoted with ' so that the runners' escaping leaves the string intact.
 */
public final class ReportHeader {

    private final String server;

    public ReportHeader(ApiClient client) {
        Object name = client == null ? null : client.getProperties().get("MachineName");
        this.server = name == null ? "" : String.valueOf(name);
    }

    public String toXml() {
        return " Server='" + server.replace("'", "`") + "'";
    }

    public String formatAttributes() {
        return toXml();
    }

    public String getXmlAttributes() {
        return toXml();
    }
}
