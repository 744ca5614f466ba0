package ds.operator.reports.reportrunner;

import ds.api.AccountItem;
import ds.api.CalculationItem;
import ds.api.QuotaItem;

/**
 * Holds the selected level and its account, quota and calculation items.
 */
final class ReportSelection {

	public int level;

	public AccountItem account;

	public QuotaItem quota;

	public CalculationItem calculation;

	/**
	 * Package-private, as the class is, so the package can create and fill it.
	 */
	ReportSelection() {
		super();
	}

}
