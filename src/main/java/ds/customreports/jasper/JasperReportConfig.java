package ds.customreports.jasper;

import java.io.File;
import java.util.ArrayList;

import net.sf.jasperreports.engine.JasperReport;

/**
 * The settings of a report made from a user's Jasper template: the template, the table view it
 * reads, its sort columns (ReportColumn) and filters (FilterRule).
 */
public final class JasperReportConfig {
	public JasperReport report;
	public File templateFile;
	public String tableView;
	public ArrayList orderBy = new ArrayList();
	public ArrayList filters = new ArrayList();
}
