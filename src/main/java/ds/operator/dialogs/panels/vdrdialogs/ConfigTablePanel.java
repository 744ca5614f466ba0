/*
 * Subclasses describe the columns and supply the row logic: loadRows fetches the stored rows,
 * readRows turns the table's current contents back into ConfigRow objects, and onDelete, onUpdate
 * and onAdd receive the sets that apply works out. The constructor builds the table and buttons
 * and then calls reload, so getColumnClasses, getColumnNames, getColumnWidths, getIdColumn and
 * loadRows all run before any subclass constructor body, and none of them may rely on subclass
 * fields. sendRequest is the shared way to execute a request, and it raises the failed flag that
 * apply checks between its steps.
 */
package ds.operator.dialogs.panels.vdrdialogs;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiClient;
import ds.api.abstractapi.ApiMessage;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.operator.DSOperator;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * An editable table of server items with Add, Edit, Remove and Apply. Add and Edit open the
 * subclass's edit dialog, which leaves its row in editedRow; addServer then puts that row into the
 * table. Apply compares the table with the rows as loaded (by id) and sends the added, changed and
 * removed rows. The id column is hidden.
 */
public abstract class ConfigTablePanel extends JPanel
{
  final DSOperator owner;
  private final ApiClient service;
  final String helpId;
  final String title;
  private final DefaultTableModel tableModel;
  private final JTable table;
  final JButton addButton = new JButton(Messages.getString("button.add"));
  final JButton editButton = new JButton(Messages.getString("button.edit"));
  final JButton removeButton = new JButton(Messages.getString("button.remove"));
  final JButton applyButton = new JButton(Messages.getString("button.apply"));
  /**
   * These are the rows as last loaded. apply compares against them by id, so reload must have set
   * them before apply runs.
   */
  private List loadedRows;
  /**
   * The row the edit dialog just confirmed, or null after Cancel.
   */
  ConfigRow editedRow;
  /**
   * The table row being edited, -1 while adding.
   */
  private int editIndex = -1;
  /**
   * Only sendRequest sets this flag, and apply clears it at its start. It lets one failed step
   * stop the rest of apply.
   */
  private boolean failed;

  public ConfigTablePanel(DSOperator owner, ApiClient service, String helpId, String title)
  {
    this.owner = owner;
    this.service = service;
    this.helpId = helpId;
    this.title = title;
    // The classes are held in a final local so the anonymous model can use them. getColumnClass
    // indexes them by model column, so there must be one entry per column name.
    final Class[] classes = getColumnClasses();
    tableModel = new DefaultTableModel(getColumnNames(), 0)
    {
      @Override
      public Class getColumnClass(int column)
      {
        return classes[column];
      }

      @Override
      public boolean isCellEditable(int row, int column)
      {
        // No cell is edited in place; every change goes through the edit dialog.
        return false;
      }
    };
    table = new JTable(tableModel);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    int[] widths = getColumnWidths();
    // Widths are applied by model index before the id column leaves the view, so they line up with
    // getColumnNames.
    for (int i = 0; i < widths.length; i++)
      table.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
    // Only the view loses the column. The model keeps the id, which the Edit button reads back.
    table.removeColumn(table.getColumnModel().getColumn(getIdColumn()));

    addButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // This marks the next addServer as an insert rather than a replacement.
        editIndex = -1;
        addServer();
      }
    });
    editButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        int row = table.getSelectedRow();
        if (row < 0)
          return;
        editIndex = row;
        // The selected view row is used as a model row. That works here because no row sorter is
        // installed, so view and model indices are the same.
        editServer(row, ((Number)tableModel.getValueAt(row, getIdColumn())).longValue());
      }
    });
    removeButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        int row = table.getSelectedRow();
        // confirmRemove lets the subclass refuse. The row leaves only the table; the server is
        // told at the next apply.
        if (row >= 0 && confirmRemove(row))
          tableModel.removeRow(row);
      }
    });
    applyButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        apply();
      }
    });
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(addButton);
    buttons.add(editButton);
    buttons.add(removeButton);
    buttons.add(applyButton);
    setLayout(new BorderLayout());
    add(new JScrollPane(table), BorderLayout.CENTER);
    add(buttons, BorderLayout.SOUTH);
    // This fills the table before the subclass constructor has run.
    reload();
  }

  public abstract List readRows();

  public abstract void onAdd(HashSet added);

  public abstract void onUpdate(HashSet modified);

  public abstract void onDelete(HashSet deleted);

  public abstract void setRowValues(ConfigRow row, int rowIndex);

  public abstract boolean isDuplicate(ConfigRow row, int n);

  public abstract boolean confirmRemove(int row);

  public abstract int getIdColumn();

  public abstract List loadRows();

  public abstract String[] getColumnNames();

  public abstract Class[] getColumnClasses();

  public abstract int[] getColumnWidths();

  public JTable getTable()
  {
    return table;
  }

  public TableModel getTableModel()
  {
    return tableModel;
  }

  public ApiClient getService()
  {
    return service;
  }

  /**
   * Opens the edit dialog modally; it leaves its row in editedRow.
   */
  void showEditDialog(ServerEditDialog dialog)
  {
    // editedRow is cleared first, so a dialog closed without OK leaves null, which addServer
    // treats as a cancel.
    editedRow = null;
    dialog.setLocationRelativeTo(this);
    dialog.setVisible(true);
  }

  public void editServer(int row, long id)
  {
  }

  /**
   * Puts the row confirmed by the edit dialog into the table: a new row while adding, the edited
   * row otherwise. A row that duplicates another is refused.
   */
  protected void addServer()
  {
    ConfigRow row = editedRow;
    editedRow = null;
    if (row == null)
      return;
    // Every row except the one being edited is checked, so an unchanged edit doesn't clash with
    // itself. The first match returns without touching the table.
    for (int i = 0; i < tableModel.getRowCount(); i++)
      if (i != editIndex && isDuplicate(row, i))
        return;
    int index = editIndex;
    if (index < 0)
    {
      // An empty row of full width is appended, then filled by setRowValues just like an edited
      // row.
      tableModel.addRow(new Object[tableModel.getColumnCount()]);
      index = tableModel.getRowCount() - 1;
    }
    setRowValues(row, index);
  }

  /**
   * Sends the differences between the table and the loaded rows, then reloads. False when a
   * request failed.
   */
  public boolean apply()
  {
    HashSet added = new HashSet();
    HashSet modified = new HashSet();
    HashSet deleted = new HashSet();
    List rows = readRows();
    for (int i = 0; i < rows.size(); i++)
    {
      ConfigRow row = (ConfigRow)rows.get(i);
      ConfigRow old = findById(loadedRows, row.getId());
      // Example: loaded ids are 5 and 7, and the table holds id 5 with a changed value plus a new
      // row with id 0. modified gets 5, added gets the new row, and the loop below puts 7 in
      // deleted. A nonzero id missing from the loaded rows is also treated as added.
      if (row.getId() == 0 || old == null)
        added.add(row);
      else if (row.differs(old))
        modified.add(row);
    }
    for (int i = 0; i < loadedRows.size(); i++)
    {
      ConfigRow old = (ConfigRow)loadedRows.get(i);
      if (findById(rows, old.getId()) == null)
        deleted.add(old);
    }
    // Deletes go first, then updates, then adds. Once a step fails, the later ones are skipped.
    failed = false;
    if (!deleted.isEmpty())
      onDelete(deleted);
    if (!failed && !modified.isEmpty())
      onUpdate(modified);
    if (!failed && !added.isEmpty())
      onAdd(added);
    // reload runs even after a failure, so the table goes back to what loadRows returns and unsent
    // edits are lost.
    reload();
    return !failed;
  }

  private static ConfigRow findById(List rows, long id)
  {
    for (int i = 0; i < rows.size(); i++)
      if (((ConfigRow)rows.get(i)).getId() == id)
        return (ConfigRow)rows.get(i);
    return null;
  }

  private void reload()
  {
    loadedRows = loadRows();
    tableModel.setRowCount(0);
    for (int i = 0; i < loadedRows.size(); i++)
      tableModel.addRow(((ConfigRow)loadedRows.get(i)).toTableRow());
  }

  /**
   * An exception is logged and shown, and it marks failure without the API error check. Otherwise
   * a nonzero result from showApiError marks failure.
   */
  protected void sendRequest(ApiMessage message, ApiCall call)
  {
    try
    {
      service.execute(message, call);
    }
    catch (Exception ex)
    {
      ErrorLogger.log(ex);
      MessageDialogs.showMessage(this, String.valueOf(ex.getMessage()));
      failed = true;
      return;
    }
    if (MessageDialogs.showApiError(this, message) != 0)
      failed = true;
  }
}
