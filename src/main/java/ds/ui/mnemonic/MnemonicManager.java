package ds.ui.mnemonic;

import ds.util.TextUtil;
import ds.util.dialog.DialogPage;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;

/**
 * Gives the buttons and tabs of one dialog mnemonics that differ from each other. A '^' in a text
 * picks the character after it (TextUtil's rule); other texts get their first free letter or
 * digit.
 */
public class MnemonicManager {

    public JTabbedPane tabbedPane;

    private final Set<Character> used = new HashSet<Character>();

    public static String stripMnemonic(String text) {
        return TextUtil.stripMnemonicMarker(text);
    }

    public void assign(ArrayList buttons) {
        // marked and preset mnemonics first, so the automatic ones avoid them
        for (int i = 0; i < buttons.size(); i++) {
            AbstractButton button = (AbstractButton) buttons.get(i);
            if (button.getText() == null) continue;
            TextUtil.applyButtonMnemonic(button);
            if (button.getMnemonic() != 0) used.add(Character.valueOf(Character.toUpperCase((char) button.getMnemonic())));
        }
        for (int i = 0; i < buttons.size(); i++) {
            AbstractButton button = (AbstractButton) buttons.get(i);
            if (button.getText() == null || button.getMnemonic() != 0) continue;
            char c = freeChar(button.getText(), (char) 0);
            if (c != 0) button.setMnemonic(c);
        }
    }

    public void assignTab(DialogPage page, String title) {
        if (tabbedPane == null || title == null) return;
        int index = tabbedPane.indexOfComponent((Component) page);
        if (index < 0) return;
        int marker = title.indexOf('^');
        char marked = marker >= 0 && marker < title.length() - 1 ? title.charAt(marker + 1) : 0;
        String text = TextUtil.stripMnemonicMarker(title);
        tabbedPane.setTitleAt(index, text);
        char c = freeChar(text, marked);
        if (c != 0) tabbedPane.setMnemonicAt(index, c);
    }

    /**
     * Takes the preferred character if it is free, else the first free letter or digit of text;
     * 0 when none is free. The character returned is upper case (a key code for A-Z and 0-9).
     */
    private char freeChar(String text, char preferred) {
        if (usable(preferred) && used.add(Character.valueOf(Character.toUpperCase(preferred)))) {
            return Character.toUpperCase(preferred);
        }
        for (int i = 0; i < text.length(); i++) {
            char c = Character.toUpperCase(text.charAt(i));
            if (usable(c) && used.add(Character.valueOf(c))) return c;
        }
        return 0;
    }

    private static boolean usable(char c) {
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9');
    }
}
