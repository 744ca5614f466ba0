package ds.util;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;

/**
 * Glass pane that swallows mouse and key input of its window while it is visible. It takes the
 * focus while shown and gives it back when hidden. A blocking pane also shows the wait cursor.
 */
public class GlassPane extends JComponent
{

	public boolean blocking = true;

	private Component focusOwner;

	public GlassPane()
	{
		MouseAdapter eater = new MouseAdapter()
		{
		};
		addMouseListener(eater);
		addMouseMotionListener(eater);
		addMouseWheelListener(eater);
		addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				e.consume();
			}

			@Override
			public void keyReleased(KeyEvent e)
			{
				e.consume();
			}

			@Override
			public void keyTyped(KeyEvent e)
			{
				e.consume();
			}
		});
		setFocusTraversalKeysEnabled(false);
		setOpaque(false);
	}

	@Override
	public void setVisible(boolean visible)
	{
		if (visible == isVisible())
		{
			return;
		}

		if (visible)
		{
			setCursor(blocking ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : null);
			focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			super.setVisible(true);
			requestFocusInWindow();
		}
		else
		{
			super.setVisible(false);

			if (focusOwner != null)
			{
				focusOwner.requestFocusInWindow();
				focusOwner = null;
			}
		}
	}
}
