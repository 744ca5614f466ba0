/*
 * Modal dialog showing the statistical scan of one backup set in three tabs: a files table, a
 * protected-size table, and a chart with its options. The user picks a set through SelectSetDialog
 * with the button beside the read-only set field. chooseSet then calls loadSet, which requests the
 * scan rows from the server, gives each table its own copy and reloads the chart. Changing the
 * options reloads only the chart.
 */
package ds.operator.dialogs.drill;

import app.operator.dialogs.StatScanOptions;
import ds.api.ScanStatsRequest;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.operator.dialogs.filter.SelectSetDialog;
import ds.operator.dialogs.helper.StatScanChartPanel;
import ds.operator.tables.statscan.FileStatsTable;
import ds.operator.tables.statscan.ProtectedStatsTable;
import ds.operator.tables.statscan.RangeLabelTableModel;
import ds.pictures.Icons;
import ds.util.windows.BaseDialog;
import widgets.beans.IconButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.table.TableModel;

/**
 * The statistical scan of one backup set, picked in SelectSetDialog: the file and protected size
 * statistics per size range as tables, and the chosen series as a chart.
 */
public final class DrillDialog extends BaseDialog {

    ApiClient api;
    /**
     * Id of the set whose rows are shown, kept from the last loadSet.
     */
    long setId;
    final FileStatsTable fileStats = new FileStatsTable();
    final ProtectedStatsTable protectedStats = new ProtectedStatsTable();
    final StatScanOptions options = new StatScanOptions();
    /**
     * Built on the protected statistics table, so the chart follows the rows loadSet puts there.
     */
    final StatScanChartPanel chartPanel = new StatScanChartPanel(protectedStats, true);
    final JTextField setField = new JTextField(30);
    final JButton selectButton = new IconButton();
    final JButton closeButton = new IconButton();

    public DrillDialog(Frame owner, ApiClient api) {
        super(owner, true);
        this.api = api;
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(Messages.get("StatScan.title"));

        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(new JLabel(Messages.get("activitylog.backup_set")));
        setField.setEditable(false);
        top.add(setField);
        selectButton.setText("...");
        selectButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                chooseSet(false);
            }
        });
        top.add(selectButton);

        // An options change redraws the chart from the rows already loaded, without a new request.
        options.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                chartPanel.loadData(options);
            }
        });
        JPanel chartPage = new JPanel(new BorderLayout());
        chartPage.add(chartPanel, BorderLayout.CENTER);
        chartPage.add(options, BorderLayout.SOUTH);

        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab(Messages.get("StatScan.tab.files"), tableWithLabels(fileStats));
        tabs.addTab(Messages.get("StatScan.tab.protected"), tableWithLabels(protectedStats));
        tabs.addTab(Messages.get("StatScan.tab.chart"), chartPage);
        tabs.setPreferredSize(new Dimension(760, 420));

        closeButton.setIcon(Icons.CLOSE);
        closeButton.setText(Messages.get("button.close"));
        closeButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                setVisible(false);
                dispose();
            }
        });
        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        bottom.add(closeButton);

        getContentPane().add(top, BorderLayout.NORTH);
        getContentPane().add(tabs, BorderLayout.CENTER);
        getContentPane().add(bottom, BorderLayout.SOUTH);
        pack();
    }

    /** A scrolled table whose row header shows each row's size range. */
    private static JScrollPane tableWithLabels(TableModel model) {
        JTable table = new JTable(model);
        // Columns keep their widths, and the pane scrolls sideways instead of squeezing them.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // The model must also be a StatsSource or this cast throws; the row header table takes its
        // range labels from it.
        JTable labels = new JTable(new RangeLabelTableModel((ds.operator.tables.statscan.StatsSource) model));
        // Only the width of 140 matters for the row header; its height follows the main table.
        labels.setPreferredScrollableViewportSize(new Dimension(140, 0));
        JScrollPane scroll = new JScrollPane(table);
        scroll.setRowHeaderView(labels);
        return scroll;
    }

    /**
     * Lets the user pick a backup set and loads its scan; false when the choice was cancelled.
     */
    public final boolean chooseSet(boolean calledByFilterCall) {
        SelectSetDialog dialog = new SelectSetDialog(this, api, calledByFilterCall);
        dialog.setLocationRelativeTo(this);
        dialogTracker.register(dialog);
        // show blocks until the modal selection closes, so the tracker holds the dialog only while
        // it is up.
        dialog.show();
        dialogTracker.unregister(dialog);
        // Any result but OK leaves the current set and tables as they are.
        if (dialog.result != SelectSetDialog.OK_RESULT)
            return false;
        loadSet(dialog.selectedClientId, dialog.selectedItemName);
        return true;
    }

    /** Fetches the scan rows of the set and shows them in the tables and the chart. */
    public final void loadSet(long id, String name) {
        // The id and name are stored before the request, so they change even when the request
        // fails.
        setId = id;
        setField.setText(name);
        ScanStatsRequest msg = new ScanStatsRequest();
        msg.setId = id;
        try {
            api.send(msg, ScanStatsRequest.GET);
            // A server error in the reply is shown to the user, and a thrown exception is only
            // logged. Either way the tables are then filled from whatever rows the message holds.
            MessageDialogs.showApiError(this, msg);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        // Separate copies, so each table owns its own list of rows.
        fileStats.setRows(new ArrayList(msg.rows));
        protectedStats.setRows(new ArrayList(msg.rows));
        // Runs after the rows are set, because the chart reads them from the protected table.
        chartPanel.loadData(options);
    }
}
