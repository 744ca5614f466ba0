package ds.operator.schedule.report;

/**
 * The labels of the report items that IndexListModel lists by index.
 */
final class ReportItems {

    static String[] labels = new String[0];

    private ReportItems() {
    }
}
