/*
 * Builds an XML data file for a backup/restore usage report from the user's dialog selections. run
 * fills a ReportRequest, sends it through the ApiClient and sorts the returned rows. It then
 * writes one root element whose attributes carry the headings, selection, period and grand totals,
 * followed by one list_item per row. Account and all-customer reports first regroup the rows into
 * per-client totals wrapped in customer start and end rows. run sets clientReport and outputPath,
 * which getTemplatePath and getOutputPath read afterwards, so those overrides reflect the last
 * run.
 */
package ds.operator.reports.reportrunner;

import ds.api.ReportRequest;
import ds.api.UsageRecord;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.operator.DSOperator;
import ds.operator.ProgressDialog;
import ds.operator.reports.dlg.BackupRestoreDialog;
import ds.util.SwingUtils;
import ds.util.locale.ClientNoComparator;
import ds.util.locale.DateFormats;
import ds.util.locale.NumberFormats;
import app.operator.dialogs.panels.CapacityFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

/**
 * Runner for the backup/restore report; fields are filled in by run and read afterwards by the
 * template and output-path overrides.
 */
public final class BackupRestoreReportRunner extends ReportRunner {
  /**
   * Dialog holding the user's selections: optional account, client-only checkbox, date range,
   * output file and report attributes.
   */
  private BackupRestoreDialog   params;
  /**
   * Absolute path of the XML file written by the last run; null until run reaches file creation.
   */
  private String                outputPath;

  /**
   * True when the report covers a single client; it decides request type, sort order, headings,
   * row grouping and which template getTemplatePath returns.
   */
  boolean clientReport;

  public BackupRestoreReportRunner (DSOperator owner, ApiClient apiClient, BackupRestoreDialog params) {
    super(owner, apiClient);
    this.params = params;
  }
  
  @Override
  public final void run() {
    // Declared outside the try so the finally block can close the stream whatever step fails.
    FileOutputStream os = null;
    try {
      ProgressDialog.start();
      ProgressDialog.setMessage(Messages.get("report.prompt.processing.report"), true);  // Processing report ...

      // The checkbox alone is not enough: without an account there is no client number to request,
      // so the report falls back to the account or all-customers mode.
      clientReport = params.clientOnlyCheckBox.isSelected() && params.account != null;

      ReportRequest apiRequest = new ReportRequest ();
      
      // Three request modes: type "B" with the client number, type "C" with the account's client
      // name, or type "A" with an empty id for every customer; status is 0 in all three.
      if (clientReport) {
        apiRequest.status = 0;
        apiRequest.accountType = "B";
        apiRequest.accountId = params.account.clientNo;
      }
      else {
        apiRequest.status = 0;
        if (params.account != null) {
          apiRequest.accountType = "C";
          apiRequest.accountId = params.account.clientName;
        }
        else {
          apiRequest.accountType = "A";
          apiRequest.accountId = "";
        }
      }
      
      apiRequest.fromDate = params.getFromDate();
      apiRequest.toDate = params.getToDate();
      
      // The request object is read back after sending: its error state is checked and its rows
      // list holds the result.
      apiClient.send(apiRequest, ReportRequest.REQUEST_CODE);
      
      // A return value of 1 from showApiError ends the run here; the finally block still stops the
      // progress dialog.
      if (MessageDialogs.showApiError(owner, apiRequest) == 1) {
        ProgressDialog.stop();
        return;
      }
      
      // With no rows the progress dialog is stopped first and the notice is queued through
      // runWhenDone rather than shown directly.
      if (apiRequest.rows.size() == 0) {
        ProgressDialog.stop();
        ProgressDialog.runWhenDone(new Runnable() {
          @Override
          public final void run() {
            String noDataText = Messages.get("common.report.nodata");
            MessageDialogs.showMessage(owner, noDataText);
          }
        });
        return;
      }

      // Client reports list rows by date; otherwise rows are ordered by customer, then client, so
      // the grouping passes below meet each client's and each customer's rows next to each other.
      SwingUtils.sortList(apiRequest.rows, new Comparator() {
        @Override
        public final int compare(Object obj1, Object obj2) {
          UsageRecord record1 = (UsageRecord) obj1;
          UsageRecord record2 = (UsageRecord) obj2;

          if (clientReport)
            return record1.date.compareTo(record2.date);
          else {
            int rc = ClientNoComparator.compare(record1.customerName, record2.customerName);
            if (rc != 0)
              return rc;
            else
              return ClientNoComparator.compare(record1.clientName, record2.clientName);
          }
        }
      });
      

      File out;
      // A missing or empty output file means the XML goes to a temp file, marked for deletion on
      // exit and handed to deleteTempFile after writing.
      boolean removeAfterPrint = params.outputFile == null || params.outputFile.length() == 0;
      if (removeAfterPrint) {
        out = File.createTempFile("jasper", ".xml");
        out.deleteOnExit();
      }
      else {
        out = new File(params.outputFile);
      }
      // Kept for getOutputPath.
      outputPath = out.getAbsolutePath();

      os = new FileOutputStream(out);
      
      // Counts are printed as whole numbers.
      NumberFormat nf = NumberFormats.getDefault();
      nf.setMaximumFractionDigits(0);
      DateFormat dateformat = DateFormats.getFormat(DateFormat.MEDIUM);
      
      // Falls back to CRLF if the property is missing.
      String newLine = System.getProperty("line.separator");
      if (newLine == null)
        newLine = "\r\n";

      // The writer's encoding matches the UTF-8 declared in the XML prolog below.
      OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8");

      writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      writer.write(newLine);
      // The root element stays open while its attributes are written one by one; it is closed with
      // ">" only after the grand totals.
      writer.write("<BackupRestoreReport");
      writer.write(escapeXml(params.attributes.formatAttributes()));
      
      String selectionText;

      // The selection text mirrors the three request modes: client number with name, account name,
      // or all customers.
      if (clientReport) {
        selectionText = Messages.format("report.accclnt.client", params.account.clientNo);
        selectionText += " (" + params.account.clientName + ")";
      }
      else if (params.account != null) {
        selectionText = Messages.format("report.accclnt.account", params.account.clientName);
      }
      else {
        selectionText = Messages.get("report.accclnt.allcustomers");
      }
      
      writer.write(" Selection=\"" + escapeXml(selectionText) + "\"");

      DateFormat periodFormat = DateFormats.getFormat(DateFormat.MEDIUM);

      String formattedPeriod = Messages.format("report.period.text", 
              periodFormat.format(params.getFromDate()), 
              periodFormat.format(params.getToDate()));

      writer.write(" Period=\"" + escapeXml(formattedPeriod) + "\"");
      
      // create report name and type string
      String reportName = "";
      String reportType = "";
      if (clientReport)
        reportName = Messages.get("report.backuprestore.micro.backup.restore.report");
      else
        reportName = Messages.get("report.backuprestore.macro.backuprestore.report");
      
      reportType = Messages.get("common.report.dssystem.report");

      writer.write(" ReportName=\"" + escapeXml(reportName) + "\"");
      writer.write(" ReportType=\"" + escapeXml(reportType) + "\"");

      Date currentDate = new Date();
      writer.write(" PrintDate=\"" + escapeXml(Messages.get("common.report.printingdate") + "  " + dateformat.format(currentDate)) + "\"");

      
      // head11 to head14 form the first heading row and head21 to head29 the second; only the
      // first column's headings differ between client and account reports, with head21 left blank
      // for a client.
      String column_header;

      if (clientReport)
        column_header = Messages.get("common.date");
      else
        column_header = Messages.get("common.accountno");
      
      writer.write(" head11=\"" + escapeXml(column_header) + "\"");
      
      column_header = Messages.get("report.backuprestore.connections");
      writer.write(" head12=\"" + escapeXml(column_header) + "\"");

      column_header = Messages.get("report.backuprestore.backup.activities");
      writer.write(" head13=\"" + escapeXml(column_header) + "\"");
      
      column_header = Messages.get("report.backuprestore.restore.activities");
      writer.write(" head14=\"" + escapeXml(column_header) + "\"");
      
      if (clientReport)
        column_header = "  ";
      else
        column_header = Messages.get("common.clientno");
      
      writer.write(" head21=\"" + escapeXml(column_header) + "\"");
      
      column_header = Messages.get("report.backuprestore.time.min");
      writer.write(" head22=\"" + escapeXml(column_header) + "\"");
     
      column_header = Messages.get("report.backuprestore.count");
      writer.write(" head23=\"" + escapeXml(column_header) + "\"");
      
      column_header = Messages.get("report.backuprestore.numberoffiles");
      writer.write(" head24=\"" + escapeXml(column_header) + "\"");
      
      column_header = Messages.get("table.statisticalscan.protectedsize") + " (" + CapacityFormatter.getUnitLabel() + ")";
      writer.write(" head25=\"" + escapeXml(column_header) + "\"");
      
      column_header = Messages.get("report.backuprestore.count");
      writer.write(" head26=\"" + escapeXml(column_header) + "\"");
      
      column_header = Messages.get("report.backuprestore.numberoffiles");
      writer.write(" head27=\"" + escapeXml(column_header) + "\"");
      
      column_header = Messages.get("table.statisticalscan.protectedsize") + " (" + CapacityFormatter.getUnitLabel() + ")";
      writer.write(" head28=\"" + escapeXml(column_header) + "\"");
      
      column_header = Messages.get("report.backuprestore.count");
      writer.write(" head29=\"" + escapeXml(column_header) + "\"");


      // row types: 0 = client row, 1 = customer start, 2 = customer end
      long []calculations = new long[9];
      ArrayList rows = apiRequest.rows;
      
      for (int i=0; i<calculations.length; i++)
        calculations[i] = 0;
        
      // Grand totals sum only rowType 0 rows, taken before any grouping rows exist; indices 1 to 8
      // hold the eight measures in field order. Example: rows with 3 and 5 connections give
      // calculations[1] = 8.
      for (int i=0; i<rows.size(); i++) {
        UsageRecord usageRecord = (UsageRecord) rows.get(i);
        if (usageRecord.rowType == 0L) {
          calculations[1] = calculations[1] + usageRecord.connections;
          calculations[2] = calculations[2] + usageRecord.backupActivities;
          calculations[3] = calculations[3] + usageRecord.restoreActivities;
          calculations[4] = calculations[4] + usageRecord.backupFiles;
          calculations[5] = calculations[5] + usageRecord.backupSize;
          calculations[6] = calculations[6] + usageRecord.restoreCount;
          calculations[7] = calculations[7] + usageRecord.restoreFiles;
          calculations[8] = calculations[8] + usageRecord.restoreSize;
        }
      }
      
      String totalLabel = Messages.get("report.storageusage.grandtotal");
      
      writer.write(" GrandTotalText=\"" + escapeXml(totalLabel) + "\"");
      // The Total attributes do not follow the array order: Total4 is backup size (index 5),
      // Total5 restore count (6), Total6 backup files (4), Total7 restore size (8), Total8 restore
      // files (7).
      writer.write(" Total1=\""  + escapeXml(nf.format (calculations[1])) + "\"");
      writer.write(" Total2=\""  + escapeXml(nf.format (calculations[2])) + "\"");
      writer.write(" Total3=\""  + escapeXml(nf.format (calculations[3])) + "\"");
      // Sizes are shifted left by 10, that is multiplied by 1024, before CapacityFormatter turns
      // them into text; a stored 3 is passed as 3072.
      writer.write(" Total4=\""  + escapeXml(CapacityFormatter.format (calculations[5] << 10)) + "\"");
      writer.write(" Total5=\""  + escapeXml(nf.format (calculations[6])) + "\"");
      writer.write(" Total6=\""  + escapeXml(nf.format (calculations[4])) + "\"");
      writer.write(" Total7=\""  + escapeXml(CapacityFormatter.format (calculations[8] << 10)) + "\"");
      writer.write(" Total8=\""  + escapeXml(nf.format (calculations[7])) + "\"");
      writer.write(">");
      writer.write(newLine);

      // Two passes rebuild the row list for account and all-customer reports; client reports keep
      // the sorted rows as they are.
      if (!clientReport) {
        // add total for each clients
        rows = apiRequest.rows;
        // First pass: consecutive rows with the same client name, ignoring case, are merged into
        // one rowType 0 row carrying the summed measures; the date is not carried over.
        ArrayList distinctRows = new ArrayList();
        UsageRecord distinctRow = null;

        for (int i=0; i<rows.size(); i++) {
          UsageRecord fromRow = (UsageRecord) rows.get(i);
          if (distinctRow == null) {
            distinctRow = new UsageRecord();
            distinctRow.clientName = fromRow.clientName;
            distinctRow.customerName = fromRow.customerName;
            distinctRow.rowType = 0L;
          }
          else {
            // A change of client name closes the current merged row and opens a new one with that
            // row's client and customer.
            if (!distinctRow.clientName.equalsIgnoreCase(fromRow.clientName)) {
              distinctRows.add(distinctRow);

              distinctRow = new UsageRecord();
              distinctRow.clientName = fromRow.clientName;
              distinctRow.customerName = fromRow.customerName;
              distinctRow.rowType = 0L;
            }
          }
          distinctRow.connections += fromRow.connections; 
          distinctRow.backupActivities += fromRow.backupActivities; 
          distinctRow.restoreActivities += fromRow.restoreActivities; 
          distinctRow.backupFiles += fromRow.backupFiles; 
          distinctRow.backupSize += fromRow.backupSize;
          distinctRow.restoreCount += fromRow.restoreCount;
          distinctRow.restoreFiles += fromRow.restoreFiles;
          distinctRow.restoreSize += fromRow.restoreSize;
        }
        
        // Adds the last open group; with no rows nothing is added.
        if (distinctRow != null)
          distinctRows.add(distinctRow);
        apiRequest.rows = distinctRows;

        // add total for each customers
        rows = apiRequest.rows;
        // Second pass: for each customer it emits a start row (rowType 1), then that customer's
        // client rows, then an end row (rowType 2) with the customer's subtotals. Example:
        // customer X with clients a and b yields start X, a, b, end X.
        distinctRows = new ArrayList();
        distinctRow = null;

        for (int i=0; i<rows.size(); i++) {
          UsageRecord fromRow = (UsageRecord) rows.get(i);
          if (distinctRow == null) {

            // The start row carries only the customer name; its measures stay zero and are written
            // as blank columns.
            UsageRecord legendRow = new UsageRecord();
            legendRow.customerName = fromRow.customerName;
            legendRow.rowType = 1L;
            distinctRows.add(legendRow);

            distinctRow = new UsageRecord();
            distinctRow.customerName = fromRow.customerName;
            distinctRow.rowType = 2L;
          }
          else {
            if (!distinctRow.customerName.equalsIgnoreCase(fromRow.customerName)) {
              // On a customer change the previous end row is added before the new customer's start
              // row, keeping start, details, end in order.
              distinctRows.add(distinctRow);

              UsageRecord legendRow = new UsageRecord();
              legendRow.customerName = fromRow.customerName;
              legendRow.rowType = 1L;
              distinctRows.add(legendRow);

              distinctRow = new UsageRecord();
              distinctRow.customerName = fromRow.customerName;
              distinctRow.rowType = 2L;
            }
          }
          distinctRow.connections += fromRow.connections; 
          distinctRow.backupActivities += fromRow.backupActivities; 
          distinctRow.restoreActivities += fromRow.restoreActivities; 
          distinctRow.backupFiles += fromRow.backupFiles; 
          distinctRow.backupSize += fromRow.backupSize;
          distinctRow.restoreCount += fromRow.restoreCount;
          distinctRow.restoreFiles += fromRow.restoreFiles;
          distinctRow.restoreSize += fromRow.restoreSize;

          // The client row is added after its values were summed into the open end row, so that
          // end row follows all of the customer's clients.
          distinctRows.add(fromRow);
        }

        // Closes the last customer.
        if (distinctRow != null)
          distinctRows.add(distinctRow);
        apiRequest.rows = distinctRows;
      }

      // write all data rows
      for (int iDetail=0; iDetail<apiRequest.rows.size(); iDetail++) {
        UsageRecord row = (UsageRecord) apiRequest.rows.get(iDetail);

        // The item type tells the template how each row is rendered; in client reports every row
        // is client_detail whatever its rowType.
        String item_type = "";
        if (clientReport) {
          item_type = "client_detail";
        }
        else if (row.rowType == 0L) {
          item_type = "client_total";
        }
        else if (row.rowType == 1L) {
          item_type = "customer_start";
        }
        else if (row.rowType == 2L) {
          item_type = "customer_end";
        }

        // index counts from 1 over the final list, start and end rows included.
        writer.write("<list_item type=\"" + item_type + "\" index=\"" + (iDetail+1) + "\">");
       
        // date or name
        if (clientReport) {
          // Client rows show the usage date; grouped rows show the client name for totals and the
          // customer name for start and end rows.
          String s = dateformat.format(row.date);
          writer.write("<Column1>" + s + "</Column1>");
        }
        else {
          if (row.rowType == 0L)
            writer.write("<Column1>" + escapeXml(row.clientName) + "</Column1>");
          else if (row.rowType == 1L || row.rowType == 2L)
            writer.write("<Column1>" + escapeXml(row.customerName) + "</Column1>");
        }

        // Customer start rows get single-space columns instead of values; the other rows use the
        // same column order as the Total attributes, with sizes scaled by 1024.
        if (row.rowType != 1L) {
          // connections
          writer.write("<Column2>" + escapeXml(nf.format(row.connections)) + "</Column2>");
          // backup activities
          writer.write("<Column3>" + escapeXml(nf.format(row.backupActivities)) + "</Column3>");
          // restore activities
          writer.write("<Column4>" + escapeXml(nf.format(row.restoreActivities)) + "</Column4>");
  
          // backup size
          writer.write("<Column5>" + escapeXml(CapacityFormatter.format(row.backupSize << 10)) + "</Column5>");
          // restore count
          writer.write("<Column6>" + escapeXml(nf.format(row.restoreCount)) + "</Column6>");
  
          // backup files
          writer.write("<Column7>" + escapeXml(nf.format(row.backupFiles)) + "</Column7>");
          // restore size
          writer.write("<Column8>" + escapeXml(CapacityFormatter.format(row.restoreSize << 10)) + "</Column8>");
          // restore files
          writer.write("<Column9>" + escapeXml(nf.format(row.restoreFiles)) + "</Column9>");
        }
        else {
          // connections
          writer.write("<Column2> </Column2>");
          // backup activities
          writer.write("<Column3> </Column3>");
          // restore activities
          writer.write("<Column4> </Column4>");

          // backup size
          writer.write("<Column5> </Column5>");
          // restore count
          writer.write("<Column6> </Column6>");

          // backup files
          writer.write("<Column7> </Column7>");
          // restore size
          writer.write("<Column8> </Column8>");
          // restore files
          writer.write("<Column9> </Column9>");
        }

        writer.write("</list_item>");
        writer.write(newLine);
      }

      writer.write("</BackupRestoreReport>");
      writer.write(newLine);

      // Closing the writer flushes the buffered text and closes the underlying stream.
      writer.close();
      // The rows are no longer needed once written.
      apiRequest.rows.clear();
      
      if (removeAfterPrint)
        deleteTempFile();

      ProgressDialog.stop();
    }
    catch (Exception ex) {
      // Any failure is logged and shown, and the report is abandoned. The finally block still
      // closes the file and the progress dialog.
      showFailure(ex);
    }
    finally {
      // Runs on success, early return and failure alike; a failure closing the stream is ignored,
      // and the progress dialog is stopped on every path.
      if (os != null)
        try { os.close(); } catch (IOException ignored) { }
      ProgressDialog.stop();
    }
  }
  
  /**
   * Picks the compiled template by the mode of the last run; before any run clientReport is false,
   * so the macro template is returned.
   */
  @Override
  protected final String getTemplatePath ()
  {
    if (clientReport)
      return "/ds/operator/reports/template/SysMicroBackupRestore.jasper";
    else
      return "/ds/operator/reports/template/SysMacroBackupRestore.jasper";
  }


  /**
   * Returns null if run never reached the point where the output file was created.
   */
  @Override
  protected final String getOutputPath ()
  {
    return outputPath;
  }


}
