package app.operator.dialogs;

import ds.api.BackupSet;
import ds.util.windows.MainWindow;

/**
 * The console's main window as the dialogs of this package know it (ds.operator.DSOperator).
 */
@SuppressWarnings("serial")
public class OperatorWindow extends MainWindow
{
    public OperatorWindow(String title)
    {
        super(title);
    }

    /** The list row of a backup set: the set itself carries the row's fields. */
    public static BackupSet toBackupSetInfo(BackupSet set)
    {
        return set;
    }
}
