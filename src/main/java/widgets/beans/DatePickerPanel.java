/*
 * Date entry widget that pairs a text field with a button opening a calendar popup, and keeps the
 * value in date, where a time of 0 means no date. Typing, focus loss, the Delete key and the popup
 * all end either in commitText or in a direct assignment, and fireActionPerformed then tells
 * listeners with a null event. Text is written only between enableInsertion and updateEditable,
 * because the DateDocument model drops inserts and removals while insertAllowed is false. Range
 * checks on a newly parsed date come from dateValidator, which the popup's calendar panel also
 * uses.
 */
package widgets.beans;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;

import ds.errmsg.MessageDialogs;
import ds.util.BusyException;
import ds.util.WindowPlacement;

public final class DatePickerPanel extends javax.swing.JPanel implements ds.util.windows.CancelableWindow {
    //--- Variables declaration
    public ds.util.BusyGuard waitCursor;
        private javax.swing.JButton popupButton;
    StyledTextField textField;
    public Container owner;
    boolean nullable;
    /**
     * Dims an emptied field; read by setDate, handleKey and showCalendar.
     */
    boolean clearable;
    boolean editable;
    public DateRangeValidator dateValidator;
    /**
     * Set only while the calendar popup is open, so cancel can close it.
     */
    ds.util.windows.CancelableWindow activeDialog;
    /**
     * A time of 0 stands for an empty field; commitText, setDate and handleKey store new Date(0L)
     * for that case.
     */
    public java.util.Date date;
    private EventListenerList actionListeners;

   public DatePickerPanel() {
      waitCursor = new ds.util.BusyGuard();
      owner = null;
      nullable = false;
      clearable = false;
      editable = true;
      dateValidator = new DateRangeValidator();
      activeDialog = null;
      // Starts at the current time, so a new panel shows today's date rather than an empty field.
      date = new java.util.Date();
      actionListeners = null;
       java.text.DateFormat dateformat = ds.util.locale.DateFormats.forStyle(java.text.DateFormat.MEDIUM);
       dateformat.setLenient(false);
       popupButton = new IconButton();
       ((IconButton) popupButton).setDecorated(false);
       textField = new StyledTextField();
       setLayout(new java.awt.GridBagLayout());
       popupButton.setText("...");
       popupButton.setDefaultCapable(false);
       popupButton.addActionListener(new java.awt.event.ActionListener() {
                 public void actionPerformed(java.awt.event.ActionEvent e) {
                     showCalendar(e);
                 }
            
             }
        );
       java.awt.GridBagConstraints gridbagconstraints = new java.awt.GridBagConstraints();
       gridbagconstraints.gridx = 1;
       gridbagconstraints.gridy = 0;
       add(popupButton, gridbagconstraints);
       textField.setMinimumSize(new Dimension(110, 27));
       textField.setPreferredSize(new Dimension(110, 27));
       textField.addFocusListener(new FocusAdapter() {
                 public void focusLost(java.awt.event.FocusEvent focusevent) {
                     handleFocusLost(focusevent);
                 }
            
             }
        );
       textField.addKeyListener(new KeyAdapter() {
                 public void keyReleased(java.awt.event.KeyEvent keyevent) {
                     handleKey(keyevent);
                 }
            
             }
        );
       gridbagconstraints = new java.awt.GridBagConstraints();
       gridbagconstraints.gridx = 0;
       gridbagconstraints.gridy = 0;
       // The text field takes all spare width, with a 5-pixel gap before the button.
       gridbagconstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
       gridbagconstraints.weightx = 1.0D;
       gridbagconstraints.insets = new Insets(0, 0, 0, 5);
       add(textField, gridbagconstraints);
       // Replaces the field's own model; the new document starts with inserts blocked, so
       // insertion must be opened before the initial setText below.
       textField.setDocument(new DateDocument(this));
       enableInsertion();
       if (date.getTime() == 0L)
           textField.setText("");
       else textField.setText(dateformat.format(date));
       // Locks the model again when the panel is not editable.
       updateEditable();
      
    }

        public final void setWaitCursor(ds.util.BusyGuard busyguard) {
            waitCursor = busyguard;
        }

        public final void setPreferredSize(Dimension dimension) {
            // Widths under 120 are raised to 120 with the height kept; for example (90, 27)
            // becomes (120, 27).
            if (dimension.getWidth() < 120D)
                super.setPreferredSize(new Dimension(120, dimension.height));
            else super.setPreferredSize(dimension);
        }

        public final void setMinimumSize(Dimension dimension) {
            // Same 120-pixel width floor as setPreferredSize.
            if (dimension.getWidth() < 120D)
                super.setMinimumSize(new Dimension(120, dimension.height));
            else super.setMinimumSize(dimension);
        }


    public final void setButtonMinimumSize(Dimension dimension) {
        popupButton.setMinimumSize(dimension);
    }

    public final void setButtonPreferredSize(Dimension dimension) {
        popupButton.setPreferredSize(dimension);
    }

    final void enableInsertion() {
        ((DateDocument)textField.getDocument()).insertAllowed = true;
    }


        /**
         * Leaves the document open to inserts exactly when the panel is editable, so it must
         * follow each enableInsertion once the text is written.
         */
        final void updateEditable() {
            ((DateDocument) textField.getDocument()).insertAllowed = editable;
            textField.setEditable(editable);
        }



    /**
     * Nullable lets commitText accept empty text and, through the document's clearOnDelete flag,
     * makes a removal on a read-only field act as Delete.
     */
    public final void setNullable(boolean flag) {
        nullable = flag;
        ((DateDocument)textField.getDocument()).clearOnDelete = flag;
    }

    public final void setEnabled(boolean flag) {
        textField.setEnabled(flag);
        popupButton.setEnabled(flag);
    }

    public final boolean isEnabled() {
        // Reports the text field's own enabled flag, which can stay true while Swing disables a
        // read-only field.
        return textField.isEnabled();
    }

    public final void setOwner(ds.util.windows.BaseDialog basedialog) {
        owner = basedialog;
    }

    public final void requestFocus() {
        popupButton.requestFocus();
    }

    //---------------------------------------------------------------------------------

    public final boolean validateInput(Container container, String message) {
        // A disabled panel always passes; otherwise a failed commit shows message as an error
        // dialog over container and moves focus back to the text.
        if (!popupButton.isEnabled() || !isEnabled())
            return true;
        if (!commitText()) {
            MessageDialogs.showMessage(container, message, JOptionPane.ERROR_MESSAGE);
            textField.requestFocus();
            return false;
        } else {
            return true;
        }
    }


    /**
     * Parses the trimmed text with the medium date style and stores it in date, returning false
     * without changing date when it is rejected. Empty text is accepted only when nullable, and
     * then becomes Date(0L); otherwise empty text fails to parse and lands in the catch.
     */
    final synchronized boolean commitText()
    {
        String s = textField.getText().trim();
        if (s.length() == 0 && nullable) {
            date = new Date(0L);
            return true;
        }
        Date parsed;
        try {
            java.text.DateFormat dateformat = ds.util.locale.DateFormats.forStyle(java.text.DateFormat.MEDIUM);
            parsed = dateformat.parse(s);
            if (parsed == null)
                return false;
            // Rejects dates whose seconds since the epoch exceed Integer.MAX_VALUE; for example
            // 2200000000000 ms gives 2200000000 seconds, above 2147483647.
            if (parsed.getTime() / 1000L > Integer.MAX_VALUE)
                return false;
            // Dates before the epoch are refused.
            if (parsed.getTime() < 0L)
                return false;
        }
        catch (Exception exception) {
            return false;
        }
        // Validator and year checks run only for a changed value, so text equal to the stored date
        // is accepted as it is.
        if (parsed.getTime() != date.getTime()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(parsed);
            if (!dateValidator.accepts(calendar))
                return false;
            // The year is read in the default time zone, so a time just after the epoch can still
            // fall in 1969 west of UTC and be refused here.
            if (calendar.get(Calendar.YEAR) < 1970)
                return false;
            date = calendar.getTime();
        }
        return true;
    }


    /**
     * Runs after each key release when editable: the tint follows validity, and listeners are told
     * even when the text is invalid and date is unchanged.
     */
    final void commitEdit() {
        if( !editable )  { return; }
        boolean isValid = commitText();
        textField.setShaded(isValid);
        fireActionPerformed(null);
    }


    //---------------------------------------------------------------------------------

    public final java.util.Date getDate() {
        return date;
    }

    /**
     * Null is stored as Date(0L), so later date.getTime() calls work; empty values clear the text
     * and dim it when clearable is set.
     */
    public final void setDate(java.util.Date newdate) {
        date = newdate;
        enableInsertion();
        if (date == null) {
            date = new Date(0L);
            textField.setText("");
            textField.setDimmed(clearable);
        } else
        if (date.getTime() == 0L) {
            textField.setText("");
            textField.setDimmed(clearable);
        } else {
            java.text.DateFormat dateformat = ds.util.locale.DateFormats.forStyle(java.text.DateFormat.MEDIUM);
            textField.setText(dateformat.format(date));
            textField.setDimmed(false);
            // A date set from code counts as valid and drops any error tint left from earlier
            // input.
            textField.setShaded(true);
        }
        updateEditable();
    }

    public final synchronized void addActionListener(ActionListener actionlistener) {
        if (actionListeners == null)
            actionListeners = new EventListenerList();
        // The list is created on first use; fireActionPerformed returns early while it is null.
        actionListeners.add(java.awt.event.ActionListener.class, actionlistener);
    }

    //-----------------------------------------------------------------------------------

    private void fireActionPerformed(ActionEvent actionevent) {
        if (actionListeners == null)
            return;
        Object listeners[] = actionListeners.getListenerList();
        // EventListenerList stores class and listener in pairs, so stepping by two from the end
        // calls the most recently added listener first; each one gets a null event.
        for (int i = listeners.length - 2; i >= 0; i -= 2)
            if (listeners[i] == java.awt.event.ActionListener.class)
                ((ActionListener) listeners[i + 1]).actionPerformed(actionevent);

    }

    @Override
    public final void cancel() {
        if (activeDialog != null)
            activeDialog.cancel();
    }

    //-----------------------------------------------------------------------------------

    final void handleKey(KeyEvent keyevent) {
        //--- Delete on a read-only nullable field clears the date
        if (!editable && keyevent.getKeyCode() == KeyEvent.VK_DELETE && nullable) {
            // Clearing writes through the document, so insertion is opened first and closed again
            // by updateEditable. Other keys go to commitEdit, which does nothing on a read-only
            // panel.
            enableInsertion();
            date = new Date(0L);
            textField.setText("");
            textField.setDimmed(clearable);
            updateEditable();
            fireActionPerformed(null);
            return;
        }
        commitEdit();
    }

    /**
     * Opens the calendar popup from the button. Its parent follows owner's type, and a Swing
     * owner's glass pane is shown while the popup is up and hidden again in finally. The popup's
     * result is read once show returns.
     */
    private void showCalendar(ActionEvent actionevent) {
        Component glassPane = null;
        try {
            // A BusyException from push ends the call without opening the popup.
            waitCursor.push();
            SegDatePickerDialog dialog;
            if (owner instanceof Dialog) {
                dialog = new SegDatePickerDialog((Dialog) owner, true);
                if (owner instanceof JDialog)
                    glassPane = ((JDialog) owner).getGlassPane();
            } else if (owner instanceof Frame) {
                dialog = new SegDatePickerDialog((Frame) owner, true);
                if (owner instanceof JFrame)
                    glassPane = ((JFrame) owner).getGlassPane();
            } else {
                dialog = new SegDatePickerDialog((Frame) null, true);
            }
            if (glassPane != null)
                glassPane.setVisible(true);
            activeDialog = dialog;
            //--- position the popup relative to the enclosing window
            Container container;
            // Climbs the parent chain to the nearest enclosing Window, which may be absent when
            // the panel is not yet inside one.
            for (container = this; container != null && !(container instanceof Window); container = container.getParent()) {}
            if (container != null)
                dialog.setLocation(WindowPlacement.locationFor(container, dialog));
            dialog.calendarPanel.validator = dateValidator;
            dialog.calendarPanel.refresh();
            // An empty date opens the calendar on today.
            if (date.getTime() != 0L)
                dialog.setDate(date);
            else dialog.setDate(new Date());
            dialog.show();
            activeDialog = null;
            // Only an actionCommand of 1 copies the calendar's date back; any other value leaves
            // date and text untouched.
            if (dialog.actionCommand == 1) {
                date = dialog.calendarPanel.calendar.getTime();
                enableInsertion();
                if (date.getTime() == 0L) {
                    textField.setText("");
                    textField.setDimmed(clearable);
                } else {
                    java.text.DateFormat dateformat = ds.util.locale.DateFormats.forStyle(java.text.DateFormat.MEDIUM);
                    textField.setText(dateformat.format(date));
                    textField.setDimmed(false);
                }
                updateEditable();
                // Listeners are told here and, on an editable panel, again by commitEdit, which
                // also reparses the freshly formatted text and sets the tint.
                fireActionPerformed(null);
                commitEdit();
            }
        }
        catch (BusyException exception) {
            return;
        }
        finally {
            if (glassPane != null)
                glassPane.setVisible(false);
            waitCursor.pop();
        }
    }

    /**
     * On focus loss an editable field is committed and, if valid, rewritten in the medium format,
     * so typed text is normalised; listeners hear about it only when the stored time changed.
     */
    private void handleFocusLost(FocusEvent focusevent) {
        if (editable) {
            long oldTime = date.getTime();
            boolean isValid = commitText();
            textField.setShaded(isValid);
            if (isValid) {
                if (date.getTime() != 0L) {
                    java.text.DateFormat dateformat = ds.util.locale.DateFormats.forStyle(java.text.DateFormat.MEDIUM);
                    textField.setText(dateformat.format(date));
                } else {
                    textField.setText("");
                }
                if (date.getTime() != oldTime)
                    fireActionPerformed(null);
            }
        }
    }


}
