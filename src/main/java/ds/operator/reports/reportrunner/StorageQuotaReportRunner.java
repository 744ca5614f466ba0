/*
 * Builds the storage quota report data. run asks the API client for accounts and customer quota
 * settings using the search options on the dialog, can keep only entries past their limit, and
 * writes the result as an XML file for the report template. Customers are sorted by name and each
 * one is followed by its accounts, so the XML rows form customer groups. The two isOverQuota
 * overloads apply the same limit test to customer settings and to account quotas, each gated by
 * its own flag bit. getOutputPath returns the file chosen during run, so it stays null until run
 * has passed both no-data checks.
 */
package ds.operator.reports.reportrunner;

import ds.api.AccountQuota;
import ds.api.AccountRequest;
import ds.api.QuotaRequest;
import ds.api.QuotaSettings;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.operator.DSOperator;
import ds.operator.ProgressDialog;
import ds.operator.reports.dlg.StorageQuotaDialog;
import ds.util.SwingUtils;
import ds.util.locale.ClientNoComparator;
import ds.util.locale.DateFormats;
import ds.util.locale.NumberFormats;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public final class StorageQuotaReportRunner extends ReportRunner {

	/**
	 * Supplies the search text, the account-or-client toggle, the only-over-quota option, the
	 * output file path and the extra root attributes.
	 */
	private StorageQuotaDialog dialog;

	/**
	 * Absolute path of the XML file written by the last run; it is set before any data is written,
	 * so it is filled even if writing later fails.
	 */
	private String outputPath;

	/**
	 * Keeps the dialog so run can read its settings when it executes, not at construction time.
	 */
	public StorageQuotaReportRunner( final DSOperator parent, final ApiClient apiClient, final StorageQuotaDialog dialog ) {
		super( parent, apiClient);
		this.dialog = dialog;
	}

	/**
	 * Customer-level limit test: with bit 0 of flags clear the quota counts as unlimited and is
	 * never exceeded; otherwise the quota is turned into bytes and widened by the tolerance
	 * percentage.
	 */
	private static boolean isOverQuota( final QuotaSettings qs) {
		if ( ( qs.flags & 1L) == 0) {
			return false;
		}

		final long quota;

		if ( qs.unit == 1) {
			// Unit 1 is megabytes, so two 10-bit shifts multiply by 1,048,576; any other unit gets
			// a third shift for gigabytes.
			quota = ( qs.quota << 10) << 10;
		} else {
			quota = ( ( qs.quota << 10) << 10) << 10;
		}
		
		// Multiplying before dividing keeps whole-byte precision, e.g. quota 10 MB with tolerance
		// 5 gives 10,485,760 × 105 / 100 = 11,010,048, and only usage strictly above that counts
		// as over.
		return qs.usedSize > quota * ( 100 + qs.tolerance) / 100L;
	}

	/**
	 * Same test as the customer overload, but accounts keep their limit switch in flag bit 0x100
	 * instead of bit 0.
	 */
	private static boolean isOverQuota( final AccountQuota accountQuota) {
		if ( ( accountQuota.flags & 0x100L) == 0) {
			return false;
		}

		final long quota;

		if ( accountQuota.unit == 1) {
			quota = ( accountQuota.quota << 10) << 10;
		} else {
			quota = ( ( accountQuota.quota << 10) << 10) << 10;
		}

		return accountQuota.usedSize > quota * ( 100 + accountQuota.tolerance) / 100L;
	}

	@Override
	public final void run() {

		FileOutputStream out = null;

		try {

			// The dialog is opened first so every later return and the finally block have a dialog
			// to close.
			ProgressDialog.open();
			ProgressDialog.show( Messages.getMessage( "report.prompt.processing.report"), true);

			final ArrayList< Object> items;
			items = new ArrayList< Object>();

			int result;

			// -------------------------------------------------------------------------
			//
			// List of accounts
			//
			// -------------------------------------------------------------------------

			final AccountRequest accountRequest;
			accountRequest = new AccountRequest();
			// The search text goes either into accountName or into clientNo, depending on which
			// search mode the dialog has selected.
			accountRequest.all = true;

			if ( dialog.byAccount.isSelected()) {
				accountRequest.accountName = dialog.searchText.getText();
			} else {
				accountRequest.clientNo = dialog.searchText.getText();
			}

			apiClient.execute( accountRequest, AccountRequest.REQUEST_ACCOUNTS);
			result = MessageDialogs.showApiError( this.parent, accountRequest);
			// A result of 1 from showApiError ends the run at once; other results let the report
			// go on.
			if ( result == 1) {
				ProgressDialog.close();
				return;
			}

			// -------------------------------------------------------------------------
			//
			// List of customers
			//
			// -------------------------------------------------------------------------

			final QuotaRequest quotaRequest;
			quotaRequest = new QuotaRequest();
			quotaRequest.all = true;

			if ( dialog.byAccount.isSelected()) {
				quotaRequest.clientNo = dialog.searchText.getText();
			} else {
				// When searching by client number with a non-empty text, the first returned
				// account's customerId narrows the quota query to that one customer; with no
				// matches it stays unset.
				if ( dialog.searchText.getText().length() > 0 && accountRequest.results.size() > 0) {
					quotaRequest.customerId = ( ( AccountQuota) accountRequest.results.get( 0)).customerId;					
				}
			}

			// A positive customerId selects the per-customer request; otherwise all quota settings
			// are fetched.
			if ( quotaRequest.customerId > 0) {
				apiClient.execute( quotaRequest, QuotaRequest.REQUEST_QUOTAS_FOR_CUSTOMER);
			} else {
				apiClient.execute( quotaRequest, QuotaRequest.REQUEST_QUOTAS);
			}
			result = MessageDialogs.showApiError( this.parent, quotaRequest);
			if ( result == 1) {
				ProgressDialog.close();
				return;
			}

			final HashMap< Long, String> customerNames;
			customerNames = new HashMap< Long, String>();

			for ( int j = 0; j < quotaRequest.results.size(); j++) {
				final QuotaSettings qs;
				qs = ( QuotaSettings) quotaRequest.results.get( j);
				// Id-to-name map used later to label account rows whose customer row was not
				// written just before them.
				customerNames.put( qs.id, qs.name);
			}

			// -------------------------------------------------------------------------

			if ( dialog.isOnlyOverQuota()) {
				// Accounts under their limit are dropped; i-- steps back so the element shifted
				// into the removed slot is checked too.
				for ( int i = 0; i < accountRequest.results.size(); i++) {
					final AccountQuota accountQuota;
					accountQuota = ( AccountQuota) accountRequest.results.get( i);
					if ( !isOverQuota( accountQuota)) {
						accountRequest.results.remove( i--);
					}
				}
				for ( int i = 0; i < quotaRequest.results.size(); i++) {
					final QuotaSettings qs;
					qs = ( QuotaSettings) quotaRequest.results.get( i);
					// A customer under its own limit is still kept while any remaining account
					// points to it, so its over-quota accounts keep a group to sit in.
					if ( !isOverQuota( qs)) {
						boolean pass = false;
						for ( int j = 0; j < accountRequest.results.size(); j++) {
							final AccountQuota accountQuota;
							accountQuota = ( AccountQuota) accountRequest.results.get( j);
							if ( accountQuota.customerId == qs.id) {
								pass = true;
								break;
							}
						}
						if ( !pass) {
							quotaRequest.results.remove( i--);
						}
					}
				}
			}

			// Customers are the backbone of the row order, so with none left there is nothing to
			// group accounts under and the no-data message is queued through runLater after the
			// progress dialog closes.
			if ( quotaRequest.results.size() == 0) {
				ProgressDialog.close();
				ProgressDialog.runLater( new Runnable() {
					public void run() {
						final String msg;
						msg = Messages.getMessage( "common.report.nodata");
						MessageDialogs.showMessage( parent, msg);
					}
				});
				return;
			}

			// Customers are ordered by name through ClientNoComparator so the report groups come
			// out in that order.
			SwingUtils.sortList( quotaRequest.results, new Comparator< Object>() {
				public int compare( final Object object1, final Object object2) {
					final QuotaSettings qs1;
					qs1 = ( QuotaSettings) object1;
					final QuotaSettings qs2;
					qs2 = ( QuotaSettings) object2;
					return ClientNoComparator.compareValues( qs1.name, qs2.name);
				}
			});

			for ( int i = 0; i < quotaRequest.results.size(); i++) {
				final QuotaSettings qs;
				qs = ( QuotaSettings) quotaRequest.results.get( i);
				// In filtering mode a customer kept only for its accounts gets no row of its own,
				// but its accounts are still added right after its place in the list.
				if ( !dialog.isOnlyOverQuota() || isOverQuota( qs)) {
					items.add( qs);					
				}
				for ( int j = 0; j < accountRequest.results.size(); j++) {
					final AccountQuota accountQuota;
					accountQuota = ( AccountQuota) accountRequest.results.get( j);
					if ( qs.id == accountQuota.customerId) {
						items.add( accountQuota);
					}
				}
			}

			// -------------------------------------------------------------------------
			//
			// Report
			//
			// -------------------------------------------------------------------------

			if ( items.size() == 0) {
				// Reached when filtering left customers but no rows at all, for example customers
				// kept in the list whose own rows and accounts were all skipped.
				ProgressDialog.close();
				ProgressDialog.runLater( new Runnable() {
					public void run() {
						final String msg;
						msg = Messages.getMessage( "common.report.nodata");
						MessageDialogs.showMessage( parent, msg);
					}
				});
				return;
			}

			final boolean isTempFile;
			final File file;

			// With no output path given, a temporary file is used and marked for deletion when the
			// JVM exits.
			if ( dialog.outputFilePath == null || dialog.outputFilePath.length() == 0) {
				isTempFile = true;
				file = File.createTempFile( "jasper", ".xml");
				file.deleteOnExit();
			} else {
				isTempFile = false;
				file = new File( dialog.outputFilePath);
			}

			this.outputPath = file.getAbsolutePath();

			out = new FileOutputStream( file);

			final NumberFormat numberFormat;
			numberFormat = NumberFormats.getNumberFormat();
			numberFormat.setMaximumFractionDigits( 0);

			final DateFormat dateFormat;
			dateFormat = DateFormats.getDateFormat( DateFormat.MEDIUM);

			String lineSeparator;
			// Falls back to CR LF if the system property is missing.
			lineSeparator = System.getProperty( "line.separator");
			if ( lineSeparator == null) {
				lineSeparator = "\r\n";
			}

			final OutputStreamWriter writer;
			// The writer encodes in UTF-8 to match the encoding named in the XML declaration
			// written next.
			writer = new OutputStreamWriter( out, "UTF-8");

			writer.write( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			writer.write( lineSeparator);
			writer.write( "<StorageQuotaReport");
			writer.write( escapeXml( dialog.attributes.getXmlAttributes()));
			String selection;
			// An empty search text means all customers; otherwise the label names the account or
			// client searched for, with a note appended when only over-quota entries are shown.
			if ( dialog.searchText.getText().length() == 0) {
				selection = Messages.getMessage( "report.accclnt.allcustomers");
			} else if ( dialog.byAccount.isSelected()) {
				selection = Messages.getMessage( "report.accclnt.account", dialog.searchText.getText());
			} else {
				selection = Messages.getMessage( "report.accclnt.client", dialog.searchText.getText());
			}
			if ( dialog.isOnlyOverQuota()) {
				selection += " (" + Messages.getMessage( "report.storagequota.only.reached.stop.level") + ") ";
			}
			writer.write( " Selection=\"" + escapeXml( selection) + "\"");
			writer.write( " ReportName=\"" + escapeXml( Messages.getMessage( "report.storagequotas.title")) + "\"");
			writer.write( " ReportType=\"" + escapeXml( Messages.getMessage( "common.report.dssystem.report")) + "\"");
			final Date currentTime;
			currentTime = new Date();
			writer.write( " PrintDate=\"" + escapeXml( Messages.getMessage( "common.report.printingdate") + "  " + dateFormat.format( currentTime)) + "\"");

			String str;

			str = Messages.getMessage( "common.customername");
			writer.write( " head1=\"" + escapeXml( str) + "\"");

			str = Messages.getMessage( "common.clientno");
			writer.write( " head2=\"" + escapeXml( str) + "\"");

			str = Messages.getMessage( "report.storagequotas.quota");
			writer.write( " head3=\"" + escapeXml( str) + "\"");

			str = Messages.getMessage( "report.storagequotas.calculation");
			writer.write( " head4=\"" + escapeXml( str) + "\"");

			str = Messages.getMessage( "report.storagequotas.used");
			writer.write( " head5=\"" + escapeXml( str) + "\"");

			str = Messages.getMessage( "report.storagequotas.used.p");
			writer.write( " head6=\"" + escapeXml( str) + "\"");

			writer.write( ">");
			writer.write( lineSeparator);

			// Every number in the rows is shown with exactly one decimal, overriding the
			// zero-decimal setting made above, which no formatted value used.
			numberFormat.setMaximumFractionDigits( 1);
			numberFormat.setMinimumFractionDigits( 1);

			// Id of the last customer row written. Account rows that directly follow their
			// customer leave CustomerName blank. Otherwise they look up the name in customerNames.
			long customerId;
			customerId = 0;
			for ( int i = 0; i < items.size(); i++) {
				// Index is 1-based, and both customer rows and account rows carry type "customer".
				writer.write( "<list_item type=\"customer\" index=\"" + ( i + 1) + "\">");
				final Object object;
				object = items.get( i);
				if ( object instanceof QuotaSettings) {
					final QuotaSettings qs;
					qs = ( QuotaSettings) object;
					writer.write( "<CustomerName>" + escapeXml( qs.name) + "</CustomerName>");
					// Blank cells are written as a single space, both here and in every empty
					// field below.
					writer.write( "<ClientNo> </ClientNo>");
					String quota;
					if ( ( qs.flags & 1L) == 0) {
						quota = Messages.getMessage( "common.unlimited");
					} else if ( qs.unit == 1) {
						quota = escapeXml( numberFormat.format( qs.quota)) + " " + Messages.getMessage( "common.mb");
					} else {
						quota = escapeXml( numberFormat.format( qs.quota)) + " " + Messages.getMessage( "common.gb");
					}
					writer.write( "<Quota>" + quota + "</Quota>");
					String calculation = quota;
					if ( ( qs.flags & 1L) == 0) {
						calculation = " ";
					} else if ( qs.calculation == 0) {
						calculation = Messages.getMessage( "common.protectedsize");
					} else if ( qs.calculation == 1) {
						calculation = Messages.getMessage( "common.storedsize");
					} else if ( qs.calculation == 2) {
						calculation = Messages.getMessage( "common.nativesize");
					}
					writer.write( "<Calculation>" + calculation + "</Calculation>");
					String used;
					if ( ( qs.flags & 1L) == 0) {
						used = " ";
					} else if ( qs.unit == 1) {
						// Used size is shown in the quota's own unit, e.g. 1,572,864 bytes with
						// unit 1 gives 1.5 MB.
						used = escapeXml( numberFormat.format( qs.usedSize / ( 1024.0 * 1024))) + " " + Messages.getMessage( "common.mb");
					} else {
						used = escapeXml( numberFormat.format( qs.usedSize / ( 1024.0 * 1024 * 1024))) + " " + Messages.getMessage( "common.gb");
					}
					writer.write( "<UsedSize>" + used + "</UsedSize>");
					String usedPercentage;
					if ( ( qs.flags & 1L) == 0) {
						usedPercentage = " ";
					} else if ( qs.quota == 0) {
						usedPercentage = " ";
					} else if ( qs.unit == 1) {
						// Percentage of the bare quota, without tolerance, e.g. quota 2 GB and
						// 1,610,612,736 bytes used gives 75.0%; a zero quota leaves the cell
						// blank.
						usedPercentage = escapeXml( numberFormat.format( 100.0 * qs.usedSize / ( ( qs.quota << 10) << 10))) + "%";
					} else {
						usedPercentage = escapeXml( numberFormat.format( 100.0 * qs.usedSize / ( ( ( qs.quota << 10) << 10) << 10))) + "%";						
					}
					writer.write( "<UsedPercentage>" + usedPercentage + "</UsedPercentage>");
					// Remembers this customer so the accounts that follow it can leave their
					// CustomerName blank.
					customerId = qs.id;
				} else { // object instanceof AccountQuota
					final AccountQuota accountQuota;
					accountQuota = ( AccountQuota) object;
					// An account that does not follow its own customer row, such as one kept for a
					// customer whose row was skipped, shows the customer name looked up by id.
					if ( customerId != accountQuota.customerId) {
						writer.write( "<CustomerName>" + escapeXml( customerNames.get( accountQuota.customerId)) + "</CustomerName>");
					} else {
						writer.write( "<CustomerName> </CustomerName>");
					}
					writer.write( "<ClientNo>" + escapeXml( accountQuota.clientNo) + "</ClientNo>");
					String quota;
					if ( ( accountQuota.flags & 0x100L) == 0) {
						quota = Messages.getMessage( "common.unlimited");
					} else if ( accountQuota.unit == 1) {
						quota = escapeXml( numberFormat.format( accountQuota.quota)) + " " + Messages.getMessage( "common.mb");
					} else {
						quota = escapeXml( numberFormat.format( accountQuota.quota)) + " " + Messages.getMessage( "common.gb");
					}
					writer.write( "<Quota>" + quota + "</Quota>");
					String calculation = quota;
					if ( ( accountQuota.flags & 0x100L) == 0) {
						calculation = " ";
					} else if ( accountQuota.calculation == 0) {
						calculation = Messages.getMessage( "common.protectedsize");
					} else if ( accountQuota.calculation == 1) {
						calculation = Messages.getMessage( "common.storedsize");
					} else if ( accountQuota.calculation == 2) {
						calculation = Messages.getMessage( "common.nativesize");
					}
					writer.write( "<Calculation>" + calculation + "</Calculation>");
					String used;
					if ( ( accountQuota.flags & 0x100L) == 0) {
						used = " ";
					} else if ( accountQuota.unit == 1) {
						used = escapeXml( numberFormat.format( accountQuota.usedSize / ( 1024.0 * 1024))) + " MB";
					} else {
						used = escapeXml( numberFormat.format( accountQuota.usedSize / ( 1024.0 * 1024 * 1024))) + " GB";
					}
					writer.write( "<UsedSize>" + used + "</UsedSize>");
					String usedPercentage;
					if ( ( accountQuota.flags & 0x100L) != 0) {
						// Unit 1 divides by the quota in megabytes and other units by gigabytes; a
						// zero quota or a cleared limit bit gives a blank cell.
						if ( accountQuota.unit == 1 && accountQuota.quota != 0) {
							usedPercentage = escapeXml( numberFormat.format( 100.0 * accountQuota.usedSize / ( ( accountQuota.quota << 10) << 10))) + "%";
						} else if ( accountQuota.quota != 0) {
							usedPercentage = escapeXml( numberFormat.format( 100.0 * accountQuota.usedSize / ( ( ( accountQuota.quota << 10) << 10) << 10))) + "%";
						} else {
							usedPercentage = " ";
						}
					} else {
						usedPercentage = " ";
					}
					writer.write( "<UsedPercentage>" + usedPercentage + "</UsedPercentage>");
				}
				writer.write( "</list_item>");
				writer.write( lineSeparator);
			}

			writer.write( "</StorageQuotaReport>");
			writer.write( lineSeparator);

			// Closing the writer pushes its buffered characters into the file before the temporary
			// file is handled.
			writer.close();

			if ( isTempFile) {
				removeTempFile();
			}

			ProgressDialog.close();

		} catch ( final Exception ex) {

			// Failures are logged and shown. The progress dialog still closes in the finally block.
			showFailure( ex);

		} finally {

			// Also closes the stream when an exception or early return skipped the writer close; a
			// failure here is only logged.
			if ( out != null) {
				try {
					out.close();
				} catch ( final Exception e) {
					ErrorLogger.log( e);
				}
			}

			// Runs on every exit path, including the early returns and after showFailure.
			ProgressDialog.close();

		}
	}

	@Override
	protected final String getTemplatePath() {
		// Classpath location of the compiled report template that goes with the XML written by
		// run.
		return "/ds/operator/reports/template/SysStorageQuota.jasper";
	}

	@Override
	protected final String getOutputPath() {
		// Returns null if run has not yet got as far as choosing the output file.
		return this.outputPath;
	}

}
