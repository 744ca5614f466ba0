/*
 * Holds one report column's settings as public fields, filled from the API and copied shallowly by
 * clone.
 */
package ds.customreports.datamanager;

/**
 * Data for customizing a column.
 */
public final class ReportColumn implements Cloneable {
	private long groupId;

	public String name;
	public String title;
	public String description;
	public String format;
	public boolean visible;
	public long id;
	public long position;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public boolean isGrouped() {
		// Only a positive group id counts as grouped.
		return groupId > 0;
	}
}
