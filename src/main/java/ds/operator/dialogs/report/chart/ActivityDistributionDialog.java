/*
 * Shows a modal activity-distribution report: the user picks a date and time range, a customer or
 * client, and a system, and the found activities are drawn as bars on a Gantt chart. The
 * constructor builds the layout, wires every listener, sets default times and fills the system
 * combo from the server when connected. The find button turns the fields into an ActivityQuery,
 * runs it, sorts the returned items and rebuilds the chart rows from them. The sorted list is kept
 * in activities, and each chart task stores its position in that list, so selecting a task fills
 * the detail table and activating it opens an event log for the same item. Dragging a range on the
 * chart writes the chosen start and end back into the date pickers and time fields.
 */
package ds.operator.dialogs.report.chart;

import ds.api.ListRequest;
import ds.api.ItemInfo;
import ds.api.EventFilter;
import ds.api.AccountItem;
import ds.api.ActivityQuery;
import ds.api.abstractapi.ApiClient;
import widgets.beans.StyledTextField;
import widgets.beans.DatePickerPanel;
import widgets.beans.IconButton;
import ds.chart.gantt.GanttScrollPane;
import ds.chart.gantt.RowList;
import ds.chart.gantt.RowGroup;
import ds.chart.gantt.Task;
import ds.chart.gantt.TaskActivationListener;
import ds.chart.gantt.DateRangeListener;
import ds.chart.gantt.TaskSelectionListener;
import ds.operator.DSOperator;
import app.operator.dialogs.EventLogDialog;
import app.operator.dialogs.ReportSelectDialog;
import app.operator.dialogs.ClientSelectDialog;
import app.operator.dialogs.ClientSelectDialog2;
import ds.operator.tables.ActivityTableModel;
import ds.operator.tables.SizeRenderer;
import ds.operator.util.ActivityPalette;
import ds.operator.util.PaletteEntry;
import ds.util.TableLayoutSaver;
import ds.util.ComboItem;
import ds.util.SwingUtils;
import ds.util.TextUtil;
import ds.util.locale.ClientNoComparator;
import ds.util.windows.BaseDialog;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.errmsg.ErrorLogger;
import ds.help.HelpTopics;
import ds.pictures.Icons;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Активность
 */
public final class ActivityDistributionDialog extends BaseDialog {
    /**
     * Server client used for the system list at construction and for the distribution query, and
     * passed to the select and event-log dialogs.
     */
    final ApiClient api;
    /**
     * Result items of the last find, in sorted order. Each chart task's index is a position in
     * this list, so the selection and activation listeners read it by index. Each find replaces
     * the whole list, and it starts empty.
     */
    List activities = new ArrayList();
    /**
     * Backs the detail table, which holds either no item or the one selected activity (see
     * selectActivity).
     */
    private ActivityTableModel activityTableModel = new ActivityTableModel();
    /**
     * Gives each activity id a row label, used both for sorting and for grouping bars into rows,
     * and a map of colors keyed by Long id.
     */
    ActivityPalette activityColors = new ActivityPalette();
    private IconButton closeButton;
    private IconButton findButton;
    private JButton selectButton;
    private ButtonGroup sourceGroup;
    GanttScrollPane ganttChart;
    JComboBox activityCombo;
    DatePickerPanel fromDate;
    DatePickerPanel toDate;
    private JLabel fromLabel;
    private JLabel toLabel;
    private JLabel zoomLabel;
    private JPanel chartPanel;
    private JPanel detailPanel;
    private JPanel selectPanel;
    private JScrollPane tableScroll;
    private JLabel accountLabel;
    private JLabel systemIdLabel;
    JRadioButton customerRadio;
    JRadioButton dsClientRadio;
    private JSlider zoomSlider;
    private JTable detailTable;
    /**
     * Read-only; it is filled only from the select dialog and cleared whenever the radio choice
     * changes. On find its text becomes either the account number or the client number of the
     * query, depending on the radio.
     */
    JTextField accountField;
    /**
     * Both time fields hold "HH:mm" text of at most five characters and are parsed on find by
     * SwingUtils.parseShortTime.
     */
    StyledTextField fromTimeField;
    StyledTextField toTimeField;

    public ActivityDistributionDialog(DSOperator operator, ApiClient apiClient) {
        super(operator, true);
        this.api = apiClient;
        sourceGroup = new ButtonGroup();
        chartPanel = new JPanel();
        ganttChart = new GanttScrollPane();
        detailPanel = new JPanel();
        tableScroll = new JScrollPane();
        detailTable = new JTable();
        selectPanel = new JPanel();
        fromLabel = new JLabel();
        toLabel = new JLabel();
        fromDate = new DatePickerPanel();
        toDate = new DatePickerPanel();
        fromTimeField = new StyledTextField();
        toTimeField = new StyledTextField();
        customerRadio = new JRadioButton();
        dsClientRadio = new JRadioButton();
        accountLabel = new JLabel();
        accountField = new JTextField();
        selectButton = new IconButton(false);
        zoomLabel = new JLabel();
        zoomSlider = new JSlider();
        systemIdLabel = new JLabel();
        activityCombo = new JComboBox();
        findButton = new IconButton();
        closeButton = new IconButton();
        setTitle(Messages.getString("ActivityDistribution.title"));
        // Closing the window hides and disposes the dialog, the same as the close button.
        addWindowListener(new WindowAdapter() {
            @Override
            public final void windowClosing(WindowEvent e) {
                setVisible(false);
                dispose();
            }
        });
        getContentPane().setLayout(new GridBagLayout());
        chartPanel.setBorder(BorderFactory.createEtchedBorder());
        chartPanel.setLayout(new GridBagLayout());
        ganttChart.setMinimumSize(new Dimension(500, 170));
        ganttChart.setPreferredSize(new Dimension(500, 220));
        GridBagConstraints _constraints0;
        _constraints0 = new GridBagConstraints();
        _constraints0.fill = GridBagConstraints.BOTH;
        _constraints0.weightx = 1.0;
        _constraints0.weighty = 1.0;
        _constraints0.insets = new Insets(3, 3, 3, 3);
        chartPanel.add(ganttChart, _constraints0);
        GridBagConstraints _constraints1;
        _constraints1 = new GridBagConstraints();
        _constraints1.gridwidth = 2;
        _constraints1.fill = GridBagConstraints.BOTH;
        _constraints1.weightx = 1.0;
        _constraints1.weighty = 1.0;
        _constraints1.insets = new Insets(5, 5, 0, 5);
        // The chart panel spans both columns and takes all spare height (weighty 1), so it grows
        // when the dialog is resized. The detail panel below has weighty 0 and keeps its preferred
        // height.
        getContentPane().add(chartPanel, _constraints1);
        detailPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("ActivityDistribution.selected.activity.detail")));
        detailPanel.setMinimumSize(new Dimension(32, 90));
        detailPanel.setPreferredSize(new Dimension(400, 100));
        detailPanel.setLayout(new GridBagLayout());
        detailTable.setBackground(new Color(51, 255, 255));
        detailTable.setModel(activityTableModel);
        // Auto-resize is off so that the preferred column widths set later are kept and the table
        // scrolls sideways instead of squeezing columns.
        detailTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tableScroll.setViewportView(detailTable);
        GridBagConstraints _constraints2;
        _constraints2 = new GridBagConstraints();
        _constraints2.fill = GridBagConstraints.BOTH;
        _constraints2.weightx = 1.0;
        _constraints2.weighty = 1.0;
        detailPanel.add(tableScroll, _constraints2);
        GridBagConstraints _constraints3;
        _constraints3 = new GridBagConstraints();
        _constraints3.gridx = 0;
        _constraints3.gridy = 1;
        _constraints3.gridwidth = 2;
        _constraints3.fill = GridBagConstraints.BOTH;
        _constraints3.weightx = 1.0;
        _constraints3.insets = new Insets(0, 5, 0, 5);
        getContentPane().add(detailPanel, _constraints3);
        selectPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("select.by")));
        selectPanel.setLayout(new GridBagLayout());
        fromLabel.setDisplayedMnemonic('r');
        fromLabel.setLabelFor(fromDate);
        fromLabel.setText(Messages.getString("ActivityDistribution.from"));
        GridBagConstraints _constraints4;
        _constraints4 = new GridBagConstraints();
        _constraints4.gridx = 0;
        _constraints4.gridy = 0;
        _constraints4.anchor = GridBagConstraints.WEST;
        _constraints4.insets = new Insets(3, 3, 3, 3);
        selectPanel.add(fromLabel, _constraints4);
        toLabel.setDisplayedMnemonic('t');
        toLabel.setLabelFor(toDate);
        toLabel.setText(Messages.getString("ActivityDistribution.to"));
        GridBagConstraints _constraints5;
        _constraints5 = new GridBagConstraints();
        _constraints5.gridx = 0;
        _constraints5.gridy = 1;
        _constraints5.anchor = GridBagConstraints.WEST;
        _constraints5.insets = new Insets(3, 3, 3, 3);
        selectPanel.add(toLabel, _constraints5);
        GridBagConstraints _constraints6;
        _constraints6 = new GridBagConstraints();
        _constraints6.gridx = 1;
        _constraints6.gridy = 0;
        _constraints6.insets = new Insets(3, 3, 3, 3);
        selectPanel.add(fromDate, _constraints6);
        GridBagConstraints _constraints7;
        _constraints7 = new GridBagConstraints();
        _constraints7.gridx = 1;
        _constraints7.gridy = 1;
        _constraints7.insets = new Insets(3, 3, 3, 3);
        selectPanel.add(toDate, _constraints7);
        // Four columns wide with a five-character limit fits a time such as "08:00".
        fromTimeField.setColumns(4);
        fromTimeField.setMaxLength(5);
        GridBagConstraints _constraints8;
        _constraints8 = new GridBagConstraints();
        _constraints8.gridx = 2;
        _constraints8.gridy = 0;
        _constraints8.insets = new Insets(3, 3, 3, 3);
        selectPanel.add(fromTimeField, _constraints8);
        toTimeField.setColumns(4);
        toTimeField.setMaxLength(5);
        GridBagConstraints _constraints9;
        _constraints9 = new GridBagConstraints();
        _constraints9.gridx = 2;
        _constraints9.gridy = 1;
        _constraints9.insets = new Insets(3, 3, 3, 3);
        selectPanel.add(toTimeField, _constraints9);
        sourceGroup.add(customerRadio);
        // Customer is the default mode, which matches the initial "accountno" label text.
        customerRadio.setSelected(true);
        customerRadio.setText(Messages.getString("activitylog.customer"));
        // Both radios call updateAccountLabel, which relabels the field and clears it, because a
        // value picked in one mode is a different kind of number in the other.
        customerRadio.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent e) {
                updateAccountLabel();
            }
        });
        GridBagConstraints _constraints10;
        _constraints10 = new GridBagConstraints();
        _constraints10.gridx = 3;
        _constraints10.gridy = 0;
        _constraints10.anchor = GridBagConstraints.WEST;
        selectPanel.add(customerRadio, _constraints10);
        sourceGroup.add(dsClientRadio);
        dsClientRadio.setText(Messages.getString("activitylog.dsclient"));
        dsClientRadio.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent e) {
                updateAccountLabel();
            }
        });
        GridBagConstraints _constraints11;
        _constraints11 = new GridBagConstraints();
        _constraints11.gridx = 3;
        _constraints11.gridy = 1;
        _constraints11.anchor = GridBagConstraints.WEST;
        selectPanel.add(dsClientRadio, _constraints11);
        accountLabel.setText(Messages.getString("activitylog.accountno"));
        GridBagConstraints _constraints12;
        _constraints12 = new GridBagConstraints();
        _constraints12.gridx = 4;
        _constraints12.gridy = 0;
        _constraints12.gridwidth = 2;
        _constraints12.anchor = GridBagConstraints.WEST;
        _constraints12.insets = new Insets(0, 3, 0, 3);
        selectPanel.add(accountLabel, _constraints12);
        accountField.setColumns(10);
        accountField.setEditable(false);
        GridBagConstraints _constraints13;
        _constraints13 = new GridBagConstraints();
        _constraints13.gridx = 4;
        _constraints13.gridy = 1;
        _constraints13.insets = new Insets(0, 3, 0, 3);
        selectPanel.add(accountField, _constraints13);
        selectButton.setText("...");
        selectButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent e) {
                // The select dialog type follows the radio: ClientSelectDialog2 in DS-client mode,
                // ClientSelectDialog for customers.
                ReportSelectDialog selectDialog;
                if (dsClientRadio.isSelected())
                    selectDialog = new ClientSelectDialog2(ActivityDistributionDialog.this, true, api);
                else
                    selectDialog = new ClientSelectDialog(ActivityDistributionDialog.this, true, api);
                // The dialog is registered as a child only while shown. Its status and selection
                // are read after show() returns.
                addChildDialog(selectDialog);
                selectDialog.setLocation(SwingUtils.getCenteredLocation(ActivityDistributionDialog.this, selectDialog));
                selectDialog.show();
                removeChildDialog(selectDialog);
                // A zero status leaves the field as it was. Any other status clears it and then
                // fills in the client name in DS-client mode or the account number in customer
                // mode. A null account leaves it empty.
                if (selectDialog.getStatus() != 0) {
                    AccountItem acc = selectDialog.getSelectedAccount();
                    accountField.setText("");
                    if (acc == null || selectDialog.getStatus() == 0)
                        return;
                    if (dsClientRadio.isSelected())
                        accountField.setText(acc.clientName);
                    else
                        accountField.setText(acc.accountNo);
                }
            }
        });
        GridBagConstraints _constraints14;
        _constraints14 = new GridBagConstraints();
        _constraints14.gridx = 5;
        _constraints14.gridy = 1;
        _constraints14.insets = new Insets(0, 0, 0, 3);
        selectPanel.add(selectButton, _constraints14);
        zoomLabel.setDisplayedMnemonic('z');
        zoomLabel.setLabelFor(zoomSlider);
        zoomLabel.setText(Messages.getString("ActivityDistribution.zoon"));
        GridBagConstraints _constraints15;
        _constraints15 = new GridBagConstraints();
        _constraints15.gridx = 6;
        _constraints15.gridy = 0;
        _constraints15.anchor = GridBagConstraints.WEST;
        _constraints15.insets = new Insets(3, 3, 3, 3);
        selectPanel.add(zoomLabel, _constraints15);
        // The slider runs from 0 to 300. updateZoom maps this to a chart width of 800 to 30800
        // pixels.
        zoomSlider.setMaximum(300);
        zoomSlider.setValue(0);
        // Every slider move resizes the chart at once.
        zoomSlider.addChangeListener(new ChangeListener() {
            @Override
            public final void stateChanged(ChangeEvent e) {
                updateZoom();
            }
        });
        GridBagConstraints _constraints16;
        _constraints16 = new GridBagConstraints();
        _constraints16.gridx = 6;
        _constraints16.gridy = 1;
        _constraints16.fill = GridBagConstraints.HORIZONTAL;
        _constraints16.weightx = 1.0;
        _constraints16.insets = new Insets(0, 3, 0, 3);
        selectPanel.add(zoomSlider, _constraints16);
        systemIdLabel.setText(Messages.getString("activitylog.systemid"));
        GridBagConstraints _constraints17;
        _constraints17 = new GridBagConstraints();
        _constraints17.gridx = 7;
        _constraints17.gridy = 0;
        _constraints17.anchor = GridBagConstraints.WEST;
        _constraints17.insets = new Insets(0, 3, 0, 3);
        selectPanel.add(systemIdLabel, _constraints17);
        GridBagConstraints _constraints18;
        _constraints18 = new GridBagConstraints();
        _constraints18.gridx = 7;
        _constraints18.gridy = 1;
        _constraints18.anchor = GridBagConstraints.WEST;
        _constraints18.insets = new Insets(0, 3, 0, 3);
        selectPanel.add(activityCombo, _constraints18);
        GridBagConstraints _constraints19;
        _constraints19 = new GridBagConstraints();
        _constraints19.gridx = 0;
        _constraints19.gridy = 2;
        _constraints19.gridheight = 2;
        _constraints19.fill = GridBagConstraints.BOTH;
        _constraints19.insets = new Insets(0, 5, 5, 5);
        // The selection panel spans two rows in column 0, beside the find and close buttons
        // stacked in column 1.
        getContentPane().add(selectPanel, _constraints19);
        findButton.setIcon(Icons.FIND);
        findButton.setText(Messages.getString("button.find"));
        findButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent e) {
                try {
                    // Checks run in this order: from date present, to date present, from date not
                    // after to date, then each time field parses, then the combined from time is
                    // not after the combined to time. The first failure shows a message, moves
                    // focus and stops without querying.
                    if (!fromDate.validateInput(ActivityDistributionDialog.this, Messages.getString("common.enter.fromdate")))
                        return;
                    if (!toDate.validateInput(ActivityDistributionDialog.this, Messages.getString("common.enter.todate")))
                        return;
                    // Equal dates pass here, so a range within one day is decided by the time
                    // check further down.
                    if (fromDate.date.after(toDate.date)) {
                        MessageDialogs.showMessage(ActivityDistributionDialog.this,
                                Messages.getString("common.warning.todate.cannot.before.fromdate"));
                        toDate.requestFocus();
                        return;
                    }
                    ActivityQuery query = new ActivityQuery();
                    // The picked date keeps its day, its hour, minute and second are replaced by
                    // the parsed time, and then DAY_OF_YEAR−1 days from the parsed calendar are
                    // added. For example, a parsed calendar with day of year 2 moves the result
                    // one day forward, while day 1 adds nothing.
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(fromDate.date);
                    Calendar tempCal = Calendar.getInstance();
                    try {
                        tempCal = SwingUtils.parseShortTime(fromTimeField.getText());
                        cal.set(Calendar.HOUR_OF_DAY, tempCal.get(Calendar.HOUR_OF_DAY));
                        cal.set(Calendar.MINUTE, tempCal.get(Calendar.MINUTE));
                        cal.set(Calendar.SECOND, tempCal.get(Calendar.SECOND));
                        cal.add(Calendar.DAY_OF_YEAR, tempCal.get(Calendar.DAY_OF_YEAR) - 1);
                    } catch (Exception ex) {
                        MessageDialogs.showMessage(ActivityDistributionDialog.this, ex.getMessage());
                        fromTimeField.requestFocus();
                        return;
                    }
                    query.fromTime = cal.getTime();
                    cal.setTime(toDate.date);
                    try {
                        tempCal = SwingUtils.parseShortTime(toTimeField.getText());
                        cal.set(Calendar.HOUR_OF_DAY, tempCal.get(Calendar.HOUR_OF_DAY));
                        cal.set(Calendar.MINUTE, tempCal.get(Calendar.MINUTE));
                        cal.set(Calendar.SECOND, tempCal.get(Calendar.SECOND));
                        cal.add(Calendar.DAY_OF_YEAR, tempCal.get(Calendar.DAY_OF_YEAR) - 1);
                    } catch (Exception ex) {
                        MessageDialogs.showMessage(ActivityDistributionDialog.this, ex.getMessage());
                        toTimeField.requestFocus();
                        return;
                    }
                    query.toTime = cal.getTime();
                    // Equal from and to instants are accepted, and only a strictly later from time
                    // is rejected.
                    if (query.fromTime.after(query.toTime)) {
                        MessageDialogs.showMessage(ActivityDistributionDialog.this,
                                Messages.getString("common.warning.totime.cannot.before.fromtime"));
                        toTimeField.requestFocus();
                        return;
                    }
                    // Fixed query defaults: -1 for event type and system id, empty account and
                    // client numbers, zero event-id bounds, event id -2 and includeAll set. The
                    // radio then puts the account text into exactly one of accountNo or clientNo.
                    query.eventType = -1;
                    query.systemId = -1;
                    query.accountNo = "";
                    query.clientNo = "";
                    query.startEventId = 0L;
                    query.endEventId = 0L;
                    query.eventId = -2L;
                    query.includeAll = true;
                    if (customerRadio.isSelected())
                        query.accountNo = accountField.getText();
                    else
                        query.clientNo = accountField.getText();
                    // The constructor always leaves at least one item in the combo, so a selection
                    // exists. A value of -1 is the entry labelled "all".
                    ComboItem compItem = (ComboItem) activityCombo.getSelectedItem();
                    query.sourceId = compItem.value;
                    // The result list is read from query.items after showApiError has reported any
                    // error.
                    api.execute(query, ActivityQuery.DISTRIBUTION);
                    MessageDialogs.showApiError(ActivityDistributionDialog.this, query);
                    // Old rows are dropped, and the chart's time axis is set to the queried range
                    // in milliseconds.
                    ganttChart.chart.rowList.rows.clear();
                    activities = query.items;
                    ganttChart.chart.startTime = query.fromTime.getTime();
                    ganttChart.chart.endTime = query.toTime.getTime();
                    // Sorts in place by palette label with ClientNoComparator. activities is the
                    // same list object as query.items, so the sorted positions are the indexes
                    // stored in the tasks.
                    Collections.sort(activities, new Comparator() {
                        @Override
                        public final int compare(Object item1, Object item2) {
                            EventFilter c1 = (EventFilter) item1;
                            EventFilter c2 = (EventFilter) item2;
                            return ClientNoComparator.compare(activityColors.labelOf(c1.id),
                                    activityColors.labelOf(c2.id));
                        }
                    });
                    for (int i = 0; i < activities.size(); i++) {
                        EventFilter filter = (EventFilter) activities.get(i);
                        // Each bar runs from filter.fromDate to filter.toDate. A zero toDate
                        // is replaced with now when filter.fromDate is already past.
                        Date endTime = filter.toDate;
                        // an activity that is still running is drawn up to now
                        if (endTime.getTime() == 0L && filter.fromDate.before(new Date()))
                            endTime = new Date();
                        // Bar text: source "A" with category "B" gives "A - B", source only gives
                        // "A", and category only gives "B". When errorCount > 0, the formatted
                        // error count is appended after a space.
                        String name = "";
                        if (filter.sourceName.length() > 0) {
                            if (filter.categoryName.length() > 0)
                                name = filter.sourceName + " - " + filter.categoryName;
                            else
                                name = filter.sourceName;
                        } else
                            name = filter.categoryName;
                        if (filter.errorCount > 0) {
                            name = name + " "
                                    + Messages.formatString("common.errors.number", String.valueOf(filter.errorCount));
                        }
                        // Looks the color up by boxed id. An id missing from the palette gets grey
                        // (128,128,128).
                        PaletteEntry paletteEntry = (PaletteEntry) activityColors.colors.get(Long.valueOf(filter.id));
                        Color rowColor = (paletteEntry != null) ? paletteEntry.color : ActivityPalette.colorOf(128, 128, 128);
                        RowList list = ganttChart.chart.rowList;
                        String label = activityColors.labelOf(filter.id);
                        long start = filter.fromDate.getTime();
                        long end = endTime.getTime();
                        // The task index is this item's position in the sorted activities list,
                        // which the selection and activation listeners use to find it again.
                        long index = i;
                        boolean found = false;
                        // Linear search for a row group with the same label. Items sharing a label
                        // are drawn as several bars in one row. The color is set only when a row
                        // is created, so the first item for a label decides the row's color.
                        for (int j = 0; j < list.rows.size(); j++) {
                            RowGroup rowGroup = list.getRowGroup(j);
                            if (rowGroup.name.equals(label)) {
                                rowGroup.row.addTask(start, end, name, index);
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            RowGroup rowGroupX = new RowGroup(label);
                            rowGroupX.row.addTask(start, end, name, index);
                            rowGroupX.row.color = rowColor;
                            list.rows.add(rowGroupX);
                        }
                    }
                    // Applies the current zoom width to the new data, clears both range markers,
                    // repaints and empties the detail table.
                    updateZoom();
                    ganttChart.chart.setMarkerStart(null);
                    ganttChart.chart.setMarkerEnd(null);
                    ganttChart.invalidate();
                    ganttChart.repaint();
                    selectActivity(null);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        });
        GridBagConstraints _constraints20;
        _constraints20 = new GridBagConstraints();
        _constraints20.gridx = 1;
        _constraints20.gridy = 2;
        _constraints20.fill = GridBagConstraints.HORIZONTAL;
        _constraints20.insets = new Insets(10, 5, 0, 5);
        getContentPane().add(findButton, _constraints20);
        closeButton.setIcon(Icons.CLOSE);
        closeButton.setText(Messages.getString("button.close"));
        closeButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent e) {
                setVisible(false);
                dispose();
            }
        });
        GridBagConstraints _constraints21;
        _constraints21 = new GridBagConstraints();
        _constraints21.gridx = 1;
        _constraints21.gridy = 3;
        _constraints21.fill = GridBagConstraints.HORIZONTAL;
        _constraints21.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(closeButton, _constraints21);
        pack();
        // Activating a task opens an event log dialog preset with that task's activity, centred
        // over this dialog and registered as a child while shown.
        ganttChart.addTaskActivationListener(new TaskActivationListener() {
            @Override
            public final void taskActivated(Task task) {
                if (task != null) {
                    EventFilter filter = (EventFilter) activities.get((int) task.index);
                    EventLogDialog activityDialog = new EventLogDialog(ActivityDistributionDialog.this, true, api, false);
                    activityDialog.applyFilter(filter);
                    activityDialog.setLocation(SwingUtils.getCenteredLocation(ActivityDistributionDialog.this, activityDialog));
                    addChildDialog(activityDialog);
                    activityDialog.setVisible(true);
                    removeChildDialog(activityDialog);
                }
            }
        });
        // A range picked on the chart is copied into the matching date picker and into the time
        // field as "HH:mm", so seconds are dropped.
        ganttChart.addDateRangeListener(new DateRangeListener() {
            @Override
            public final void startDateSelected(Date date) {
                if (date != null) {
                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                    fromTimeField.setText(formatter.format(date));
                    fromDate.setDate(date);
                }
            }

            @Override
            public final void endDateSelected(Date date) {
                if (date != null) {
                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                    toTimeField.setText(formatter.format(date));
                    toDate.setDate(date);
                }
            }
        });
        ganttChart.addTaskSelectionListener(new TaskSelectionListener() {
            @Override
            public final void taskSelected(Task task) {
                selectActivity(task);
            }
        });
        // One preferred width per column, 20 in all; a model with fewer columns takes the first ones.
        int[] widths = { 90, 120, 120, 200, 60, 60, 160, 160, 120, 120, 100, 100, 100, 100, 100, 100, 70, 90, 90, 120 };
        try {
            // Prepares the columns first, then applies the preferred widths. The loop stops at the
            // shorter of the width array and the model's column count.
            TableLayoutSaver.prepareColumns(detailTable, widths);
            for (int i = 0; i < widths.length && i < detailTable.getColumnCount(); i++)
                detailTable.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        // Long-valued columns are drawn with SizeRenderer.
        detailTable.setDefaultRenderer(Long.class, new SizeRenderer());
        SwingUtils.equalizeButtonWidths(new JButton[] { closeButton, findButton });
        SwingUtils.addMinimumSizeListenerWindow(this);
        // Default from time is 08:00 and default to time is the current time of day. The date
        // pickers are not set here.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 8);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        fromTimeField.setText(formatter.format(cal.getTime()));
        cal.setTime(new Date());
        toTimeField.setText(formatter.format(cal.getTime()));
        selectActivity(null);
        // When connected, the system list is fetched and sorted by ascending id, and the combo
        // gets "all" (-1) followed by "id (name)" for each id above zero. When not connected, the
        // label and combo are hidden but a single -1 item is still added, so find always reads a
        // value.
        if (DSOperator.isConnected(apiClient)) {
            try {
                ListRequest request = new ListRequest();
                api.execute(request, ListRequest.SYSTEMS);
                MessageDialogs.showApiError(this, request);
                Collections.sort(request.items, new Comparator() {
                    @Override
                    public final int compare(Object item1, Object item2) {
                        ItemInfo c1 = (ItemInfo) item1;
                        ItemInfo c2 = (ItemInfo) item2;
                        if (c1.id < c2.id)
                            return -1;
                        else if (c1.id > c2.id)
                            return 1;
                        return 0;
                    }
                });
                // An empty reply leaves the combo untouched. The fallback below then adds the
                // "all" item if nothing was added.
                if (request.items.size() > 0) {
                    activityCombo.removeAllItems();
                    ComboItem comboItem = new ComboItem(Messages.getString("table.activity.all"), -1L);
                    activityCombo.addItem(comboItem);
                    for (int i = 0; i < request.items.size(); i++) {
                        ItemInfo item = (ItemInfo) request.items.get(i);
                        if (item.id > 0L) {
                            comboItem = new ComboItem(item.id + " (" + item.name + ")", item.id);
                            activityCombo.addItem(comboItem);
                        }
                    }
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
            if (activityCombo.getItemCount() == 0)
                activityCombo.addItem(new ComboItem(Messages.getString("table.activity.all"), -1L));
        } else {
            systemIdLabel.setVisible(false);
            activityCombo.setVisible(false);
            activityCombo.addItem(new ComboItem("", -1L));
        }
        // Packs again after the combo is filled so the layout fits its new width.
        pack();
    }

    @Override
    public final String getHelpId() {
        return HelpTopics.ACTIVITY_DISTRIBUTION;
    }

    final void updateZoom() {
        // For example, a slider value of 3 gives 800 + 3 × 100 = 1100 pixels.
        int width = 800 + (zoomSlider.getValue() * 100);
        ganttChart.updateSize(width);
    }

    private void selectActivity(Task task) {
        // A null task sets an empty list, which clears the detail table. Otherwise the table gets
        // a one-item list holding the task's activity.
        ArrayList temp = new ArrayList(1);
        if (task != null) {
            EventFilter c = (EventFilter) activities.get((int) task.index);
            temp.add(c);
        }
        activityTableModel.setItems(temp);
    }

    /**
     * Switches the label between account number (customer mode) and client number, clears the old
     * value and re-applies the label's mnemonic for the new text.
     */
    final void updateAccountLabel() {
        accountLabel
                .setText(customerRadio.isSelected() ? Messages.getString("activitylog.accountno")
                        : Messages.getString("activitylog.clientno"));
        accountField.setText("");
        TextUtil.applyLabelMnemonic(accountLabel);
    }
}
