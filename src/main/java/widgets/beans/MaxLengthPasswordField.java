/*
 * Password field that caps the password it reports at maxLength characters and forwards every
 * caret move to registered change listeners as a ChangeEvent. The cap applies only to what
 * getPassword returns, not to what can be typed.
 */
package widgets.beans;

import javax.swing.JPasswordField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import ds.errmsg.Messages;
import app.operator.dialogs.panels.ValueChangeListener;

//=============================================================================
// MaxLengthPasswordField
//=============================================================================

public
    final
    class     MaxLengthPasswordField
    extends   JPasswordField
    implements CaretListener
{

    private int maxLength = 256;
    private EventListenerList changeListeners = null;

    public MaxLengthPasswordField()
    {
        super();
        addCaretListener( this );
        enableInputMethods( true );
    }

    public final void setMaxLength( int maxl )
    {
        maxLength = maxl;
        // The tooltip text comes from the message key with the limit filled in.
        setToolTipText( Messages.format( "password.maxlen.tooltip", String.valueOf(maxLength) ) );
    }

    public final char [] getPassword()
    {
        char [] cs0 = super.getPassword();
        // Longer input is cut to its first maxLength chars; for example, 300 typed chars with the
        // default 256 return the first 256.
        if ( cs0.length > maxLength )
        {
            char [] cs = new char [maxLength];
            for ( int i=0; i<cs.length; i++ )
            {
                cs[i] = cs0[i];
            }
            return cs;
        }
        return cs0;
    }

    //-----------------------------------------------------------------------------

    public final   synchronized    void    addChangeListener( ValueChangeListener ls )
    {
        if ( this.changeListeners == null )
            this.changeListeners = new EventListenerList();
        // EventListenerList.add throws IllegalArgumentException unless the listener is an instance
        // of ChangeListener.
        this.changeListeners.add( ChangeListener.class, ls );
    }


    /**
     * Caret moves follow both typing and plain cursor movement, so listeners can fire without any
     * change to the text; one event object is shared and listeners run newest first.
     */
    public final   void    caretUpdate( CaretEvent e )
    {
        if ( changeListeners != null )
        {
            ChangeEvent changeEvent = null;
            Object[] listeners = changeListeners.getListenerList();
            for( int i = listeners.length-2; i >= 0; i -= 2 )
            {
                if ( listeners[i] == ChangeListener.class )
                {
                    if ( changeEvent == null )
                        changeEvent = new ChangeEvent( this );
                    ((ChangeListener)listeners[i+1]).stateChanged( changeEvent );
                }
            }
        }
    } // caretUpdate(CaretEvent) ///

} // final class MaxLengthPasswordField
