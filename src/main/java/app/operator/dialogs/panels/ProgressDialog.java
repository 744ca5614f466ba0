package app.operator.dialogs.panels;

import ds.errmsg.Messages;
import ds.util.windows.BaseDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Modal dialog shown while a worker thread runs. The worker calls close() when it ends; a close
 * that comes before the dialog is shown is remembered, so setVisible(true) then returns at once.
 * Cancel (or closing the window) sets result to 0, which the worker reads as its abort signal.
 */
@SuppressWarnings("serial")
public class ProgressDialog extends BaseDialog
{
	/**
	 * 1 while running or after the worker closed the dialog; 0 after the user cancelled.
	 */
	public volatile int result = 1;

	private boolean closed;

	private final JLabel messageLabel = new JLabel(" ");

	public ProgressDialog(Window owner, String title)
	{
		super(owner, true);
		setTitle(title);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		JButton cancelButton = new JButton(Messages.getString("button.cancel"));
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		});
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				cancel();
			}

			@Override
			public void windowOpened(WindowEvent e)
			{
				if (isClosed())
					hideNow();
			}
		});
		JPanel center = new JPanel(new BorderLayout(5, 5));
		center.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		center.add(messageLabel, BorderLayout.NORTH);
		center.add(bar, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttons.add(cancelButton);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(360, 130);
		setLocationRelativeTo(owner);
	}

	public void setMessage(String text)
	{
		messageLabel.setText(text == null || text.isEmpty() ? " " : text);
	}

	/**
	 * Called by the worker when it ends; safe from any thread.
	 */
	public void close()
	{
		synchronized (this)
		{
			closed = true;
		}
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				hideNow();
			}
		});
	}

	@Override
	public void cancel()
	{
		result = 0;
		close();
	}

	@Override
	public void setVisible(boolean visible)
	{
		if (visible && isClosed())
			return;
		super.setVisible(visible);
	}

	private synchronized boolean isClosed()
	{
		return closed;
	}

	private void hideNow()
	{
		super.setVisible(false);
		dispose();
	}
}
