/*
 * Runs a modal export wizard and then, on finish, saves a dataset configuration and/or exports
 * records to a CSV or XML file. run creates a fresh WizardState and six pages that all share it
 * with the same dialog and data source, registers this object as the dialog's listener, and shows
 * the dialog. finish reads the state's flags and selections. An export chooses the file, turns
 * column names into IDs, counts matching records, asks for a row limit above 1000, loads the rows
 * and writes them. Each step that is cancelled or fails stops the export and returns false.
 */
package ds.customreports.exportdata;

import ds.brand.Brand;
import ds.customreports.datamanager.ReportColumn;
import ds.customreports.datamanager.ReportDataManager;
import ds.customreports.datamanager.ReportDataSource;
import ds.customreports.datamanager.ReportItem;
import ds.customreports.datamanager.ReportRequest;
import ds.customreports.datamanager.ReportRow;
import ds.customreports.filter.FilterDialog;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.operator.DSOperator;
import ds.util.dialog.DialogHost;
import ds.util.dialog.Wizard;
import ds.util.dialog.WizardListener;
import ds.util.windows.DialogStack;
import ds.util.windows.MainWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * Export data from a customized dataset.
 */
public final class ExportWizard implements WizardListener, Runnable {
    /**
     * Holds the DSOperator given to the constructor; it is the parent of the glass pane, the file
     * chooser and the message dialogs, and the source of the company name.
     */
    private MainWindow operator;
    /**
     * Replaced on each run; finish reads saveRequested, exportRequested, dataset, report and
     * selectedColumns from it, so run must have set it first.
     */
    private WizardState wizardState;
    /**
     * Supplies the column lists, machine name, record count and record rows that finish uses.
     */
    private ReportDataSource dataManager;
    /**
     * The wizard dialog is pushed here before it is shown and popped once setVisible returns.
     */
    private DialogStack dialogStack;
    /**
     * Created in run; finish uses it as the parent of the row-limit dialog.
     */
    private DialogHost wizardDialog;

    /**
     * Constructor for the ExportWizard.
     *
     * @param operator The main window for this wizard.
     * @param dataManager The data manager to use.
     * @param dialogStack The dialog stack the wizard dialog is pushed on while shown.
     */
    public ExportWizard(DSOperator operator, ReportDataManager dataManager, DialogStack dialogStack) {
        // Stores the data manager used to get columns, etc.
        this.operator = operator;
        this.dataManager = dataManager;
        this.dialogStack = dialogStack;
    }

    /**
     * Runs the wizard.
     */
    @Override
    public void run() {
        try {
            // The glass pane stays visible while the wizard is open; the finally block hides it
            // even if building or showing the dialog throws.
            this.operator.getGlassPane().setVisible(true);
            this.wizardDialog = new DialogHost(this.operator, true);
            this.wizardState = new WizardState();

            // All six pages get the same dialog, data source and WizardState instance.
            DatasetPage datasetSelector = new DatasetPage(this.wizardDialog, this.dataManager, this.wizardState);
            ColumnPage columnPage = new ColumnPage(this.wizardDialog, this.dataManager, this.wizardState);
            SortPage sortPage = new SortPage(this.wizardDialog, this.dataManager, this.wizardState);
            FormatPage formatPage = new FormatPage(this.wizardDialog, this.dataManager, this.wizardState);
            RowLimitPage rowLimitPage = new RowLimitPage(this.wizardDialog, this.dataManager, this.wizardState);
            OutputPage outputPage = new OutputPage(this.wizardDialog, this.dataManager, this.wizardState);

            Wizard wizardWindow = new Wizard(this.wizardDialog);
            wizardWindow.addPage(datasetSelector);
            wizardWindow.addPage(columnPage);
            wizardWindow.addPage(sortPage);
            wizardWindow.addPage(formatPage);
            wizardWindow.addPage(rowLimitPage);
            wizardWindow.addPage(outputPage);

            this.wizardDialog.setStep(wizardWindow);
            // Registering this object as listener is what lets the dialog call finish.
            this.wizardDialog.setListener(this);
            this.wizardDialog.setLocationRelativeTo(this.operator);
            this.wizardDialog.setTitle(Messages.get("reports.customized.data.wizard"));

            // pop runs only after setVisible returns, so the dialog stays on the stack for as long
            // as setVisible does not return; if setVisible throws, the pop is skipped.
            this.dialogStack.push(this.wizardDialog);
            this.wizardDialog.setVisible(true);
            this.dialogStack.pop(this.wizardDialog);
        } finally {
            this.operator.getGlassPane().setVisible(false);
        }
    }

    /**
     * Maps each name, in input order, to the ID of the first column whose name matches ignoring
     * case; for example, names {"City","name"} against columns Name(7) and City(3) give {3,7}. A
     * name with no match leaves 0 in its slot. Returns null for null or empty names, or when
     * loading the columns throws (the exception is logged).
     */
    private long[] resolveColumnIds(long datasetId, String[] columnNames) {
        if (columnNames == null || columnNames.length == 0) {
            return null;
        }
        ArrayList<ReportColumn> columns = null;
        try {
            // Columns are loaded on every call, so finish queries the data source once for display
            // columns and once for sort columns; an API error yields an empty list, so every slot
            // stays 0.
            columns = this.dataManager.loadColumns(datasetId);
        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        }
        long[] result = new long[columnNames.length];
        for (int i = 0; i < columnNames.length; i++) {
            for (int col = 0; col < columns.size(); col++) {
                ReportColumn column = columns.get(col);
                if (column.name.equalsIgnoreCase(columnNames[i])) {
                    result[i] = column.id;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns true when nothing cancels or fails, including when neither saving nor exporting was
     * requested; every cancel, error or empty result returns false.
     */
    @Override
    public boolean finish() {
        if (this.wizardState.saveRequested) {
            // Saving runs before and regardless of the export; save assigns a new ID when
            // dataset.id is -1 and otherwise replaces the stored entry that has the same ID.
            DatasetConfig.save(this.wizardState.dataset);
        }

        if (this.wizardState.exportRequested) {
            ReportItem dataset = this.wizardState.report;
            long currentDatasetId = dataset.id;
            // Prompts the user for the location of file to export
            File exportFile = null;
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setDialogTitle(Messages.get("reports.customized.data.select.file"));
            // The CSV filter's description is compared below to choose the extension, so both
            // places must use the same message key.
            fileChooser.addChoosableFileFilter(new ExportFileFilter(".csv", Messages.get("reports.customized.data.csv.file")));
            fileChooser.addChoosableFileFilter(new ExportFileFilter(".xml", Messages.get("reports.customized.data.xml.file")));
            if (fileChooser.showSaveDialog(operator) != JFileChooser.APPROVE_OPTION) {
                return false;
            }
            exportFile = fileChooser.getSelectedFile();
            // A name without .xml or .csv gets the extension of the selected filter: the CSV
            // filter adds .csv, and any other filter adds .xml. The check is case-sensitive, so
            // "data.CSV" with the XML filter becomes "data.CSV.xml".
            if (!exportFile.getAbsolutePath().endsWith(".xml") && !exportFile.getAbsolutePath().endsWith(".csv")) {
                FileFilter selectedFilter = fileChooser.getFileFilter();
                if ((selectedFilter instanceof ExportFileFilter)
                        && (selectedFilter.getDescription().compareTo(Messages.get("reports.customized.data.csv.file")) == 0)) {
                    exportFile = new File(exportFile.getAbsolutePath() + ".csv");
                } else {
                    exportFile = new File(exportFile.getAbsolutePath() + ".xml");
                }
            }
            if (exportFile.exists()) {
                // Any answer other than Yes keeps the existing file and stops.
                if (MessageDialogs.askOptions(operator, Messages.format("common.overwrite.file", exportFile.getAbsolutePath())) != JOptionPane.YES_OPTION) {
                    return false;
                }
            }
            // Creates the request object to load the data
            String companyName = Brand.companyName(operator);
            ReportRequest request = new ReportRequest();
            // The dataset's viewId, not its id, is sent as the dataset ID and is also used for
            // both column lookups below.
            request.datasetId = this.wizardState.dataset.viewId;
            request.selectedColumns = this.wizardState.selectedColumns;
            request.companyName = companyName;
            request.machineName = dataManager.getMachineName();
            String fileName = exportFile.getName();
            // The format follows the final file name, ignoring case, so "a.CSV" gives csv while
            // "a.CSV.xml" gives xml.
            if (fileName.toLowerCase().endsWith(".csv")) {
                request.outputFormat = "csv";
            } else {
                request.outputFormat = "xml";
            }
            // Resolves the names of selected columns into column IDs
            long[] columnIds = resolveColumnIds(request.datasetId, this.wizardState.dataset.displayColumns);
            // A failed column lookup (already logged) stops before any file is created.
            if (columnIds == null) {
                return false;
            }
            // Names that matched no column appear here as ID 0.
            ArrayList<Long> selectedColumnIds = new ArrayList<>();
            for (int i = 0; i < columnIds.length; i++) {
                selectedColumnIds.add(Long.valueOf(columnIds[i]));
            }
            request.columnIds = selectedColumnIds;
            // Resolves the names of sort columns into column IDs
            columnIds = resolveColumnIds(request.datasetId, this.wizardState.dataset.orderByColumns);
            ArrayList<Long> orderByColumnIds = new ArrayList<>();
            if (columnIds != null) {
                for (int i = 0; i < columnIds.length; i++) {
                    orderByColumnIds.add(Long.valueOf(columnIds[i]));
                }
            }
            request.sortColumnIds = orderByColumnIds;

            // Before loading the whole records, determines
            // how many records match the filter
            long count = 0;
            try {
                // The count uses the same request as the load below, including the filter text
                // built from selectedColumns; an API error makes countRecords return 0, which
                // skips the row-limit dialog.
                count = dataManager.countRecords(request);
            } catch (Exception e) {
                ErrorLogger.log(e);
                return false;
            }

            // If more than 1000 rows are selected, the user is asked
            // how many rows to retrieve
            if (count > 1000) {
                FilterDialog dialog = new FilterDialog(this.wizardDialog, true, count);
                dialog.setLocationRelativeTo(this.wizardDialog);
                this.wizardDialog.pushDialog(dialog);
                dialog.show();
                this.wizardDialog.popDialog(dialog);
                // Result 2 cancels the export, and result 1 sets rowLimit from the dialog; any
                // other result keeps rowLimit at 0, its default in ReportRequest.
                switch (dialog.getResult()) {
                case 2:
                    return false;
                case 1:
                    request.rowLimit = dialog.getRowLimit();
                }
            }

            // After confirming with the user, loads the records
            ArrayList<ReportRow> records = null;
            try {
                // An API error makes loadRecords return an empty list, which ends in the no-data
                // message below.
                records = dataManager.loadRecords(request);
            } catch (Exception e) {
                ErrorLogger.log(e);
                return false;
            }

            // Tells the user if no data has been selected
            if (records.size() == 0) {
                MessageDialogs.showMessage(operator, Messages.get("common.report.nodata"));
                return false;
            }

            // Creates the stream to write to file
            OutputStreamWriter w = null;
            FileOutputStream fs = null;

            try {
                fs = new FileOutputStream(exportFile);
                // Lines are separated with the default new-line sequence
                String newLine = System.getProperty("line.separator");
                // Falls back to CR LF when the system property is absent.
                if (newLine == null) {
                    newLine = "\r\n";
                }
                if (fileName.toLowerCase().endsWith(".csv")) {
                    // CSV files are written as UTF-16LE with a byte order mark
                    w = new OutputStreamWriter(fs, "UTF-16LE");
                    // Writing the character 0xFEFF through the UTF-16LE encoder puts the bytes FF
                    // FE at the start of the file.
                    w.write(0xFEFF);
                    for (int i = 0; i < records.size(); i++) {
                        ReportRow row = records.get(i);
                        // Rows are written as returned, and a line separator follows only rows
                        // flagged newLine, so several rows can form one output line.
                        w.write(row.text);
                        if (row.newLine) {
                            w.write(newLine);
                        }
                    }
                } else {
                    // Default format is XML
                    w = new OutputStreamWriter(fs, "UTF-8");
                    w.write("<?xml version='1.0' encoding='UTF-8'?>");
                    w.write(newLine);
                    // The root element is named after the report's name, written without any
                    // change.
                    w.write("<" + this.wizardState.report.name + ">");
                    w.write(newLine);
                    for (int i = 0; i < records.size(); i++) {
                        ReportRow row = records.get(i);
                        w.write(row.text);
                        if (row.newLine) {
                            w.write(newLine);
                        }
                    }
                    w.write("</" + this.wizardState.report.name + ">");
                    w.write(newLine);
                }
                // Closing the writer flushes it and closes fs as well; the file exists from the
                // FileOutputStream call onward.
                w.close();
            } catch (Exception e) {
                // On any failure the exception message is shown, both streams are closed with
                // close errors ignored, and the partly written file is left in place.
                MessageDialogs.showMessage(operator, e.getMessage());
                if (fs != null) {
                    try {
                        fs.close();
                    } catch (IOException e2) {
                    }
                }
                if (w != null) {
                    try {
                        w.close();
                    } catch (IOException e2) {
                    }
                }
                return false;
            }
        }
        return true;
    }
}
