package ds.util.table;

import javax.swing.table.AbstractTableModel;

/**
 * Base of the program's table models.
 */
public abstract class BaseTableModel extends AbstractTableModel {
}
