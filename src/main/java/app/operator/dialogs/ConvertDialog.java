/*
 * Converts an event id path to names. Convert puts the trimmed input into an EventRequest, sends
 * it with the CONVERT code, and reads the path back from the same request object. The result goes
 * into the read-only output field only when showApiError returns 0. Close hides and disposes the
 * dialog; the connection comes from the caller and is only used to send requests.
 */
package app.operator.dialogs;

import ds.api.EventRequest;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.pictures.Icons;
import ds.util.windows.BaseDialog;
import widgets.beans.IconButton;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Turns the id path of an event description ("/12.3/4") into the names the server knows for
 * those ids.
 */
public final class ConvertDialog extends BaseDialog {

    public JTextField inputField = new JTextField(30);
    JTextField outputField = new JTextField(30);
    private JButton convertButton = new IconButton();
    private JButton closeButton = new IconButton();
    /**
     * The caller's connection, used by each convert() call.
     */
    private final ApiClient api;

    public ConvertDialog(Dialog owner, boolean modal, ApiClient api) {
        super(owner, true);
        this.api = api;
        setTitle(Messages.getString("eventlog.convert"));
        // Read-only, so only convert() can write to it.
        outputField.setEditable(false);
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(4, 6, 4, 6);
        getContentPane().add(new JLabel(Messages.getString("convert.path")), c);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        getContentPane().add(inputField, c);
        // Fresh constraints reset gridx and the other settings, so the names label starts its own
        // row at the left instead of inheriting column 1 from the input field.
        c = new GridBagConstraints();
        c.gridy = 1;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(4, 6, 4, 6);
        getContentPane().add(new JLabel(Messages.getString("convert.names")), c);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        getContentPane().add(outputField, c);
        convertButton.setIcon(Icons.CONVERT);
        convertButton.setText(Messages.getString("eventlog.convert"));
        convertButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                convert();
            }
        });
        closeButton.setIcon(Icons.CLOSE);
        closeButton.setText(Messages.getString("button.close"));
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                dispose();
            }
        });
        c = new GridBagConstraints();
        // Both buttons go in column 2, to the right of the fields; the close button is pinned to
        // row 1 beside the output field.
        c.gridx = 2;
        c.insets = new Insets(4, 6, 4, 6);
        getContentPane().add(convertButton, c);
        c.gridy = 1;
        getContentPane().add(closeButton, c);
        pack();
    }

    /** Asks the server for the names of the path in inputField and shows them. */
    public void convert() {
        EventRequest request = new EventRequest();
        // Surrounding spaces are trimmed before sending.
        request.path = inputField.getText().trim();
        try {
            // The server's reply replaces request.path in the same object, which is why the
            // request's path is read back below.
            api.send(request, EventRequest.CONVERT);
            // Any result other than 0 leaves the output field showing its previous text.
            if (MessageDialogs.showApiError(this, request) == 0) {
                outputField.setText(request.path);
            }
        } catch (Exception e) {
            // Failures are only logged; no message is shown and the output field is left
            // unchanged.
            ErrorLogger.log(e);
        }
    }
}
