/*
 * Edits console settings kept in static fields: three unit indexes in MainWindow and three
 * keep-alive numbers in KeepAliveSettings. The field initializers copy the current values into
 * three combos and three spinners when the dialog is built. save writes the controls back into
 * those static fields. It then persists them through ConfigRegistry only when the settings context
 * is registered, and closes with result 1. Cancel closes with result 0 and changes nothing. In
 * read-only mode OK and all six inputs are disabled, so the dialog can only be left without
 * applying anything.
 */
package app.operator.dialogs;

import ds.api.abstractapi.ApiClient;
import ds.api.abstractapi.KeepAliveSettings;
import ds.errmsg.Messages;
import ds.operator.DSOperator;
import ds.pictures.Icons;
import ds.util.AppContext;
import ds.util.ConfigRegistry;
import ds.util.windows.BaseDialog;
import ds.util.windows.MainWindow;

import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The console's options: the size units of the monitor, log and report views and the keep-alive
 * of the server connection. OK applies them and writes them to the console's settings file.
 */
public final class OptionsDialog extends BaseDialog {

    /**
     * The position of a key here is the unit index stored in MainWindow: 0 bytes, 1 KB, 2 MB, 3
     * GB. save writes back the combo's selected index, which is this position.
     */
    private static final String[] UNITS = { "common.bytes", "common.kb", "common.mb", "common.gb" };

    public JComboBox monitorUnitCombo = unitCombo(MainWindow.monitorUnit);
    public JComboBox logsUnitCombo = unitCombo(MainWindow.logsUnit);
    public JComboBox reportsUnitCombo = unitCombo(MainWindow.reportsUnit);
    /**
     * Math.max lifts a stored value below the model's minimum of 30 up to 30 so the model accepts
     * it. For example, a stored 0 shows as 30, and OK then saves 30.
     */
    public JSpinner keepAliveTimeSpinner = new JSpinner(new SpinnerNumberModel(Math.max(30, KeepAliveSettings.keepAliveTime), 30, 86400, 10));
    public JSpinner keepAliveIntervalSpinner = new JSpinner(new SpinnerNumberModel(Math.max(30, KeepAliveSettings.keepAliveInterval), 30, 86400, 10));
    /**
     * The retry count is handled the same way with a minimum of 3; for example, a stored 1 is
     * shown and saved as 3.
     */
    public JSpinner retrySpinner = new JSpinner(new SpinnerNumberModel(Math.max(3, KeepAliveSettings.maxKeepAliveRetry), 3, 100, 1));

    /** readOnly shows the options without letting them change. */
    public OptionsDialog(DSOperator owner, boolean modal, ApiClient api, boolean readOnly) {
        super(owner, true);
        setTitle(Messages.getString("options.title"));
        getContentPane().setLayout(new GridBagLayout());
        FormRows.row(getContentPane(), 0, "options.unit.monitor", monitorUnitCombo);
        FormRows.row(getContentPane(), 1, "options.unit.logs", logsUnitCombo);
        FormRows.row(getContentPane(), 2, "options.unit.reports", reportsUnitCombo);
        FormRows.row(getContentPane(), 3, "options.keepalive.time", keepAliveTimeSpinner);
        FormRows.row(getContentPane(), 4, "options.keepalive.interval", keepAliveIntervalSpinner);
        FormRows.row(getContentPane(), 5, "options.keepalive.retry", retrySpinner);
        JButton ok = FormRows.button("button.ok", Icons.OK);
        JButton cancel = FormRows.button("button.cancel", Icons.CANCEL);
        ok.addActionListener(e -> save());
        cancel.addActionListener(e -> close(0));
        // In read-only mode only Cancel stays usable, so save can never run.
        ok.setEnabled(!readOnly);
        monitorUnitCombo.setEnabled(!readOnly);
        logsUnitCombo.setEnabled(!readOnly);
        reportsUnitCombo.setEnabled(!readOnly);
        keepAliveTimeSpinner.setEnabled(!readOnly);
        keepAliveIntervalSpinner.setEnabled(!readOnly);
        retrySpinner.setEnabled(!readOnly);
        FormRows.buttons(getContentPane(), 6, ok, cancel);
        pack();
    }

    private static JComboBox unitCombo(int unit) {
        JComboBox combo = new JComboBox();
        for (String key : UNITS) {
            combo.addItem(Messages.getString(key));
        }
        // An index outside 0..3 falls back to 0. For example, a stored 7 is shown as bytes, and OK
        // then saves 0.
        combo.setSelectedIndex(unit >= 0 && unit < UNITS.length ? unit : 0);
        return combo;
    }

    /** Applies the options and stores them in the settings file when one is loaded. */
    private void save() {
        // The static fields are set first, so the new values take effect for this session even
        // when no settings context exists.
        MainWindow.monitorUnit = monitorUnitCombo.getSelectedIndex();
        MainWindow.logsUnit = logsUnitCombo.getSelectedIndex();
        MainWindow.reportsUnit = reportsUnitCombo.getSelectedIndex();
        KeepAliveSettings.keepAliveTime = ((Number) keepAliveTimeSpinner.getValue()).intValue();
        KeepAliveSettings.keepAliveInterval = ((Number) keepAliveIntervalSpinner.getValue()).intValue();
        KeepAliveSettings.maxKeepAliveRetry = ((Number) retrySpinner.getValue()).intValue();
        // A null result means no settings context is registered; the values then last only until
        // the console exits.
        AppContext settings = ConfigRegistry.find(DSOperator.SETTINGS_NAME);
        if (settings != null) {
            // The units and keep-alive values are copied into the named context before
            // settings.save writes it, so the saved file includes the new values.
            ConfigRegistry.saveUnits(DSOperator.SETTINGS_NAME);
            ConfigRegistry.saveKeepAlive(DSOperator.SETTINGS_NAME);
            settings.save();
        }
        close(1);
    }

    private void close(int code) {
        setResult(code);
        setVisible(false);
        dispose();
    }
}
