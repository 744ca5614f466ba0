/*
 * Text field whose background shows its state: the plain look-and-feel colour when marked valid
 * and not dimmed for emptiness, a tint derived from that colour otherwise, and none while
 * disabled. Every setter that changes shaded, dimmed, editable or enabled ends in
 * updateBackground. Editing and enabling are coupled: a read-only field is disabled in Swing while
 * isEnabled keeps reporting the separate enabledFlag. Gaining focus selects all text, and losing
 * it collapses the selection to the end.
 */
package widgets.beans;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.Document;

//=============================================================================
// class StyledTextField
//=============================================================================

public
    final
    class    StyledTextField
    extends  JTextField
    implements
        StateSource,FocusListener       {

private boolean            dimWhenEmpty  = false;
private boolean            shaded        = true;
private boolean            enabledFlag   = true;
private int                preferredHeight = 0;
/**
 * JTextField's constructor calls createDefaultModel before this initializer runs, so that earlier
 * document is replaced here and then installed by the constructor's setDocument.
 */
private LengthLimitedDocument document = new LengthLimitedDocument(this);

public StyledTextField() {
    super();
    super.setDocument(document);
    updateBackground();
    addFocusListener(this);
}

//-----------------------------------------------------------------------------

public final void setShaded(boolean shaded) {
    this.shaded = shaded;
    updateBackground();
}

//-----------------------------------------------------------------------------

public final void setEditable(boolean editable) {
    super.setEditable(editable);
    // Read-only also disables the underlying component; setEnabled turns it back on only if the
    // field is editable.
    if (!editable) super.setEnabled(false);
    updateBackground();
}


//-----------------------------------------------------------------------------

public final void setEnabled(boolean enabled) {
    enabledFlag = enabled;
    super.setEnabled(enabled && isEditable());
    updateBackground();
}

//-----------------------------------------------------------------------------

public final void setDimmed(boolean dimWhenEmpty) {
    this.dimWhenEmpty = dimWhenEmpty;
    updateBackground();
}

//-----------------------------------------------------------------------------

public final boolean isEnabled() {
    return enabledFlag;
}

//-----------------------------------------------------------------------------

@Override
public final void updateBackground() {
    if (enabledFlag) {
        Color bkg = (Color)UIManager.getDefaults().get("TextField.background");
        if ( !isEditable() ) {
            Color c = (Color)UIManager.getDefaults().get("TextField.inactiveForeground");
            if ( c != null ) bkg = c.brighter();
        }

        if ( bkg == null )  {
            bkg = getBackground();
            if (bkg == null) bkg = Color.WHITE;
        }

        //--- plain background ---//
        if (shaded && (!dimWhenEmpty || (getDocument() != null && getDocument().getLength() > 0))) {
            setBackground(bkg);
            // A dimmed field that Swing has disabled gets black disabled text.
            if (dimWhenEmpty && !super.isEnabled()) {
                setDisabledTextColor(Color.BLACK);
            }
            repaint();
            return;

        //--- tinted background ---//
        } else {
            int r, g, b;
                r = bkg.getRed();
                g = bkg.getGreen();
                b = bkg.getBlue();
                // For the tint, a red channel under 115 gains 40; otherwise green and blue each
                // lose 60 where they exceed 60, and if neither can, pure blue is used. White
                // (255,255,255) becomes (255,195,195), and (200,50,50) becomes (0,0,255).
                if (r < 115) {
                    r += 40;
                } else {
                    boolean ok = false;
                    if (g > 60) { g -= 60; ok = true; }
                    if (b > 60) { b -= 60; ok = true; }
                    if (!ok) { r = 0; g = 0; b = 255; }
                }
            setBackground( new Color(r, g, b));
            repaint();
            return;
        }

    } else {
        // A null background makes Swing use the parent's background.
        setBackground(null);
    }
} // updateBackground()


//-----------------------------------------------------------------------------

public final void markEdited( boolean isEdit )
{
document.edited = isEdit;
}

protected final Document createDefaultModel() {
    document = new LengthLimitedDocument(this);
    return document;
}

public final void setMaxLength(int length) {
    document.maxLength = length;
    invalidate();
}

//-----------------------------------------------------------------------------

private Dimension clampHeight(Dimension d) {
    // The first call caches the field's preferred height at that moment. Later sizes are raised to
    // it, never lowered, and the passed Dimension is changed in place; with 27 cached, (110, 20)
    // becomes (110, 27).
    if (preferredHeight == 0) preferredHeight = getPreferredSize().height;
    if (d.height < preferredHeight) d.height = preferredHeight;
    return d;
}

public final void setPreferredSize(Dimension d) {
    super.setPreferredSize(clampHeight(d));
}


//-----------------------------------------------------------------------------

public final void setMinimumSize(Dimension d) {
    super.setMinimumSize(clampHeight(d));
}

//-----------------------------------------------------------------------------

public final void setMaximumSize(Dimension d) {
    super.setMaximumSize(clampHeight(d));
}

//-----------------------------------------------------------------------------

public final synchronized void addChangeListener(ChangeListener l) {
    // listenerList is JComponent's shared list, so fireStateChanged filters by
    // ChangeListener.class.
    if (listenerList == null) {
        listenerList = new EventListenerList();
    }
    listenerList.add(ChangeListener.class, l);
}


//-----------------------------------------------------------------------------

@Override
public final void fireStateChanged(StateSource s) {
    // Listeners receive s as the event source, newest first, with one shared event.
    if (listenerList == null) return;
    ChangeEvent changeEvent = null;

    Object[] listeners = listenerList.getListenerList();
    for(int i = listeners.length - 2; i >= 0; i -= 2) {
        if (listeners[i] == ChangeListener.class) {
            if (changeEvent == null) {
                changeEvent = new ChangeEvent(s);
            }
            ((ChangeListener)listeners[i + 1]).stateChanged(changeEvent);
        }
    }
}


//=============================================================================
// FocusListener
//=============================================================================

public final void focusGained(FocusEvent e) {
    // Selecting the whole text on focus lets typing replace it.
    setSelectionStart( 0 );
    setSelectionEnd( getText().length() );
}

//-----------------------------------------------------------------------------

public final void focusLost(FocusEvent e) {
    // Collapsing the selection at the end removes the highlight left by focusGained.
    setSelectionStart( getText().length() );
    setSelectionEnd( getText().length() );
}

} // final class StyledTextField
