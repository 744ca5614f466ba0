package ds.tool;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * The source file pairs in priority order: column 0 the row number, 1 the English path, 2 the
 * Chinese path.
 */
class StringTableModel extends AbstractTableModel
{
    private static final String[] COLUMNS = {"No.", "English", "Chinese"};

    ArrayList pairs = new ArrayList();

    void addRow(String english, String chinese) {
        FilePair pair = new FilePair();
        pair.english = english;
        pair.chinese = chinese;
        pairs.add(pair);
        fireTableDataChanged();
    }

    void swapRows(int first, int second) {
        Object pair = pairs.get(first);
        pairs.set(first, pairs.get(second));
        pairs.set(second, pair);
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return pairs.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMNS[column];
    }

    @Override
    public Object getValueAt(int row, int column) {
        FilePair pair = (FilePair) pairs.get(row);
        if (column == 0)
            return Integer.valueOf(row + 1);
        return column == 1 ? pair.english : pair.chinese;
    }
}
