package widgets.beans;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Plain document that refuses inserts beyond maxLength (0 = no limit) and tells its owner after
 * every change, so that the owner can restyle itself and notify its listeners.
 */
public class LengthLimitedDocument extends PlainDocument {

    public int maxLength = 0;
    public boolean edited = false;
    private final StateSource owner;

    public LengthLimitedDocument(StateSource owner) {
        this.owner = owner;
    }

    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str == null || str.length() == 0)
            return;
        if (maxLength > 0 && getLength() + str.length() > maxLength)
            return;
        super.insertString(offs, str, a);
        changed();
    }

    public void remove(int offs, int len) throws BadLocationException {
        super.remove(offs, len);
        changed();
    }

    private void changed() {
        edited = true;
        if (owner != null) {
            owner.updateBackground();
            owner.fireStateChanged(owner);
        }
    }
}
