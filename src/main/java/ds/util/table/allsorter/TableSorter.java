package ds.util.table.allsorter;

import javax.swing.table.TableModel;

/**
 * The sorter under the name some dialogs use.
 */
public class TableSorter extends RowSorter {

    public TableSorter(TableModel model) {
        super(model);
    }
}
