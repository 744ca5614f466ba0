package ds.customreports.filter;

import ds.customreports.datamanager.ReportColumn;

/**
 * A condition on one column: its value equals the given text. An empty value means no condition.
 */
public final class FilterRule {

	public final ReportColumn column;
	public String value = "";

	public FilterRule(ReportColumn column) {
		this.column = column;
	}

	public boolean isEmpty() {
		return value == null || value.trim().length() == 0;
	}

	/** For example: Client = 'C-1001'. */
	public String describe() {
		return column.name + " = '" + value.trim().replace("'", "''") + "'";
	}

	public String getDescription() {
		return describe();
	}
}
