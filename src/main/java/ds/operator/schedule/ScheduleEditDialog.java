/*
 * Edits report schedules in a tabbed dialog with two modes, chosen by the constructor.
 * chooseReport loads the report definitions from the server so the user can pick one. The first
 * constructor shows the e-mail report, disk report and validation pages for that definition, and
 * stores the validation page on the dialog's action events. The second constructor wraps one
 * ReportOptions and its ReportSelection in EntryPage. EntryPage checks the time, lets the target
 * panel write its part, then writes the time into that same ReportOptions object and sets result;
 * the caller reads both after closing.
 */
package ds.operator.schedule;

import app.operator.schedule.panel.DiskReportSchedulePanel;
import app.operator.schedule.panel.ReportSchedulePanel;
import app.operator.schedule.panel.ScheduleValidationPanel;
import ds.api.ReportDefinition;
import ds.api.ReportOptions;
import ds.api.ReportSelection;
import ds.api.ScheduleListMessage;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.operator.schedule.report.BackupSetSelectPanel;
import ds.operator.schedule.report.FailoverToCapacityReportSelectPanel;
import ds.operator.schedule.report.ReportPanel;
import ds.util.dialog.BasicPage;
import ds.util.dialog.TabbedDialog;
import widgets.beans.TimeField;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * The report schedules. Opened for a report definition it hosts the e-mail report, disk report and
 * validation pages; opened from those pages for one scheduled report (ReportOptions with its
 * ReportSelection) it edits the time and, in the target panel of the report kind, the targets.
 * result is 1 when that edit was confirmed.
 */
public class ScheduleEditDialog extends TabbedDialog {

    /**
     * Stays 0 unless EntryPage.validatePage has passed; the definition mode never changes it.
     */
    public int result = 0;

    /**
     * These three are set only by the definition constructor and stay null in the entry mode,
     * where only entryPage is set.
     */
    ReportSchedulePanel emailPage;
    DiskReportSchedulePanel diskPage;
    ScheduleValidationPanel validationPage;
    EntryPage entryPage;

    /** The report definitions the server holds, offered for a choice; null when none is chosen. */
    public static ReportDefinition chooseReport(Component parent, ApiClient api) {
        // An exception thrown while loading is logged and gives null instead of reaching the
        // caller.
        ScheduleListMessage list = new ScheduleListMessage();
        try {
            api.send(list, ScheduleListMessage.LOAD);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            return null;
        }
        // A result of 1 from showApiError, or an empty list, gives null, so the input dialog only
        // opens when there is something to choose.
        if (MessageDialogs.showApiError(parent, list) == 1 || list.items.isEmpty()) {
            return null;
        }
        // The first definition is preselected; cancelling the input dialog makes it return null,
        // which is passed on.
        return (ReportDefinition) JOptionPane.showInputDialog(parent, Messages.getString("schedule.choose.report"),
            Messages.getString("schedule.title"), JOptionPane.QUESTION_MESSAGE, null, list.items.toArray(),
            list.items.get(0));
    }

    public ScheduleEditDialog(Frame parent, ApiClient api, ReportDefinition report) {
        super(parent, true);
        setTitle(Messages.getString("schedule.title") + " - " + report.name);
        emailPage = new ReportSchedulePanel(report, api);
        diskPage = new DiskReportSchedulePanel(report, api);
        validationPage = new ScheduleValidationPanel(report, api);
        addPage(Messages.getString("schedule.page.emailreport.title"), emailPage);
        addPage(diskPage.getPageTitle(), diskPage);
        addPage(Messages.getString("schedule.page.validation.selection.title"), validationPage);
        // the validation page only checks its links in validatePage; they are stored here
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The flag is cleared only after a successful save, so a failed save leaves the
                // page modified and it is tried again on the next action event; an unmodified page
                // is not saved at all.
                if (validationPage.isModified() && validationPage.saveSchedule()) {
                    validationPage.setModified(false);
                }
            }
        });
        updateSize(true);
    }

    public ScheduleEditDialog(JDialog parent, boolean modal, ApiClient api, ReportOptions options,
                              ReportSelection selection) {
        // Modality is left to the caller here, while the definition mode is always modal.
        super(parent, modal);
        setTitle(Messages.getString("schedule.edit.title"));
        entryPage = new EntryPage(api, options, selection);
        addPage(Messages.getString("schedule.edit.title"), entryPage);
        updateSize(true);
    }

    /** The time of day and the target panel of one scheduled report. */
    final class EntryPage extends BasicPage {

        final TimeField timeField = new TimeField();
        final ReportPanel targetPanel;
        private final ReportOptions options;

        EntryPage(ApiClient api, ReportOptions options, ReportSelection selection) {
            this.options = options;
            // Report type 9 gets the failover-to-capacity target panel and every other type gets
            // the backup set panel, e.g. reportType 3 gets BackupSetSelectPanel.
            targetPanel = options.reportType == 9L
                ? new FailoverToCapacityReportSelectPanel(api, options, selection)
                : new BackupSetSelectPanel(api, options, selection);
            // The field starts from the stored time; the stored value only changes when
            // validatePage passes.
            timeField.setTime(options.time);
            setLayout(new GridBagLayout());
            JLabel timeLabel = new JLabel(Messages.getString("schedule.column.time"));
            timeLabel.setLabelFor(timeField.field);
            add(timeLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
            add(timeField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
            // The target panel spans both columns of row 1 and, with weights 1.0 and fill BOTH,
            // takes all extra height when the dialog grows, while the time row keeps its height.
            add(targetPanel, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        }

        /** Refuses a missing or malformed time; otherwise the target panel checks and writes its part. */
        public boolean validatePage() {
            String time = timeField.field.getText().trim();
            // Accepts H:MM or HH:MM with optional seconds and hours 0 to 23: "7:05", "07:05" and
            // "23:59:59" pass, while "24:00", "7:5" and an empty field are refused. The trimmed
            // text is what gets stored.
            if (!time.matches("([01]?\\d|2[0-3]):[0-5]\\d(:[0-5]\\d)?")) {
                MessageDialogs.showMessage(this, Messages.getString("schedule.enter.time"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // save runs first, and if it returns false validateInput is not called. The time is
            // only written after both pass, so a refused page leaves options.time unchanged.
            if (!targetPanel.save() || !targetPanel.validateInput()) {
                return false;
            }
            options.time = time;
            result = 1;
            return true;
        }

        public boolean checkPage() {
            // Both check paths run the same checks, so either one can set result to 1.
            return validatePage();
        }

        public String getPageTitle() {
            return Messages.getString("schedule.edit.title");
        }
    }
}
