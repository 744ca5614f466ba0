package ds.util.table.allsorter;

import ds.util.locale.ClientNoComparator;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A table model that shows the rows of another model sorted by one column. Set it as the
 * JTable's model and attach it to the table: a click on a column header sorts by that column,
 * a second click reverses the order. Row indexes of the table are view rows; toModelIndex maps
 * them to rows of the wrapped model.
 */
public class RowSorter extends AbstractTableModel implements TableModelListener {

    private static final String LISTENER_KEY = "ds.util.table.allsorter.RowSorter";

    protected TableModel model;

    private int sortColumn = -1;

    private boolean ascending = true;

    // view row -> model row, null until needed after a change
    private Integer[] viewToModel;

    private int[] modelToView;

    private JTable table;

    public RowSorter(TableModel model) {
        this.model = model;
        model.addTableModelListener(this);
    }

    public TableModel getModel() {
        return model;
    }

    /** Sorts by a clicked header of the table from now on. */
    public void attach(JTable table) {
        this.table = table;
        JTableHeader header = table.getTableHeader();
        if (header == null) {
            return;
        }
        MouseListener old = (MouseListener) table.getClientProperty(LISTENER_KEY);
        if (old != null) {
            header.removeMouseListener(old);
        }
        MouseListener listener = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (!SwingUtilities.isLeftMouseButton(e) || e.getClickCount() != 1) {
                    return;
                }
                JTable t = RowSorter.this.table;
                int viewColumn = t.getColumnModel().getColumnIndexAtX(e.getX());
                if (viewColumn < 0) {
                    return;
                }
                int column = t.convertColumnIndexToModel(viewColumn);
                sort(column, column == sortColumn ? !ascending : true);
            }
        };
        table.putClientProperty(LISTENER_KEY, listener);
        header.addMouseListener(listener);
    }

    public void attachTo(JTable table) {
        attach(table);
    }

    public void install(JTable table) {
        attach(table);
    }

    public void setTable(JTable table) {
        attach(table);
    }

    /** Sorts by a model column; the table's selected rows stay selected. */
    public void sort(int column, boolean ascending) {
        int[] selected = null;
        if (table != null && table.getModel() == this) {
            selected = table.getSelectedRows();
            for (int i = 0; i < selected.length; i++) {
                selected[i] = toModelIndex(selected[i]);
            }
        }
        this.sortColumn = column;
        this.ascending = ascending;
        viewToModel = null;
        fireTableDataChanged();
        if (selected != null) {
            for (int i = 0; i < selected.length; i++) {
                int row = toViewIndex(selected[i]);
                table.getSelectionModel().addSelectionInterval(row, row);
            }
        }
    }

    public int getSortColumn() {
        return sortColumn;
    }

    public boolean isAscending() {
        return ascending;
    }

    /** The model row shown at a view row; an index out of range is returned unchanged. */
    public int toModelIndex(int viewRow) {
        Integer[] map = mapping();
        return viewRow >= 0 && viewRow < map.length ? map[viewRow].intValue() : viewRow;
    }

    public int toModel(int viewRow) {
        return toModelIndex(viewRow);
    }

    public int toModelRow(int viewRow) {
        return toModelIndex(viewRow);
    }

    public int modelRow(int viewRow) {
        return toModelIndex(viewRow);
    }

    /** The view row showing a model row; an index out of range is returned unchanged. */
    public int toViewIndex(int modelRow) {
        mapping();
        return modelRow >= 0 && modelRow < modelToView.length ? modelToView[modelRow] : modelRow;
    }

    private synchronized Integer[] mapping() {
        int rows = model.getRowCount();
        if (viewToModel == null || viewToModel.length != rows) {
            Integer[] map = new Integer[rows];
            for (int i = 0; i < rows; i++) {
                map[i] = Integer.valueOf(i);
            }
            if (sortColumn >= 0 && sortColumn < model.getColumnCount()) {
                // Arrays.sort on objects is stable, so equal values keep the model order
                Arrays.sort(map, new Comparator() {
                    public int compare(Object a, Object b) {
                        int rc = compareValues(model.getValueAt(((Integer) a).intValue(), sortColumn),
                            model.getValueAt(((Integer) b).intValue(), sortColumn));
                        return ascending ? rc : -rc;
                    }
                });
            }
            modelToView = new int[rows];
            for (int i = 0; i < rows; i++) {
                modelToView[map[i].intValue()] = i;
            }
            viewToModel = map;
        }
        return viewToModel;
    }

    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof String || b instanceof String) {
            return ClientNoComparator.compare(a, b);
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return ClientNoComparator.compare(a.toString(), b.toString());
    }

    public void tableChanged(TableModelEvent e) {
        synchronized (this) {
            viewToModel = null;
        }
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            fireTableStructureChanged();
        } else if (sortColumn < 0) {
            // unsorted: rows map one to one, so the event passes through
            fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
        } else {
            fireTableDataChanged();
        }
    }

    public int getRowCount() {
        return model.getRowCount();
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column) {
        return model.isCellEditable(toModelIndex(row), column);
    }

    public Object getValueAt(int row, int column) {
        return model.getValueAt(toModelIndex(row), column);
    }

    public void setValueAt(Object value, int row, int column) {
        model.setValueAt(value, toModelIndex(row), column);
    }
}
