/*
 * Collects a directory path, and with one constructor a start value, in a modal dialog and checks
 * the path's format before accepting it. buildUi creates and lays out the components and hides the
 * start row unless startEnabled is set; setMode and setLabels adjust the warning text and captions
 * afterwards. Save checks the path by the server's PlatformFlag property, normalizes it to end in
 * one separator and sets result to 1. Cancel and the window's close button set result to 0.
 * Callers read getResult, getPath and getStartValue after the dialog closes, and the browse button
 * fills the path from PathBrowserDialog using the stored client and sessionId.
 */
package app.operator.dialogs;

import ds.operator.DSOperator;

import ds.api.abstractapi.ApiClient;
import widgets.beans.IconButton;
import widgets.beans.NumericField;
import widgets.beans.StyledTextField;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import app.operator.dialogs.panels.PathBrowserDialog;
import ds.pictures.Icons;
import ds.util.BusyException;
import ds.util.BusyGuard;
import ds.util.SwingUtils;
import ds.util.windows.BaseDialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

public final class BufferPathDialog extends BaseDialog {
/**
 * Shared by the Save and Cancel handlers; a handler whose enter throws BusyException returns
 * without changing result.
 */
BusyGuard guard;

{
    guard = new BusyGuard();
}

ApiClient context;

/**
 * 1 only after Save passes validation; 0 initially and after Cancel or closing the window.
 */
int result;

public final int getResult() {
    return result;
}

{
    context = null;
    result = 0;
}

/**
 * 1 and 2 select the import and export warnings; any other value hides the warning pane.
 */
private int mode;

/**
 * Decides whether the start row is shown, whether Save runs SwingUtils.validateFields and whether
 * getStartValue reads the spinner; only the constructor with the boolean parameter sets it true.
 */
boolean startEnabled;

/**
 * Passed unchanged to PathBrowserDialog; the constructor taking a long sets it from its argument
 * and the others leave 0.
 */
long sessionId;

{
    // Instance initializers run before each constructor body, which then assigns startEnabled and
    // sessionId again before buildUi.
    mode = 0;
    startEnabled = false;
    sessionId = 0;
}

private JButton saveButton;

private JButton cancelButton;

private JPanel buttonPanel;

private JPanel pathPanel;

private JPanel startPanel;

private JTextPane warningPane;

private JLabel pathLabel;

private JLabel startLabel;

private JButton browseButton;

private JPanel mainPanel;

public StyledTextField pathField;

private NumericField startSpinner;

public String title;

{
    title = null;
}

public final String getPath() {
    return pathField.getText();
}

/**
 * Returns 1 whenever the start row is hidden, so callers always get a value; the spinner's own
 * minimum is also 1.
 */
public final int getStartValue() {
    if (startEnabled) {
        return (int) startSpinner.model.getValue();
    }
    return 1;
}

/**
 * Shows the pane only for modes 1 and 2 and loads the matching text; pack recomputes the dialog
 * size because the pane's visibility changes the layout.
 */
private void updateWarning() {
    warningPane.setVisible((mode == 1) || (mode == 2));
    if (mode == 1) {
        warningPane.setText(ResourceBundle.getBundle("ds/errmsg/OperatorMsg").getString("dialogs.selectpath.ImportWarning"));
    } else if (mode == 2) {
        warningPane.setText(ResourceBundle.getBundle("ds/errmsg/OperatorMsg").getString("dialogs.selectpath.ExportWarning"));
    }
    pack();
}

public final void setMode(int newMode) {
    mode = newMode;
    updateWarning();
}

/**
 * Replaces the default captions from buildUi, so it must be called after construction, since every
 * constructor runs buildUi.
 */
public final void setLabels(String dialogTitle, String saveText, String cancelText, String pathText) {
    setTitle(dialogTitle);
    saveButton.setText(saveText);
    cancelButton.setText(cancelText);
    pathLabel.setText(pathText);
    pack();
    SwingUtils.equalizeButtonWidths(new JButton[] { cancelButton, saveButton });
}

public final void setCustomTitle(String s) {
    title = s;
}

@Override
public final String getDialogTitle() {
    // Null means no custom title was set, or null was set, and BaseDialog's title is used.
    if (title == null) {
        return super.getDialogTitle();
    }
    return title;
}

/**
 * Called by every constructor after startEnabled and context are assigned, because it reads
 * startEnabled to show or hide the start row.
 */
private void buildUi() {
    mainPanel = new JPanel();
    buttonPanel = new JPanel();
    saveButton = new IconButton();
    cancelButton = new IconButton();
    startPanel = new JPanel();
    startSpinner = new NumericField();
    pathPanel = new JPanel();
    pathField = new StyledTextField();
    browseButton = new JButton();
    startLabel = new JLabel();
    pathLabel = new JLabel();
    warningPane = new JTextPane();
    setTitle("Disc/Tape Buffer Path");
    setModal(true);
    setResizable(false);
    addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
            closeDialog(e);
        }
    });
    getContentPane().setLayout(new GridBagLayout());
    mainPanel.setLayout(new GridBagLayout());
    buttonPanel.setLayout(new GridBagLayout());
    saveButton.setIcon(Icons.SAVE);
    saveButton.setText(Messages.getString("button.save"));
    saveButton.setDefaultCapable(false);
    saveButton.setMaximumSize(new Dimension(120, 29));
    saveButton.setMinimumSize(new Dimension(120, 29));
    saveButton.setPreferredSize(new Dimension(120, 29));
    saveButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            saveButtonActionPerformed(e);
        }
    });
    GridBagConstraints gridBag0;
    gridBag0 = new GridBagConstraints();
    gridBag0.gridx = 0;
    gridBag0.gridy = 0;
    gridBag0.gridwidth = 1;
    gridBag0.gridheight = 1;
    gridBag0.weightx = 0.0;
    gridBag0.weighty = 0.0;
    gridBag0.insets = new Insets(6, 6, 6, 6);
    gridBag0.anchor = GridBagConstraints.CENTER;
    gridBag0.fill = GridBagConstraints.NONE;
    buttonPanel.add(saveButton, gridBag0);
    cancelButton.setIcon(Icons.CANCEL);
    cancelButton.setText(Messages.getString("button.cancel"));
    cancelButton.setDefaultCapable(false);
    cancelButton.setMaximumSize(new Dimension(120, 29));
    cancelButton.setMinimumSize(new Dimension(120, 29));
    cancelButton.setPreferredSize(new Dimension(120, 29));
    cancelButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            cancelButtonActionPerformed(event);
        }
    });
    GridBagConstraints gridBag1;
    gridBag1 = new GridBagConstraints();
    gridBag1.gridx = 1;
    gridBag1.gridy = 0;
    gridBag1.gridwidth = 1;
    gridBag1.gridheight = 1;
    gridBag1.weightx = 0.0;
    gridBag1.weighty = 0.0;
    gridBag1.insets = new Insets(6, 6, 6, 6);
    gridBag1.anchor = GridBagConstraints.CENTER;
    gridBag1.fill = GridBagConstraints.NONE;
    buttonPanel.add(cancelButton, gridBag1);
    GridBagConstraints gridBag2;
    gridBag2 = new GridBagConstraints();
    gridBag2.gridx = 0;
    gridBag2.gridy = 4;
    gridBag2.gridwidth = 2;
    gridBag2.gridheight = 1;
    gridBag2.weightx = 0.0;
    gridBag2.weighty = 0.0;
    gridBag2.insets = new Insets(0, 10, 6, 6);
    gridBag2.anchor = GridBagConstraints.CENTER;
    gridBag2.fill = GridBagConstraints.HORIZONTAL;
    mainPanel.add(buttonPanel, gridBag2);
    startPanel.setMaximumSize(new Dimension(70, 32));
    startPanel.setMinimumSize(new Dimension(70, 32));
    startPanel.setPreferredSize(new Dimension(70, 32));
    startPanel.setLayout(new GridBagLayout());
    startSpinner.setMinimum(1.0);
    startSpinner.setPreferredSize(new Dimension(50, 20));
    startSpinner.setStepSize(3.0);
    startSpinner.setDecimals(2);
    GridBagConstraints gridBag3;
    gridBag3 = new GridBagConstraints();
    gridBag3.gridx = 0;
    gridBag3.gridy = 0;
    gridBag3.gridwidth = 1;
    gridBag3.gridheight = 1;
    gridBag3.weightx = 0.0;
    gridBag3.weighty = 0.0;
    gridBag3.anchor = GridBagConstraints.WEST;
    startPanel.add(startSpinner, gridBag3);
    GridBagConstraints gridBag4;
    gridBag4 = new GridBagConstraints();
    gridBag4.gridx = 1;
    gridBag4.gridy = 2;
    gridBag4.gridwidth = 1;
    gridBag4.gridheight = 1;
    gridBag4.weightx = 1.0;
    gridBag4.weighty = 0.0;
    gridBag4.insets = new Insets(0, 6, 0, 6);
    gridBag4.anchor = GridBagConstraints.WEST;
    gridBag4.fill = GridBagConstraints.NONE;
    mainPanel.add(startPanel, gridBag4);
    pathPanel.setLayout(new GridBagLayout());
    pathField.setMinimumSize(new Dimension(300, 20));
    pathField.setPreferredSize(new Dimension(300, 20));
    GridBagConstraints gridBag5;
    gridBag5 = new GridBagConstraints();
    gridBag5.gridx = 0;
    gridBag5.gridy = 0;
    gridBag5.gridwidth = 1;
    gridBag5.gridheight = 1;
    gridBag5.weightx = 0.0;
    gridBag5.weighty = 0.0;
    gridBag5.insets = new Insets(6, 6, 6, 6);
    gridBag5.anchor = GridBagConstraints.CENTER;
    gridBag5.fill = GridBagConstraints.HORIZONTAL;
    pathPanel.add(pathField, gridBag5);
    browseButton.setText("...");
    browseButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            browseButtonActionPerformed(event);
        }
    });
    GridBagConstraints gridBag6;
    gridBag6 = new GridBagConstraints();
    gridBag6.gridx = 1;
    gridBag6.gridy = 0;
    gridBag6.gridwidth = 1;
    gridBag6.gridheight = 1;
    gridBag6.weightx = 0.0;
    gridBag6.weighty = 0.0;
    gridBag6.insets = new Insets(6, 0, 6, 6);
    gridBag6.anchor = GridBagConstraints.CENTER;
    gridBag6.fill = GridBagConstraints.NONE;
    pathPanel.add(browseButton, gridBag6);
    GridBagConstraints gridBag7;
    gridBag7 = new GridBagConstraints();
    gridBag7.gridx = 1;
    gridBag7.gridy = 3;
    gridBag7.gridwidth = 1;
    gridBag7.gridheight = 1;
    gridBag7.weightx = 0.0;
    gridBag7.weighty = 0.0;
    gridBag7.insets = new Insets(6, 10, 6, 6);
    gridBag7.anchor = GridBagConstraints.CENTER;
    gridBag7.fill = GridBagConstraints.NONE;
    mainPanel.add(pathPanel, gridBag7);
    startLabel.setLabelFor(startSpinner);
    startLabel.setText(Messages.getString("selfhealingoptions.start"));
    GridBagConstraints gridBag8;
    gridBag8 = new GridBagConstraints();
    gridBag8.gridx = 0;
    gridBag8.gridy = 2;
    gridBag8.gridwidth = 1;
    gridBag8.gridheight = 1;
    gridBag8.weightx = 0.0;
    gridBag8.weighty = 0.0;
    gridBag8.insets = new Insets(0, 10, 0, 6);
    gridBag8.anchor = GridBagConstraints.WEST;
    gridBag8.fill = GridBagConstraints.NONE;
    mainPanel.add(startLabel, gridBag8);
    pathLabel.setLabelFor(pathField);
    pathLabel.setText(Messages.getString("cdbuffrpath.path"));
    GridBagConstraints gridBag9;
    gridBag9 = new GridBagConstraints();
    gridBag9.gridx = 0;
    gridBag9.gridy = 3;
    gridBag9.gridwidth = 1;
    gridBag9.gridheight = 1;
    gridBag9.weightx = 0.0;
    gridBag9.weighty = 0.0;
    gridBag9.insets = new Insets(6, 10, 6, 6);
    gridBag9.anchor = GridBagConstraints.WEST;
    gridBag9.fill = GridBagConstraints.NONE;
    mainPanel.add(pathLabel, gridBag9);
    warningPane.setEditable(false);
    java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("ds/errmsg/OperatorMsg");
    // Default text only; mode is still 0 here, so updateWarning at the end of buildUi hides the
    // pane until setMode picks 1 or 2.
    warningPane.setText(bundle.getString("dialogs.selectpath.ExportWarning"));
    warningPane.setAlignmentX(0.0f);
    warningPane.setEnabled(false);
    warningPane.setMargin(new java.awt.Insets(0, 3, 0, 3));
    warningPane.setMinimumSize(new java.awt.Dimension(6, 35));
    warningPane.setOpaque(false);
    warningPane.setPreferredSize(new java.awt.Dimension(380, 70));
    GridBagConstraints gridBag10;
    gridBag10 = new GridBagConstraints();
    gridBag10.gridx = 0;
    gridBag10.gridy = 0;
    gridBag10.gridwidth = 2;
    gridBag10.gridheight = 2;
    gridBag10.weightx = 0.0;
    gridBag10.weighty = 0.0;
    gridBag10.insets = new Insets(6, 10, 6, 6);
    gridBag10.anchor = GridBagConstraints.WEST;
    gridBag10.fill = GridBagConstraints.HORIZONTAL;
    mainPanel.add(warningPane, gridBag10);
    GridBagConstraints gridBag11;
    gridBag11 = new GridBagConstraints();
    gridBag11.gridx = 0;
    gridBag11.gridwidth = 1;
    gridBag11.gridheight = 1;
    gridBag11.weightx = 0.0;
    gridBag11.weighty = 0.0;
    gridBag11.anchor = (GridBagConstraints.CENTER);
    getContentPane().add(mainPanel, gridBag11);
    // Without startEnabled only the warning, path row and buttons remain visible.
    startPanel.setVisible(startEnabled);
    startLabel.setVisible(startEnabled);
    updateWarning();
    this.pack();
    pathField.requestFocus();
}

/**
 * Closing the window counts as cancel; unlike the Cancel button it does not go through the guard.
 */
private void closeDialog(WindowEvent event) {
    result = 0;
    setVisible(false);
    dispose();
}

/**
 * Runs inside the guard; each early return on a bad entry leaves result at 0 and keeps the dialog
 * open, and the finally block runs guard.exit on every path.
 */
private void saveButtonActionPerformed(ActionEvent event) {
    try {
        guard.enter();
        // Extra field validation applies only when the start field is shown.
        if (startEnabled && !SwingUtils.validateFields(this)) {
            return;
        }
        // The server's PlatformFlag decides the rules: value 2 uses '/' and the full-path check,
        // any other value uses '\' and the drive or UNC checks.
        Integer platform = (Integer) context.getProperties().get("PlatformFlag");
        String separator = "\\";
        if (platform.intValue() == 2) {
            separator = "/";
        }
        // one spare slot so the format checks below can look one character past the end
        char[] chars = new char[pathField.getText().length() + 1];
        String text = pathField.getText();
        text.getChars(0, pathField.getText().length(), chars, 0);
        // Trace: C:\data passes (letter, ':' then '\'); C:data fails the last clause; \\srv passes
        // since chars[2] is 's'; a one-character entry is rejected by an earlier clause, so
        // chars[2] is read only when the array has at least three slots.
        if (platform.intValue() != 2) {
            // Windows: a drive path (C:\...) or a UNC path (\\host...)
            if (pathField.getText().length() == 0 || chars[0] == '\\' && chars[1] != '\\'
                    || Character.isLetter(chars[0]) && chars[1] != ':'
                    || !Character.isLetter(chars[0]) && chars[0] != '\\'
                    || chars[0] == '\\' && !Character.isLetterOrDigit(chars[2])
                    || Character.isLetter(chars[0]) && chars[1] == ':' && chars[2] != '\\') {
                MessageDialogs.showError(this, Messages.getString("selectpath.file.wrongformat"));
                pathField.requestFocus();
                return;
            }
            String path = pathField.getText();
            boolean invalid = false;
            // One trailing separator is dropped before the name checks and appended again at the
            // end, so C:\data\ and C:\data both end as C:\data\.
            if (path.endsWith("\\")) {
                path = path.substring(0, path.length() - 1);
            }
            // A path still ending in a separator (entered with two, such as C:\a\\), ending in a
            // space or containing '/' is rejected, as is a last segment starting with a space,
            // e.g. C:\a\ b.
            if (!path.endsWith(" ") && path.indexOf("/") < 0 && !path.endsWith("\\")) {
                if (path.substring(path.lastIndexOf("\\") + 1).startsWith(" ")) {
                    invalid = true;
                }
            } else {
                invalid = true;
            }
            // Rejects characters not allowed in names; a ':' after index 1 is refused, so only the
            // drive colon passes.
            if (path.indexOf("*") >= 0 || path.indexOf("?") >= 0 || path.indexOf("\"") >= 0
                    || path.lastIndexOf(":") > 1 || path.indexOf("<") >= 0
                    || path.indexOf(">") >= 0 || path.indexOf("|") >= 0) {
                invalid = true;
            }
            if (invalid) {
                MessageDialogs.showError(this, Messages.getString("selectpath.filename.incorrect"));
                pathField.requestFocus();
                pathField.setSelectionStart(0);
                pathField.setSelectionEnd(pathField.getText().length());
                return;
            }
            // The separator removed earlier is put back, e.g. C:\ is stripped to C: and returns as
            // C:\.
            if (path.length() != 0) {
                pathField.setText(path + separator);
            } else {
                pathField.setText(path);
            }
        } else {
            // The empty case is rejected before chars[0] is tested for the leading '/'.
            if (pathField.getText().length() == 0) {
                MessageDialogs.showError(this, Messages.getString("selectpath.path.empty"));
                pathField.requestFocus();
                return;
            }
            if (chars[0] != '/') {
                MessageDialogs.showError(this, Messages.getString("selectpath.need.fullpath"));
                pathField.requestFocus();
                return;
            }
            // Adds one '/' only if it is missing, e.g. /var/tmp becomes /var/tmp/ and /var/tmp/ is
            // kept.
            if (!pathField.getText().endsWith(separator)) {
                pathField.setText(pathField.getText() + separator);
            }
        }
        // Reached only after the path passed its branch's checks and was rewritten in pathField,
        // so getPath returns the normalized text.
        result = 1;
        setVisible(false);
        dispose();
    } catch (BusyException e) {
        return;
    } finally {
        guard.exit();
    }
}

private void cancelButtonActionPerformed(ActionEvent event) {
    try {
        guard.enter();
        result = 0;
        setVisible(false);
        dispose();
    } catch (BusyException e) {
        return;
    } finally {
        guard.exit();
    }
}

/**
 * Opens PathBrowserDialog with the same client and sessionId and copies its path only when it
 * reports result 1; any exception is printed and the field stays as it was.
 */
private void browseButtonActionPerformed(ActionEvent event) {
    try {
        PathBrowserDialog browser = new PathBrowserDialog(this, context, sessionId);
        browser.setLocationRelativeTo(this);
        browser.show();
        if (browser.result == 1) {
            pathField.setText(browser.getPath());
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
}

/**
 * No owner and no client: context stays null from the initializer and the start row is hidden.
 */
public BufferPathDialog() {
    startEnabled = false;
    sessionId = 0;
    buildUi();
}

public BufferPathDialog(DSOperator owner, boolean modal, ApiClient context) {
    super(owner, true);
    this.context = context;
    startEnabled = false;
    sessionId = 0;
    buildUi();
}

/**
 * The only constructor that shows the start row and lets Save run field validation.
 */
public BufferPathDialog(DSOperator owner, boolean modal, ApiClient context, boolean start) {
    super(owner, true);
    this.context = context;
    startEnabled = true;
    sessionId = 0;
    buildUi();
}

/**
 * Stores sess for the path browser; the start row stays hidden.
 */
public BufferPathDialog(DSOperator owner, boolean modal, ApiClient context, long sess) {
    super(owner, true);
    this.context = context;
    startEnabled = false;
    sessionId = sess;
    buildUi();
}
}
