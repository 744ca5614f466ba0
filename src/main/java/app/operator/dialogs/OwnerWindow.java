package app.operator.dialogs;

import ds.util.windows.BaseDialog;

import java.awt.Frame;

/**
 * A dialog that opens read-only views of its own, such as the storage view in mode 2.
 */
public abstract class OwnerWindow extends BaseDialog {

    protected OwnerWindow(Frame owner, boolean modal) {
        super(owner, modal);
    }
}
