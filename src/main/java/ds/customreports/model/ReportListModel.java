/*
 * Serves ReportColumn objects to a Swing list, showing each one by its name, and lets callers add,
 * remove, swap neighbours or replace the whole list. When built with sort set, it orders columns
 * by name, ignoring case, with itself as the comparator, but only inside setItems; addItem and the
 * move methods keep the order they are given.
 */
package ds.customreports.model;

import ds.customreports.datamanager.ReportColumn;
import ds.util.SwingUtils;

import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.AbstractListModel;

public final class ReportListModel extends AbstractListModel implements Comparator {

  private boolean sorted;

  private ArrayList items;

  public ReportListModel(boolean sort) {
    this.items = new ArrayList();
    this.sorted = sort;
  }

  @Override
  public final int getSize() {
    return items.size();
  }

  @Override
  public final Object getElementAt(int index) {
    ReportColumn col = (ReportColumn) items.get(index);
    return col.name;
  }

  public final ReportColumn getItem(int index) {
    return (ReportColumn) items.get(index);
  }

  /**
   * Compares names ignoring case, so "amount" and "Amount" compare as equal.
   */
  @Override
  public final int compare(Object lop, Object rop) {
    ReportColumn l = (ReportColumn) lop;
    ReportColumn r = (ReportColumn) rop;
    return l.name.compareToIgnoreCase(r.name);
  }

  /**
   * Swaps the item with its upper neighbour and repaints both rows; index 0 has no upper
   * neighbour, so nothing happens there.
   */
  public final void moveUp(int index) {
    if (index <= 0) return;
    ReportColumn old = (ReportColumn) items.get(index);
    items.set(index, getItem(index - 1));
    items.set(index - 1, old);
    this.fireContentsChanged(this, index - 1, index);
  }

  public final void moveDown(int index) {
    // The last index has no lower neighbour, so that item stays where it is.
    if (index >= (items.size() - 1)) return;
    ReportColumn old = (ReportColumn) items.get(index);
    items.set(index, getItem(index + 1));
    items.set(index + 1, old);
    this.fireContentsChanged(this, index, index + 1);
  }

  public final void addItem(ReportColumn item) {
    items.add(item);
    this.fireIntervalAdded(this, items.size() - 1, items.size() - 1);
  }

  public final ReportColumn removeItem(int index) {
    ReportColumn item = (ReportColumn) items.remove(index);
    this.fireIntervalRemoved(this, index, index);
    return item;
  }

  public final void setItems(ArrayList newItems) {
    int size = items.size();
    items.clear();
    items.addAll(newItems);
    if (size == items.size()) {
      this.fireContentsChanged(this, 0, size - 1);
    } else if (size > items.size()) { // shrank
      this.fireContentsChanged(this, 0, items.size() - 1);
      this.fireIntervalRemoved(this, items.size(), size - 1);
    } else if (size < items.size()) { // grew
      this.fireContentsChanged(this, 0, size - 1);
      this.fireIntervalAdded(this, size, items.size() - 1);
    }
    // Sorting runs after the size events, so a second change event over the whole range tells
    // listeners that the rows were reordered.
    if (this.sorted) {
      SwingUtils.sortList(items, this);
      this.fireContentsChanged(this, 0, items.size() - 1);
    }
  }
}
