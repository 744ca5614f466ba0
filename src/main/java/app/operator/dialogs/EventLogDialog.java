/*
 * Shows a modal Swing dialog that queries event log records through an ApiClient and lists them in
 * a sortable table. Each constructor sets the shared fields and then calls initContents, which
 * builds the widgets through createLayout and sizes the columns. The Find button or applyFilter
 * runs performSearch, then search, then buildQuery: the filter widgets become an EventRequest, a
 * count request runs first, and a fetch request follows to fill the table model. The querying
 * flag, busyPane and waitCursor are shared by these paths to block overlapping work. onExclude
 * replaces selectedCategoryIds, which the next search sends, and onSelect hands the chosen record
 * back through selectedEvent.
 */
package app.operator.dialogs;

import ds.api.EventFilter;
import ds.api.EventRecord;
import ds.api.EventRequest;
import ds.api.abstractapi.ApiClient;
import widgets.beans.DateOptionPanel;
import widgets.beans.DatePickerPanel;
import widgets.beans.IconButton;
import widgets.beans.InfoPanel;
import widgets.beans.NumericField;
import widgets.beans.StyledTextField;
import widgets.beans.TimeField;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.help.HelpTopics;
import ds.operator.tables.EventTableModel;
import ds.operator.tables.SizeRenderer;
import ds.pictures.Icons;
import ds.util.BusyGuard;
import ds.util.SwingUtils;
import ds.util.TableLayoutSaver;
import ds.util.UtilException;
import ds.util.WaitOverlay;
import ds.util.locale.DateFormats;
import ds.util.table.allsorter.RowSorter;
import ds.util.windows.BaseDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

/**
 * Has three modes chosen by constructor: the operator log, client mode (client count and fetch
 * commands, source combo instead of the id label, no Convert button) and a self-healing view that
 * sends a fixed source string with every request.
 */
public final class EventLogDialog extends BaseDialog {
    /**
     * Shared with both date pickers. It is acquired around searching, closing and excluding, and
     * an UtilException from acquire cancels that action without a message.
     */
    BusyGuard waitCursor;
    /**
     * Holds the records of the last fetch. The table's view rows reach it only through
     * tableSorter.toModelIndex.
     */
    EventTableModel eventTableModel;
    /**
     * The model actually installed on eventTable. It wraps eventTableModel, so view row numbers
     * differ from model row numbers once sorted.
     */
    RowSorter tableSorter;
    // Finds a slash-separated numeric path, optionally in parentheses, in an event description
    Pattern pathPattern;
    /**
     * Long ids chosen in the exclude dialog. search joins them into the request's categoryIds, and
     * the list starts empty, so the first search sends an empty string.
     */
    List selectedCategoryIds;
    /**
     * Set only by onSelect, together with dialog result 1.
     */
    public EventRecord selectedEvent;
    final ApiClient api;
    /**
     * Installed as the glass pane and shown only while a search or exclude runs.
     */
    WaitOverlay busyPane;
    public JButton closeButton;
    private JButton convertButton;
    private JButton findButton;
    /**
     * Hidden by initContents. While no query runs, it is enabled only when a valid row is
     * selected.
     */
    public JButton selectButton;
    private IconButton excludeButton;
    /**
     * When not checkable, the From bound always applies. When checkable, its checkbox decides.
     */
    DateOptionPanel fromDateCheck;
    /**
     * When ticked, it enables the event id field, makes both date bounds optional, and lets search
     * move the date fields to the fetched records. When cleared, buildQuery sends sourceId -1.
     */
    private JCheckBox dateFilterCheck;
    DateOptionPanel toDateCheck;
    private JComboBox categoryCombo;
    private JComboBox sourceCombo;
    private JComboBox typeCombo;
    private JScrollPane descriptionScroll;
    private JPanel descriptionPanel;
    JTextPane descriptionText;
    private JScrollPane tableScroll;
    JTable eventTable;
    DatePickerPanel fromDateField;
    TimeField fromTimeField;
    private JLabel eventNoLabel;
    private JLabel userLabel;
    private JLabel categoryLabel;
    private JLabel typeLabel;
    private JPanel buttonPanel;
    private JPanel filterPanel;
    private JLabel eventIdLabel;
    private NumericField eventIdField;
    private InfoPanel spacer;
    StyledTextField eventNoField;
    private StyledTextField userField;
    DatePickerPanel toDateField;
    TimeField toTimeField;
    /**
     * Fixed per constructor. It picks the client count and fetch commands, the source combo and
     * the user field handling.
     */
    final boolean clientMode;
    /**
     * An empty string means a normal log. Any other value is copied into each request and locks
     * the id filter in the self-healing constructor.
     */
    private String selfHealingSource = "";
    private String helpId;
    /**
     * True only while search runs. performSearch and onExclude return at once, and
     * onSelectionChanged disables Select while it is set.
     */
    boolean querying;

    @Override
    public final String getHelpId() {
        return helpId;
    }

    /**
     * Needs busyPane, tableSorter and api already assigned, which is why every constructor sets
     * them before calling this.
     */
    private void initContents() {
        this.setGlassPane(this.busyPane);
        this.busyPane.setVisible(false);
        // Every later step uses widgets that exist only after this call.
        this.createLayout();
        this.selectButton.setVisible(false);
        final Calendar instance;

        (instance = Calendar.getInstance()).set(2001, 1, 1, 0, 0, 0);
        this.fromTimeField.setDate(instance.getTime());
        instance.set(2001, 1, 1, 23, 59, 59);
        this.toTimeField.setDate(instance.getTime());

        // Client mode hides this again later, because the source combo shares its grid cell.
        this.eventIdLabel.setVisible(true);

        this.registerChild(this.fromDateField);
        this.registerChild(this.toDateField);
        // Each item carries the numeric code that buildQuery sends, so the list order doesn't
        // matter. 65535 stands for all, and the first item added becomes the combo's initial
        // selection.
        this.categoryCombo.addItem(new FilterItem(this, Messages.get("common.all"), 65535L, (byte) 0));
        this.categoryCombo.addItem(new FilterItem(this, Messages.get("eventlog.category.application"), 1L, (byte) 0));
        this.categoryCombo.addItem(new FilterItem(this, Messages.get("eventlog.category.database"), 4L, (byte) 0));
        this.categoryCombo.addItem(new FilterItem(this, Messages.get("eventlog.category.exception"), 5L, (byte) 0));
        this.categoryCombo.addItem(new FilterItem(this, Messages.get("eventlog.category.io"), 6L, (byte) 0));
        this.categoryCombo.addItem(new FilterItem(this, Messages.get("eventlog.category.message"), 3L, (byte) 0));
        this.categoryCombo.addItem(new FilterItem(this, Messages.get("eventlog.category.ora"), 11L, (byte) 0));
        this.categoryCombo.addItem(new FilterItem(this, Messages.get("eventlog.category.rman"), 12L, (byte) 0));
        this.categoryCombo.addItem(new FilterItem(this, Messages.get("eventlog.category.security"), 8L, (byte) 0));
        this.categoryCombo.addItem(new FilterItem(this, Messages.get("eventlog.category.socket"), 2L, (byte) 0));
        this.categoryCombo.addItem(new FilterItem(this, Messages.get("eventlog.category.system"), 7L, (byte) 0));
        this.categoryCombo.addItem(new FilterItem(this, Messages.get("eventlog.category.unknown"), 0L, (byte) 0));
        this.categoryCombo.addItem(new FilterItem(this, Messages.get("eventlog.category.xmlparsing"), 14L, (byte) 0));
        // Same scheme as the category list: 65535 means all types, and 0, 1, 2 select one type.
        this.typeCombo.addItem(new FilterItem(this, Messages.get("common.all"), 65535L, (byte) 0));
        this.typeCombo.addItem(new FilterItem(this, Messages.get("common.information"), 0L, (byte) 0));
        this.typeCombo.addItem(new FilterItem(this, Messages.get("common.warning"), 1L, (byte) 0));
        this.typeCombo.addItem(new FilterItem(this, Messages.get("common.error"), 2L, (byte) 0));
        // One entry per table column. Column 0 has both min and max at 16, so it can't be resized.
        final int[] minWidths = {16, 16, 16, 16, 16, 16, 16, 16};
        final int[] maxWidths = {16, 3000, 3000, 3000, 3000, 3000, 3000, 3000};
        final int[] preferredWidths = {16, 160, 130, 100, 100, 80, 110, 400};

        // Size the columns to fit typical sample values
        try {
            JLabel label;
            // The default String renderer is a JLabel here. If the cast or any measurement fails,
            // the catch below keeps the fixed preferredWidths.
            if ((label = (JLabel) this.eventTable.getDefaultRenderer(String.class)) != null) {
                // Column 1 gets the width of a formatted sample timestamp in the current locale
                // plus 15 px. For example, a measured 120 px gives 135.
                final DateFormat format = DateFormats.getFormat(DateFormat.SHORT, DateFormat.MEDIUM);
                final Calendar sampleDate;

                (sampleDate = Calendar.getInstance()).set(2000, Calendar.DECEMBER, 30, 22, 59, 59);
                label.setText(format.format(sampleDate.getTime()));
                int width;
                // A zero width leaves the default from preferredWidths in place. The same rule
                // holds for each sample below.
                if ((width = label.getPreferredSize().width) != 0) {
                    preferredWidths[1] = width + 15;
                }
                // Each sample text below stands for the widest expected value of one column,
                // padded by 5 px.
                label.setText("AAAAAAAAAAAAAAAA");
                int width2;
                if ((width2 = label.getPreferredSize().width) != 0) {
                    preferredWidths[2] = width2 + 5;
                }
                label.setText("Application");
                int width3;
                if ((width3 = label.getPreferredSize().width) != 0) {
                    preferredWidths[3] = width3 + 5;
                }
                // Column 4 is the event number column, which onTableClicked copies and buildQuery
                // parses with an optional 0x prefix.
                label.setText("0X23456789");
                int width4;
                if ((width4 = label.getPreferredSize().width) != 0) {
                    preferredWidths[4] = width4 + 5;
                }
                label.setText("999,999,999");
                int width5;
                if ((width5 = label.getPreferredSize().width) != 0) {
                    preferredWidths[5] = width5 + 5;
                }
                label.setText("255.255.255.255");
                int width6;
                if ((width6 = label.getPreferredSize().width) != 0) {
                    preferredWidths[6] = width6 + 5;
                }

                TableLayoutSaver.applyColumnWidths(this.eventTable, preferredWidths);
            }
        } catch (Exception ex) {
        }
        // Runs even when measuring failed. The column model must have at least eight columns, or
        // getColumn throws out of the constructor.
        for (int i = 0; i < 8; ++i) {
            final TableColumn column;
            (column = this.eventTable.getColumnModel().getColumn(i)).setMaxWidth(maxWidths[i]);
            column.setMinWidth(minWidths[i]);
            column.setPreferredWidth(preferredWidths[i]);
        }
        // Single selection, so onSelect and onConvert only ever handle one row.
        this.eventTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.eventTable.setDefaultRenderer(Number.class, new SizeRenderer());

        final ListSelectionModel selectionModel;

        (selectionModel = this.eventTable.getSelectionModel()).addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(final ListSelectionEvent event) {
                EventLogDialog.this.onSelectionChanged();
            }
        });
        this.tableSorter.setTable(this.eventTable);
        final String title;

        title = Messages.get("eventlog.title");
        final String subtitle;

        // Reads the machine name from the server during construction, for the subtitle of the
        // export.
        subtitle = "(" + (String) this.api.getServerInfo().get("MachineName") + ")";
        TableLayoutSaver.exportTable(this, this.eventTable, "events.txt", title, subtitle);
        // Index 0 is the system id and index 1 the client id. buildQuery tests for index 0 to
        // encode the id.
        this.sourceCombo.addItem(Messages.get("eventlog.sysid"));
        this.sourceCombo.addItem(Messages.get("eventlog.clnid"));
        this.sourceCombo.setSelectedIndex(0);
        // The fixed heights, 250 px for the table and 100 px for the description, must be set
        // before pack so the packed size uses them.
        this.enlargeTableScroll();
        this.shrinkDescriptionPanel();
        this.pack();
        // The packed size becomes the floor, so the dialog can't shrink below its first layout.
        this.setMinimumSize(this.getPreferredSize());
        SwingUtils.equalizeButtonWidths(new JButton[]{this.closeButton, this.findButton, this.convertButton});
    }

    /**
     * Keeps the current preferred width and fixes only the height.
     */
    private void shrinkDescriptionPanel() {
        final Dimension preferredSize;

        (preferredSize = this.descriptionPanel.getPreferredSize()).height = 100;
        this.descriptionPanel.setPreferredSize(preferredSize);
    }

    /**
     * Keeps the current preferred width and fixes only the height.
     */
    private void enlargeTableScroll() {
        final Dimension preferredSize;

        (preferredSize = this.tableScroll.getPreferredSize()).height = 250;
        this.tableScroll.setPreferredSize(preferredSize);
    }

    /**
     * Public entry that loads an EventFilter into the widgets and searches at once. fromDate is
     * given to both From fields, and toDate must be non-null because its time is read.
     */
    public final void applyFilter(final EventFilter eventFilter) {
        this.fromDateField.setDate(eventFilter.fromDate);
        this.fromTimeField.setDate(eventFilter.fromDate);
        Date toDate;
        // An epoch-zero toDate means no upper bound. It is replaced by today at 23:59:59. toDate
        // must not be null.
        if ((toDate = eventFilter.toDate).getTime() == 0L) {
            final Calendar instance;

            (instance = Calendar.getInstance()).set(Calendar.HOUR_OF_DAY, 23);
            instance.set(Calendar.MINUTE, 59);
            instance.set(Calendar.SECOND, 59);
            toDate = instance.getTime();
        }
        this.toDateField.setDate(toDate);
        this.toTimeField.setDate(toDate);
        // Ticking this makes the session id and the date bounds part of the query that follows.
        this.dateFilterCheck.setSelected(true);
        if (this.selfHealingSource.compareToIgnoreCase("") == 0) {
            this.eventIdField.setEnabled(true);
        }
        // The session id goes into the event id field, which buildQuery sends as sourceId.
        this.eventIdField.setValue(eventFilter.sessionId);
        // The user id is copied only in client mode, and the user field keeps its text otherwise.
        if (this.clientMode) {
            this.userField.setText(eventFilter.userId);
        }
        // Must follow the dateFilterCheck change so the enabled states match it.
        this.updateDateFieldStates();
        this.performSearch();
    }

    /**
     * Combines the day from the date picker with the time parsed from the time field's text. For
     * example, picker 5 March and text 13:45:10 give 5 March 13:45:10. An exception from the parse
     * is caught by buildQuery, which shows it and focuses the time field.
     */
    private Date getFromDate() {
        final Calendar instance;

        (instance = Calendar.getInstance()).setTime(this.fromDateField.date);
        final Calendar timeOfDay;

        timeOfDay = SwingUtils.parseTimeOfDay(this.fromTimeField.textField.getText());

        instance.set(Calendar.HOUR_OF_DAY, timeOfDay.get(Calendar.HOUR_OF_DAY));
        instance.set(Calendar.MINUTE, timeOfDay.get(Calendar.MINUTE));
        instance.set(Calendar.SECOND, timeOfDay.get(Calendar.SECOND));
        // Any day-of-year past the first in the parsed time is added as whole extra days: a parsed
        // day of 1 adds nothing and a parsed day of 2 moves the result one day later. Milliseconds
        // keep the value carried by the picked date.
        instance.add(Calendar.DAY_OF_YEAR, timeOfDay.get(Calendar.DAY_OF_YEAR) - 1);

        return instance.getTime();
    }

    /**
     * The To counterpart of getFromDate, with the same parsing, extra-day rule and failure path.
     */
    private Date getToDate() {
        final Calendar instance;

        (instance = Calendar.getInstance()).setTime(this.toDateField.date);
        final Calendar timeOfDay;

        timeOfDay = SwingUtils.parseTimeOfDay(this.toTimeField.textField.getText());

        instance.set(Calendar.HOUR_OF_DAY, timeOfDay.get(Calendar.HOUR_OF_DAY));
        instance.set(Calendar.MINUTE, timeOfDay.get(Calendar.MINUTE));
        instance.set(Calendar.SECOND, timeOfDay.get(Calendar.SECOND));
        instance.add(Calendar.DAY_OF_YEAR, timeOfDay.get(Calendar.DAY_OF_YEAR) - 1);

        return instance.getTime();
    }

    /**
     * Runs only through performSearch. It sends a count request, lets the user limit or cancel a
     * large result, sends the fetch, and loads the records into the table.
     */
    private void search() {
        try {
            // Set first so a second search and the Select button are blocked. The finally block
            // clears it on every exit, including the early return.
            this.querying = true;
            final EventRequest eventRequest;
            // Null means validation failed and a message was shown, or an error was logged.
            if ((eventRequest = this.buildQuery()) == null) {
                return;
            }
            // Joins the excluded ids with commas, for example [3L, 7L] gives "3,7". Appending
            // stops once the string passes 3500 characters, so the last id added may push it
            // slightly beyond that.
            eventRequest.categoryIds = "";
            for (int i = 0; i < this.selectedCategoryIds.size(); ++i) {
                if (i > 0) {
                    eventRequest.categoryIds = eventRequest.categoryIds + ",";
                }
                eventRequest.categoryIds = eventRequest.categoryIds + Integer.toString(((Long) this.selectedCategoryIds.get(i)).intValue());
                if (eventRequest.categoryIds.length() > 3500) {
                    break;
                }
            }
            // The count request fills matchCount without fetching records.
            if (this.clientMode) {
                this.api.send(eventRequest, EventRequest.COUNT_CLIENT);
            } else {
                this.api.send(eventRequest, EventRequest.COUNT);
            }
            // Warnings from the server are shown but don't stop the search.
            if (MessageDialogs.hasText(eventRequest)) {
                MessageDialogs.showApiWarning(this, eventRequest);
            }
            boolean fetch = true;
            // Let the user limit or cancel the query when it matches too many events
            if (eventRequest.matchCount > 2000L) {
                final SelectTopEventDialog excessRowsDialog;

                (excessRowsDialog = new SelectTopEventDialog(this, true, eventRequest.matchCount)).setLocation(SwingUtils.getCenteredLocation(this, excessRowsDialog));
                this.registerChild(excessRowsDialog);
                excessRowsDialog.show();
                this.unregisterChild(excessRowsDialog);
                switch (excessRowsDialog.getResult()) {
                    case 1:
                        eventRequest.limit = excessRowsDialog.getLimit();
                        break;
                    case 2:
                        fetch = false;
                        break;
                    default:
                        break;
                }
            }
            if (fetch) {
                if (this.clientMode) {
                    this.api.send(eventRequest, EventRequest.FETCH_CLIENT);
                } else {
                    this.api.send(eventRequest, EventRequest.FETCH);
                }
                if (MessageDialogs.hasText(eventRequest)) {
                    MessageDialogs.showApiWarning(this, eventRequest);
                }
                // The date fields are widened to cover what was fetched: an older last record
                // moves From back, and a newer first record moves To forward. Any exception here
                // is swallowed so the table is still filled.
                if (this.dateFilterCheck.isSelected() && eventRequest.records != null && eventRequest.records.size() > 0) {
                    try {
                        final EventRecord lastRecord;
                        if ((lastRecord = (EventRecord) eventRequest.records.get(eventRequest.records.size() - 1)).time.before(this.getFromDate())) {
                            this.fromDateField.setDate(lastRecord.time);
                            this.fromTimeField.setDate(lastRecord.time);
                        }
                        final EventRecord firstRecord;
                        if ((firstRecord = (EventRecord) eventRequest.records.get(0)).time.after(this.getToDate())) {
                            this.toDateField.setDate(firstRecord.time);
                            this.toTimeField.setDate(firstRecord.time);
                        }
                    } catch (Exception ex) {
                    }
                }
                // When the fetch is skipped, this line is not reached and the table keeps the
                // previous records.
                this.eventTableModel.setRecords(eventRequest.records);
            }
        } catch (Exception error) {
            ErrorLogger.log(error);
            MessageDialogs.showMessage(this, error.toString());
        } finally {
            this.querying = false;
            this.busyPane.setVisible(false);
        }
    }

    /**
     * Validates the filter widgets and builds a request, or returns null after showing a message.
     * Unexpected exceptions are only logged. onExclude uses it too, and each successful validation
     * clears the description pane.
     */
    final EventRequest buildQuery() {
        EventRequest eventRequest;
        try {
            // A bound applies when its option panel isn't checkable or its checkbox is ticked.
            // Until dateFilterCheck makes them checkable, both bounds always apply.
            final boolean useFromDate = !this.fromDateCheck.checkable || this.fromDateCheck.checkBox.isSelected();
            final boolean useToDate = !this.toDateCheck.checkable || this.toDateCheck.checkBox.isSelected();
            if (useFromDate && !this.fromDateField.validateInput(this, Messages.get("common.enter.fromdate"))) {
                return null;
            }
            if (useToDate && !this.toDateField.validateInput(this, Messages.get("common.enter.todate"))) {
                return null;
            }
            // Compares the picker dates only. The time-of-day comparison follows once both full
            // dates are built.
            if (useFromDate && useToDate && this.fromDateField.date.after(this.toDateField.date)) {
                MessageDialogs.showMessage(this, Messages.get("common.warning.todate.cannot.before.fromdate"));
                return null;
            }
            if (!SwingUtils.validateRangeFields(this)) {
                return null;
            }
            this.descriptionText.setText("");
            EventRequest request = new EventRequest();
            if (useFromDate) {
                try {
                    request.fromDate = this.getFromDate();
                } catch (Exception ex) {
                    MessageDialogs.showMessage(this, ex.getMessage());
                    this.fromTimeField.requestFocus();
                    return null;
                }
            }
            if (useToDate) {
                try {
                    request.toDate = this.getToDate();
                } catch (Exception ex) {
                    MessageDialogs.showMessage(this, ex.getMessage());
                    this.toTimeField.requestFocus();
                    return null;
                }
                // fromDate stays null when the From bound is off, so this check runs only when
                // both bounds apply.
                if (request.fromDate != null && request.fromDate.after(request.toDate)) {
                    MessageDialogs.showMessage(this, Messages.get("common.warning.totime.cannot.before.fromtime"));
                    this.toTimeField.requestFocus();
                    return null;
                }
            }
            // The numeric code is read from the selected item, not from its index.
            request.category = (int) ((FilterItem) this.categoryCombo.getItemAt(this.categoryCombo.getSelectedIndex())).value;

            request.type = (int) ((FilterItem) this.typeCombo.getItemAt(this.typeCombo.getSelectedIndex())).value;
            request.userId = this.userField.getText();
            // The event id is sent only when dateFilterCheck is ticked. Otherwise -1 stands for no
            // id.
            if (this.dateFilterCheck.isSelected()) {
                request.sourceId = (long) this.eventIdField.valueField.getValue();
            } else {
                request.sourceId = -1L;
            }
            // Stays 0 when the field is blank or fails to parse, and parse errors are only logged.
            // For example, "42" gives 42, "0x1F" gives 31, and "0x" alone leaves an empty string
            // that fails, so the value stays 0.
            request.eventNumber = 0L;
            try {
                if (this.eventNoField.getText().trim().length() > 0) {
                    String text = this.eventNoField.getText().trim();
                    int radix = 10;
                    if (text.indexOf("0x") == 0 || text.indexOf("0X") == 0) {
                        text = text.substring(2);
                        radix = 16;
                    }
                    request.eventNumber = Long.parseLong(text, radix);
                }
            } catch (Exception error) {
                ErrorLogger.log(error);
            }

            // The system id source is sent as a negative, shifted id
            if (this.clientMode && this.dateFilterCheck.isSelected() && this.sourceCombo.getSelectedIndex() == 0) {
                // For example, id 5 becomes -7 and id 0 becomes -2. Encoded system ids are
                // therefore -2 or lower and never collide with -1.
                request.sourceId = -request.sourceId - 2L;
            }
            // Attached only for a non-empty source, so normal requests leave the field as
            // constructed.
            if (this.selfHealingSource.compareToIgnoreCase("") != 0) {
                request.selfHealingSource = this.selfHealingSource;
            }
            eventRequest = request;

        } catch (Exception error) {
            ErrorLogger.log(error);
            eventRequest = null;

        }
        return eventRequest;
    }

    /**
     * Creates every widget, wires each listener to its handler, and places the content in grid
     * rows: table, description, filter panel, then buttons. Only the table has weight, so it takes
     * all extra space when the dialog grows.
     */
    private void createLayout() {
        this.tableScroll = new JScrollPane();
        this.eventTable = new JTable();
        this.descriptionPanel = new JPanel();
        this.descriptionScroll = new JScrollPane();
        this.descriptionText = new JTextPane();
        this.buttonPanel = new JPanel();
        this.findButton = new IconButton();
        this.closeButton = new IconButton();
        this.convertButton = new IconButton();
        this.spacer = new InfoPanel();
        this.selectButton = new IconButton();
        this.filterPanel = new JPanel();
        this.eventIdLabel = new JLabel();
        this.userLabel = new JLabel();
        this.categoryLabel = new JLabel();
        this.typeLabel = new JLabel();
        this.typeCombo = new JComboBox();
        this.userField = new StyledTextField();
        this.categoryCombo = new JComboBox();
        this.eventIdField = new NumericField();
        this.fromDateField = new DatePickerPanel();
        this.fromTimeField = new TimeField();
        this.toDateField = new DatePickerPanel();
        this.toTimeField = new TimeField();
        this.dateFilterCheck = new JCheckBox();
        this.sourceCombo = new JComboBox();
        this.eventNoLabel = new JLabel();
        this.eventNoField = new StyledTextField();
        this.excludeButton = new IconButton();
        this.fromDateCheck = new DateOptionPanel();
        this.toDateCheck = new DateOptionPanel();
        this.setTitle(Messages.get("eventlog.title"));
        // All constructors also pass true to the superclass, so the dialog always blocks its
        // owner.
        this.setModal(true);
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent event) {
                EventLogDialog.this.onWindowClosing();
            }
        });
        this.getContentPane().setLayout(new GridBagLayout());
        this.eventTable.setBackground(new Color(254, 255, 255));
        // The sorter is the table model, so every handler converts view rows with toModelIndex
        // before reading eventTableModel.
        this.eventTable.setModel(this.tableSorter);
        // Columns keep the widths set in initContents and the table scrolls horizontally instead.
        this.eventTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        this.eventTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent event) {
                EventLogDialog.this.onTableClicked(event);
            }
        });
        this.tableScroll.setViewportView(this.eventTable);
        GridBagConstraints constraints;
        (constraints = new GridBagConstraints()).fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        this.getContentPane().add(this.tableScroll, constraints);
        this.descriptionPanel.setBorder(BorderFactory.createTitledBorder(Messages.get("common.description")));
        this.descriptionPanel.setLayout(new BoxLayout(this.descriptionPanel, BoxLayout.LINE_AXIS));
        this.descriptionText.setBackground(new Color(204, 204, 204));
        this.descriptionText.setEditable(false);
        this.descriptionText.setMargin(new Insets(0, 3, 0, 3));
        this.descriptionScroll.setViewportView(this.descriptionText);
        this.descriptionPanel.add(this.descriptionScroll);
        (constraints = new GridBagConstraints()).gridx = 0;
        constraints.gridy = 1;
        constraints.fill = GridBagConstraints.BOTH;
        this.getContentPane().add(this.descriptionPanel, constraints);
        this.buttonPanel.setLayout(new GridBagLayout());
        this.findButton.setIcon(Icons.FIND);
        this.findButton.setText(Messages.get("button.find"));
        this.findButton.setMargin(new Insets(0, 2, 0, 2));
        this.findButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                EventLogDialog.this.performSearch();
            }
        });
        (constraints = new GridBagConstraints()).gridx = 2;
        constraints.gridy = 0;
        constraints.insets = new Insets(0, 6, 0, 6);
        this.buttonPanel.add(this.findButton, constraints);
        this.closeButton.setIcon(Icons.CLOSE);
        this.closeButton.setText(Messages.get("button.close"));
        this.closeButton.setMargin(new Insets(0, 2, 0, 2));
        this.closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                EventLogDialog.this.onClose();
            }
        });
        (constraints = new GridBagConstraints()).gridx = 5;
        constraints.gridy = 0;
        constraints.insets = new Insets(0, 6, 0, 6);
        this.buttonPanel.add(this.closeButton, constraints);
        this.convertButton.setIcon(Icons.CONVERT);
        this.convertButton.setText(Messages.get("eventlog.convert"));
        this.convertButton.setMargin(new Insets(0, 2, 0, 2));
        this.convertButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                EventLogDialog.this.onConvert();
            }
        });
        (constraints = new GridBagConstraints()).gridx = 3;
        constraints.gridy = 0;
        constraints.insets = new Insets(0, 6, 0, 6);
        this.buttonPanel.add(this.convertButton, constraints);
        (constraints = new GridBagConstraints()).gridx = 0;
        constraints.gridy = 0;
        // The spacer takes the spare width so the buttons stay to the right.
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 1.0;
        this.buttonPanel.add(this.spacer, constraints);
        this.selectButton.setIcon(Icons.SELECT);
        this.selectButton.setText(Messages.get("button.select"));
        this.selectButton.setMargin(new Insets(0, 2, 0, 2));
        this.selectButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                EventLogDialog.this.onSelect();
            }
        });
        (constraints = new GridBagConstraints()).gridx = 4;
        constraints.gridy = 0;
        constraints.insets = new Insets(0, 6, 0, 6);
        this.buttonPanel.add(this.selectButton, constraints);
        (constraints = new GridBagConstraints()).gridx = 0;
        constraints.gridy = 3;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        this.getContentPane().add(this.buttonPanel, constraints);
        this.filterPanel.setBorder(BorderFactory.createTitledBorder(Messages.get("select.by")));
        this.filterPanel.setLayout(new GridBagLayout());
        this.eventIdLabel.setDisplayedMnemonic('i');
        this.eventIdLabel.setText(Messages.get("eventlog.id"));
        (constraints = new GridBagConstraints()).gridx = 5;
        constraints.gridy = 1;
        constraints.gridwidth = 2;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(3, 0, 3, 1);
        this.filterPanel.add(this.eventIdLabel, constraints);
        this.userLabel.setLabelFor(this.userField);
        this.userLabel.setText(Messages.get("eventlog.user"));
        (constraints = new GridBagConstraints()).gridx = 5;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(3, 0, 3, 0);
        this.filterPanel.add(this.userLabel, constraints);
        this.categoryLabel.setLabelFor(this.categoryCombo);
        this.categoryLabel.setText(Messages.get("eventlog.category"));
        (constraints = new GridBagConstraints()).gridx = 3;
        constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(3, 3, 3, 3);
        this.filterPanel.add(this.categoryLabel, constraints);
        this.typeLabel.setLabelFor(this.typeCombo);
        this.typeLabel.setText(Messages.get("eventlog.type"));
        (constraints = new GridBagConstraints()).gridx = 3;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(3, 3, 3, 3);
        this.filterPanel.add(this.typeLabel, constraints);
        (constraints = new GridBagConstraints()).gridx = 4;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(3, 0, 3, 3);
        this.filterPanel.add(this.typeCombo, constraints);
        // The user field accepts at most 20 characters.
        this.userField.setMaxLength(20);
        (constraints = new GridBagConstraints()).gridx = 6;
        constraints.gridy = 0;
        constraints.gridwidth = 3;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(3, 3, 3, 3);
        this.filterPanel.add(this.userField, constraints);
        (constraints = new GridBagConstraints()).gridx = 4;
        constraints.gridy = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(3, 0, 3, 3);
        this.filterPanel.add(this.categoryCombo, constraints);
        // Starts disabled and is enabled only by ticking dateFilterCheck, or by applyFilter
        // outside self-healing.
        this.eventIdField.setColumns(10);
        this.eventIdField.setEnabled(false);
        this.eventIdField.setMaxLength(10);
        (constraints = new GridBagConstraints()).gridx = 8;
        constraints.gridy = 1;
        constraints.insets = new Insets(3, 0, 3, 3);
        this.filterPanel.add(this.eventIdField, constraints);
        this.fromDateField.owner = this;
        (constraints = new GridBagConstraints()).gridx = 1;
        constraints.gridy = 0;
        constraints.insets = new Insets(3, 0, 3, 0);
        this.filterPanel.add(this.fromDateField, constraints);
        (constraints = new GridBagConstraints()).gridx = 2;
        constraints.gridy = 0;
        constraints.insets = new Insets(3, 0, 3, 0);
        this.filterPanel.add(this.fromTimeField, constraints);
        this.toDateField.owner = this;
        (constraints = new GridBagConstraints()).gridx = 1;
        constraints.gridy = 1;
        constraints.insets = new Insets(3, 0, 3, 0);
        this.filterPanel.add(this.toDateField, constraints);
        // initContents later overwrites this with 23:59:59.
        this.toTimeField.setDate(new Date(104399000L));
        (constraints = new GridBagConstraints()).gridx = 2;
        constraints.gridy = 1;
        constraints.insets = new Insets(3, 0, 3, 0);
        this.filterPanel.add(this.toTimeField, constraints);
        this.dateFilterCheck.setHorizontalAlignment(SwingConstants.RIGHT);
        // Toggling the checkbox re-evaluates which filter fields and date options are active.
        this.dateFilterCheck.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                EventLogDialog.this.updateDateFieldStates();
            }
        });
        (constraints = new GridBagConstraints()).gridx = 7;
        constraints.gridy = 1;
        constraints.insets = new Insets(3, 3, 3, 3);
        this.filterPanel.add(this.dateFilterCheck, constraints);
        (constraints = new GridBagConstraints()).gridx = 5;
        constraints.gridy = 1;
        constraints.gridwidth = 2;
        this.filterPanel.add(this.sourceCombo, constraints);
        this.eventNoLabel.setDisplayedMnemonic('e');
        this.eventNoLabel.setLabelFor(this.eventNoField);
        this.eventNoLabel.setText(Messages.get("eventlog.eventno"));
        (constraints = new GridBagConstraints()).gridx = 9;
        constraints.gridy = 0;
        constraints.insets = new Insets(3, 0, 3, 3);
        this.filterPanel.add(this.eventNoLabel, constraints);
        this.eventNoField.setColumns(8);
        this.eventNoField.setHorizontalAlignment(SwingConstants.RIGHT);
        (constraints = new GridBagConstraints()).gridx = 10;
        constraints.gridy = 0;
        constraints.insets = new Insets(0, 0, 0, 3);
        this.filterPanel.add(this.eventNoField, constraints);
        this.excludeButton.setIcon(Icons.EXCLUDE);
        this.excludeButton.setText(Messages.get("eventlog.exclude"));
        this.excludeButton.setMargin(new Insets(2, 2, 2, 2));
        this.excludeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                EventLogDialog.this.onExclude();
            }
        });
        (constraints = new GridBagConstraints()).gridx = 9;
        constraints.gridy = 1;
        constraints.gridwidth = 2;
        this.filterPanel.add(this.excludeButton, constraints);
        // Both date options start not checkable, so both bounds are required until dateFilterCheck
        // is ticked.
        this.fromDateCheck.setCheckEnabled(false);
        this.fromDateCheck.setDatePicker(this.fromDateField);
        final ResourceBundle bundle;

        // The From and To labels come straight from this bundle, unlike the other texts, which
        // come from Messages.
        bundle = ResourceBundle.getBundle("ds/errmsg/OperatorMsg");
        this.fromDateCheck.setLabel(bundle.getString("eventlog.from"));
        this.fromDateCheck.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                EventLogDialog.this.onFromDateToggled();
            }
        });
        (constraints = new GridBagConstraints()).gridx = 0;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(3, 3, 3, 3);
        this.filterPanel.add(this.fromDateCheck, constraints);
        this.toDateCheck.setCheckEnabled(false);
        this.toDateCheck.setDatePicker(this.toDateField);
        this.toDateCheck.setLabel(bundle.getString("eventlog.to"));
        this.toDateCheck.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                EventLogDialog.this.onToDateToggled();
            }
        });
        (constraints = new GridBagConstraints()).gridx = 0;
        constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(3, 3, 3, 3);
        this.filterPanel.add(this.toDateCheck, constraints);
        (constraints = new GridBagConstraints()).gridx = 0;
        constraints.gridy = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        this.getContentPane().add(this.filterPanel, constraints);
    }

    /**
     * Opens from another BaseDialog, with clientMode choosing the client layout. waitCursor is
     * handed to the date pickers only after initContents, because createLayout creates them.
     */
    public EventLogDialog(final BaseDialog dialog, final boolean modal, final ApiClient api, final boolean clientMode) {
        super(dialog, true);
        this.waitCursor = new BusyGuard();
        this.eventTableModel = new EventTableModel();
        this.tableSorter = new RowSorter(this.eventTableModel);
        this.pathPattern = Pattern.compile("\\(?(([/\\\\]+[\\d\\.]+)+)\\)?");
        this.selectedCategoryIds = new ArrayList(0);
        this.busyPane = new WaitOverlay();
        this.helpId = HelpTopics.EVENT_LOGS;
        this.querying = false;
        this.api = api;
        this.clientMode = clientMode;
        this.initContents();
        this.fromDateField.waitCursor = this.waitCursor;
        this.toDateField.waitCursor = this.waitCursor;
        // Client mode hides the id label so the source combo shows, hides Convert, and switches
        // the help topic.
        if (this.clientMode) {
            this.eventIdLabel.setVisible(false);
            this.setTitle(Messages.get("eventlog.title.dsclient"));
            this.convertButton.setVisible(false);
            this.helpId = HelpTopics.CLIENT_EVENT_LOGS;
        } else {
            this.sourceCombo.setVisible(false);
        }

    }

    /**
     * Self-healing view. selfHealingSource must be non-null. A non-empty source disables the
     * date-filter checkbox and the id field, so the user cannot add an id filter.
     */
    public EventLogDialog(final SelfHealingDialog owner, final boolean modal, final ApiClient api, final String machineName, final String selfHealingSource) {
        super(owner, true);
        this.waitCursor = new BusyGuard();
        this.eventTableModel = new EventTableModel();
        this.tableSorter = new RowSorter(this.eventTableModel);
        this.pathPattern = Pattern.compile("\\(?(([/\\\\]+[\\d\\.]+)+)\\)?");
        this.selectedCategoryIds = new ArrayList(0);
        this.busyPane = new WaitOverlay();
        this.helpId = HelpTopics.EVENT_LOGS;
        this.querying = false;
        this.api = api;
        this.clientMode = false;
        this.selfHealingSource = selfHealingSource;
        this.initContents();
        this.sourceCombo.setVisible(false);
        this.fromDateField.waitCursor = this.waitCursor;
        this.toDateField.waitCursor = this.waitCursor;
        if (selfHealingSource.compareTo("") != 0) {
            this.dateFilterCheck.setEnabled(false);
            this.eventIdField.setEnabled(false);
            this.eventIdLabel.setEnabled(false);
        }
        this.setTitle(Messages.get("eventlog.title.selfhealing") + " - " + machineName);
    }

    /**
     * Plain operator view owned by a frame, with no client mode and no self-healing source.
     */
    public EventLogDialog(final Frame frame, final boolean modal, final ApiClient api) {
        super(frame, true);
        this.waitCursor = new BusyGuard();
        this.eventTableModel = new EventTableModel();
        this.tableSorter = new RowSorter(this.eventTableModel);
        this.pathPattern = Pattern.compile("\\(?(([/\\\\]+[\\d\\.]+)+)\\)?");
        this.selectedCategoryIds = new ArrayList(0);
        this.busyPane = new WaitOverlay();
        this.helpId = HelpTopics.EVENT_LOGS;
        this.querying = false;
        this.api = api;
        this.clientMode = false;
        this.initContents();
        this.sourceCombo.setVisible(false);
        this.fromDateField.waitCursor = this.waitCursor;
        this.toDateField.waitCursor = this.waitCursor;
    }

    /**
     * Returns at once while a search runs. The overlay is shown before the guard is taken, and if
     * acquire throws an UtilException the search is skipped without a message.
     */
    final void performSearch() {
        if (this.querying) {
            return;
        }
        this.busyPane.setVisible(true);
        try {
            this.waitCursor.acquire();
            this.search();
        } catch (UtilException ex) {
        } finally {
            this.waitCursor.release();
            this.busyPane.setVisible(false);
        }
    }

    /**
     * Applies the same rule as buildQuery: a date field is enabled exactly when its bound would be
     * used, and the id field follows dateFilterCheck.
     */
    final void updateDateFieldStates() {
        boolean checkEnabled;
        this.eventIdField.setEnabled(checkEnabled = this.dateFilterCheck.isSelected());
        this.fromDateCheck.setCheckEnabled(checkEnabled);
        this.toDateCheck.setCheckEnabled(checkEnabled);
        this.fromDateField.setEnabled(this.fromDateCheck.checkBox.isSelected() || !this.fromDateCheck.checkable);
        this.fromTimeField.setEnabled(this.fromDateCheck.checkBox.isSelected() || !this.fromDateCheck.checkable);
        this.toDateField.setEnabled(this.toDateCheck.checkBox.isSelected() || !this.toDateCheck.checkable);
        this.toTimeField.setEnabled(this.toDateCheck.checkBox.isSelected() || !this.toDateCheck.checkable);
    }

    /**
     * Uses the lead index and ignores an index beyond the row count, which keeps a stale selection
     * from reading past the records. The view index is mapped through the sorter before the
     * description is read.
     */
    private void onSelectionChanged() {
        if (this.querying) {
            this.selectButton.setEnabled(false);
            return;
        }
        final int leadSelectionIndex = this.eventTable.getSelectionModel().getLeadSelectionIndex();
        boolean hasSelection = false;
        if (leadSelectionIndex < 0) {
            this.descriptionText.setText("");
        } else if (leadSelectionIndex < this.eventTableModel.getRowCount()) {
            this.descriptionText.setText(this.eventTableModel.getRecord(this.tableSorter.toModelIndex(leadSelectionIndex)).description);
            this.descriptionText.repaint();
            hasSelection = true;
        }
        this.selectButton.setEnabled(hasSelection);
    }

    /**
     * Hides and disposes the dialog, with no result set.
     */
    private void onWindowClosing() {
        this.setVisible(false);
        this.dispose();
    }

    /**
     * Copies the clicked row's event number as text, which buildQuery later parses in decimal or
     * 0x hex.
     */
    private void onTableClicked(final MouseEvent event) {
        // A double click on the event number column copies it into the filter
        if (event.getClickCount() == 2 && this.eventTable.getSelectedRow() >= 0 && this.eventTable.getSelectedColumn() == 4) {
            this.eventNoField.setText(this.eventTableModel.getValueAt(this.tableSorter.toModelIndex(this.eventTable.getSelectedRow()), 4).toString());
        }
    }

    /**
     * If the guard can't be acquired, the dialog stays open.
     */
    private void onClose() {
        try {
            this.waitCursor.acquire();
            this.setVisible(false);
            this.dispose();
        } catch (UtilException ex) {
            return;
        } finally {
            this.waitCursor.release();
        }
    }

    /**
     * Always opens a ConvertDialog. If a row is selected and its description contains a path,
     * group 1 (without the parentheses) prefills the input and is converted first. For example,
     * "(/12/3.4)" gives "/12/3.4".
     */
    private void onConvert() {
        final ConvertDialog convertDialog = new ConvertDialog(this, true, this.api);
        if (this.eventTable.getSelectedRow() >= 0) {
            final int selectedRow = this.eventTable.getSelectedRow();
            final int modelRow = this.tableSorter.toModelIndex(selectedRow);
            final String description = this.eventTableModel.getRecord(modelRow).description;
            final Matcher matcher;
            if ((matcher = this.pathPattern.matcher(description)).find()) {
                final String path = matcher.group(1);
                convertDialog.inputField.setText(path);
                convertDialog.convert();
            }
        }
        convertDialog.setLocationRelativeTo(this);
        this.registerChild(convertDialog);
        convertDialog.show();
        this.unregisterChild(convertDialog);
    }

    /**
     * Does nothing without a selected row. Otherwise it stores the record behind the sorted row,
     * sets result 1 and closes.
     */
    private void onSelect() {
        final int selectedRow;
        if ((selectedRow = this.eventTable.getSelectedRow()) >= 0) {
            final int modelRow = this.tableSorter.toModelIndex(selectedRow);
            this.selectedEvent = this.eventTableModel.getRecord(modelRow);
            this.setResult(1);
            this.setVisible(false);
            this.dispose();
        }
    }

    /**
     * Builds a request from the current filters and opens the exclude dialog with the current ids.
     * Result 1 replaces selectedCategoryIds for the next search, and the table itself is not
     * refreshed here.
     */
    private void onExclude() {
        if (!this.querying) {
            this.busyPane.setVisible(true);
            try {
                this.waitCursor.acquire();
                final EventRequest eventRequest;
                if ((eventRequest = this.buildQuery()) != null) {
                    final SelectErrorDialog excludeDialog;
                    (excludeDialog = new SelectErrorDialog(this, true, this.selectedCategoryIds, this.api, eventRequest, this.clientMode)).setLocation(SwingUtils.getCenteredLocation(this, excludeDialog));
                    this.registerChild(excludeDialog);
                    excludeDialog.show();
                    this.unregisterChild(excludeDialog);
                    if (excludeDialog.result == 1) {
                        this.selectedCategoryIds = excludeDialog.errorTableModel.selectedIds;
                    }
                }
            } catch (UtilException ex) {
                return;
            } finally {
                this.waitCursor.release();
                this.busyPane.setVisible(false);
            }
        }
    }

    /**
     * The From half of updateDateFieldStates, run when its checkbox toggles.
     */
    private void onFromDateToggled() {
        this.fromDateField.setEnabled(this.fromDateCheck.checkBox.isSelected() || !this.fromDateCheck.checkable);
        this.fromTimeField.setEnabled(this.fromDateCheck.checkBox.isSelected() || !this.fromDateCheck.checkable);
    }

    /**
     * The To half of updateDateFieldStates, run when its checkbox toggles.
     */
    private void onToDateToggled() {
        this.toDateField.setEnabled(this.toDateCheck.checkBox.isSelected() || !this.toDateCheck.checkable);
        this.toTimeField.setEnabled(this.toDateCheck.checkBox.isSelected() || !this.toDateCheck.checkable);
    }
}
