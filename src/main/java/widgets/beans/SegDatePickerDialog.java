/*
 * Lets the user pick one day from a month grid in a modal dialog and reports whether it was
 * confirmed. The dialog owns a CalendarPanel whose calendar holds the chosen date. setDate, the
 * arrow buttons (moveMonth) and day clicks (selectDay) all change that calendar and then call
 * refresh. refresh rebuilds the grid, the month title and the OK button's enabled state from that
 * calendar and from the validator. OK, Enter and a double click on a day all go through ok(),
 * which accepts only when refresh left OK enabled; Cancel and Escape go through cancel().
 */
package widgets.beans;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Modal month calendar. The chosen day is calendarPanel.calendar; actionCommand is 1 after OK (or
 * a double click on a day) and 0 after Cancel, Escape or closing the window.
 */
public class SegDatePickerDialog extends JDialog implements ds.util.windows.CancelableWindow {

    /**
     * Result read by the caller after the modal dialog returns: ok() sets 1 and cancel() sets 0.
     * Closing with the window button disposes without touching it, so it keeps its last value.
     */
    public int actionCommand = 0;
    /**
     * Declared before monthLabel and okButton, so those are still null while CalendarPanel's
     * constructor runs; the constructor therefore must not call refresh, which writes to both.
     */
    public final CalendarPanel calendarPanel = new CalendarPanel();

    private final JLabel monthLabel = new JLabel("", SwingConstants.CENTER);
    /**
     * Its enabled state doubles as the acceptance flag: refresh sets it from the validator, and
     * ok() refuses while it is disabled.
     */
    private final JButton okButton = new JButton(UIManager.getString("OptionPane.okButtonText"));

    public SegDatePickerDialog(Dialog owner, boolean modal) {
        super(owner, modal);
        init();
    }

    public SegDatePickerDialog(Frame owner, boolean modal) {
        super(owner, modal);
        init();
    }

    /** One month of day buttons; refresh() redraws it for calendar and validator. */
    public final class CalendarPanel extends JPanel {

        /**
         * The selected date, shared with the dialog: setDate, moveMonth and selectDay change it,
         * and the caller reads it after OK.
         */
        public Calendar calendar = Calendar.getInstance();
        /**
         * May be replaced or set to null; refresh treats null as accepting every day.
         */
        public DateRangeValidator validator = new DateRangeValidator();
        /**
         * 42 cells are six weeks of seven. The widest case needs 31 days plus an offset of up to
         * 6, which is 37 cells.
         */
        private final JToggleButton[] days = new JToggleButton[42];

        CalendarPanel() {
            // One header row of weekday names plus six rows of day buttons.
            super(new GridLayout(7, 7, 1, 1));
            String[] names = new DateFormatSymbols().getShortWeekdays();
            int first = calendar.getFirstDayOfWeek();
            for (int i = 0; i < 7; i++) {
                // getShortWeekdays is indexed by the Calendar day constants 1 to 7, so the headers
                // are rotated to start at the first day of the week. With Monday first (2), i = 0
                // gives index 2 and i = 6 wraps to index 1, Sunday.
                JLabel head = new JLabel(names[(first - 1 + i) % 7 + 1], SwingConstants.CENTER);
                head.setFont(head.getFont().deriveFont(Font.BOLD));
                add(head);
            }
            for (int i = 0; i < days.length; i++) {
                final JToggleButton b = new JToggleButton();
                b.setMargin(new Insets(1, 1, 1, 1));
                b.setFocusPainted(false);
                b.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // The button's text is its day of month, and only visible buttons carry
                        // text, so the parse sees a number. selectDay then re-runs refresh, which
                        // resets the toggle state of every cell.
                        selectDay(Integer.parseInt(b.getText()));
                    }
                });
                b.addMouseListener(new MouseAdapter() {
                    public void mouseClicked(MouseEvent e) {
                        // The first click of a double click has already selected the day through
                        // the action listener, so ok() confirms that day.
                        if (e.getClickCount() == 2 && b.isEnabled())
                            ok();
                    }
                });
                days[i] = b;
                add(b);
            }
        }

        public void refresh() {
            // Works on a copy so that stepping through the days leaves the selected date
            // untouched.
            Calendar c = (Calendar) calendar.clone();
            c.set(Calendar.DAY_OF_MONTH, 1);
            // Number of empty cells before day 1. Example: the 1st falls on a Sunday (1) and
            // Monday (2) is first, giving (1 - 2 + 7) % 7 = 6, so day 1 lands in the last cell of
            // the first week row.
            int offset = (c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7;
            int count = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            int selected = calendar.get(Calendar.DAY_OF_MONTH);
            for (int i = 0; i < days.length; i++) {
                JToggleButton b = days[i];
                int day = i - offset + 1;
                // Cells before day 1 or after the last day of the month are cleared and hidden.
                if (day < 1 || day > count) {
                    b.setText("");
                    b.setVisible(false);
                    continue;
                }
                // The copy is set to this exact day so the validator judges each day together with
                // the rest of the selected date's fields.
                c.set(Calendar.DAY_OF_MONTH, day);
                b.setText(String.valueOf(day));
                b.setVisible(true);
                b.setEnabled(validator == null || validator.accepts(c));
                b.setSelected(day == selected);
            }
            // Formats the title with the default locale's month name.
            monthLabel.setText(new SimpleDateFormat("MMMM yyyy").format(calendar.getTime()));
            // OK follows the selected date itself. Moving to a month where that date is rejected
            // disables OK, and with it Enter and double-click confirmation.
            okButton.setEnabled(validator == null || validator.accepts(calendar));
            repaint();
        }

        void selectDay(int day) {
            calendar.set(Calendar.DAY_OF_MONTH, day);
            refresh();
        }
    }

    private void init() {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);

        JButton previous = new JButton("<");
        JButton next = new JButton(">");
        previous.setMargin(new Insets(1, 4, 1, 4));
        next.setMargin(new Insets(1, 4, 1, 4));
        previous.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Calendar.add keeps the day in range: moving from a 31st into a 30-day month
                // selects the 30th.
                moveMonth(-1);
            }
        });
        next.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                moveMonth(1);
            }
        });
        JPanel north = new JPanel(new BorderLayout(5, 0));
        north.add(previous, BorderLayout.WEST);
        north.add(monthLabel, BorderLayout.CENTER);
        north.add(next, BorderLayout.EAST);

        JButton cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
        JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        south.add(okButton);
        south.add(cancelButton);

        JPanel content = new JPanel(new BorderLayout(0, 5));
        content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        content.add(north, BorderLayout.NORTH);
        content.add(calendarPanel, BorderLayout.CENTER);
        content.add(south, BorderLayout.SOUTH);
        calendarPanel.setBackground(Color.white);
        setContentPane(content);

        // Enter presses OK, which does nothing while refresh keeps it disabled.
        getRootPane().setDefaultButton(okButton);
        // Escape anywhere in the window cancels, through the action registered below under the
        // same key.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
            .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        getRootPane().getActionMap().put("cancel", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });

        // Filled before pack so that the preferred size accounts for the month title and the day
        // labels.
        calendarPanel.refresh();
        pack();
    }

    public void setDate(Date date) {
        calendarPanel.calendar.setTime(date);
        calendarPanel.refresh();
    }

    void moveMonth(int delta) {
        calendarPanel.calendar.add(Calendar.MONTH, delta);
        calendarPanel.refresh();
    }

    void ok() {
        // Same rule as the button: nothing happens while refresh has left OK disabled.
        if (!okButton.isEnabled())
            return;
        actionCommand = 1;
        dispose();
    }

    public void cancel() {
        // Resets the result, so an earlier OK in this dialog is not reported again.
        actionCommand = 0;
        dispose();
    }
}
