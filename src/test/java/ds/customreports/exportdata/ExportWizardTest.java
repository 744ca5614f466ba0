/*
 * Drives the custom report export wizard end to end. DSOperator.showReports opens a DialogHost,
 * and the test steps through its dataset, column, sort, format and row count pages with the Next
 * button. Finish opens a file chooser, and the wizard then writes the file. One StandIn server and
 * one connected ApiClient serve both tests, and the client is placed in the console before any
 * wizard opens. The tests differ in the target file's extension, with the output read back as CSV
 * or XML, and in the customer filter.
 */
package ds.customreports.exportdata;

import static ds.operator.Screens.button;
import static ds.operator.Screens.chooser;
import static ds.operator.Screens.console;
import static ds.operator.Screens.find;
import static ds.operator.Screens.shown;
import static ds.operator.Screens.standIn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ds.api.abstractapi.ApiClient;
import ds.errmsg.Messages;
import ds.operator.DSOperator;
import ds.util.dialog.DialogHost;

import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandIn;

class ExportWizardTest {

    static StandIn standIn;
    static ApiClient client;

    @BeforeAll
    static void start() throws Exception {
        standIn = standIn();
        client = new ApiClient("127.0.0.1", standIn.start(0));
        client.connect();
        // The console's commands use this client, so it must be set before showReports runs.
        console().client = client;
    }

    @AfterAll
    static void stop() throws Exception {
        client.close();
        standIn.stop();
    }

    /** Two columns of the Clients dataset, filtered on one and sorted by the other, exported to CSV. */
    @Test
    void exportsChosenColumnsToCsv() throws Exception {
        // The CSV comes back as UTF-16LE text starting with a byte order mark. Each value is
        // quoted and each line ends with the platform separator, and the filter leaves that
        // customer's two records.
        String csv = new String(export("out.csv", "Acme Corp"), StandardCharsets.UTF_16LE);
        String nl = System.getProperty("line.separator");
        assertEquals("\uFEFF\"Client No.\",\"Customer\"" + nl + "\"DSC001\",\"Acme Corp\"" + nl + "\"DSC002\",\"Acme Corp\"" + nl, csv);
    }

    /** The same choice without a filter, exported to XML: one row element per record inside the dataset's element. */
    @Test
    void exportsChosenColumnsToXml() throws Exception {
        // With an empty filter all three records are exported, and the sort keeps DSC002 ahead of
        // DSC101.
        String xml = new String(export("out.xml", ""), StandardCharsets.UTF_8);
        assertTrue(xml.startsWith("<?xml version='1.0' encoding='UTF-8'?>"), xml);
        assertTrue(xml.contains("<Clients>"), xml);
        assertTrue(xml.contains("<row><ClientNo>DSC001</ClientNo><Customer>Acme Corp</Customer></row>"), xml);
        assertTrue(xml.indexOf("DSC002") < xml.indexOf("DSC101") && xml.contains("</Clients>"), xml);
    }

    private byte[] export(String fileName, final String customerFilter) throws Exception {
        DSOperator.instance.showReports();
        final DialogHost host = shown(DialogHost.class);
        final DatasetPage datasets = find(host, DatasetPage.class);
        // Each page is located with find on the host, and every change to it runs on the event
        // thread.
        SwingUtilities.invokeAndWait(() -> datasets.datasetList.setSelectedValue("Clients", false));
        click(host, "button.next");
        final ColumnPage columns = find(host, ColumnPage.class);
        SwingUtilities.invokeAndWait(() -> {
            // For each name, the matching available column is selected and then added, so the
            // chosen columns end up in this order.
            for (String name : new String[] {"ClientNo", "Customer"}) {
                for (int i = 0; i < columns.available.getSize(); i++) {
                    if (columns.available.getItem(i).name.equals(name)) {
                        columns.availableList.setSelectedIndex(i);
                    }
                }
                columns.addButton.doClick();
            }
        });
        click(host, "button.next");
        final SortPage sort = find(host, SortPage.class);
        SwingUtilities.invokeAndWait(() -> sort.sortList.setSelectedIndex(0));
        click(host, "button.next");
        final FormatPage format = find(host, FormatPage.class);
        // Writes the filter into row 1, column 2 of the format table; an empty string leaves the
        // records unfiltered.
        SwingUtilities.invokeAndWait(() -> format.tableModel.setValueAt(customerFilter, 1, 2));
        click(host, "button.next");
        RowLimitPage count = find(host, RowLimitPage.class);
        // The row count page reports 3 records without a filter and 2 with one.
        assertEquals(Messages.format("reports.customized.data.count", customerFilter.isEmpty() ? 3 : 2), count.countLabel.getText());
        click(host, "button.next");
        final AbstractButton finish = button(host, Messages.getString("button.finish"));
        // Finish opens a modal file chooser, so the click is queued while the test thread waits
        // for the chooser.
        SwingUtilities.invokeLater(finish::doClick);

        JFileChooser chooser = chooser();
        final File target = new File(Files.createTempDirectory("export").toFile(), fileName);
        target.deleteOnExit();
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(target);
            chooser.approveSelection();
        });
        // The file is written after the chooser closes, so the test waits up to ten seconds for
        // the host to close before checking the file.
        long end = System.currentTimeMillis() + 10000;
        while (host.isShowing() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(target.isFile());
        return Files.readAllBytes(target.toPath());
    }

    private static void click(final Container root, String key) throws Exception {
        // Buttons are found by their localized text, so the message key is resolved first.
        final String text = Messages.getString(key);
        SwingUtilities.invokeAndWait(() -> {
            AbstractButton b = button(root, text);
            b.doClick();
        });
    }
}
