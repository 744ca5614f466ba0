package ds.operator.schedule.report;

import javax.swing.JPanel;

/**
 * The target part of a scheduled report (ScheduleEditDialog): a panel checks its input and
 * writes it into the ReportOptions and ReportSelection it was given, in save or validateInput.
 */
public abstract class ReportPanel extends JPanel {

    public boolean save() {
        return true;
    }

    public boolean validateInput() {
        return true;
    }
}
