package ds.operator.reports.reportrunner;

import ds.api.abstractapi.ApiClient;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.operator.DSOperator;
import ds.operator.ProgressDialog;
import ds.util.FontOverride;
import ds.util.ReportViewerTask;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRXmlDataSource;
import net.sf.jasperreports.engine.util.JRLoader;

/**
 * Base of the report runners. A runner's run() writes the report data as XML with one root
 * element whose list_item children are the rows; start() runs it on a worker thread, then fills
 * the template that getTemplatePath() names from that file and shows it. A temp file is removed
 * after the report has been shown, and the glass pane is hidden on every path.
 */
public abstract class ReportRunner extends Thread {

	/** Compiled templates by resource path; a .jasper is compiled from the .jrxml beside it. */
	private static final Map<String, JasperReport> templates = new HashMap<String, JasperReport>();

	protected DSOperator operator, owner, parent;
	protected ApiClient apiClient;

	private boolean removeAfterShow;

	protected ReportRunner(DSOperator operator, ApiClient apiClient) {
		super("ReportRunner");
		this.operator = this.owner = this.parent = operator;
		this.apiClient = apiClient;
	}

	/**
	 * The XML file the run wrote; null when nothing was written.
	 */
	protected String getReportPath() {
		return getOutputPath();
	}

	protected String getOutputPath() {
		return null;
	}

	protected abstract String getTemplatePath();

	/**
	 * Logs a failed run and shows its error to the user once the progress dialog has closed.
	 */
	protected void showFailure(Exception e) {
		ErrorLogger.log(e);
		final String msg = e.toString();
		ProgressDialog.stop();
		ProgressDialog.runAfterClose(new Runnable() {
			public void run() {
				MessageDialogs.showMessage(operator, msg);
			}
		});
	}

	/**
	 * Marks the temp file of this run for removal once the report has been shown.
	 */
	protected void cleanupTempFile() {
		removeAfterShow = true;
	}

	protected void deleteTempFile() {
		cleanupTempFile();
	}

	protected void removeTempFile() {
		cleanupTempFile();
	}

	/**
	 * Escapes text for XML content and double-quoted attributes: &amp; &lt; &gt; and &quot;.
	 * Header attribute strings quote their values with ' so they pass through unchanged.
	 */
	protected String escape(String s) {
		if (s == null)
			return "";
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': b.append("&amp;"); break;
				case '<': b.append("&lt;"); break;
				case '>': b.append("&gt;"); break;
				case '"': b.append("&quot;"); break;
				default: b.append(c);
			}
		}
		return b.toString();
	}

	protected String escapeXml(String s) {
		return escape(s);
	}

	@Override
	public synchronized void start() {
		Thread worker = new Thread(new Runnable() {
			public void run() {
				runAndShow();
			}
		}, getName());
		worker.start();
	}

	private void runAndShow() {
		try {
			run();
			String path = getReportPath();
			if (path == null || !new File(path).isFile())
				return;
			try {
				ArrayList prints = new ArrayList();
				prints.add(fill(path));
				new ReportViewerTask(operator, prints).run();
			} catch (Exception e) {
				ErrorLogger.log(e);
				MessageDialogs.showMessage(operator, e.getLocalizedMessage());
			} finally {
				if (removeAfterShow)
					new File(path).delete();
			}
		} finally {
			operator.getGlassPane().setVisible(false);
		}
	}

	/**
	 * Fills the template from the XML file: the rows are the root's list_item elements, and
	 * header fields read the root's attributes through "../@Name".
	 */
	private JasperPrint fill(String path) throws Exception {
		JasperReport report = template(getTemplatePath());
		JRXmlDataSource data = new JRXmlDataSource(new File(path), "/*/list_item");
		return JasperFillManager.fillReport(report, new HashMap<String, Object>(), data);
	}

	static JasperReport template(String jasperPath) throws Exception {
		synchronized (templates) {
			JasperReport report = templates.get(jasperPath);
			if (report == null) {
				InputStream in = ReportRunner.class.getResourceAsStream(jasperPath);
				if (in != null) {
					report = (JasperReport) JRLoader.loadObject(in);
				} else {
					String source = jasperPath.substring(0, jasperPath.lastIndexOf('.')) + ".jrxml";
					in = ReportRunner.class.getResourceAsStream(source);
					if (in == null)
						throw new IllegalStateException("No report template " + source);
					report = JasperCompileManager.compileReport(in);
				}
				in.close();
				FontOverride.applyFonts(report);
				templates.put(jasperPath, report);
			}
			return report;
		}
	}
}
