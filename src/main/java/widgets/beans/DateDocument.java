/*
 * Text model for DatePickerPanel's field that applies inserts and removals only while
 * insertAllowed is set. While it is clear, a removal with clearOnDelete set becomes a synthetic
 * Delete key press on the owner, which empties the date.
 */
package widgets.beans;

import java.awt.event.KeyEvent;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

final class DateDocument
    extends PlainDocument
{

boolean insertAllowed  = false;
boolean clearOnDelete  = false;
private DatePickerPanel owner;

    DateDocument( DatePickerPanel owner)  {
        super();
        this.owner = owner;
    }


    public final void insertString( int offs, String src, AttributeSet a )
        throws BadLocationException
    {
        if ( insertAllowed )
        {
            super.insertString( offs, src, a );
        }

    }


    public final void remove( int offs, int len )
        throws BadLocationException
    {
        if ( !insertAllowed )
        {
            // Reached only while inserts are blocked, which means the panel is read-only, so
            // handleKey takes its clearing branch.
            if ( clearOnDelete )
            {
                //--- delete
                owner.handleKey( new KeyEvent( owner.textField, 0,
                    0L, 0, KeyEvent.VK_DELETE ) );
                return;
            }//if
        }
        else
        {
            super.remove( offs, len );
        }
    }

} // DateDocument
