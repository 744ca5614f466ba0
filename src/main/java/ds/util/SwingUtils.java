/*
 * Static helpers for Swing screens: placing windows, dialogs and popup menus on screen, parsing
 * time strings, wildcard and host checks, automatic mnemonics, range validation of NumericField
 * inputs, and a version check against a server. The static initializer fills screenBounds once, as
 * the union of every configuration of every screen device, and showPopupMenu reads it to keep
 * popups on screen. Listener helpers attach this package's small listener classes, and
 * DeferredFocusRunnable calls back into requestFocusDeferred until the focus request is made.
 * Mnemonic assignment shares one BitSet of taken keys, which is filled with existing mnemonics
 * before any new key is chosen.
 */
package ds.util;

import ds.api.ServerAttribute;
import ds.api.VersionInfoMessage;
import ds.api.abstractapi.ApiMessage;
import widgets.beans.NumericField;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.operator.dialogs.panels.vdrdialogs.VdrDialogPanel;
import license.operator.misc.FixedSizeComponent;
import ds.util.locale.NumberFormats;
import ds.util.windows.BaseDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.font.FontRenderContext;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.FontUIResource;

/**
* Layout and popup-menu helper functions.
*/
public final class SwingUtils {
    /**
     * Pixels of clearance that showPopupMenu keeps below a popup and uses as the near-top band
     * that triggers an extra upward shift.
     */
    private static int popupMargin = 50; // for auto popup.
    /**
     * Starts as a 0x0 rectangle at the origin, and Rectangle.union keeps that point, so the result
     * always contains (0,0) as well as every monitor.
     */
    private static Rectangle screenBounds = new Rectangle();

    static {
        // Runs once at class load. getScreenDevices throws HeadlessException without a display, so
        // the class needs a non-headless environment.
        GraphicsEnvironment gEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice gDevices[] = gEnv.getScreenDevices();
        for (int i = 0; i < gDevices.length; ++i) {
            GraphicsDevice gDevice = gDevices[i];
            GraphicsConfiguration gConfigs[] = gDevice.getConfigurations();
            for (int j = 0; j < gConfigs.length; ++j) {
                // The union is the bounding box of all monitors. For example, two 1920x1080
                // screens side by side give 3840x1080 at (0,0), and any gaps between unaligned
                // screens are included.
                screenBounds = screenBounds.union(gConfigs[j].getBounds());
            }
        }
    }

    /**
     * This method is to sort the elements in the given list by the given
     * <code>Comparator</code>.
     */
    public static void sortList(ArrayList listObject, Comparator comparatorObject) {
        // The list is sorted through an array and then refilled in place, so anyone holding the
        // same list sees the new order. Arrays.sort on objects is stable, so equal elements keep
        // their order, and a null comparator falls back to natural ordering.
        Object[] objArray = listObject.toArray();
        java.util.Arrays.sort(objArray, comparatorObject);
        listObject.clear();
        for (int i = 0; i < objArray.length; i++) {
            listObject.add(objArray[i]);
        }
    }
    /**
     * Centers the dialog over the parent using the parent's on-screen position, so the parent must
     * be showing or getLocationOnScreen throws. Only negative coordinates are clamped. For
     * example, a parent at (100,50) sized 400x300 and a 600x200 dialog give x = 100 + (400-600)/2
     * = 0 and y = 50 + 50 = 100.
     */
    public final static Point getCenteredLocation(Container parent, BaseDialog dialog) {
        Point parentL = parent.getLocationOnScreen();
        int x = parentL.x + (parent.getWidth() - dialog.getWidth()) / 2;
        int y = parentL.y + (parent.getHeight() - dialog.getHeight()) / 2;
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        return new Point(x, y);
    }
    /**
     * Centers on the graphics environment's center point inside the maximum window bounds (the
     * screen minus areas such as taskbars). As a side effect, it first shrinks the window to fit
     * those bounds if it is larger. For example, with 1920x1040 bounds centered at (960,520), a
     * 2000x800 window is resized to 1920x800 and placed at (0,120).
     */
    public final static Point getWindowCenterLocation(Window w) {
        try {
            GraphicsEnvironment gEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
            Point center = gEnv.getCenterPoint();
            Rectangle curMaximumBounds = gEnv.getMaximumWindowBounds();
            int maxWidth = w.getWidth();
            int maxHeight = w.getHeight();
            boolean maximizeWindow = false;
            if (curMaximumBounds.width < w.getWidth()) {
                maxWidth = curMaximumBounds.width;
                maximizeWindow = true;
            }
            if (curMaximumBounds.height < w.getHeight()) {
                maxHeight = curMaximumBounds.height;
                maximizeWindow = true;
            }
            if (maximizeWindow) {
                // The window is resized only when a dimension exceeded the bounds, so windows that
                // already fit keep their size.
                w.setSize(maxWidth, maxHeight);
            }
            int x = center.x - maxWidth / 2;
            int y = center.y - maxHeight / 2;
            // Only the left and top edges are clamped to the usable area; the earlier shrink
            // already guarantees the window fits.
            if (x < curMaximumBounds.x) {
                x = curMaximumBounds.x;
            }
            if (y < curMaximumBounds.y) {
                y = curMaximumBounds.y;
            }
            return new Point(x, y);
        } catch (Exception e) {
            // Any failure, such as HeadlessException from the graphics environment or a null
            // window, places the window at the screen origin.
            return new Point(0, 0);
        }
    }

    /**
     * Accepts exactly "HH:MM:SS" with two digits per field and returns a calendar on day 1 of the
     * current year at that time, in the default time zone. For example, "07:05:30" becomes January
     * 1, 07:05:30. MILLISECOND is not reset and keeps the value from the current time; a null
     * string throws NullPointerException.
     */
    public static GregorianCalendar parseTimeOfDay(String tod)
    {
        GregorianCalendar todCal = new GregorianCalendar();
        //Determine the number of the hour by parsing it out of the string.
        if ((tod.length() != 8) || (tod.charAt(2) != ':') || (tod.charAt(5) != ':'))
        {
            // The length and colon checks come first, so the charAt calls below and the fixed
            // substrings can never go out of range.
            throw new InvalidParameterException(Messages.getString("DSUtils.invalid.time.format"));
        }
        // Make sure all characters are digits
        for (int i = 0; i < tod.length(); i++)
        {
            // Positions 2 and 5 are the colons already checked; every other position must be an
            // ASCII digit, which rules out signs and spaces before parseInt.
            if (!((i == 2) || ( i == 5)))
            {
                if (tod.charAt(i) < '0' || tod.charAt(i) > '9')
                {
                    throw new InvalidParameterException(Messages.getString("DSUtils.invalid.time.format"));
                }
            }
        }

        // Each field is exactly two digits, so parseInt cannot fail here and each value is between
        // 0 and 99 before the range checks.
        int hour = Integer.parseInt(tod.substring(0, 2));
        int minute = Integer.parseInt(tod.substring(3, 5));
        int second = Integer.parseInt(tod.substring(6, 8));

        if (hour > 23)
        {
            throw new InvalidParameterException(Messages.getString("DSUtils.hour.must.be.lower.than.24"));
        }
        if (minute > 59)
        {
            throw new InvalidParameterException(Messages.getString("DSUtils.minute.must.be.lower.than.60"));
        }
        if (second > 59)
        {
            throw new InvalidParameterException(Messages.getString("DSUtils.second.must.be.lower.than.60"));
        }

        // Moves to midnight on day 1 and then adds the parsed fields. Every field was
        // range-checked, so no addition carries into the next field.
        todCal.set(GregorianCalendar.DAY_OF_YEAR, 1);
        todCal.set(GregorianCalendar.HOUR_OF_DAY,0);
        todCal.set(GregorianCalendar.MINUTE,0);
        todCal.set(GregorianCalendar.SECOND,0);
        todCal.add(GregorianCalendar.HOUR_OF_DAY,hour);
        todCal.add(GregorianCalendar.MINUTE,minute);
        todCal.add(GregorianCalendar.SECOND,second);
        // Go to the next day if we have an hour of 24:
        todCal.set(GregorianCalendar.DAY_OF_YEAR, 1);
        if (hour == 24)
        {
            todCal.set(GregorianCalendar.DAY_OF_YEAR, 2);
        }
        return todCal;
    }


    /**
     * Parses "H:M" style times with one or two digits per field and spaces ignored anywhere. For
     * example, " 9:05" gives 09:05, "12:" gives 12:00 and ":30" gives 00:30. An empty string has
     * no colon and is rejected. The result is on day 1 of the current year with seconds zeroed,
     * but milliseconds are kept from the current time.
     */
    public static GregorianCalendar parseShortTime(String tod)
    {
        GregorianCalendar todCal = new GregorianCalendar();
        //Determine the number of the hour by parsing it out of the string.
        int colons = 0;
        int digits = 0;
        int hour = 0;      // hr value
        int minute = 0;      // min value
        for (int i = 0; i < tod.length(); i++)
        {
            // Both checks run at the top of each iteration, so they see the state left by the
            // previous character. For "123:00" the third digit raises digits to 3 and the next
            // character triggers the exception. A third digit at the very end is caught by the
            // check after the loop.
            if (digits > 2)
            { // at most two digits per field
                throw new InvalidParameterException(Messages.getString("DSUtils.invalid.short.time.format"));
            }
            // For "1::2" the second colon raises the count to 2 and the following character is
            // rejected. A string that ends with the extra colon, such as "1:2:", is caught after
            // the loop.
            if (colons > 1)
            { // they can't have more than one ":"!
                throw new InvalidParameterException(Messages.getString("DSUtils.invalid.short.time.format"));
            }
            // Digits before the colon build hour. Digits after it build minute.
            switch (tod.charAt(i))
            {
                // Every digit case has the same shape: the value is shifted one decimal place and
                // the digit added to hour before the colon or to minute after it. For example,
                // "0","7" before the colon gives hour 7.
                case '0':
                    if (colons == 0)
                    {
                        hour *= 10;
                    }
                    else if (colons == 1)
                    {
                        minute *= 10;
                    }
                    digits++;
                    break;
                case '1':
                    if (colons == 0)
                    {
                        hour *= 10;
                        hour += 1;
                    }
                    else if (colons == 1)
                    {
                        minute *= 10;
                        minute += 1;
                    }
                    digits++;
                    break;
                case '2':
                    if (colons == 0)
                    {
                        hour *= 10;
                        hour += 2;
                    }
                    else if (colons == 1)
                    {
                        minute *= 10;
                        minute += 2;
                    }
                    digits++;
                    break;
                case '3':
                    if (colons == 0)
                    {
                        hour *= 10;
                        hour += 3;
                    }
                    else if (colons == 1)
                    {
                        minute *= 10;
                        minute += 3;
                    }
                    digits++;
                    break;
                case '4':
                    if (colons == 0)
                    {
                        hour *= 10;
                        hour += 4;
                    }
                    else if (colons == 1)
                    {
                        minute *= 10;
                        minute += 4;
                    }
                    digits++;
                    break;
                case '5':
                    if (colons == 0)
                    {
                        hour *= 10;
                        hour += 5;
                    }
                    else if (colons == 1)
                    {
                        minute *= 10;
                        minute += 5;
                    }
                    digits++;
                    break;
                case '6':
                    if (colons == 0)
                    {
                        hour *= 10;
                        hour += 6;
                    }
                    else if (colons == 1)
                    {
                        minute *= 10;
                        minute += 6;
                    }
                    digits++;
                    break;
                case '7':
                    if (colons == 0)
                    {
                        hour *= 10;
                        hour += 7;
                    }
                    else if (colons == 1)
                    {
                        minute *= 10;
                        minute += 7;
                    }
                    digits++;
                    break;
                case '8':
                    if (colons == 0)
                    {
                        hour *= 10;
                        hour += 8;
                    }
                    else if (colons == 1)
                    {
                        minute *= 10;
                        minute += 8;
                    }
                    digits++;
                    break;
                case '9':
                    if (colons == 0)
                    {
                        hour *= 10;
                        hour += 9;
                    }
                    else if (colons == 1)
                    {
                        minute *= 10;
                        minute += 9;
                    }
                    digits++;
                    break;
                case ':':
                    // Resetting the digit count gives the minute field its own two-digit
                    // allowance.
                    digits = 0;
                    colons++;
                    break;
                // Spaces are skipped without counting as digits, so "1 2:00" parses as hour 12.
                case ' ':
                    break;
                default:
                    throw new InvalidParameterException(Messages.getString("DSUtils.invalid.short.time.format"));
            }
        }
        // A missing colon, such as in "1230", also lands here because colons stays 0.
        if (colons != 1 || digits > 2)
        { // exactly one ":" is required, and at most two digits in the last field
            throw new InvalidParameterException(Messages.getString("DSUtils.invalid.short.time.format"));
        }

        // Two digits per field bound the values at 99, so only these range checks remain.
        if (hour > 23)
        {
            throw new InvalidParameterException(Messages.getString("DSUtils.hour.must.be.lower.than.24"));
        }
        if (minute > 59)
        {
            throw new InvalidParameterException(Messages.getString("DSUtils.minute.must.be.lower.than.60"));
        }

        // Same calendar construction as parseTimeOfDay, without a seconds field.
        todCal.set(GregorianCalendar.DAY_OF_YEAR, 1);
        todCal.set(GregorianCalendar.HOUR_OF_DAY, 0);
        todCal.set(GregorianCalendar.MINUTE, 0);
        todCal.set(GregorianCalendar.SECOND, 0);
        todCal.add(GregorianCalendar.HOUR_OF_DAY, hour);
        todCal.add(GregorianCalendar.MINUTE, minute);

        // Go to the next day if we have an hour of 24:
        if (hour == 24)
        {
            todCal.set(GregorianCalendar.DAY_OF_YEAR, 2);
        }

        return todCal;
    }

    // small helper to recursively match a pattern on a string.
    private static boolean matchWildcardAt(String s, int s_pos,
                                           String wildcard, int wildcard_pos,
                                           boolean caseSensitive) {
        // Recursive matcher: s_pos and wildcard_pos are the next unread positions in the text and
        // the pattern. Once the text is used up, the rest of the pattern matches only if it is all
        // '*', since each '*' may match nothing.
        if (s_pos >= s.length()) {
            // make sure the wildcard is all '*'s
            for(int i = wildcard_pos; i < wildcard.length(); ++i) {
                if (wildcard.charAt(i) != '*') {
                    return false;
                }
            }
            return true;
        }
        // Text remains but the pattern is exhausted, so the strings cannot match.
        if (wildcard_pos >= wildcard.length()) return false;

        // not at end. match by char.
        while (s_pos < s.length() && wildcard_pos < wildcard.length()) {

            // A literal character must equal the text character, '?' consumes exactly one
            // character, and '*' hands the rest of the work to recursion.
            switch(wildcard.charAt(wildcard_pos)) {
                default:
                    // let's just try to match this char literally
                    if(caseSensitive) {
                        // Exact char comparison; "A" does not match "a".
                        if(wildcard.charAt(wildcard_pos) != s.charAt(s_pos)) return false;
                    }
                    else {
                        // Both chars are upper-cased before comparing, so "A" matches "a".
                        if(Character.toUpperCase(wildcard.charAt(wildcard_pos)) !=
                                Character.toUpperCase(s.charAt(s_pos))) return false;
                    }
                    break;

                case '?':
                    // just match anything.
                    break;

                // A '*' tries every split of the remaining text: i = s_pos lets it match nothing,
                // and i = s.length() lets it swallow the rest. For "abc" against "a*c", the tail
                // "bc" fails against "c" and then "c" matches. Once matched is true, the ||
                // operator skips the remaining recursive calls. Patterns with many stars can still
                // take a long time.
                case '*':
                    // try every possible length for the '*'
                    boolean matched = false;
                    for(int i = s_pos ; i <= s.length(); ++i) {
                        matched = matched || matchWildcardAt(s, i, wildcard, wildcard_pos + 1, caseSensitive);
                    }
                    return matched;
            }
            // Both positions advance only after a literal or '?' has matched one character.
            ++s_pos;
            ++wildcard_pos;
        }

        // make sure we got to the end...
        if (s_pos >= s.length()) {
            // make sure the wildcard is all '*'s
            for(int i = wildcard_pos; i < wildcard.length(); ++i) {
                if (wildcard.charAt(i) != '*') {
                    return false;
                }
            }
            return true;
        }
        // The loop stops only when one side runs out, and leftover text with an exhausted pattern
        // fails.
        if (wildcard_pos >= wildcard.length()) return false;
        return true;
    }

    // The wildcard can use * and ?
    public static boolean matchesWildcard(String s, String wildcard, boolean caseSensitive) {
        // Matches the whole string, not a substring. "*" matches anything including "", an empty
        // pattern matches only "", and "a?c" requires exactly one character between a and c.
        return matchWildcardAt(s, 0, wildcard, 0, caseSensitive);
    }

    /**
     * Gives every label the widest preferred width as its preferred, minimum and current width,
     * while each label keeps its own height. For example, preferred widths 40, 55 and 70 all
     * become 70. Arrays with fewer than two labels are left alone.
     */
    public static void equalizeLabelWidths(JLabel[] labels) {
        if (labels.length < 2) {
            return;
        }
        double[] width = new double[labels.length];
        for (int i = 0; i < labels.length; i++) {
            width[i] = labels[i].getPreferredSize().getWidth();
        }
        double maxWidth = width[0];
        for (int i = 1; i < labels.length; i++) {
            if (maxWidth < width[i]) {
                maxWidth = width[i];
            }
        }
        for (int i = 0; i < labels.length; i++) {
            Dimension size = labels[i].getPreferredSize();
            // The widths come from int Dimension values, so the cast back to int is exact.
            size.width = (int)maxWidth;
            labels[i].setPreferredSize(size);
            labels[i].setMinimumSize(size);
            labels[i].setSize(size);
        }
    }

    /**
     * Measures with the first button's font and graphics context. getGraphics returns null while a
     * component is not displayable, so buttons[0] must already be displayable. The graphics object
     * is disposed as soon as its render context has been read.
     */
    public static void equalizeButtonWidths(AbstractButton[] buttons) {
        if (buttons.length < 2) {
            return;
        }
// Only the display text is measured, icons are not included.
// The font and render context are taken from the first button.
        Font font = buttons[0].getFont();
        Graphics2D graphics2d = (Graphics2D)buttons[0].getGraphics();
        FontRenderContext renderContext = graphics2d.getFontRenderContext();
        graphics2d.dispose();
        equalizeButtonWidthsWithFont(buttons, font, renderContext);
    }
    
    // Only the display text is accounted for.  The caller supplies the
    // FontRenderContext to measure with.
    public static void equalizeButtonWidthsWithFont(AbstractButton[] buttons,
                                                  Font font,
                                                  FontRenderContext renderContext) {
        // An empty array returns at once; a single button passes through and only has its own gap
        // and margin adjusted.
        if (buttons.length == 0) {
            return;
        }
        double[] width = new double[buttons.length];

// These values track the widest button.  Its size is copied so that it can be
// reapplied to every button after the gap and margin are adjusted.
        double maxWidth = 0;
        int maxWidthIndex = 0;
        // The 100x20 fallback and index 0 are used only when every text measures 0 wide, because
        // the comparison below is strict.
        Dimension maxSize = new Dimension(100, 20);  // default size if none provided
// Find the widest button based on the pixel width of its text, measured with
// the given font.
        for (int i = 0; i < buttons.length; i++) {
            // Only the text is measured, so icon widths have no effect on which button counts as
            // widest.
            width[i] = font.getStringBounds(buttons[i].getText(), renderContext).getWidth();
            if (maxWidth < width[i]) {
                maxWidth = width[i];
                maxWidthIndex = i;
                // This is the widest button's current laid-out size, which is 0x0 before layout;
                // the guard below covers that case.
                maxSize = buttons[i].getSize();
            }
        }
// Modify the gap between the icon and text so that the gap is the same as
// that gap used with the widest button, plus half the difference in text width.

        for (int i = 0; i < buttons.length; i++) {
            // Every button gets the widest button's icon-text gap plus half its text shortfall.
            // For example, with the widest text at 80px and a gap of 4, a button whose text is
            // 50px gets a gap of 4 + 15 = 19, and the cast truncates any fraction.
            double buttonWidth = buttons[maxWidthIndex].getIconTextGap() +
                                (maxWidth - width[i]) / 2;
            buttons[i].setIconTextGap((int)buttonWidth);
            // AbstractButton.getMargin returns a copy, so each pass starts from the widest
            // button's margin instead of adding to an earlier result.
            Insets insetsOut = buttons[maxWidthIndex].getMargin();
            // The compound assignment truncates the double. For example, a right margin of 2 plus
            // 15 becomes 17.
            insetsOut.right += (maxWidth - width[i]) / 2;
// Trim one pixel off the right margin.
            if (insetsOut.right > 1)
                insetsOut.right -= 1;
            // After the one-pixel trim, 17 becomes 16. A right margin of 0 or 1 is kept as it is,
            // and the widest button ends up with its own right margin minus one.
            buttons[i].setMargin(insetsOut);
 // Apply the widest button's size to every button.
            if (maxSize.width > 0 && maxSize.height > 0) {
                buttons[i].setPreferredSize(maxSize);
                buttons[i].setSize(maxSize);
            }
        }
    }

    public static boolean isValidIpAddress(String ipAddress) {
        try {
            // just don't let more than 3 periods be in the string...
            int numPeriods = 0;
            for(int i = 0; i< ipAddress.length(); ++i) {
                 if (ipAddress.charAt(i) == '.') numPeriods++;
            }
            if (numPeriods > 3) return false;

            StringTokenizer st = new StringTokenizer(ipAddress, ".");
            int counter = 0;
            while (st.hasMoreTokens()) {
                counter++;
                if (counter > 4) return false;
                String token = st.nextToken();
                // empty strings not allowed
                if (token.length() == 0) return false;
                // make sure no 4-character numbers pass through
                if (token.length() > 3) return false;
                int i = Integer.parseInt(token);
                // Ip Addr must be between 0-255
                if (i < 0 || i > 255) return false;
            }
            if (counter != 4) return false; // too few tokens? Better be 4!
            return true;
        } catch (Exception ex) {
             return false;
        }
    }

    /**
     * Any string of 1–254 characters passes through the length check even if it is not an IP
     * address. A null host throws NullPointerException from that check.
     */
    public static boolean isValidHost(String host) {
        if (isValidIpAddress(host)) {
            return true;
        } else {
            if (isValidHostLength(host)) {
                return true;
            }
            else {
                return false;
            }
        }
    }

    /**  Check to see if host length is < 255 and > 0.  Could be a numeric IP address
     * out of range.
     */
    public static boolean isValidHostLength(String host) {
       // Valid lengths are 1 through 254 inclusive.
       if(host.length()== 0) return false;
       if (host.length() > 254) return false;
       return true;
    }

    /**
      * Assigns mnemonics to the buttons and labels of the given panel.
      * @return true if every component without a mnemonic got one
      */
    public static boolean assignMnemonics(VdrDialogPanel panel) {
        // Marks the separator characters as taken before scanning the panel, then assigns
        // mnemonics across the whole panel tree.
        char[] invalidMnemonics = new char[] {' ', '.', ':', ';'};
        BitSet usedMnemonics = new BitSet();

        // None of these characters has a numeric value, so each maps to index 999. Setting that
        // index blocks every character without a numeric value, such as spaces and punctuation.
        for(int i = 0; i < invalidMnemonics.length; i++)
            usedMnemonics.set(mnemonicIndex(invalidMnemonics[i]));

        usedMnemonics.set(mnemonicIndex(' '));
        usedMnemonics.set(mnemonicIndex('.'));
        usedMnemonics.set(mnemonicIndex(':'));
        usedMnemonics.set(mnemonicIndex(';'));

        return assignMnemonicsTo(panel,usedMnemonics);
    }

    /**
     * Collects every button and every label that has labelFor set under the container, and marks
     * their existing mnemonics as taken. It then gives keyless buttons the first free key, then
     * keyless labels. Collection order is depth-first in child order, so earlier components get
     * first pick.
     */
    private static boolean assignMnemonicsTo(Container parent, BitSet usedMnemonics) {
        ArrayList buttons = new ArrayList();
        collectButtons(parent, buttons);
        ArrayList labels = new ArrayList();
        collectLabels(parent, labels);
        // mark existing mnemonics as used
        for(int i = 0; i < buttons.size(); ++i) {
            AbstractButton b = (AbstractButton)buttons.get(i);
            // A mnemonic of 0 means none is set, and only set keys are reserved.
            if(b.getMnemonic() != 0) {
                usedMnemonics.set( mnemonicIndexOf(b.getMnemonic()));
            }
        }
        for(int i = 0; i < labels.size(); ++i) {
            JLabel l = (JLabel)labels.get(i);
            if(l.getDisplayedMnemonic() != 0)
                usedMnemonics.set( mnemonicIndexOf(l.getDisplayedMnemonic()));
        }

        boolean result = true;
  // buttons get first dibs at mneumonics...
        for(int i = 0; i < buttons.size(); ++i) {
            AbstractButton b = (AbstractButton)buttons.get(i);
      // There can be some placeholders in the text, these get no mnemonic
            if (b.getText().compareTo("...") != 0) {
                // Existing mnemonics are kept, so result only reflects buttons that needed a new
                // key.
                if(b.getMnemonic() == 0)
                    result &= assignButtonMnemonic(b, usedMnemonics);
                if(b instanceof JMenu) {
                    // a quick 'n dirty local copy
                    BitSet tmp = new BitSet();
                    tmp.clear();
                    tmp.or(usedMnemonics);
                    // The collectors stop at a JMenu without adding its items, so they are handled
                    // here with a copy of the taken set. Items in one menu avoid each other and
                    // every key taken so far, but items in different menus may share a key, and
                    // the outer set is not changed.
                    assignMnemonicsTo((JMenu)b, tmp);
                }
            }
        }
// Then labels...
        for(int i = 0; i < labels.size(); ++i) {
            JLabel l = (JLabel)labels.get(i);
            // Labels already showing a mnemonic are left unchanged.
            if(l.getDisplayedMnemonic() == 0)
                result &= assignLabelMnemonic(l, usedMnemonics);
        }
        // Returns false when at least one button or label found no free character in its text.
        return result;
    }

    /**
     * Maps a character to 1000 plus Character.getNumericValue of its upper-case form. Letters A–Z
     * give 10–35 and digits 0–9, so 'e' maps to 1014 and is treated the same as 'E'. Characters
     * without a numeric value give -1 and share index 999.
     */
    private static int mnemonicIndex(char mnemonic) {
        return 1000 + Character.getNumericValue(Character.toUpperCase(mnemonic));
    }
    /**
     * Same mapping for the int key codes returned by getMnemonic and getDisplayedMnemonic. Letter
     * key codes equal their upper-case characters, so 'S' and a label's 's' collide as intended.
     */
    private static int mnemonicIndexOf(int mnemonic) {
        return 1000 + Character.getNumericValue(Character.toUpperCase((char)mnemonic));
    }
/**
   * try to set the mnemonic to the first "virgin" character of the label
 */

    private static boolean assignLabelMnemonic(JLabel label, BitSet usedMnemonics) {
        // assign the mnemonic to the first virgin letter.
        for(int charIndex = 0; charIndex < label.getText().length(); ++charIndex) {
            // Takes the first character from the left whose index is free. For "Save" with S
            // taken, 'a' (index 1010) is chosen and marked. Text made only of taken letters or
            // punctuation, or empty text, returns false.
            char mnemonic_char = label.getText().charAt(charIndex);
            if(usedMnemonics.get(mnemonicIndex(mnemonic_char)) == false) {
                usedMnemonics.set(mnemonicIndex(mnemonic_char));
                label.setDisplayedMnemonic(mnemonic_char);
                return true;
            }
        }
        return false;
    }
    /**
      * try to set the mnemonic to the first "virgin" character of the button
     */
    private static boolean assignButtonMnemonic(AbstractButton button, BitSet usedMnemonics) {
        // assign the mnemonic to the first virgin letter.
        for(int charIndex = 0; charIndex < button.getText().length(); ++charIndex) {
            // Same first-free-character search as for labels; a button with no usable character
            // keeps mnemonic 0 and returns false.
            char mnemonic_char = button.getText().charAt(charIndex);
            if(usedMnemonics.get(mnemonicIndex(mnemonic_char)) == false) {
                usedMnemonics.set(mnemonicIndex(mnemonic_char));
                button.setMnemonic(mnemonic_char);
                return true;
            }
        }
        return false;
    }
    /**
    * we don't assume menu items are children, 'cause jeez... they're not.
     */
    private static Component[] getMenuAwareChildren(Container parent) {
        // A menu bar yields its menus. JMenuBar.getMenu returns null for children that are not
        // JMenus, and null entries fail both instanceof tests in the collectors, so they are
        // skipped.
        if(parent instanceof JMenuBar) {
            JMenuBar mb = (JMenuBar) parent;
            Component[] result = new Component[mb.getMenuCount()];
            for(int j = 0; j < mb.getMenuCount(); ++j) {
                result[j] = mb.getMenu(j);
            }
            return result;
        }
        // A JMenu keeps its items in its popup menu rather than as its own children, so they are
        // read through getMenuComponent.
        if(parent instanceof JMenu) {
            JMenu m = (JMenu) parent;
            Component[] result = new Component[m.getMenuComponentCount()];
            for(int j = 0; j < m.getMenuComponentCount(); ++j) {
                result[j] = m.getMenuComponent(j);
            }
            return result;
        }
        // Any other container yields its plain child components.
        return parent.getComponents();
    }
    /**
    * label finder recursion helper
     */
    private static void collectLabels(Container parent, ArrayList labels) {
        // Only labels tied to a component through labelFor are collected, and labels are not
        // searched further. Every other non-null child is cast to Container, which holds for Swing
        // components because JComponent extends Container.
        Component[] c = getMenuAwareChildren(parent);
        for(int i = 0; i < c.length; ++i) {
            if(c[i] instanceof JLabel) {
                JLabel l = (JLabel)c[i];
                if(l.getLabelFor() != null)
                    labels.add(c[i]);
            } else if(c[i] instanceof Component) {
                collectLabels((Container)c[i], labels);
            }
        }
    }
    /**
    * button finder recursion helper
     */
    private static void collectButtons(Container parent, ArrayList buttons) {
        // Buttons are added without searching inside them, so a JMenu's items are reached only
        // through the JMenu branch of assignMnemonicsTo.
        Component[] c = getMenuAwareChildren(parent);
        for(int i = 0; i < c.length; ++i) {
            if(c[i] instanceof AbstractButton) {
                buttons.add(c[i]);
            } else if(c[i] instanceof Component) {
                collectButtons((Container)c[i], buttons);
            }
        }
    }

    /**
     * Converts (x,y) from parent coordinates to an on-screen point via the parent's window, so
     * parent must be inside a window. If the menu's bottom plus popupMargin would pass the bottom
     * of screenBounds, y moves up by the overflow; if the right edge would pass its right side, x
     * moves left by the full menu width. For example, a screen 1080 high, a point at y 900, a
     * 250px menu and a margin of 50 give 1080 - 1200 = -120, so y is lowered by 120.
     */
    public static void showPopupMenu(JComponent parent, JPopupMenu menu, int x, int y) {
    // ok, if the [tabpanel] can't fit [below] the display, then pop it up instead!
        Window w = SwingUtilities.getWindowAncestor(parent);
        Point po = SwingUtilities.convertPoint(parent, x, y, w);
        // Coordinates relative to the window plus the window's own position give the point on
        // screen.
        po.x = po.x + w.getX();
        po.y = po.y + w.getY();
        int hPref = menu.getPreferredSize().height;
        int wPref = menu.getPreferredSize().width;

        int availSpaceBelow = (int)(screenBounds.getHeight() - (po.y + hPref + popupMargin));
        if (availSpaceBelow < 0) { // need to pop up!
            y = y + availSpaceBelow;
        }
    // check if popup will be offscreen to the right
        if (screenBounds.getWidth() < po.x + wPref)
        {
            x = x - wPref;
        }

        // The adjusted x and y are converted again. A popup whose window-relative top now falls
        // within the first popupMargin pixels is moved up by popupMargin more.
        po = SwingUtilities.convertPoint(parent, x, y, w);
        if (po.y > 0 && po.y < popupMargin)
        {
            y = y - popupMargin;
        }
        // Mnemonics are applied just before showing, so they cover the menu's current items.
        TextUtil.applyMnemonics(menu);
        menu.show(parent, x, y);
    }
    /**
    * prevent windows shrinking below the size they had when shown
     */
    public static void addMinimumSizeListenerWindow(BaseDialog window) {
        // Same as addMinimumSizeListener for a BaseDialog.
        addMinimumSizeListener(window);
    }
    public static void addMinimumSizeListener(Component component) {
        // The listener acts only on componentShown, so it must be added before the component is
        // shown, or it takes effect only on the next show.
        component.addComponentListener(new ClampedMinimumSizeListener(component));
    }
    
    public static void addFixedSizeListener(FixedSizeComponent component) {
        // The size is locked when the component is next shown, and every later resize is undone.
        component.addComponentListener(new FixedSizeListener(component));
    }

    /**
     * Collects only NumericField instances whose own visible and enabled flags are set, and does
     * not search inside them. Ancestors are not checked here; validateRangeFields does that.
     */
    private static void collectVisibleComponents(Component parent, ArrayList list) {
        if (parent instanceof NumericField) {
            if(parent.isVisible() && parent.isEnabled())list.add(parent);
        } else if (parent instanceof Container) {
            Container c = (Container) parent;
            for (int j = 0; j < c.getComponentCount(); ++j) {
                collectVisibleComponents(c.getComponent(j), list);
            }
        }
    }

    /**
     * Delegates to validateRangeFields with the same root.
     */
    public static boolean validateFields(Component root)
    {
        return validateRangeFields(root);
    }

    /**
     * Checks the collected fields in depth-first order and stops at the first out-of-range field
     * that is really on screen. It selects the field's tab, shows a range message owned by the
     * root's frame or dialog, focuses the field, sets it to 0 and returns false. Out-of-range
     * fields inside hidden non-tab containers are skipped, and true means none failed.
     */
    public static boolean validateRangeFields(Component root)
    {
        ArrayList list = new ArrayList();
        collectVisibleComponents(root, list);
        if (!list.isEmpty())
        {
            for (int i = 0; i < list.size(); i++)
            { // verify
                NumericField intField = (NumericField)list.get(i);
                if (!intField.isInRange())
                {
                    boolean isVisible = intField.isVisible();
                    if (isVisible)
                    { // OK, searching
                        Component parentC;
                        parentC = intField.getParent();

                        // Walks up the ancestors. Reaching the top with no hidden ancestor means
                        // the field is on screen. A hidden ancestor whose parent is a JTabbedPane
                        // is allowed, since the tabbed pane hides unselected tabs; any other
                        // hidden ancestor makes the field count as hidden. For example, a field in
                        // an unselected tab of a shown dialog still counts as on screen.
                        while (true)
                        {
                            if (parentC == null)
                            {
                                isVisible = true;
                                break;
                            }
                            if (parentC.isVisible())
                            {
                                parentC = parentC.getParent();
                            }
                            else
                            { // bugger: visible relative to immediate parent and out of sight one degree up means NOT visible.
                                // except if the parent is a tab control, cause that sort of failure mode is only based on index.
                                Component tabCandidate = parentC.getParent();
                                if (tabCandidate instanceof JTabbedPane)
                                {
                                }
                                else
                                {
                                    isVisible = false;
                                    break;
                                }
                                // Moving to the JTabbedPane continues the walk above the hidden
                                // tab.
                                parentC = parentC.getParent();
                            }
                        }
                    }
                    if(isVisible) {

                        // Find out if anyone's a TABBED GUY!
                        Component parentC = intField;
                        // The first ancestor sitting directly in a JTabbedPane becomes that pane's
                        // selected tab. Only that nearest pane is switched, because the loop
                        // breaks there.
                        while (parentC != null) {
                            Component _parent = parentC.getParent();
                            if(_parent instanceof JTabbedPane) {
                                // get the current tabbed index.
                                JTabbedPane p = (JTabbedPane)_parent;
                                p.setSelectedComponent(parentC);
                                break;
                            }
                            parentC = parentC.getParent();
                        }
                        // get the parent frame
                        Component owner;
                        // The owner is the first Frame or Dialog at or above root, or root itself
                        // when there is none.
                        owner = root;
                        while (owner != null)
                        {
                            if (owner instanceof Frame || owner instanceof Dialog)
                            {
                                break;
                            }
                            owner = owner.getParent();
                        }
                        if (owner == null)
                            owner = root;
                        // For value type 0 the bounds are cast to long before formatting, which
                        // drops any fraction; other types format the double bounds as they are.
                        if (intField.getValueType() == 0)
                            MessageDialogs.showMessage(owner, Messages.format(
                                "Please_enter_interger_range",
                                NumberFormats.getInstance().format((long)intField.getMinimum()),
                                NumberFormats.getInstance().format((long)intField.getMaximum())));
                        else
                            MessageDialogs.showMessage(owner, Messages.format(
                            "Please_enter_range",
                            NumberFormats.getInstance().format(intField.getMinimum()),
                            NumberFormats.getInstance().format(intField.getMaximum())));
                        // Later fields are not checked after this first failure.
                        intField.requestFocus();
                        intField.setValue(0);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** shows the component while a node expands and hides it once expanded.
     */ 

    public static void addTreeExpansionVisibility(JTree tree,Component c) {
        // The will-expand listener shows c before a node expands, and the expansion listener hides
        // it once the expansion is done. The listener objects are not returned, so this method
        // gives no way to remove them later.
        tree.addTreeWillExpandListener(new ExpandShowListener(c));
        tree.addTreeExpansionListener(new CollapseHideListener(c));
    }

// used internally by compareVersions.
    private static void parseVersionInto(String version, int[] v) {
        // Resets v to zeros, then parses each dot-separated part into the next slot. A part that
        // is not a number stops parsing and keeps the parts already read: "2.5.x" gives {2,5,0,0}
        // and "" gives all zeros. A fifth part would index past v[3] and throw
        // ArrayIndexOutOfBoundsException, which is not caught here.
        int x,y=0,index=0;
        v[3] = 0;  v[2] = 0;   v[1] = 0;  v[0] = 0;
        try {
            for (x = 0; x < version.length(); ++x) {
                if (version.charAt(x) == '.') {
                    String tmp = version.substring(y,x);
                    y = x+1;
                    // new Integer rejects surrounding spaces, so " 3" stops parsing at that part.
                    v[index] = new Integer(tmp).intValue();
                    index++;
                }
            }
            String tmp = version.substring(y);
            v[index] = new Integer(tmp).intValue();
        } catch(NumberFormatException e) { // bad string -> no update
        }
    }

 /** Compares two dotted version strings of up to four numeric parts.
     * @return 1, -1 or 0 if the first version is higher, lower or equal
     */
    public static int compareVersions(String olderVersion, String newerVersion) {
        int[] older = {0,0,0,0};
        int[] newer = {0,0,0,0};
        parseVersionInto(olderVersion, older);
        parseVersionInto(newerVersion, newer);
        for(int i = 0; i < 4; ++i) {
            if(older[i] > newer[i]) return 1;
            if(older[i] < newer[i]) return -1;
        }
        return 0;
    }

/**
 * True if the file separator of this system is '/'.
 */
    public static boolean isForwardSlashSeparator() {
        // Reads the JVM's file.separator property, which is "/" on Unix-like systems and "\" on
        // Windows.
        return System.getProperty("file.separator").equals("/");
    }

    /**
     * Sends a VersionInfoMessage over requirements.connection and reads status and attributes back
     * from the same message. An error text fails at once. Otherwise the attributes supply the
     * server version, the minimum GUI version and the platform, and the platform is stored in the
     * connection properties. When checkVersions is set, the server version must meet the
     * platform's requirement and then the current GUI version must meet the server's minimum.
     * Failures set errorMessage and optionally show it.
     */
    public static boolean checkRequirements(VersionRequirements requirements) {
        try {
            ApiMessage m = new VersionInfoMessage();
            requirements.connection.send(m , VersionInfoMessage.COMMAND);

// defaults if the versions are not reported
            String servicesVersion = Messages.getString("common.failed.to.retrieve");
            String guiVersion = Messages.getString("common.failed.to.retrieve");

            // An error reported by the server is kept as errorMessage and ends the check before
            // any attributes are read.
            if(m.status.errorText.length() > 0)
            {
                requirements.errorMessage = m.status.errorText;
                if(requirements.showErrors) {
                    MessageDialogs.showApiError(requirements.parent, m);
                }
                return false;
            }
            // Without a Platform attribute, the Windows requirement applies.
            String p = "WINDOWS";
            for(int i = 0; i < m.attributes.size(); ++i) {
                ServerAttribute attr = (ServerAttribute)m.attributes.get(i);
                // Attribute names are trimmed and compared without case. If several attributes
                // match, the last one in the list wins.
                if(attr.name.trim().equalsIgnoreCase(requirements.serverVersionKey) ||
                   attr.name.trim().equalsIgnoreCase(requirements.serverName) ||
                   attr.name.trim().equalsIgnoreCase(requirements.serverAltVersionKey)) {
                        servicesVersion = attr.value;
                }
                if(attr.name.trim().equalsIgnoreCase("Min. "+ requirements.guiAltName) ||
                   attr.name.trim().equalsIgnoreCase("Min. "+ requirements.guiName))
                    guiVersion = attr.value;
                if(attr.name.trim().equalsIgnoreCase("Platform"))
                    p = attr.value;

            }

            // Stored before the checkVersions shortcut, so the platform is recorded even when no
            // version check follows.
            requirements.connection.getProperties().put("PlatformString", p);
            String requiredServicesVersion;
    // find out the required services version for the platform.

            if(p.equalsIgnoreCase("LINUX")) {
                // LINUX and SOLARIS share the Unix requirement, DARWIN uses the Mac one, and any
                // other value uses the Windows one.
                requiredServicesVersion = requirements.requiredUnixVersion;
            }
            else if(p.equalsIgnoreCase("SOLARIS")) {
                requiredServicesVersion = requirements.requiredUnixVersion;
            }
            else if (p.equalsIgnoreCase("DARWIN")) {
                requiredServicesVersion = requirements.requiredMacVersion;
            } else {
                requiredServicesVersion = requirements.requiredWindowsVersion;
            }

// if no check is done, just return true:
            if(!requirements.checkVersions) {
                // The platform lookup and error-text check above still ran, so an error status
                // fails even when versions are not checked.
                return true;
            }

            // The server check comes first, and the GUI check runs only if it passes. For example,
            // a reported "3.1" against a required "3.2" compares to -1 and fails.
            if(compareVersions(servicesVersion.trim(), requiredServicesVersion) < 0)
                {
                    requirements.errorMessage = Messages.format(
                        "DSUtils.services.version.too.low", new String[] {
                        requirements.guiName,
                        requirements.serverName +
                        " (" + p + ")",
                        requiredServicesVersion,
                        requirements.serverName,
                        requirements.serverAddress,
                        servicesVersion.trim()});
                    if(requirements.showErrors) {
                        MessageDialogs.showMessage(requirements.parent, requirements.errorMessage, JOptionPane.WARNING_MESSAGE);
                    }
                    return false;
                }
                // The running GUI version is the first argument, so the check fails when it is
                // below the server's minimum.
                if(compareVersions(requirements.currentGuiVersion.trim(), guiVersion) < 0)
                {
                    requirements.errorMessage = Messages.format(
                        "DSUtils.gui.version.too.low", new String[] {
                        requirements.serverName + " (" + p + ")",
                        requirements.serverAddress,
                        requirements.guiName,
                        guiVersion,
                        requirements.currentGuiVersion});
                    if(requirements.showErrors) {
                        MessageDialogs.showMessage(requirements.parent, requirements.errorMessage, JOptionPane.WARNING_MESSAGE);
                    }
                    return false;
                }
                return true;
        } catch(Exception ex) {
            // Any exception, such as a send failure or too many version parts, is logged and ends
            // in false without setting errorMessage.
            ErrorLogger.log(ex);
        }
        return false;
    }

// returns (value >> 14) + 1
    public static int longToVersionPart(long value) {
        // For example, 49152 >> 14 is 3, giving 4; any value from 0 to 16383 gives 1. The shift
        // keeps the sign, so -1 gives 0.
        return (int)((value >> 14) + 1);
    }

    /**
     * Drops one trailing character if the string ends with the separator, and returns the input
     * unchanged if no separator remains. Otherwise the last part v is rewritten as "part,
     * separator, v". For example, "build.20000" with "." becomes "build.2.20000", since 20000 >>
     * 14 is 1. A non-numeric last part throws NumberFormatException.
     */
    public static String incrementVersionSuffix(String in, String separator) {
        if(in.endsWith(separator)) in = in.substring(0, in.length() - 1);
        if(in.lastIndexOf(separator) < 0) return in;
        int v = Integer.parseInt(in.substring(in.lastIndexOf(separator) + 1));
        String key = in.substring(0, in.lastIndexOf(separator));
        return key + separator + longToVersionPart(v) + separator + v;
    }

    /**
     * Sets 12pt plain Dialog for option-pane messages and internal-frame titles, and forces the
     * text-area font to 12pt while keeping its family and style. UI delegates read these defaults
     * when they are installed, so only components created afterwards pick them up.
     */
    public static void applyDefaultFonts() {
        UIDefaults defaults = UIManager.getDefaults();
        defaults.put("OptionPane.messageFont", new FontUIResource(Font.DIALOG, Font.PLAIN, 12));
        defaults.put("InternalFrame.titleFont", new FontUIResource(Font.DIALOG, Font.PLAIN, 12));
        Font font = defaults.getFont("TextArea.font");
        if (font == null)
            font = new FontUIResource(Font.DIALOG, Font.PLAIN, 12);
        else
            font = font.deriveFont(12.0F);
        defaults.put("TextArea.font", font);
    }

    /**
     * Blocks until r has run on the event thread. Interruption and exceptions thrown by r are
     * swallowed, but calling from the event thread itself throws an Error, which is not caught.
     */
    public static void invokeAndWaitSafely(Runnable r)
    {
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (Exception e){}
    }

    public static void invokeLaterSafely(Runnable r)
    {
        // Queues r and returns at once; exceptions thrown by r surface on the event thread, not
        // here.
        SwingUtilities.invokeLater(r);
    }
    /**
     * Recolors only a TitledBorder title, using the look-and-feel title color or the
     * disabled-label color. The panel's child components keep their enabled state.
     */
    public static void setTitledPanelEnabled(JPanel panel, boolean enabled) {
        Border border = panel.getBorder();
        if(!(border instanceof TitledBorder))
            return;
        TitledBorder titledBorder = (TitledBorder)border;
        Color color;
        if(enabled)
            color = (Color)UIManager.getDefaults().get("TitledBorder.titleColor");
        else
            color = (Color)UIManager.getDefaults().get("Label.disabledForeground");
        titledBorder.setTitleColor(color);
        // Setting the same border again would not count as a change, so clearing it first forces
        // the panel to repaint with the new title color.
        panel.setBorder(null);
        panel.setBorder(border);
    }

    public static Component findComponentOfType(Component target, Class clazz)
    {
        // Depth-first search that checks target itself first and returns the first match in child
        // order, or null. Items inside a JMenu's popup are not visited, because only getComponent
        // children are searched.
        if ( clazz.isInstance( target ) ) return target;
        if ( target instanceof Container )
        {
            Container targetParent = (Container) target;
            for ( int i = 0; i < targetParent.getComponentCount(); i++ )
            {
                Component foundComponent;
                if ( ( foundComponent = findComponentOfType(targetParent.getComponent( i ), clazz ) ) != null )
                    return foundComponent;
            }
        }
        return null;
    }

    public static boolean isCustomKeyCode(int keyCode)
    {
        // Codes 78 through 102 inclusive return true; every other code returns false.
        switch ( keyCode )
        {
            case 78:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
            case 87:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 93:
            case 94:
            case 95:
            case 96:
            case 97:
            case 98:
            case 99:
            case 100:
            case 101:
            case 102:
                return true;
        }
        return false;
    }

    public static int getIndexShift(int button)
    {
        // Returns multiples of 8 from 0 to 32; for example, 6 maps to 16. Any unlisted value,
        // including 0, returns 0, the same as 1.
        switch (button)
        {
            case 1: return 0;
            case 2: return 8;
            case 5:
            case 8: return 32;
            case 3:
            case 6: return 16;
            case 4:
            case 7: return 24;
        }

        return 0;
    }

    static void requestFocusDeferred(Component component, int minLastClick, int maxLastClick) {
        // Requests focus immediately when maxLastClick exceeds minLastClick. Otherwise it queues a
        // DeferredFocusRunnable that calls back with maxLastClick raised by one, so each pass
        // through the event queue brings the bounds closer.
        if (maxLastClick > minLastClick) {
            component.requestFocus();
        } else {
            SwingUtilities.invokeLater(new DeferredFocusRunnable(component, minLastClick, maxLastClick));
        }
    }

    public static void requestFocusLater(JComponent component) {
        // With (2,1), the first queued run calls back with (2,2) and requeues, and the second
        // calls back with (2,3) and requests focus. Focus is therefore requested after two passes
        // through the event queue.
        requestFocusDeferred(component, 2, 1);
    }
}
