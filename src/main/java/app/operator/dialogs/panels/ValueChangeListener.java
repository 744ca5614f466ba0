package app.operator.dialogs.panels;

import javax.swing.event.ChangeListener;

/**
 * Told when the value of an input field changes (stored and fired as a ChangeListener).
 */
public interface ValueChangeListener extends ChangeListener
{
}
