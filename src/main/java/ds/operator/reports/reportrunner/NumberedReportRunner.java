/*
 * Runs a numbered report. It sends a ReportRequest for the dialog's type and period, then writes
 * the returned rows as an XML file. That file has a NumberedReport root, header attributes and one
 * list_item per row. ReportRunner then fills the SysNumberedReport template from the path
 * getReportPath() returns.
 */
package ds.operator.reports.reportrunner;

import app.operator.dialogs.panels.CapacityFormatter;
import ds.api.ReportRequest;
import ds.api.UsageRecord;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.operator.DSOperator;
import ds.operator.ProgressDialog;
import ds.operator.reports.dlg.ReportDialog;
import ds.util.locale.DateFormats;
import ds.util.locale.NumberFormats;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;

/**
 * Runner of the numbered report types: asks the server for report N's rows in the chosen period
 * and lays them out as one table (date, customer, client, backups, restores, backup size).
 */
public class NumberedReportRunner extends ReportRunner {

	private final ReportDialog options;
	/**
	 * Stays null unless the file was fully written; ReportRunner then shows nothing.
	 */
	private String reportPath;

	public NumberedReportRunner(DSOperator operator, ApiClient apiClient, ReportDialog options) {
		super(operator, apiClient);
		this.options = options;
	}

	@Override
	public final void run() {
		try {
			ProgressDialog.start();
			ProgressDialog.setMessage(Messages.get("report.prompt.processing.report"), true);

			ReportRequest request = new ReportRequest();
			request.reportType = options.type;
			request.fromDate = options.getFromDate();
			request.toDate = options.getToDate();
			apiClient.send(request, ReportRequest.REQUEST_CODE);
			// When an API error was shown and the call returns 1, the run stops here; the outer
			// finally still stops the progress dialog.
			if (MessageDialogs.showApiError(operator, request) == 1)
				return;
			// With no rows, the message waits until the progress dialog has closed. reportPath
			// stays null, so no report is shown.
			if (request.rows.isEmpty()) {
				ProgressDialog.stop();
				ProgressDialog.runAfterClose(new Runnable() {
					public void run() {
						MessageDialogs.showMessage(operator, Messages.get("common.report.nodata"));
					}
				});
				return;
			}

			// An empty output path means a temp file: it is deleted on exit and also marked for
			// removal after the report has been shown.
			boolean temp = options.outputPath == null || options.outputPath.length() == 0;
			File f = temp ? File.createTempFile("jasper", ".xml") : new File(options.outputPath);
			if (temp)
				f.deleteOnExit();

			DateFormat df = DateFormats.getFormat(DateFormat.MEDIUM);
			NumberFormat nf = NumberFormats.getFormat();
			// Activity counts are whole numbers, so no fraction digits are printed.
			nf.setMaximumFractionDigits(0);
			OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
			try {
				w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<NumberedReport");
				// The header quotes its values with ', which escape() leaves as they are, so its
				// attributes come through intact.
				w.write(escape(options.header.toXml()));
				w.write(" ReportName=\"" + escape(Messages.format("report.numbered.title", options.type)) + "\"");
				w.write(" ReportType=\"" + escape(Messages.get("common.report.dssystem.report")) + "\"");
				w.write(" PrintDate=\"" + escape(Messages.get("common.report.printingdate") + "  " + df.format(new Date())) + "\"");
				w.write(" Period=\"" + escape(Messages.format("report.period.text", df.format(request.fromDate), df.format(request.toDate))) + "\"");
				w.write(" head1=\"" + escape(Messages.get("common.date")) + "\"");
				w.write(" head2=\"" + escape(Messages.get("common.customername")) + "\"");
				w.write(" head3=\"" + escape(Messages.get("common.clientno")) + "\"");
				w.write(" head4=\"" + escape(Messages.get("report.backuprestore.backup.activities")) + "\"");
				w.write(" head5=\"" + escape(Messages.get("report.backuprestore.restore.activities")) + "\"");
				w.write(" head6=\"" + escape(Messages.get("table.statisticalscan.protectedsize") + " (" + CapacityFormatter.unit() + ")") + "\"");
				w.write(">\n");
				for (int i = 0; i < request.rows.size(); i++) {
					UsageRecord r = (UsageRecord) request.rows.get(i);
					w.write("<list_item><Date>" + escape(r.date == null ? "" : df.format(r.date)) + "</Date>");
					w.write("<CustomerName>" + escape(r.customerName) + "</CustomerName>");
					w.write("<ClientName>" + escape(r.clientName) + "</ClientName>");
					w.write("<Backups>" + nf.format(r.backupActivities) + "</Backups>");
					w.write("<Restores>" + nf.format(r.restoreActivities) + "</Restores>");
					// The size is shifted left 10 bits before formatting, that is times 1024: a
					// backupSize of 5 is passed as 5120.
					w.write("<Size>" + escape(CapacityFormatter.format(r.backupSize << 10)) + "</Size></list_item>\n");
				}
				w.write("</NumberedReport>\n");
			} finally {
				w.close();
			}
			// Set only after the writer has closed, so a failure while writing leaves reportPath
			// null.
			reportPath = f.getAbsolutePath();
			if (temp)
				cleanupTempFile();
		} catch (Exception e) {
			showFailure(e);
		} finally {
			// Runs on every path, including the early returns and failures.
			ProgressDialog.stop();
		}
	}

	@Override
	protected String getTemplatePath() {
		return "/ds/operator/reports/template/SysNumberedReport.jasper";
	}

	@Override
	protected String getReportPath() {
		return reportPath;
	}
}
