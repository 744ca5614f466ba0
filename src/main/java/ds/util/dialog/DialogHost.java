/*
 * Hosts a wizard made of one Step object. setStep stores the step, sizes the page area and shows
 * its current page, and every button then works on that shared step field. Back and Next move the
 * step and redraw only when it agrees, Finish closes with result 1 only when the step and then the
 * listener both agree, and Cancel or the window's close box closes with result 0. Until setStep is
 * called, only Cancel is enabled.
 */
package ds.util.dialog;

import ds.errmsg.Messages;
import ds.util.windows.BaseDialog;
import ds.util.windows.CancelableWindow;
import ds.util.windows.DialogStack;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * Wizard window: shows the current page of a Step under its title, with Back, Next, Finish and
 * Cancel. Finish asks the step, then the listener; the result is 1 after Finish, 0 otherwise.
 */
@SuppressWarnings("serial")
public class DialogHost extends BaseDialog
{

	/**
	 * The open child windows and cancelable pages (the inherited dialogStack).
	 */
	public final DialogStack childWindows = dialogStack;

	private Step step;
	private WizardListener listener;

	private final JLabel titleLabel = new JLabel(" ");
	private final JPanel pagePanel = new JPanel(new BorderLayout());
	private final JButton backButton = new JButton(Messages.getString("button.back"));
	private final JButton nextButton = new JButton(Messages.getString("button.next"));
	private final JButton finishButton = new JButton(Messages.getString("button.finish"));
	private final JButton cancelButton = new JButton(Messages.getString("button.cancel"));

	public DialogHost(Frame owner, boolean modal)
	{
		super(owner, modal);
		initComponents();
	}

	private void initComponents()
	{
		// The close box is routed through cancel() so the step is cancelled and the result is set
		// to 0, instead of the window only being hidden.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				cancel();
			}
		});

		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
		titleLabel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

		JPanel buttonBar = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonBar.add(backButton);
		buttonBar.add(nextButton);
		buttonBar.add(finishButton);
		buttonBar.add(cancelButton);

		JPanel south = new JPanel(new BorderLayout());
		south.add(new JSeparator(), BorderLayout.NORTH);
		south.add(buttonBar, BorderLayout.CENTER);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(titleLabel, BorderLayout.NORTH);
		getContentPane().add(pagePanel, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);

		backButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// When the step refuses to move and returns false, the current page and button
				// states stay as they are.
				if (step.previous())
				{
					showPage();
				}
			}
		});
		nextButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (step.next())
				{
					showPage();
				}
			}
		});
		finishButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				finishPressed();
			}
		});
		cancelButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		});

		ArrayList<JButton> buttons = new ArrayList<>();
		buttons.add(backButton);
		buttons.add(nextButton);
		buttons.add(finishButton);
		buttons.add(cancelButton);
		getMnemonicManager().assign(buttons);
		// This runs while step is still null, so Back, Next and Finish start disabled and their
		// handlers cannot reach a null step.
		updateButtons();
	}

	/**
	 * Shows the step's current page; the page area gets the step's preferred size.
	 */
	public void setStep(Step step)
	{
		this.step = step;
		// A fixed preferred size for the page area, set before pack, gives every page the same
		// area, so the window keeps its size when pages change.
		pagePanel.setPreferredSize(step.getPreferredSize());
		showPage();
		pack();
	}

	public void setListener(WizardListener listener)
	{
		this.listener = listener;
	}

	private void showPage()
	{
		// The old page is removed first so the centre holds only one component, and
		// revalidate/repaint are needed because changing a showing container does not lay it out
		// again by itself.
		pagePanel.removeAll();
		pagePanel.add(step.getComponent(), BorderLayout.CENTER);
		String title = step.getTitle();
		// A single blank keeps the title label one line high when a page has no title.
		titleLabel.setText(title == null || title.isEmpty() ? " " : title);
		updateButtons();
		pagePanel.revalidate();
		pagePanel.repaint();
	}

	private void updateButtons()
	{
		backButton.setEnabled(step != null && step.hasPrevious());
		nextButton.setEnabled(step != null && step.hasNext());
		finishButton.setEnabled(step != null && step.canFinish());
	}

	private void finishPressed()
	{
		// The listener is asked only after step.finish() returns true, and a null listener leaves
		// the decision to the step alone. If either one refuses, the dialog stays open and its
		// result is not changed.
		if (step.finish() && (listener == null || listener.finish()))
		{
			setResult(1);
			setVisible(false);
			dispose();
		}
	}

	/**
	 * Cancels the step (when it can be cancelled) and closes the window with result 0.
	 */
	@Override
	public void cancel()
	{
		// This test is false for a null step, so Cancel works before setStep, and the result is
		// still set to 0.
		if (step instanceof CancelableWindow)
		{
			((CancelableWindow) step).cancel();
		}

		setResult(0);
		setVisible(false);
		dispose();
	}
}
