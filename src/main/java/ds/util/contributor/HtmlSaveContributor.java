package ds.util.contributor;

import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.HtmlExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleHtmlExporterConfiguration;
import net.sf.jasperreports.export.SimpleHtmlExporterOutput;
import net.sf.jasperreports.export.SimpleHtmlReportConfiguration;
import net.sf.jasperreports.export.type.HtmlSizeUnitEnum;
import net.sf.jasperreports.view.JRSaveContributor;
import net.sf.jasperreports.view.save.JRHtmlSaveContributor;

/**
 * Implementation of Java-Print HTML-Save
 */

public final class HtmlSaveContributor extends JRSaveContributor {

  private JRHtmlSaveContributor contributor;

  private String overwriteMessage;

  /**
   * Konstruktor.
   *
   * @param contributor
   *          Auf JasperReports basierender HTML Contributor.
   * @param overwriteMessage
   *          Meldung, wenn eine vorhande Datei überschrieben werden soll.
   */
  public HtmlSaveContributor(JRHtmlSaveContributor contributor, String overwriteMessage) {
    super();
    this.contributor = contributor;
    this.overwriteMessage = overwriteMessage;
  } // Konstruktor

  public final void save(JasperPrint jasperPrint, File file) {

    FileOutputStream ostream = null;
    try {
      String filename = file.getAbsolutePath();
      // The extension check ignores case and ".html" is appended when missing, so "page.htm"
      // becomes "page.htm.html".
      if (!filename.toLowerCase().endsWith(".html")) {
        filename = filename + ".html";
        file = new File(filename);
      } // if
      if (file.exists()) {
        int result = MessageDialogs.askOptions(null, Messages.format(overwriteMessage,
            file.getAbsolutePath()));
        // Only Yes overwrites. Any other answer returns before the file is opened, so the
        // existing file stays intact.
        if (result != JOptionPane.YES_OPTION)
          return;
      } // if

      // The stream is opened only after the overwrite question, because FileOutputStream truncates
      // an existing file.
      ostream = new FileOutputStream(file);

      // Vollkommen neue Initialisierung der HTML-Ausgabe ...
      HtmlExporter exporter = new HtmlExporter();

      SimpleHtmlExporterConfiguration configuration = new SimpleHtmlExporterConfiguration();
      // This markup is placed between pages and forces a page break after each page when the HTML
      // is printed.
      configuration.setBetweenPagesHtml("<div style='height:1pt; font-size:1pt; page-break-before:avoid; page-break-after:always;'></div>");
      exporter.setConfiguration(configuration);

      // Exporter settings and report settings are separate objects. The second setConfiguration
      // call sets the report settings and does not replace the first.
      SimpleHtmlReportConfiguration conf = new SimpleHtmlReportConfiguration();
      conf.setRemoveEmptySpaceBetweenRows(Boolean.TRUE);
      // Sizes are in points and images are embedded, so the HTML file needs no companion image
      // files.
      conf.setSizeUnit(HtmlSizeUnitEnum.POINT);
      conf.setUseBackgroundImageToAlign(Boolean.FALSE);
      conf.setIgnorePageMargins(Boolean.TRUE);
      conf.setEmbedImage(Boolean.TRUE);

      exporter.setConfiguration(conf);

      // ... und Export

      List<JasperPrint> list = new ArrayList<JasperPrint>();
      list.add(jasperPrint);

      // The exporter takes a list of prints; the single report is wrapped in one.
      exporter.setExporterInput(SimpleExporterInput.getInstance(list));
      exporter.setExporterOutput(new SimpleHtmlExporterOutput(ostream, "UTF-8"));
      exporter.exportReport();
      // Setting the stream to null after closing means the block below only closes it when an
      // exception interrupted the export.
      ostream.close();
      ostream = null;
    } catch (Exception e) {
      MessageDialogs.showMessage(null, e.getMessage());
    }
    if (ostream != null) {
      try {
        ostream.close();
      } catch (Exception e) {
      }
    }

  } // save

  /**
   * Prüft, ob eine Datei akzeptiert wird.
   *
   * @param file
   *          Die zu prüfende Datei.
   * @return {@code file} wird akzeptiert.
   */
  public final boolean accept(File file) {
    return contributor.accept(file);
  } // accept

  /**
   * Beschreibung des Contributor.
   */
  public final String getDescription() {
    return contributor.getDescription();
  } // getDescription

} // HtmlSaveContributor
