/*
 * Shows a read-only text summary of a Jasper report configuration as a dialog page, with a
 * close-dialog check box below it. updateSummary fills the text area from the settings given to
 * the constructor, so it has to run after those settings are filled in. canProceed then uses the
 * check box to decide whether the page may move on.
 */
package ds.customreports.jasper;

import ds.customreports.datamanager.ReportColumn;
import ds.customreports.datamanager.ReportDataSource;
import ds.customreports.filter.FilterRule;
import ds.errmsg.Messages;
import ds.util.dialog.DialogHost;
import ds.util.dialog.BasicPage;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public final class CustomReportSummaryPage extends BasicPage {

  private ReportDataSource dataSource;
  private JasperReportConfig settings;
  private JCheckBox closeCheckBox;

  private JScrollPane scrollPane = new JScrollPane();
  private JTextArea summaryArea = new JTextArea();

  /**
   * Holds the host given to the constructor; canProceed tests it against DialogHost before it
   * schedules the check task.
   */
  JDialog parentDialog;

  public CustomReportSummaryPage(DialogHost host, ReportDataSource dataSource,
      JasperReportConfig settings) {
    super();

    // The scroll pane sits in the default grid cell and takes all extra space in both directions,
    // while the check box in row 1 keeps its natural size at the left.
    this.setLayout(new GridBagLayout());

    summaryArea.setColumns(20);
    summaryArea.setEditable(false);
    summaryArea.setLineWrap(true);
    summaryArea.setRows(5);
    summaryArea.setOpaque(false);

    scrollPane.setViewportView(summaryArea);
    GridBagConstraints colCons;
    colCons = new GridBagConstraints();
    colCons.fill = GridBagConstraints.BOTH;
    colCons.weightx = 1.0;
    colCons.weighty = 1.0;
    colCons.insets = new Insets(5, 5, 5, 5);
    this.add(scrollPane, colCons);

    closeCheckBox = new JCheckBox();
    closeCheckBox.setText(Messages.getString("reports.customized.report.closedlg"));
    closeCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    closeCheckBox.setMargin(new Insets(0, 0, 0, 0));
    GridBagConstraints cbCons = new GridBagConstraints();
    cbCons.gridx = 0;
    cbCons.gridy = 1;
    cbCons.anchor = GridBagConstraints.WEST;
    cbCons.insets = new Insets(5, 5, 5, 5);
    this.add(closeCheckBox, cbCons);

    this.parentDialog = host;
    this.dataSource = dataSource;
    this.settings = settings;
  }

  /**
   * Builds CRLF-separated lines, each a localized label followed by two spaces and a value,
   * replaces the text area contents, and always returns true.
   */
  public final boolean updateSummary() {
    StringBuffer text = new StringBuffer();

    text.append(Messages.getString("jasperreport.custom.templatename")); //$NON-NLS-1$
    text.append("  " + settings.report.getName() + "\r\n");

    text.append(Messages.getString("jasperreport.custom.templatefile")); //$NON-NLS-1$
    text.append("  " + settings.templateFile.getAbsolutePath() + "\r\n");

    text.append(Messages.getString("jasperreport.custom.tableview")); //$NON-NLS-1$
    text.append("  " + settings.tableView + "\r\n");

    // The order-by label gets no line break of its own, so the first column shares its line:
    // columns A and B give the label plus "  A", then "  B" on the next line.
    if (settings.orderBy.size() > 0) {
      text.append("\r\n");
      text.append(Messages.getString("jasperreport.custom.orderby")); //$NON-NLS-1$
      for (int i = 0; i < settings.orderBy.size(); i++) {
        text.append("  " + ((ReportColumn) settings.orderBy.get(i)).name + "\r\n");
      }
    }

    // Only non-empty filters are described, and the heading is written only when at least one is,
    // so a list of empty filters adds nothing.
    String filtersText = "";
    for (int i = 0; i < settings.filters.size(); i++) {
      FilterRule filter = (FilterRule) settings.filters.get(i);
      if (!filter.isEmpty()) {
        filtersText += "  " + filter.getDescription() + "\r\n";
      }
    }
    if (filtersText.length() != 0) {
      text.append("\r\n");
      text.append(Messages.getString("jasperreport.custom.filters")); //$NON-NLS-1$
      text.append(filtersText);
    }

    this.summaryArea.setText(text.toString());

    return true;
  }

  @Override
  public final String getTitle() {
    return Messages.getString("reports.customized.report.summary");
  }

  public final boolean canProceed() {
    // With the box unchecked and a DialogHost parent, the page refuses to proceed and queues a
    // CloseCheckTask on the event thread to run after this call returns; otherwise it proceeds.
    if (!closeCheckBox.isSelected() && parentDialog instanceof DialogHost) 
    {
      SwingUtilities.invokeLater(new CloseCheckTask(this));
      return false;
    }
    return true;
  }

  public final String getPageId() {
    return "Customized_Report_Select_Summary";
  }
}
