/*
 * Save option for PDF that takes its file filter and description from the wrapped JasperReports
 * PDF contributor. save appends ".pdf" when it is missing, asks before replacing an existing file
 * and exports the report with JasperExportManager. Any failure is shown as a message dialog and is
 * not thrown.
 */
package ds.util.contributor;

import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;

import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JRSaveContributor;
import net.sf.jasperreports.view.save.JRPdfSaveContributor;

public class DSPdfSaveContributor extends JRSaveContributor{
  JRPdfSaveContributor m_contributor;
  String m_overwrite;
  
  public DSPdfSaveContributor(JRPdfSaveContributor contributor, String overwriteMessage){
    super();
    m_contributor  = contributor;
    m_overwrite    = overwriteMessage;
  }

  public void save(JasperPrint jasperPrint, File file) {
    FileOutputStream ostream = null;
    try {
      String filename = file.getAbsolutePath();
      // The check ignores case, so "report" becomes "report.pdf" while "A.PDF" is kept.
      if (!filename.toLowerCase().endsWith(".pdf")) {
        filename = filename + ".pdf";
        file = new File(filename);
      }
      if (file.exists()) {
        // The overwrite text is a format pattern that receives the absolute path.
        int result = MessageDialogs.askOptions(null, Messages.format(m_overwrite ,file.getAbsolutePath()));
        // Any answer other than Yes cancels without writing.
        if (result != JOptionPane.YES_OPTION)
          return;
      }
      JasperExportManager.exportReportToPdfFile(jasperPrint, filename);
    } catch (Exception e) {
      // The exception's message is shown in a dialog with no parent window.
      MessageDialogs.showMessage(null,e.getMessage());
    }
    if (ostream != null) {
      try {
        ostream.close();
      } catch (Exception e) {
      }
    }

  }

  public boolean accept(File file) {
    return m_contributor.accept(file);
  }

  public String getDescription(){
    return m_contributor.getDescription();
  }
}
