package app.operator.dialogs;

import ds.util.windows.BaseDialog;

/**
 * The self-healing dialog, owner of the self-healing view of the event log.
 */
public class SelfHealingDialog extends BaseDialog {
}
