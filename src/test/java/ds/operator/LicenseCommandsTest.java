/*
 * Tests the licence export and activation commands of the shared DSOperator console against a
 * StandIn server that is started once for the whole class. Setup starts the server, connects an
 * ApiClient to the port it reports and hands that client to the console singleton. Teardown closes
 * the client and then stops the server. Each test starts a command on a daemon thread, so its
 * modal file chooser cannot block the test thread. The test then drives the chooser through the
 * Screens helpers and checks the written file or the dialog that follows.
 */
package ds.operator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ds.api.abstractapi.ApiClient;
import ds.errmsg.Messages;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import license.operator.misc.LicensePreviewPanel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandIn;

class LicenseCommandsTest {

    static StandIn standIn;
    static ApiClient client;
    static DSOperator operator;

    @BeforeAll
    static void start() throws Exception {
        standIn = Screens.standIn();
        // start(0) returns the port the server listens on, and the client connects to that port.
        client = new ApiClient("127.0.0.1", standIn.start(0));
        client.connect();
        // Screens.console registers a temporary settings file and reuses DSOperator.instance, so
        // both tests share one console with any other class in this JVM that calls it.
        operator = Screens.console();
        operator.client = client;
    }

    @AfterAll
    static void stop() throws Exception {
        client.close();
        standIn.stop();
    }

    /** Export licence: the server's licence file lands in the file the user picks. */
    @Test
    void exportLicenseWritesTheServersLicence() throws Exception {
        // The target sits in a fresh temporary directory and does not exist yet, so the export has
        // to create it; deleteOnExit covers only the file, not the directory.
        File target = new File(Files.createTempDirectory("lic").toFile(), "server.lic");
        target.deleteOnExit();
        // The command blocks in the modal chooser; as a daemon thread it cannot keep the JVM alive
        // if it hangs.
        run(operator::exportLicense);
        JFileChooser chooser = Screens.chooser();
        SwingUtilities.invokeLater(() -> {
            chooser.setSelectedFile(target);
            chooser.approveSelection();
        });
        // Screens.message waits for the next option pane, disposes its dialog and returns its
        // text.
        assertEquals(Messages.format("license.export.done", target.getAbsolutePath()), Screens.message());
        assertArrayEquals(standIn.data.licenseFile, Files.readAllBytes(target.toPath()));
    }

    /** Activate licence: the chooser's preview shows the chosen file's licence, and the server refuses it. */
    @Test
    void activationShowsTheLicenceAndIsRefused() throws Exception {
        File file = File.createTempFile("server", ".lic");
        file.deleteOnExit();
        Files.write(file.toPath(), standIn.data.licenseFile);
        run(operator::activateLicense);
        final JFileChooser chooser = Screens.chooser();
        // invokeAndWait makes sure the selection has been applied on the event thread before the
        // accessory is read.
        SwingUtilities.invokeAndWait(() -> chooser.setSelectedFile(file));
        LicensePreviewPanel preview = (LicensePreviewPanel) chooser.getAccessory();
        StringBuilder fields = new StringBuilder();
        collect(preview, fields);
        // The second argument puts every collected field text into the failure message.
        assertTrue(fields.toString().contains(Messages.format("licprev.type", 7L, 1L)), fields.toString());
        assertTrue(fields.toString().contains("500.00 GB") && fields.toString().contains("100.00 GB"), fields.toString());
        SwingUtilities.invokeLater(chooser::approveSelection);
        JOptionPane refused = Screens.waitFor(() -> Screens.inDialog(JOptionPane.class));
        Screens.answer(refused);
        assertTrue(String.valueOf(refused.getMessage()).contains("refused"), String.valueOf(refused.getMessage()));
        assertEquals(JOptionPane.ERROR_MESSAGE, refused.getMessageType());
    }

    /**
     * Unlike Screens.run, this calls the command directly on the new thread rather than through
     * the event thread.
     */
    private static void run(Runnable command) {
        Thread t = new Thread(command);
        t.setDaemon(true);
        t.start();
    }

    private static void collect(Container root, StringBuilder out) {
        for (Component c : root.getComponents()) {
            // JTextField is itself a Container, so it is tested first; its text is taken and its
            // children are not walked.
            if (c instanceof JTextField) {
                out.append(((JTextField) c).getText()).append('\n');
            } else if (c instanceof Container) {
                collect((Container) c, out);
            }
        }
    }
}
