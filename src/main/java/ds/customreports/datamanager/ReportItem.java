package ds.customreports.datamanager;

/**
 * Data to customize a dataset.
 */
public final class ReportItem implements Cloneable {
	public String name;
	public long id;

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Field-by-field copy that shares the name reference with the original.
		return super.clone();
	}
}
