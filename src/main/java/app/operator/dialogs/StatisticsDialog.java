/*
 * Fills a read-only form of twelve fields from up to four server requests, all run from the
 * constructor before the dialog is packed. load picks the matching client rows from the tree
 * listing, then totals the backup sets of those clients. Only when a single product is named does
 * loadClient add the reported version, the next backup time and the current activity. Filling
 * stops where a failure occurs: an API error shown by showApiError in load, or an exception logged
 * by the constructor, leaves the later fields empty, but the dialog still opens.
 */
package app.operator.dialogs;

import ds.api.BackupSet;
import ds.api.BackupSetsListRequest;
import ds.api.ClientInfoItem;
import ds.api.ClientInfoRequest;
import ds.api.MonitorEntry;
import ds.api.MonitorListRequest;
import ds.api.TreeEntry;
import ds.api.TreeListRequest;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.operator.DSOperator;
import ds.pictures.Icons;
import ds.util.DateTime;
import ds.util.locale.NumberFormats;
import ds.util.windows.BaseDialog;

import java.awt.GridBagLayout;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Statistics of one client (product) or of all clients of one customer: the client's type,
 * version, backups, activity and lock state, and the totals of the backup sets.
 */
public final class StatisticsDialog extends BaseDialog {

    /**
     * All fields are read-only. In customer mode the product, type, version, status and lock
     * fields stay empty.
     */
    public JTextField customerField = field();
    public JTextField productField = field();
    public JTextField typeField = field();
    public JTextField versionField = field();
    public JTextField lastBackupField = field();
    public JTextField nextBackupField = field();
    public JTextField statusField = field();
    public JTextField lockField = field();
    public JTextField clientsField = field();
    public JTextField setsField = field();
    public JTextField filesField = field();
    public JTextField sizeField = field();
    public JLabel customerLabel;
    public JLabel productLabel;
    public JLabel typeLabel;
    public JLabel versionLabel;
    public JLabel lastBackupLabel;
    public JLabel nextBackupLabel;
    public JLabel statusLabel;
    public JLabel lockLabel;

    private final ApiClient api;

    /** customer or product names what is shown; the other is null. */
    public StatisticsDialog(DSOperator owner, boolean modal, String customer, String product, ApiClient api) {
        super(owner, true);
        this.api = api;
        setTitle(Messages.getString("statistics.title"));
        getContentPane().setLayout(new GridBagLayout());
        customerLabel = FormRows.row(getContentPane(), 0, "statistics.customer", customerField);
        productLabel = FormRows.row(getContentPane(), 1, "statistics.product", productField);
        typeLabel = FormRows.row(getContentPane(), 2, "statistics.type", typeField);
        versionLabel = FormRows.row(getContentPane(), 3, "statistics.version", versionField);
        lastBackupLabel = FormRows.row(getContentPane(), 4, "statistics.lastbackup", lastBackupField);
        nextBackupLabel = FormRows.row(getContentPane(), 5, "statistics.nextbackup", nextBackupField);
        statusLabel = FormRows.row(getContentPane(), 6, "statistics.status", statusField);
        lockLabel = FormRows.row(getContentPane(), 7, "statistics.lock", lockField);
        FormRows.row(getContentPane(), 8, "statistics.clients", clientsField);
        FormRows.row(getContentPane(), 9, "statistics.sets", setsField);
        FormRows.row(getContentPane(), 10, "statistics.files", filesField);
        FormRows.row(getContentPane(), 11, "statistics.size", sizeField);
        JButton close = FormRows.button("button.close", Icons.CLOSE);
        close.addActionListener(e -> {
            setVisible(false);
            dispose();
        });
        FormRows.buttons(getContentPane(), 12, close);
        // Loading runs before pack so the window is sized to the filled texts. An exception is
        // logged, and the dialog is still shown with whatever was filled.
        try {
            load(customer, product);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        pack();
    }

    private static JTextField field() {
        JTextField f = new JTextField(24);
        f.setEditable(false);
        return f;
    }

    private void load(String customer, String product) throws Exception {
        TreeListRequest tree = new TreeListRequest();
        api.execute(tree, TreeListRequest.TYPE);
        // A result of 1 from showApiError means an error was shown; the dialog then stays with
        // every field empty.
        if (MessageDialogs.showApiError(this, tree) == 1) {
            return;
        }
        // the clients shown: the one named, or every client of the customer
        List<String> clients = new ArrayList<String>();
        for (int i = 0; i < tree.items.size(); i++) {
            TreeEntry row = (TreeEntry) tree.items.get(i);
            // By precedence this reads product != null ? (name equals product) : (displayName
            // equals customer and name not empty), so in customer mode rows without a client name
            // are skipped. Every match is collected, and customerField ends with the display name
            // of the last one.
            if (product != null ? row.name.equals(product) : row.displayName.equals(customer) && row.name.length() > 0) {
                clients.add(row.name);
                customerField.setText(row.displayName);
                if (product != null) {
                    productField.setText(row.name);
                    typeField.setText(row.productCode);
                    // Lock reads yes when bit 0x80 is set in statusFlags, or in the part of flags
                    // from bit 16 up. For example, flags 0x00800000 shifted right by 16 is 0x80,
                    // which gives yes.
                    lockField.setText(yesNo((row.statusFlags & 0x80L) != 0L || (row.flags >>> 16 & 0x80) != 0));
                }
            }
        }
        // The number of matching rows. It is zero when nothing matched, and then the set totals
        // below also stay zero.
        clientsField.setText(String.valueOf(clients.size()));

        BackupSetsListRequest sets = new BackupSetsListRequest();
        api.execute(sets, BackupSetsListRequest.ID);
        if (MessageDialogs.showApiError(this, sets) == 1) {
            return;
        }
        // Sets are matched to the collected clients by exact name. Count, file count and size are
        // summed as long, and last keeps the latest lastBackup, skipping sets that have none.
        long count = 0L, files = 0L, size = 0L;
        Date last = null;
        for (int i = 0; i < sets.items.size(); i++) {
            BackupSet set = (BackupSet) sets.items.get(i);
            if (clients.contains(set.clientName)) {
                count++;
                files += set.fileCount;
                size += set.size;
                if (set.lastBackup != null && (last == null || set.lastBackup.after(last))) {
                    last = set.lastBackup;
                }
            }
        }
        NumberFormat format = NumberFormats.getFormat();
        setsField.setText(format.format(count));
        filesField.setText(format.format(files));
        sizeField.setText(format.format(size));
        // Shows N/A when no matched set has a backup time. nextBackupField starts as N/A, and only
        // loadClient can replace it.
        lastBackupField.setText(last == null ? "N/A" : dateText(last));
        nextBackupField.setText("N/A");
        if (product != null) {
            loadClient(product);
        }
    }

    /** The version the client reported and what it is doing now. */
    private void loadClient(String product) throws Exception {
        // Neither request in this method is checked with showApiError. The defaults N/A and idle
        // are set after each request, so they remain when no entry matches.
        ClientInfoRequest info = new ClientInfoRequest();
        info.clientId = product;
        api.execute(info, ClientInfoRequest.CLIENT_INFO);
        versionField.setText("N/A");
        // A code-12 value that is not a whole number throws NumberFormatException out through
        // load; the constructor logs it, and the status field is left empty.
        for (int i = 0; i < info.entries.size(); i++) {
            ClientInfoItem item = (ClientInfoItem) info.entries.get(i);
            // Code 4 carries the version text; if there are several code-4 entries, the last one
            // wins.
            if (item.code == 4L) {
                versionField.setText(item.value);
            } else if (item.code == 12L) {
                // the next scheduled backup, in seconds (as code 10, the time the information came)
                nextBackupField.setText(dateText(new Date(Long.parseLong(item.value) * 1000L)));
            }
        }
        MonitorListRequest monitor = new MonitorListRequest();
        api.execute(monitor, MonitorListRequest.QUERY);
        statusField.setText(Messages.getString("statistics.status.idle"));
        for (int i = 0; i < monitor.records.size(); i++) {
            MonitorEntry entry = (MonitorEntry) monitor.records.get(i);
            // Client names are compared ignoring case, and the description of the last matching
            // record wins; with no match the status stays idle.
            if (entry.clientName.equalsIgnoreCase(product)) {
                statusField.setText(entry.description);
            }
        }
    }

    private static String yesNo(boolean yes) {
        // Uses the yes/no button texts with every '^' removed.
        return Messages.getString(yes ? "button.yes" : "button.no").replace("^", "");
    }

    private static String dateText(Date date) {
        // Sets a DateTime to the date's milliseconds and returns its text form.
        DateTime d = new DateTime();
        d.setTime(date.getTime());
        return d.toString();
    }
}
