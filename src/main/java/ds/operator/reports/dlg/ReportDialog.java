package ds.operator.reports.dlg;

import ds.api.abstractapi.ApiClient;
import ds.errmsg.Messages;
import ds.operator.DSOperator;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

/**
 * Options dialog of a report: the subclass adds its rows to the form, the dialog adds the
 * optional output file (where the report data is kept as XML) and OK/Cancel. OK sets result 1.
 * Used as it is, it is the options dialog of the numbered report types: a period of time.
 */
public class ReportDialog extends JDialog {

    /** 1 after OK, 0 otherwise. */
    public int result;

    /** The numbered report type, 0 for the dialogs of the named reports. */
    public final int type;

    public final ApiClient client;

    /** The report's header attributes. */
    public final ReportHeader header;

    /** The XML data file the report keeps, empty for none. */
    public String outputPath = "";

    public final JButton okButton = new JButton(Messages.get("button.ok"));
    public final JButton cancelButton = new JButton(Messages.get("button.cancel"));
    public final JTextField outputField = new JTextField(24);
    public JSpinner fromDate, toDate;

    private final JPanel form = new JPanel(new GridBagLayout());
    private int rows;

    public ReportDialog(DSOperator owner, boolean modal, ApiClient client) {
        this(owner, modal, client, 0);
    }

    protected ReportDialog(DSOperator owner, boolean modal, ApiClient client, int type) {
        super(owner, modal);
        this.client = client;
        this.type = type;
        this.header = new ReportHeader(client);
        setTitle(type > 0 ? Messages.format("report.options.type", type) : Messages.get("report.options.title"));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                outputPath = outputField.getText().trim();
                if (accept()) {
                    result = 1;
                    dispose();
                }
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                result = 0;
                dispose();
            }
        });
        if (type > 0)
            addPeriod();
    }

    /** Adds one labelled row to the form. */
    protected final void addRow(String label, JComponent field) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = rows++;
        c.insets = new Insets(3, 3, 3, 3);
        c.anchor = GridBagConstraints.WEST;
        form.add(new JLabel(label == null ? "" : label), c);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        form.add(field, c);
    }

    /** Adds the from and to dates: the last 30 days up to now. */
    protected final void addPeriod() {
        Calendar cal = Calendar.getInstance();
        Date now = cal.getTime();
        cal.add(Calendar.DAY_OF_MONTH, -30);
        fromDate = new JSpinner(new SpinnerDateModel(cal.getTime(), null, null, Calendar.DAY_OF_MONTH));
        toDate = new JSpinner(new SpinnerDateModel(now, null, null, Calendar.DAY_OF_MONTH));
        addRow(Messages.get("report.options.from"), fromDate);
        addRow(Messages.get("report.options.to"), toDate);
    }

    public Date getFromDate() {
        return (Date) fromDate.getValue();
    }

    public Date getToDate() {
        return (Date) toDate.getValue();
    }

    /** Reads the subclass's fields on OK; false keeps the dialog open. */
    protected boolean accept() {
        return true;
    }

    /** Lays the dialog out; shown by show(). */
    @Override
    @SuppressWarnings("deprecation")
    public void show() {
        if (getContentPane().getComponentCount() == 0) {
            addRow(Messages.get("report.options.output"), outputField);
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            buttons.add(okButton);
            buttons.add(cancelButton);
            form.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(form, BorderLayout.CENTER);
            getContentPane().add(buttons, BorderLayout.SOUTH);
            getRootPane().setDefaultButton(okButton);
            pack();
        }
        super.show();
    }
}
