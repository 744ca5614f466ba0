package ds.operator.dialogs.panels.vdrdialogs;

/**
 * One row of a ConfigTablePanel. Rows added in the table and not yet sent have id 0.
 */
public abstract class ConfigRow implements Comparable
{
  long id;

  public abstract Object[] toTableRow();

  public abstract long getId();

  /**
   * True when the editable values of the two rows differ.
   */
  public abstract boolean differs(ConfigRow row);

  public abstract int compareTo(Object o);
}
