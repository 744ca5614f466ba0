package ds.operator.dialogs.panels.vdrdialogs;

import javax.swing.JPanel;

/**
 * Base of the pages of the VDR configuration dialogs (see ds.util.dialog.DialogPanel);
 * SwingUtils.assignMnemonics gives their buttons and labels mnemonics.
 */
@SuppressWarnings("serial")
public abstract class VdrDialogPanel extends JPanel
{
}
