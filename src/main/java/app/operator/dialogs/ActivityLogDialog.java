/*
 * Shows an operator dialog for searching the restore log and listing the matching entries in a
 * sortable table. The user sets a date and time range, a customer or client number, a restore type
 * and a backup set, then presses Find. runFind builds a RestoreLogRequest, runs a COUNT query and
 * then a FETCH query on the ApiClient, and puts the returned rows into the table model. Selecting
 * a row shows its type and description in the text pane below the table. A BusyGuard and a wait
 * glass pane keep a second action from starting while a query or selector is running.
 */
package app.operator.dialogs;

import ds.api.AccountItem;
import ds.api.ClientStorageQuery;
import ds.api.RestoreLogRequest;
import ds.api.abstractapi.ApiClient;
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
import ds.operator.DSOperator;
import ds.operator.dialogs.filter.SelectSetDialog;
import ds.operator.tables.DoubleCellRenderer;
import ds.operator.tables.LongCellRenderer;
import ds.operator.tables.RestoreLogTableModel;
import ds.pictures.Icons;
import ds.util.BusyGuard;
import ds.util.ComboItem;
import ds.util.SwingUtils;
import ds.util.TableLayoutSaver;
import ds.util.TextUtil;
import ds.util.UtilException;
import ds.util.WaitGlassPane;
import ds.util.locale.DateFormats;
import ds.util.table.allsorter.TableSorter;
import ds.util.windows.BaseDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Modal dialog that lays out its own components in the constructor. After construction it is ready
 * to show: the default time range, column widths, combo items and table listeners are already in
 * place.
 */
final public class ActivityLogDialog
    extends        BaseDialog
{

    boolean ready = false;

    final ApiClient api;
    /**
     * Shared with both date pickers through their waitCursor fields. The Find and Close actions
     * and the account selector acquire it before they run and release it in finally.
     */
    final BusyGuard busy = new BusyGuard();

    /**
     * Smallest size the dialog may be resized to. It stays null until the end of the constructor,
     * so the resize listener clamps nothing while pack() is laying out the dialog.
     */
    Dimension minSize;

    private boolean updating = false;
    private InfoPanel filler;
    private JPanel spacer;
    private JPanel filterPanel;
    private JLabel toLabel;
    private JButton findButton;
    private JButton closeButton;
    private JButton backupSetButton;
    private JLabel fromLabel;
    private JLabel accountLabel;
    private JScrollPane tableScroll;
    private JPanel criteriaPanel;
    private JButton accountButton;
    private JPanel buttonPanel;
    private JLabel restoreTypeLabel;
    JComboBox restoreTypeCombo;
    private JLabel backupSetLabel;
    NumericField backupSetField;
    private JScrollPane descriptionScroll;
    private JTextPane descriptionPane;
    private JPanel descriptionPanel;

    /**
     * Holds the fetched rows in their original order. runFind swaps in a new row list and fires
     * the change events itself.
     */
    final RestoreLogTableModel tableModel = new RestoreLogTableModel();
    /**
     * The table shows rows through this sorter. A view row index must go through
     * sorter.toModelIndex before it is used with tableModel.
     */
    final TableSorter sorter = new TableSorter(tableModel);
    JTable logTable;
    StyledTextField accountField;
    DatePickerPanel fromDate;
    TimeField fromTime;
    DatePickerPanel toDate;
    TimeField toTime;
    JRadioButton customerRadio ;
    JRadioButton clientRadio;

    /**
     * Installed as the dialog's glass pane. While it is visible it marks a running query or
     * selector, and showAccountSelector returns at once if it is already up.
     */
    final WaitGlassPane glassPane = new WaitGlassPane();

    /**
     * Maps each restore type id sent in RestoreLogRequest.restoreType to its localized display
     * name. Because it is a TreeMap, iteration goes in ascending id order: 0, 1, 7, 9, 1001.
     */
    public final static Map restoreTypes = new TreeMap();
    static {
      restoreTypes.put(Integer.valueOf( 0), new String(Messages.getString("table.restorelog.all"        )));
      restoreTypes.put(Integer.valueOf( 1),            Messages.getString("table.restorelog.client"     ));
      restoreTypes.put(Integer.valueOf(1001),          Messages.getString("table.restorelog.disctape"   ));
      restoreTypes.put(Integer.valueOf( 9),            Messages.getString("table.restorelog.operator"   ));
      restoreTypes.put(Integer.valueOf( 7),            Messages.getString("table.restorelog.noc"        ));
    }

    /**
     * Creates the restore log dialog.
     *
     * @param frame The given parent
     * @param modal Not used; the dialog is always modal
     * @param api The API used for the queries
     */
    public ActivityLogDialog(DSOperator frame, boolean modal, ApiClient api)
    {
      // The parent is always opened as modal, whatever value the modal argument has.
      super(frame, true);
      this.api = api;

      tableScroll = new JScrollPane();
      logTable = new JTable();
      filterPanel = new JPanel();
      criteriaPanel = new JPanel();
      fromLabel = new JLabel();
      fromDate = new DatePickerPanel();
      fromTime = new TimeField();
      toLabel = new JLabel();
      toDate = new DatePickerPanel();
      toTime = new TimeField();
      customerRadio = new JRadioButton();
      clientRadio = new JRadioButton();
      accountLabel = new JLabel();
      accountField = new StyledTextField();
      accountButton = new JButton();
      restoreTypeLabel = new JLabel();
      restoreTypeCombo = new JComboBox();
      backupSetLabel = new JLabel();
      backupSetField = new NumericField();
      backupSetButton = new JButton();
      buttonPanel = new JPanel();
      filler = new InfoPanel();
      spacer = new JPanel();
      findButton = new IconButton();
      closeButton = new IconButton();
      descriptionPanel = new JPanel();
      descriptionScroll = new JScrollPane();
      descriptionPane = new JTextPane();

      this.setTitle(Messages.getString("restorelog.title"));
      this.setModal(true);
      // Clamps the size the user drags to. Each dimension below minSize is raised on its own. For
      // example, with minSize 800x600, a resize to 700x650 becomes 800x650.
      this.addComponentListener(new ComponentAdapter()
      {
          @Override
          public void componentResized(ComponentEvent e)
          {
              Dimension size;
              // The assignment inside the condition reads the current size only when minSize is
              // set. The same Dimension is then changed and passed back to setSize.
              if (minSize != null
                  && ((size = getSize()).height < minSize.height
                      || size.width < minSize.width))
              {
                  if (size.height < minSize.height)
                      size.height = minSize.height;

                  if (size.width < minSize.width)
                      size.width = minSize.width;

                  setSize(size);
              }
          }

          @Override
          public void componentShown(ComponentEvent e)
          {
          }
      });

      // Closing from the title bar hides and disposes the dialog directly, without the busy check
      // the Close button uses.
      this.addWindowListener(new WindowAdapter()
      {
          public void windowClosing(WindowEvent e)
          {
              setVisible(false);
              dispose();
          }
      });

      getContentPane().setLayout(new GridBagLayout());
      tableScroll.setPreferredSize(new Dimension(780, 340));
      logTable.setBackground(new Color(220, 239, 251));
      // The table model is the sorter, so clicks on the header reorder the view without touching
      // tableModel's row order.
      logTable.setModel(sorter);
      // With auto resize off, columns keep the widths set in initColumnWidths, and the scroll pane
      // scrolls horizontally when they are wider than the view.
      logTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      logTable.addMouseListener(new MouseAdapter()
      {
          // The row check covers an empty table, where getSelectedRow returns -1. The value is
          // read as a Number and narrowed to long before it goes into the numeric field.
          public void mouseClicked(MouseEvent e)
          {
              // Double click on the backup set column copies it into the filter.
              if (e.getClickCount() == 2
                  && logTable.getSelectedRow() >= 0
                  && logTable.getSelectedColumn() == 7)
              {
                  // The selected view row goes through the sorter to find the matching model row.
                  // Without that, a sorted table would copy the value from the wrong entry.
                  backupSetField.setValue(
                    ((Number) tableModel.getValueAt(
                                        sorter.toModelIndex(logTable.getSelectedRow()), 7)).longValue());
              }
          }
      });

      tableScroll.setViewportView(logTable);

      GridBagConstraints gridBagConstraints;
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.weighty = 1.0;
      gridBagConstraints.insets = new Insets(4, 4, 4, 4);
      getContentPane().add(tableScroll, gridBagConstraints);

      filterPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("activity.selectby")));
      filterPanel.setLayout(new GridBagLayout());

      criteriaPanel.setLayout(new GridBagLayout());

      fromLabel.setLabelFor(fromDate);
      fromLabel.setText(Messages.getString("activitylog.from"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(0, 4, 4, 4);
      criteriaPanel.add(fromLabel, gridBagConstraints);

      fromDate.owner = this;
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.insets = new Insets(0, 4, 1, 0);
      criteriaPanel.add(fromDate, gridBagConstraints);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.insets = new Insets(0, 0, 1, 4);
      criteriaPanel.add(fromTime, gridBagConstraints);

      toLabel.setLabelFor(toDate);
      toLabel.setText(Messages.getString("activitylog.to"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(2, 4, 0, 4);
      criteriaPanel.add(toLabel, gridBagConstraints);

      toDate.owner = this;
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.insets = new Insets(1, 4, 0, 0);
      criteriaPanel.add(toDate, gridBagConstraints);

      // This value is only temporary. The constructor later overwrites both time fields with
      // 00:00:00 and 23:59:59.
      toTime.setTime("24:00:00");
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.insets = new Insets(1, 0, 0, 4);
      criteriaPanel.add(toTime, gridBagConstraints);

      // Customer is the default choice, which fits the initial "account number" label text.
      customerRadio.setSelected(true);
      customerRadio.setText(Messages.getString("activitylog.customer"));
      customerRadio.addActionListener(new ActionListener()
      {
          public void actionPerformed(ActionEvent e)
          {
              updateAccountLabel();
          }
      });

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(0, 4, 0, 4);
      criteriaPanel.add(customerRadio, gridBagConstraints);

      clientRadio.setText(Messages.getString("activitylog.dsclient"));
      clientRadio.addActionListener(new ActionListener()
      {
          public void actionPerformed(ActionEvent e)
          {
              updateAccountLabel();
          }
      });

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(0, 4, 0, 4);
      criteriaPanel.add(clientRadio, gridBagConstraints);

      accountLabel.setLabelFor(accountButton);
      accountLabel.setText(Messages.getString("activitylog.accountno"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 4;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.gridwidth = 3;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(2, 4, 0, 4);
      criteriaPanel.add(accountLabel, gridBagConstraints);

      // The field is read-only, so its text only ever comes from the account selector or is
      // cleared by updateAccountLabel. runFind sends that text as the customer or client number.
      accountField.setEditable( false );
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 4;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL ;
      gridBagConstraints.anchor = GridBagConstraints.EAST;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.insets = new Insets(2, 4, 0, 0);
      criteriaPanel.add(accountField, gridBagConstraints);

      accountButton.setText("...");
      accountButton.setDefaultCapable(false);
      // Opens the selector that fits the chosen radio button. See showAccountSelector.
      accountButton.addActionListener(new ActionListener()
      {
          public void actionPerformed(ActionEvent e)
          {
              showAccountSelector();
          }
      });

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 6;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(2, 0, 0, 4);
      criteriaPanel.add(accountButton, gridBagConstraints);

      restoreTypeLabel.setLabelFor(restoreTypeCombo);
      restoreTypeLabel.setText(Messages.getString("restorelog.restoretype"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(0, 4, 2, 4);
      criteriaPanel.add(restoreTypeLabel, gridBagConstraints);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(2, 4, 2, 4);
      criteriaPanel.add(restoreTypeCombo, gridBagConstraints);

      backupSetLabel.setLabelFor(backupSetField);
      backupSetLabel.setText(Messages.getString("activitylog.backup_set"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(0, 8, 0, 4);
      criteriaPanel.add(backupSetLabel, gridBagConstraints);

      // Ten digits and a maximum of Integer.MAX_VALUE hold a backup set number. The empty text is
      // how the field starts with no backup set filter.
      backupSetField.setMaxDigits(10);
      backupSetField.setMaximum(Integer.MAX_VALUE);
      backupSetField.setValueText("");
      backupSetField.setDisplayColumns(10);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 4;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(1, 4, 3, 0);
      criteriaPanel.add(backupSetField, gridBagConstraints);

      backupSetButton.setText("...");
      backupSetButton.setDefaultCapable(false);
      backupSetButton.addActionListener(new ActionListener()
      {
          public void actionPerformed(ActionEvent e)
          {
              showBackupSetSelector();
          }
      });

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 5;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.insets = new Insets(2, 0, 5, 4);
      criteriaPanel.add(backupSetButton, gridBagConstraints);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.weighty = 1.0;
      filterPanel.add(criteriaPanel, gridBagConstraints);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.insets = new Insets(4, 4, 4, 4);
      getContentPane().add(filterPanel, gridBagConstraints);

      buttonPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
      buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));

      buttonPanel.add(filler);
      buttonPanel.add(spacer);

      findButton.setIcon(Icons.FIND);
      findButton.setText(Messages.getString("activitylog.find"));
      findButton.addActionListener(new ActionListener()
      {
          public void actionPerformed(ActionEvent e)
          {
              runFind();
          }
      });

      buttonPanel.add(findButton);

      closeButton.setIcon(Icons.CLOSE);
      closeButton.setText(Messages.getString("activitylog.close"));
      closeButton.addActionListener(new ActionListener()
      {
          public void actionPerformed(ActionEvent e)
          {
              // If the guard cannot be acquired (for example, while a Find is running), the
              // UtilException is caught and the dialog stays open. release still runs in finally.
              try
              {
                  busy.acquire();
                  setVisible(false);
                  dispose();
              }
              catch (UtilException ex)
              {
                  return;
              }
              finally
              {
                  busy.release();
              }
          }
      });

      buttonPanel.add(closeButton);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.insets = new Insets(4, 4, 4, 4);
      getContentPane().add(buttonPanel, gridBagConstraints);

      descriptionPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("activitylog.description")));
      descriptionPanel.setMaximumSize(new Dimension(32779, 90));
      descriptionPanel.setLayout(new BoxLayout(descriptionPanel, BoxLayout.LINE_AXIS));

      descriptionScroll.setMaximumSize(new Dimension(32767, 80));
      descriptionScroll.setMinimumSize(new Dimension(100, 53));
      descriptionScroll.setPreferredSize(new Dimension(100, 50));
      descriptionPane.setBackground(new Color(204, 204, 204));
      descriptionPane.setEditable( false );
      descriptionPane.setMargin(new Insets(0, 3, 0, 3));
      descriptionScroll.setViewportView(descriptionPane);

      descriptionPanel.add(descriptionScroll);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.weightx = 1.0;
      getContentPane().add(descriptionPanel, gridBagConstraints);

      // pack() must come before the size fixing below. getSize() on the panels and the dialog
      // returns the laid-out sizes only after packing.
      pack();

      Calendar calendar;

      // Set both time fields to their default values.
      (calendar = Calendar.getInstance()).set(2001, 1, 1, 0, 0, 0);
      // Only the time of day is formatted, so the calendar date is irrelevant. The defaults cover
      // a whole day, from 00:00:00 to 23:59:59.
      fromTime.setTime((new SimpleDateFormat("HH:mm:ss")).format(calendar.getTime()));
      calendar.set(2001, 1, 1, 23, 59, 59);
      toTime.setTime((new SimpleDateFormat("HH:mm:ss")).format(calendar.getTime()));

      // Register the date panels with this dialog and share the busy
      // guard with them.
      setGlassPane( glassPane );
      // Registers the date pickers as child windows of this dialog, the same way
      // showAccountSelector and runFind do for their popup dialogs.
      beforeShow(fromDate);
      beforeShow(toDate);
      // Lets the date pickers use the same busy guard as this dialog's actions.
      fromDate.waitCursor = busy;
      toDate.waitCursor = busy;

      Dimension size;

      // Fix the criteria panel to its current size.
      criteriaPanel.setMinimumSize(
        (size = criteriaPanel.getSize()));
      // The criteria panel gets the same minimum, maximum and preferred size, so the grid layout
      // never stretches or squeezes it.
      criteriaPanel.setMaximumSize( size );
      criteriaPanel.setPreferredSize( size );


      // Explicitly set the filter panel size as well
      // based off its current size.
      filterPanel.setMinimumSize(
        (size = filterPanel.getSize()));
      filterPanel.setPreferredSize( size );
      // The filter and button panels keep their packed height but may grow to 32000 pixels wide,
      // so only the table and description area take up extra height.
      size.width = 32000;
      filterPanel.setMaximumSize( size );

      // Explicitly set the button panel size also based off its
      // current size.
      buttonPanel.setMinimumSize(
        (size = buttonPanel.getSize()));
      buttonPanel.setPreferredSize( size );
      size.width = 32000;
      buttonPanel.setMaximumSize( size );

      // The dialog may not be resized smaller than this size.
      minSize = getSize();

      // Runs after pack and after minSize is captured, so the measured column widths change the
      // table's preferred widths but not the dialog's minimum size.
      initColumnWidths();

      // The group makes the two radio buttons mutually exclusive. Each button's listener then
      // updates the account label.
      ButtonGroup rb = new ButtonGroup();
      rb.add(customerRadio);
      rb.add(clientRadio);

  // Now populate the restore type combo box, sorted by display name.
  Set set = restoreTypes.entrySet();
  // Inverts restoreTypes to display name → id, so the TreeMap sorts the combo items by name. If
  // two ids shared a name, the one that comes later in ascending id order would replace the
  // earlier one.
  Map m = new TreeMap();
  for (Iterator itr = set.iterator(); itr.hasNext(); ) {
    Map.Entry entry = (Map.Entry)itr.next();
    m.put(entry.getValue(), entry.getKey());
  }
  for (Iterator itr = m.entrySet().iterator(); itr.hasNext(); ) {
    Map.Entry entry = (Map.Entry)itr.next();
    restoreTypeCombo.addItem(
      new ComboItem(
        (String)entry.getKey(), ((Integer)entry.getValue()).intValue()));
  }
  // Selects the first item in alphabetical order of display names. This is not necessarily the
  // item with id 0.
  restoreTypeCombo.setSelectedIndex(0);
  logTable.setDefaultRenderer(Long.class, new LongCellRenderer());
  logTable.setDefaultRenderer(Double.class, new DoubleCellRenderer());

  // Hooks the sorter to the table, which sorts the view when a header is clicked.
  sorter.attach(logTable);

  String title = Messages.getString("activitylog.title");
  String machine = "(" + (String)api.getProperties().get("MachineName") + ")";
  // The layout saver is given the table, the "activity.txt" file name, the localized title and the
  // machine name in parentheses, read from the API's MachineName property.
  TableLayoutSaver.install(this,
                        logTable,
                           "activity.txt",
                        title,
                        machine);
  ClientStorageQuery csu = (ClientStorageQuery)api.getProperties().get("Configuration");
  // Any change of selection, including one caused by sorting or a new search, refreshes the
  // description pane.
  logTable.getSelectionModel().addListSelectionListener(
      new ListSelectionListener()
      {
          @Override
        public void valueChanged(ListSelectionEvent e)
          {
                  showSelectedDescription();
          }
      });

  // Now go show the details for the current selection ( if any ) ...
  showSelectedDescription();

  // Single selection means getSelectedRow identifies the one row whose description is shown.
  logTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

    }

    @Override
    public final String getHelpTopic() {
      return HelpTopics.RESTORE_LOG;
    }

    /**
     * Sets the preferred column widths of the log table, measured
     * from sample texts where possible.
     */
    private void initColumnWidths() {

      // Default widths.
      int[] sizes = new int[] { 90, 120, 150, 120, 60, 60, 50, 40, 40 };

      // Measure sample texts to fit the column widths.
      try {
        // The String renderer is measured as a JLabel. A renderer of another type throws
        // ClassCastException, and the catch below keeps the defaults.
        JLabel label;
        DateFormat df = null;
        if ((label = (JLabel)logTable.getDefaultRenderer(String.class))
            != null) {
          label.setText("AAAAAAAAAA");
          int w;
          if ((w = label.getPreferredSize().width) != 0) {
            // Each measured width gets padding: 15 pixels for the first and date columns, 5 for
            // the others. A width of zero keeps that column's default. Columns 2, 6, 7 and 8 are
            // never measured.
            sizes[0] = w + 15;
          }
          label.setText("DSCWWWW99999");
          if ((w = label.getPreferredSize().width) != 0) {
            sizes[1] = w + 5;
          }
          label.setText("DS-Operator, DS-NOC");
          if ((w = label.getPreferredSize().width) != 0) {
            sizes[3] = w + 5;
          }
          // The SHORT date, MEDIUM time format of the current locale gives the date column sample,
          // so its width depends on the locale.
          df = DateFormats.forStyle(DateFormat.SHORT, DateFormat.MEDIUM);
          Calendar calendar = Calendar.getInstance();
          // In December the day, month and hour all have two digits, giving a wide
          // date sample.
          calendar.set(2000, Calendar.DECEMBER, 30, 22, 59, 59);
          label.setText(df.format(calendar.getTime()));
          if ((w = label.getPreferredSize().width) != 0) {
            sizes[4] = w + 15;
          }
          label.setText("999,999,999,999");
          if ((w = label.getPreferredSize().width) != 0) {
            sizes[5] = w + 5;
          }
          // The measured widths are handed to the layout saver before the loop below sets them as
          // preferred widths.
          TableLayoutSaver.applyWidths(logTable, sizes);
        }
      }
      catch (Exception ignored) {
        // Keep the default widths.
      }

      // Runs whether or not measuring succeeded, so each column gets either its measured or its
      // default width.
      for (int i=0; i<sizes.length; i++) {
        logTable.getColumnModel().getColumn( i ).setPreferredWidth(
          sizes[i]);
      }
    }

  /**
   * Called at the end of the constructor and on every selection change. It shows the selected
   * entry as model column 2 and model column 3 joined by a colon and two spaces; for example, a
   * type "Client" and description "done" give "Client:  done".
   */
  final void showSelectedDescription()
  {
    int logRow, iTableRow;
    // With no selection, getSelectedRow returns -1, and the pane is cleared instead of showing a
    // stale entry.
    if ((logRow = logTable.getSelectedRow()) < 0)
    {
      descriptionPane.setText("");
      return;
    }
    // Otherwise go show its description.
    if ((iTableRow = sorter.toModelIndex(logRow))
        < tableModel.getRowCount())
    {
      // The check against the model's row count skips a selection that no longer exists in the
      // current rows. In that case the pane keeps its previous text.
      String type = (String) tableModel.getValueAt(
                              iTableRow, 2);
      String description = (String) tableModel.getValueAt(
                              iTableRow, 3);
      String text = type + ":  " + description;
      descriptionPane.setText(text);
      // Moves the caret back to the start, so a long description is shown from its first line and
      // not scrolled to the end.
      descriptionPane.setCaretPosition(0);
    }

  }

  // Respond to the state change of the customer and dsclient radio buttons
  final void updateAccountLabel() {
    // Update the account label and clear the existing account text.
    accountLabel.setText(
      customerRadio.isSelected()
        ? Messages.getString("activitylog.accountno")
        : Messages.getString("activitylog.clientno"));
    // Clearing the field stops a number picked under one radio button from being sent under the
    // other. runFind sends the field as customerNo or clientNo depending on which button is
    // selected.
    accountField.setText("");
    // Reapplies the label's mnemonic after its text has changed.
    TextUtil.applyLabelMnemonic(accountLabel);
  }

  /**
   * Opens the client or customer selector and puts the chosen
   * number into the account field.
   */
  private void showAccountSelector()
  {
    // The busy guard and the glass pane together block re-entry. Both are undone in finally on
    // every exit path, including the early returns.
    try
    {
      busy.acquire();
          if (glassPane.isVisible())
              return;

          ReportSelectDialog selector;
          glassPane.setVisible(true);

          // The client radio button opens ClientSelectDialog2 and the customer radio button opens
          // ClientSelectDialog. Both are used through the ReportSelectDialog type.
          if (clientRadio.isSelected())
              selector = new ClientSelectDialog2(
                              this
                                      , true
                                      , this.api);
              else
              selector = new ClientSelectDialog(
                                  this
                                          , true
                                          , this.api);

          this.beforeShow(selector);
          selector.setLocation(SwingUtils.getCenteredLocation(
              ActivityLogDialog.this, selector));

          // show() blocks until the modal selector closes, so getResult and getSelectedAccount
          // below read the user's final choice.
          selector.show();

          this.afterShow(selector);

          // A result of 0 returns before the field is cleared, so a cancelled selection keeps the
          // previous account number.
          if (selector.getResult() == 0)
              return;

      AccountItem selectedAccount =
          selector.getSelectedAccount();
      // From here on, the field is left empty unless a selected account is returned.
      accountField.setText("");

      if (selectedAccount == null
              || selector.getResult() == 0)
      {
          return;
      }

      // The stored value is the account's clientNo for the client radio button, or its accountNo
      // for the customer radio button, to match what runFind sends.
      if (clientRadio.isSelected())
          accountField.setText(selectedAccount.clientNo);
      else
          accountField.setText(selectedAccount.accountNo);
    }
    catch (UtilException ue)
    {
      return;
    }
    finally
    {
      busy.release();
      glassPane.setVisible(false);
    }
  }

  // Run the search for the activity log ....
  private void runFind()
  {
          // Validation comes first, in this order: from date, to date, date order, then range
          // fields. Each failure shows a message and returns before the glass pane appears. The
          // outer finally releases the guard on every path.
          try
          {
                  busy.acquire();

                  if (!fromDate.validateInput(
                          this, Messages.getString("common.enter.fromdate")))
                      return;

                  if (!toDate.validateInput(this, Messages.getString("common.enter.todate")))
                      return;

                  // Compares the dates only. Equal dates pass here, and their times are checked
                  // after the full timestamps are built below.
                  if (fromDate.date.after(toDate.date) )
                  {
                          MessageDialogs.showMessage(
                                  this, Messages.getString("common.warning.todate.cannot.before.fromdate"));
                          toDate.requestFocus();
                          return;
                  }

                  // Any other range fields in this dialog must also be valid before a query runs.
                  if (!SwingUtils.validateRangeFields(this))
                      return;

                  // The glass pane is shown only once input is valid. The inner finally hides it
                  // again.
                  glassPane.setVisible(true);

                  try
                  {

                          RestoreLogRequest request = new RestoreLogRequest();
                          Calendar calendar;

                          calendar = Calendar.getInstance();
                          calendar.setTime(fromDate.date);

                          try {
                                  // The parsed time of day replaces the hour, minute and second of
                                  // the chosen date.
                                  Calendar c = SwingUtils.parseTimeOfDay(fromTime.field.getText());
                                  calendar.set(Calendar.HOUR_OF_DAY
                                              , c.get(Calendar.HOUR_OF_DAY));
                                  calendar.set(Calendar.MINUTE
                                              , c.get(Calendar.MINUTE));
                                  calendar.set(Calendar.SECOND
                                              , c.get(Calendar.SECOND));

                                  // The parsed time may carry extra days; add them to the date.
                                  calendar.add(Calendar.DAY_OF_YEAR
                                              , c.get(Calendar.DAY_OF_YEAR) - 1);
                          }
                          catch (Exception ex) {
                                  MessageDialogs.showMessage(this, ex.getMessage());
                                  fromTime.requestFocus();
                                  return;
                          }
                          request.from = calendar.getTime();

                          calendar = Calendar.getInstance();
                          calendar.setTime(toDate.date);

                          try {
                                  Calendar c = SwingUtils.parseTimeOfDay(toTime.field.getText());
                                  calendar.set(Calendar.HOUR_OF_DAY
                                              , c.get(Calendar.HOUR_OF_DAY));
                                  calendar.set(Calendar.MINUTE
                                              , c.get(Calendar.MINUTE));
                                  calendar.set(Calendar.SECOND
                                              , c.get(Calendar.SECOND));

                                  // Any day of year above 1 in the parsed time moves the date
                                  // forward. For example, a parsed day of year of 2 adds one day
                                  // to the to date. The from time is handled the same way.
                                  calendar.add(Calendar.DAY_OF_YEAR
                                              , c.get(Calendar.DAY_OF_YEAR) - 1);
                          }
                          catch (Exception ex) {
                                  MessageDialogs.showMessage(this, ex.getMessage());
                                  toTime.requestFocus();
                                  return;
                          }
                          request.to = calendar.getTime();

      // Catches an inverted range on a single day. For example, if both dates are the same, a from
      // time of 10:00:00 and a to time of 09:00:00 fail here.
      if (request.from.after(request.to))
      {
        MessageDialogs.showMessage(this,
                               Messages.getString( "common.warning.totime.cannot.before.fromtime" ));
        toTime.requestFocus();
        return;
      }

                          ComboItem ci = (ComboItem)restoreTypeCombo.getSelectedItem();
                          // The combo item's id is the key from restoreTypes, so the request
                          // carries the numeric restore type and not the display name.
                          request.restoreType = (int)ci.id;
                          request.customerNo = "";
                          request.clientNo = "";
                          // Only one of customerNo and clientNo is filled in. The other stays an
                          // empty string. An empty account field sends an empty number.
                          if (customerRadio.isSelected()) {
                                  request.customerNo = accountField.getText();
                          }
                          else {
                                  request.clientNo = accountField.getText();
                          }
                          // The backup set field's number is cast to long for the request.
                          request.backupSet = (long)
                                          backupSetField.numberField.getNumber();

                          // No row limit.
                          request.limit = -1L;

                          // The first call runs COUNT and fills request.rowCount. The same request
                          // object is later reused for FETCH, so the filters set above apply to
                          // both queries.
                          api.execute(request, RestoreLogRequest.COUNT);
                          if (MessageDialogs.hasError(request))
                          {
                              MessageDialogs.showApiWarning(this, request);
                              return;
                          }

                          // For more than 2000 entries let the user choose how many
                          // of them to show, or cancel.
                          boolean getDetails = true;
                          // Result 1 limits the fetch to the chosen top count and result 2 cancels
                          // the search. Any other result leaves topCount as it is and fetches
                          // every row. Counts of 2000 or fewer skip the dialog.
                          if (request.rowCount > 2000L) {
                            SelectTopEventDialog dialog =
                                                          new SelectTopEventDialog( this
                                                                    , true
                                                                    , request.rowCount);
                            dialog.setLocation(
                                           SwingUtils.getCenteredLocation(this
                                                                     , dialog));
                            dialog.setTitle(Messages.getString("SelectTopEvent.title.activitylog"));
                            beforeShow(dialog);
                            dialog.show();
                            afterShow(dialog);
                            switch (dialog.getResult()) {
                                      case 1:
                                          request.topCount =
                                                  dialog.getTopCount();
                                          break;
                                      case 2:
                                          getDetails = false;
                                          break;
                                      default:
                                          break;
                            }
                          }
                          if (!getDetails) return;

                          // FETCH fills request.rows. On an API error the warning is shown and the
                          // table keeps its previous rows.
                          api.execute(request, RestoreLogRequest.FETCH);
                          if (MessageDialogs.hasError(request))
                          {
                              MessageDialogs.showApiWarning(this, request);
                              return;
                          }
                          List rows = request.rows;
                          // The size difference picks the row event to fire. For example, going
                          // from 5 rows to 3 fires rowsDeleted(3, 4), and going from 3 to 5 fires
                          // rowsInserted(3, 4).
                          int oldSize = tableModel.rows.size();
                          int newSize = rows.size();
                          tableModel.rows = rows;
                          tableModel.lastUpdate = new Date();
                          if (newSize < oldSize) {
                                  tableModel.fireTableRowsDeleted(newSize, oldSize - 1);
                          }
                          if (newSize > oldSize) {
                                  tableModel.fireTableRowsInserted(oldSize, newSize - 1);
                          }
                          // A full data-changed event follows in any case, because rows at the
                          // same indexes now hold different entries.
                          tableModel.fireTableDataChanged();
                          // Repaints the header so it reflects the new rows.
                          logTable.getTableHeader().repaint();
                  }
                  catch (Exception ex)
                  {
                      // Errors from the query or the table update are logged and shown to the user.
                      // The glass pane is still hidden by the finally below.
                      ErrorLogger.logError(ex);
                      MessageDialogs.showMessage(this, ex.toString());
                  }
                  finally
                  {
                      glassPane.setVisible( false );
                  }
          }
          catch (UtilException ue)
          {
          }
          finally
          {
                  // Runs on every exit, including validation failures and the cancelled top-count
                  // choice.
                  busy.release();
          }
  }

  // Let the user pick a backup set for the filter.
  private void showBackupSetSelector()
  {
      // Unlike the account selector, this path does not use the busy guard or the glass pane.
      SelectSetDialog dialog = new SelectSetDialog(this, api);
      dialog.setLocationRelativeTo(this);

      windowTracker.beforeShow(dialog);
      dialog.show();
      windowTracker.afterShow(dialog);

      // Only the OK result changes the filter. Any other result leaves the backup set field as it
      // was.
      if (dialog.result == SelectSetDialog.OK_RESULT)
      {
          this.backupSetField.setValue(dialog.selectedClientId);
      }
  }
}
