/*
 * Keeps a sorted list copy of a HashSet for a Swing list, and setItems replaces the whole contents
 * and reports the change to listeners.
 */
package ds.customreports.model;

import ds.util.SwingUtils;

import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.AbstractListModel;

public final class HashSetListModel extends AbstractListModel {

  private ArrayList items;

  public HashSetListModel() {
    this.items = new ArrayList();
  }

  @Override
  public final int getSize() {
    return items.size();
  }

  @Override
  public final Object getElementAt(int index) {
    return items.get(index);
  }

  public final void setItems(HashSet newItems) {
    int size = items.size();
    items.clear();
    items.addAll(newItems);
    SwingUtils.sortList(items, new ItemComparator(this));
    // Events mark the overlap as changed and the difference as added or removed: going from 5 to 3
    // items fires a change for 0–2 and a removal for 3–4.
    if (size == items.size()) {
      this.fireContentsChanged(this, 0, size - 1);
    } else if (size > items.size()) { // shrank
      this.fireContentsChanged(this, 0, items.size() - 1);
      this.fireIntervalRemoved(this, items.size(), size - 1);
    } else if (size < items.size()) { // grew
      this.fireContentsChanged(this, 0, size - 1);
      this.fireIntervalAdded(this, size, items.size() - 1);
    }
  }
}
