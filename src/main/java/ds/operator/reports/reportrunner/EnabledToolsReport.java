/*
 * Builds the enabled-tools report: run fetches the client list with a ClientQuery, narrows it to
 * one client or sorts it as the options ask, then for each client looks up its storage id and tool
 * record through two more queries. It writes one list_item per client, holding the decoded tool
 * names, into a UTF-8 XML file. That file is temporary unless the options give an output path, and
 * its absolute path is kept in reportPath for getReportPath. Progress is shown through
 * ProgressDialog, and a result of 1 from MessageDialogs.showApiError after any query ends the run
 * early.
 */
package ds.operator.reports.reportrunner;

import ds.api.AccountQuery;
import ds.api.ClientQuery;
import ds.api.ClientStorageQuery;
import ds.api.AccountItem;
import ds.api.AccountRecord;
import ds.api.ToolRecord;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.operator.DSOperator;
import ds.operator.ProgressDialog;
import ds.operator.reports.dlg.EnabledToolsOptions;
import ds.util.locale.ClientNoComparator;
import ds.util.locale.DateFormats;
import ds.util.locale.NumberFormats;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.Collator;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * EnabledToolsReport is a implementation of <code>ReportRunner</code> abstract class
 * writing the enabled tools report data as JasperReports XML.
 * 
 */
public final class EnabledToolsReport extends ReportRunner {

	/**
	 * Report choices read throughout run: selection type (0 all clients, 1 account, 2 client), the
	 * selected account or client, order type, output path and header.
	 */
	private EnabledToolsOptions options;
	/**
	 * Set by run once the output file exists; stays null if run returns before that point.
	 */
	private String reportPath;
	
	/**
	 * Creates new <code>EnabledToolsReport</code> object.
	 * @param operator Top level window
	 * @param apiClient Associated instance of <code>ApiClient</code>
	 * @param options Report options
	 */
	
	public EnabledToolsReport(DSOperator operator, ApiClient apiClient, EnabledToolsOptions options) {
		// The base class keeps operator and apiClient, which run later uses as this.operator and
		// this.apiClient.
		super(operator, apiClient);
		this.options = options;
	}
	

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void run() {
		// Declared outside the try so the finally block can close it whichever way run exits.
		OutputStreamWriter writer = null;
		try {
			ProgressDialog.start();
			ProgressDialog.setMessage(Messages.getString("report.prompt.processing.report"), true);
			
			/*** Build query and receive execution***/
			ClientQuery query = new ClientQuery();
			query.customerFilter = "";
			// Only account selection is filtered by the server; client selection fetches with
			// empty filters and is narrowed after the reply.
			if (this.options.getSelectionType() == 1) { // account selection
				query.accountFilter = this.options.selected.accountName;
				query.clientFilter = "";
			} else {
				query.accountFilter = "";
				query.clientFilter = "";
			}
			query.fromId = -1L;
			query.toId = -1L;
			// 0 lists every client, as the other client queries do.
			query.maxResults = 0;
			query.includeAll = false;
			// Both dates are set to the epoch and share one Date object.
			query.fromDate = query.toDate = new Date(0L);
			this.apiClient.send(query, ClientQuery.QUERY_TYPE);
			
			int rc = MessageDialogs.showApiError(this.operator, query);
			if (rc == 1) {
				ProgressDialog.stop();
				return;
			}
			
			// This empty check runs before client filtering, so the no-data message appears only
			// when the server returns nothing.
			if (query.items.size() == 0) {
				ProgressDialog.stop();
				ProgressDialog.runAfterClose(new Runnable() {
					public final void run() {
						MessageDialogs.showMessage(operator, Messages.getString("common.report.nodata"));
					}
				});
				return;
			}
			
			/***** Additional filtering if specific client is in consideration ******/
			if (this.options.getSelectionType() == 2) { // client selection
				AccountItem found = null;
				for (int i = 0; i < query.items.size(); i++) {
					AccountItem it = (AccountItem) query.items.get(i);
					// The match ignores case and keeps only the first hit. If nothing matches, the
					// list is cleared and the report is written with its header and no rows.
					if (it.clientNo.equalsIgnoreCase(this.options.selected.clientNo) == true) {
						found = it;
						break;
					}
				}
				query.items.clear();
				if (found != null)
					query.items.add(found);
			}
			
			/**** Perform the OrderBy/SortBy procedure **/
			int orderBy = this.options.getOrderType();
			// The items are copied to an array, sorted and copied back in order. Any order type
			// other than 1 or 2 keeps the order the server returned.
			if (orderBy == 2) { // by customer name
				Object[] sorted = query.items.toArray();
				Arrays.sort(sorted, new Comparator() {
					public int compare(Object o1, Object o2) {
						AccountItem it1 = (AccountItem) o1, it2 = (AccountItem) o2;
						// The Collator comes from the default locale, so names are ordered by
						// locale rules rather than by raw character codes.
						Collator collator = Collator.getInstance();
						return collator.compare(it1.customerName, it2.customerName);
					}
				});
				query.items.clear();
				for (int i = 0; i < sorted.length; i++)
					query.items.add(sorted[i]);
			} else
			if (this.options.getOrderType() == 1) { // by client number
				Object[] sorted = query.items.toArray();
				Arrays.sort(sorted, new Comparator() {
					public int compare(Object o1, Object o2) {
						AccountItem i1 = (AccountItem) o1, i2 = (AccountItem) o2;
						return ClientNoComparator.compare(i1.clientNo, i2.clientNo);
					}
				});
				query.items.clear();
				for (int i = 0; i < sorted.length; i++)
					query.items.add(sorted[i]);
			}

			
			/**** Save data in JasperReports-formatted file ****/
			boolean deleteTempFile = (this.options.outputPath == null || this.options.outputPath.length() == 0);
			// A null or empty output path selects a temp file named jasper*.xml that is removed
			// when the JVM exits; otherwise the given path is created or overwritten.
			File f = deleteTempFile 
				? File.createTempFile("jasper", ".xml")
				: new File(this.options.outputPath);

			if (deleteTempFile)
				f.deleteOnExit();
			
			// This is set before writing starts, so getReportPath points at the file even if a
			// later step fails.
			reportPath = f.getAbsolutePath();
			
			OutputStream os = new FileOutputStream(f);
			NumberFormat nf = NumberFormats.getFormat();
			nf.setMaximumFractionDigits(0);
			DateFormat df = DateFormats.forStyle(DateFormat.MEDIUM);
			
			String nl = System.getProperty("line.separator");
			// If the property is missing, CRLF is used as the separator between XML lines.
			if (nl == null) 
				nl = "\r\n";

			writer = new OutputStreamWriter(os, "UTF-8");
			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			writer.write(nl);
			// The start tag is left open so that the header XML and every attribute below can be
			// appended to it; the ">" written after head4 closes it.
			writer.write("<" + "EnabledToolsReport");

			writer.write(this.escape(this.options.header.toXml()));
			
			String selstr = "";
			// Selection type 0 shows all clients and 1 shows the account name; any other value is
			// shown as a client selection.
			if (this.options.getSelectionType() == 0) // all clients
				selstr = Messages.getString("report.accclnt.allclients"); 
			else
			if (this.options.getSelectionType() == 1) // account selection
				selstr = Messages.getString("report.accclnt.account", this.options.selected.accountName); 
			else
				selstr = Messages.getString("report.accclnt.client", this.options.selected.clientNo);
			writer.write(" Selection=\"" + this.escape(selstr) + "\"");
			
			String orderby = "";
			if (this.options.getOrderType() == 2)
				orderby = Messages.getString("report.ordered.by.customername");
			else
			if (this.options.getOrderType() == 1)
				orderby = Messages.getString("report.ordered.by.clienno");
			writer.write(" OrderBy=\"" + escape(orderby) + "\"");		
			
			String repname = Messages.getString("report.enabledtools.title");
			writer.write(" ReportName=\"" + escape(repname) + "\"");		
			
			String repdesc = Messages.getString("common.report.dssystem.report");
			writer.write(" ReportType=\"" + escape(repdesc) + "\"");
			
			Date now = new Date();
			String pdate = Messages.getString("common.report.printingdate") + "  " + df.format(now);
			writer.write(" PrintDate=\"" + escape(pdate) + "\"");
			
			// head1..4
			writer.write(" head1=\"" + escape(" ") + "\"");
			
			String clientnoheader = Messages.getString("common.clientno");
			writer.write(" head2=\"" + escape(clientnoheader) + "\"");
			
			String customerheader = Messages.getString("common.customername");
			writer.write(" head3=\"" + escape(customerheader) + "\"");
			
			String toolsheader = Messages.getString("report.enabledtools.enabled.tools");
			writer.write(" head4=\"" + escape(toolsheader) + "\"");
			writer.write(">");
			writer.write(nl);
					
			// Each item makes two more API calls, so the progress text names the client being
			// processed.
			for (int i = 0; i < query.items.size(); i++) {

				AccountItem account = (AccountItem) query.items.get(i);

				ProgressDialog.setMessage(Messages.getString("report.processing.client", account.clientNo), true);

				// Enabled tools output itself
				writer.write("<list_item>");
				
				// Index is 1-based: the first item written gets 1.
				writer.write("<Index>" + (i+1) + "</Index>");
				writer.write("<ClientNo>" + escape(account.clientNo) + "</ClientNo>");
				writer.write("<CustomerName>" + escape(account.customerName) + "</CustomerName>");
				
				// Requesting storage and tool info
				long storageid = 0, toolflags = 0;
				String enabledTools = "";
				
				AccountQuery acct = new AccountQuery();
				acct.clientNo = account.clientNo;
				
				apiClient.send(acct, AccountQuery.QUERY_TYPE);
				rc = MessageDialogs.showApiError(operator, acct);
				if (rc == 1)
					return;
				
				// If the account query finds no record, storageid stays 0 and the storage query is
				// sent with 0.
				if (acct.items.size() > 0) {
					AccountRecord r = (AccountRecord) acct.items.get(0);
					storageid = r.storageId;
				}
				
				ClientStorageQuery stor = new ClientStorageQuery();
				stor.storageId = storageid;
				
				apiClient.send(stor, ClientStorageQuery.QUERY_TYPE);
				rc = MessageDialogs.showApiError(operator, stor);
				if (rc == 1) 
					return;
				ToolRecord tool = (ToolRecord) stor.items.get(0);
				// The record is passed to prepareToolRecord before any of its flag or size fields
				// are read.
				DSOperator.prepareToolRecord(tool);
				
				// little-endian 32-bit tool flags
				toolflags =  
						(tool.toolFlags[0]&0xffL) | 
						((tool.toolFlags[1]&0xffL)<<8) | 
						((tool.toolFlags[2]&0xffL)<<16) | 
						((tool.toolFlags[3]&0xffL)<<24);
					
				// A value of exactly 0x80000000 is treated as no tools at all.
				if (toolflags < 0 || toolflags == 0x80000000L)
					toolflags = 0;
					
				toolflags &= ~0x10L;  // bit 4 is not listed
				
				long mask = 1L;
				
				// The loop walks the bits from bit 0 upward, clearing each one it tests, and stops
				// once no set bits remain above it. Positions without a case add nothing. With
				// 0x180, pos 7 and pos 8 add the MLR and local-storage lines.
				for (int pos = 0; toolflags != 0; mask <<= 1, ++pos) {
					
					if ((toolflags & mask) == 0) {
						toolflags &= ~mask;
						continue;					
					}
					
					toolflags &= ~mask;
					
					switch (pos) {
					
						case 7: // MLR
							enabledTools += Messages.getString("configuration.tools.mlr") + "\n";
							break;
					
						case 8: // local storage
							enabledTools += Messages.getString("configuration.tools.localstorage") + "\n";
							break;
							
						case 10: // disc/tape
							enabledTools += Messages.getString("configuration.tools.disctape") + "\n";
							break;
							
						case 12: // no common files
							enabledTools += Messages.getString("configuration.tools.nocommonfiles") + "\n";
							break;

						case 13: /* blm */
							enabledTools += Messages.getString("configuration.tools.blm") + "\n";
							break; 
						
						case 16: // Local Only
							String s7 = Messages.getString("configuration.tools.localonly");
							// The GB figure is cast to int, so any fraction is dropped from the
							// text.
							s7 += " (" + (int)tool.localOnlyGb + " GB)";
							enabledTools += s7 + "\n";
							break;

						case 17: // VDR Local
							String s8 = Messages.getString("configuration.tools.vdrlocal");
							s8 += " (" + tool.vdrLocal + ")";
							enabledTools += s8 + "\n";
							break;
							
						case 18: // VDR Remote
							String s9 = Messages.getString("configuration.tools.vdrremote");
								s9 += " (" + tool.vdrRemote + ")";
							enabledTools += s9 + "\n";
							break;
							
						case 21: // snap manager
							enabledTools += Messages.getString("configuration.tools.snapmanager") + "\n";
							break;

						case 22: // vmrep
							enabledTools += Messages.getString("configuration.tools.vmrep") + "\n";
							break;
							
						case 24: // vmrep native
							String s13 = Messages.getString("configuration.tools.vmrep_native");
							s13 += " (" + (long) tool.vmrepNativeGb + " GB)";
							enabledTools += s13 + "\n";
							break;

						case 25: // vmrep count
							String s12 = Messages.getString("configuration.tools.vmrep_count");
							s12 += " (" + tool.vmrepCount + ")";
							enabledTools += s12 + "\n";
							break;
							
						case 26: // DS-CyberScan
							enabledTools += Messages.getString("configuration.tools.cyber_scan") + "\n";
							break;

						default: break;
					};
					
				}; // end of tools decoder

				// Each tool line ends in "\n", so the last newline is dropped to avoid a trailing
				// blank line inside the Tools cell.
				if (enabledTools.endsWith("\n")) {
					enabledTools = enabledTools.substring(0, enabledTools.length() - 1);
				}
				
				// A client with no listed tools still gets a row, with the "no tools enabled" text
				// in place of a list.
				if (enabledTools.length() == 0)
					enabledTools = Messages.getString("report.enbaledtools.notoolsenabled");

				writer.write("<Tools>" + escape(enabledTools) + "</Tools>");
				
				writer.write("</list_item>");
				writer.write(nl);
			}; // end of client loop
			
			writer.write("</EnabledToolsReport>");
			writer.write(nl);
			// The normal path closes the writer here so the file is complete before
			// cleanupTempFile runs; the finally block closes it again on every path.
			writer.close();
			
			query.items.clear();
			
			if (deleteTempFile == true) { // If this is a temporary file
				cleanupTempFile();
			}
			
			ProgressDialog.stop();					
			
		} catch (Exception e) {
			showFailure(e);
		} finally {  
			if (writer != null) {
				try { writer.close(); } catch (IOException e) { ErrorLogger.log(e); }
			}
			// This runs on every exit, including the early returns inside the client loop, so the
			// progress dialog never stays open.
			ProgressDialog.stop();
		}
		
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getTemplatePath() {
		// Fixed path of the compiled JasperReports template for this report.
		return "/ds/operator/reports/template/SysEnabledTools.jasper";
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getReportPath() {
		// Returns null if run has not created the output file.
		return this.reportPath;
	}
}
