/*
 * Builds the failover-to-capacity report: run sends one FailoverQuery, filtered by the selected
 * account or client, and writes each returned FailoverRecord as a list_item in a UTF-8 XML file.
 * Header labels become attributes on the root element. Flag bits, the environment code and metric
 * bits in each record are turned into display text, the metric bits through appendIfFlagSet. The
 * output file is temporary unless the options give a path, and its absolute path is kept for
 * getReportPath.
 */
package ds.operator.reports.reportrunner;

import ds.api.FailoverQuery;
import ds.api.FailoverRecord;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.operator.DSOperator;
import ds.operator.ProgressDialog;
import app.operator.dialogs.panels.CapacityFormatter;
import ds.operator.reports.dlg.FailoverOptions;
import ds.util.locale.DateFormats;
import ds.util.locale.NumberFormats;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;

/**
 * FailoverToCapacityReport is a implementation of <code>ReportRunner</code> abstract class
 * writing the failover to capacity report data as JasperReports XML.
 * 
 */
public final class FailoverToCapacityReport extends ReportRunner {

	/**
	 * Selection type (1 client, anything else account), the selected entry or null for everything,
	 * output path and header.
	 */
	private final FailoverOptions options;
	private String reportPath;
	
	/**
	 * Creates new <code>FailoverToCapacityReport</code> object.
	 * @param operator Top level window
	 * @param apiClient Associated instance of <code>ApiClient</code>
	 * @param options Report options
	 */
	public FailoverToCapacityReport(DSOperator operator, ApiClient apiClient, FailoverOptions options) {
		// The base class keeps operator and apiClient, which run uses to send the query and report
		// errors.
		super(operator, apiClient);
		this.options = options;
	}
	

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void run() {
		// Kept outside the try so the finally block can close the file stream on every exit.
		OutputStream os = null;
		try {
			ProgressDialog.start();
			ProgressDialog.setMessage(Messages.getString("report.prompt.processing.report"), true);
			
			/*** Build query and receive execution***/
			FailoverQuery query = new FailoverQuery();
			// With no selection, neither filter is set here. Type 1 filters by account and client
			// number; any other type filters by account only, with an empty client filter.
			if (this.options.selected != null) {
				query.accountFilter = this.options.selected.accountName;
				query.clientFilter = (this.options.getSelectionType() == 1) ? this.options.selected.clientNo : ""; 
			}
			this.apiClient.send(query, FailoverQuery.QUERY_TYPE);
			
			int rc = MessageDialogs.showApiError(this.operator, query);
			if (rc == 1) {
				ProgressDialog.stop();
				return;
			}
			
			// No rows means no file is written; the no-data message is queued to show after the
			// progress dialog closes.
			if (query.items.isEmpty()) {
				ProgressDialog.stop();
				ProgressDialog.runAfterClose(new Runnable() {
					public final void run() {
						MessageDialogs.showMessage(operator, Messages.getString("common.report.nodata"));
					}
				});
				return;
			}

			/**** Save data in JasperReports-formatted file ****/
			boolean deleteTempFile = (this.options.outputPath == null || this.options.outputPath.length() == 0);
			File f = deleteTempFile 
				? File.createTempFile("jasper", ".xml")
				: new File(this.options.outputPath);

			if (deleteTempFile)
				f.deleteOnExit();
			
			this.reportPath = f.getAbsolutePath();
			
			os = new FileOutputStream(f);
			NumberFormat nf = NumberFormats.getFormat();
			nf.setMaximumFractionDigits(0);
			DateFormat df = DateFormats.forStyle(DateFormat.MEDIUM);
			
			String nl = System.getProperty("line.separator");
			if (nl == null) 
				nl = "\r\n";

			OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8");
			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			writer.write(nl);
			writer.write("<" + "FailoverToCapacityReport");

			writer.write(this.escape(this.options.header.toXml()));
			
			// This mirrors the query filter: type 1 names the client or all clients, and other
			// types name the account or all customers.
			String selstr;
			if (this.options.getSelectionType() == 1) { // client selection
				if (this.options.selected != null) {
					selstr = Messages.getString("report.accclnt.client", this.options.selected.clientNo);
				} else {
					selstr = Messages.getString("report.accclnt.allclients");
				}
			} else {
				if (this.options.selected != null) {
					selstr = Messages.getString("report.accclnt.account", this.options.selected.accountName);
				} else {
					selstr = Messages.getString("report.accclnt.allcustomers");
				}
			}
			writer.write(" Selection=\"" + this.escape(selstr) + "\"");
			
			String repname = Messages.getString("report.failovertocapacity.reportname");
			writer.write(" ReportName=\"" + escape(repname) + "\"");		
			
			String repdesc = Messages.getString("common.report.dssystem.report");
			writer.write(" ReportType=\"" + escape(repdesc) + "\"");
			
			Date now = new Date();
			String pdate = Messages.getString("common.report.printingdate") + "  " + df.format(now);
			writer.write(" PrintDate=\"" + escape(pdate) + "\"");
			
			String customerheader = Messages.getString("common.customername");
			writer.write(" head2=\"" + escape(customerheader) + "\"");
			
			String clientnoheader = Messages.getString("common.clientno");
			writer.write(" head3=\"" + escape(clientnoheader) + "\"");
			
			String lowHeader = Messages.getString("report.failovertocapacity.header.low");
			writer.write(" head4=\"" + escape(lowHeader) + "\"");
			
			String versionHeader = Messages.getString("report.failovertocapacity.header.version");
			writer.write(" head5=\"" + escape(versionHeader) + "\"");
			
			String backupsetHeader = Messages.getString("report.failovertocapacity.header.backupset");
			writer.write(" head6=\"" + escape(backupsetHeader) + "\"");
			
			String environmentHeader = Messages.getString("report.failovertocapacity.header.environment");
			writer.write(" head7=\"" + escape(environmentHeader) + "\"");
			
			String metricHeader = Messages.getString("report.failovertocapacity.header.metric");
			writer.write(" head8=\"" + escape(metricHeader) + "\"");
			
			// The unit in the column title comes from the same CapacityFormatter that formats each
			// row's OnlineCapacity.
			String onlineHeader = Messages.getString("report.failovertocapacity.header.online") + " (" + CapacityFormatter.unit() + ')';
			writer.write(" head9=\"" + escape(onlineHeader) + "\"");
			
			// end of header
			writer.write(">");
			writer.write(nl);
					
			for (int i = 0; i < query.items.size(); i++) {

				FailoverRecord account = (FailoverRecord) query.items.get(i);

				// Report record
				writer.write("<list_item>");
				
				writer.write("<CustomerName>" + escape(account.customerName) + "</CustomerName>");
				writer.write("<ClientNo>" + escape(account.clientNo) + "</ClientNo>");
				
				// Bit 0 of flags marks the Low column with "x"; when it is clear, the element is
				// left empty.
				if ((account.flags & 1L) != 0)
					writer.write("<Low>x</Low>");
				else
					writer.write("<Low></Low>");
				writer.write("<Version>" + escape(account.version) + "</Version>");
				
				writer.write("<BackupSet>" + escape(account.backupSet) + "</BackupSet>");
				
				String environmentValue;
				// Environment codes 1 to 7 map to labels; any other code gives an empty element.
				switch ((int) account.environment) {
					case 1: environmentValue = Messages.getString("report.failovertocapacity.environment.pv"); break;
					case 2: environmentValue = Messages.getString("report.failovertocapacity.environment.physical"); break;
					case 3: environmentValue = Messages.getString("report.failovertocapacity.environment.virtual"); break;
					case 4: environmentValue = Messages.getString("report.failovertocapacity.environment.cloud"); break;
					case 5: environmentValue = Messages.getString("report.failovertocapacity.environment.m365"); break;
					case 6: environmentValue = Messages.getString("report.failovertocapacity.environment.salesforce"); break;
					case 7: environmentValue = Messages.getString("report.failovertocapacity.environment.gsuite"); break;
					default: environmentValue = "";
				}
				writer.write("<Environment>" + escape(environmentValue) + "</Environment>");
				
				String metricValue;
				long metrics = account.metrics;
				
				// Each call gets metricValue.isEmpty() as it stands before that call, so only the
				// first label found has no newline before it. For example, metrics 5 (bits 1 and
				// 4) gives the user label, nothing for machine, then a newline and the CPU label.
				// Metrics 0 gives an empty string.
				metricValue = "";
				metricValue += appendIfFlagSet(metrics, metricValue.isEmpty(), 1L,  Messages.getString("report.failovertocapacity.metric.user"));
				metricValue += appendIfFlagSet(metrics, metricValue.isEmpty(), 2L,  Messages.getString("report.failovertocapacity.metric.machine"));
				metricValue += appendIfFlagSet(metrics, metricValue.isEmpty(), 4L,  Messages.getString("report.failovertocapacity.metric.cpu"));
				metricValue += appendIfFlagSet(metrics, metricValue.isEmpty(), 8L,  Messages.getString("report.failovertocapacity.metric.host"));
				metricValue += appendIfFlagSet(metrics, metricValue.isEmpty(), 16L, Messages.getString("report.failovertocapacity.metric.native"));
				
				 
				writer.write("<Metric>" + escape(metricValue) + "</Metric>");
				
				String onlineCapacity = CapacityFormatter.format(account.onlineCapacity);
				writer.write("<OnlineCapacity>" + escape(onlineCapacity) + "</OnlineCapacity>");
				
				writer.write("</list_item>");
				writer.write(nl);
			}; 
			
			writer.write("</FailoverToCapacityReport>");
			writer.write(nl);
			// Closing the writer flushes its buffer and closes os before the temp file is cleaned
			// up.
			writer.close();

			if (deleteTempFile == true) { // If this is a temporary file
				cleanupTempFile();
			}
			
			ProgressDialog.stop();					
			
		} catch (Exception e) {
			// Any failure, including I/O errors, is logged and shown.
			showFailure(e);
		} finally {  
			// On the normal path os is already closed through the writer; a second close here is
			// harmless, and any error from it is ignored.
			if (os != null)
				try { os.close(); } catch (IOException ignored) { }
			ProgressDialog.stop();
		}
		
	}


	/**
	 * Returns message when flag is set in flags, prefixed with a newline unless first is true, and
	 * returns an empty string when the flag is clear. Callers pass first as whether their
	 * accumulated text is still empty, which makes newline-separated lists with no leading
	 * newline.
	 */
	private static String appendIfFlagSet(long flags, boolean first, long flag, String message) {
		
		if ((flags & flag) != 0) {
			if (first == true)
				return message;
			else
				return '\n' + message;
		} else {
			return "";
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getTemplatePath() {
		// Fixed path of the compiled JasperReports template for this report.
		return "/ds/operator/reports/template/SysFailoverToCapacityReport.jasper";
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getReportPath() {
		// Returns null if run returned before creating the output file.
		return this.reportPath;
	}
}
