package ds.customreports.filter;

import ds.customreports.datamanager.ReportColumn;

import java.util.HashMap;

/**
 * Holds the filter rule of each column, by column id; a column gets an empty rule when first
 * asked for.
 */
public final class FilterBuilder {

	private final HashMap<Long, FilterRule> rules = new HashMap<Long, FilterRule>();

	public FilterRule findRule(ReportColumn column) {
		FilterRule rule = rules.get(column.id);
		if (rule == null) {
			rule = new FilterRule(column);
			rules.put(column.id, rule);
		}
		return rule;
	}
}
