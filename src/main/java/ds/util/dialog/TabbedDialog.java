/*
 * Hosts a set of pages in tabs above an OK/Cancel/Apply button bar and coordinates them as one
 * dialog. Pages are registered with addPage, which hands each one this dialog and the shared
 * BusyGuard, so a page's setModified calls back into updateApplyButton. OK validates every page,
 * Apply checks every page, and each fires an ActionEvent to registered listeners only when all
 * pages pass and at least one was modified. Cancel and window closing call applyChanges on each
 * page through commitPages before disposing.
 */
package ds.util.dialog;

import widgets.beans.IconButton;
import widgets.beans.InfoPanel;
import ds.errmsg.Messages;
import ds.help.HelpManager;
import ds.pictures.Icons;
import ds.util.BusyException;
import ds.util.BusyGuard;
import ds.util.SwingUtils;
import ds.util.windows.BaseDialog;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;

public class TabbedDialog extends BaseDialog implements DialogListener
{

	/**
	 * Busy guard handed to every page in addPage; each button handler enters it and leaves it in a
	 * finally block, and a BusyException ends the handler early.
	 */
	BusyGuard context = new BusyGuard();
	/**
	 * Pages in the order they were added; the OK and Apply loops walk them in this order, so the
	 * first failing page is the one selected.
	 */
	public List<DialogPage> pages = new ArrayList<>(10);
	String title = "Contents";
	/**
	 * Created lazily by addActionListener; stays null until a listener is added, and
	 * fireActionPerformed returns early in that case.
	 */
	private javax.swing.event.EventListenerList listenerList = null;

	JButton applyButton;
	private JButton cancelButton;
	private JButton okButton;
	private JSeparator separator;
	private JPanel extraButtonPanel;
	private JPanel buttonBar;
	JTabbedPane tabbedPane;
	private InfoPanel infoPanel;

	/**
	 * The steps run in order: components must exist before pack, and pack must set the size before
	 * the window is centered and the button widths are equalized.
	 */
	public TabbedDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
		initComponents();
		pack();
		SwingUtils.equalizeButtonWidths(new JButton[]{applyButton, cancelButton, okButton});
		setLocation(SwingUtils.getWindowCenterLocation(this));
		wireButtons();

	}

	public TabbedDialog(Dialog parent, boolean modal)
	{
		super(parent, modal);

		initComponents();
		pack();
		SwingUtils.equalizeButtonWidths(new JButton[]{applyButton, cancelButton, okButton});
		setLocation(SwingUtils.getWindowCenterLocation(this));
		wireButtons();
	}

	/**
	 * Runs after initComponents, so the three buttons and the tabbed pane are already built when
	 * mnemonics are assigned.
	 */
	private void wireButtons()
	{
		ArrayList<JButton> buttons = new ArrayList<>();
		buttons.add(cancelButton);
		buttons.add(okButton);
		buttons.add(applyButton);
		getMnemonicManager().assign(buttons);
		getMnemonicManager().tabbedPane = tabbedPane;

	}

	/**
	 * Returns the title of the current page.
	 */
	@Override
	public final String getCurrentPageTitle()
	{
		return title;
	}

	/**
	 * Add the specified page to this dialog.
	 *
	 */
	public final void addPage(String title, DialogPage page)
	{
		// The page must be a JPanel, since it is cast before being added as a tab.
		tabbedPane.add(title, (JPanel) page);
		this.getMnemonicManager().assignTab(page, title);


		pages.add(page);

		// allow page to access to its parent dialog.
		page.setDialog(this);
		// Registering this dialog lets the page's setModified reach updateApplyButton; the shared
		// context makes page work and button handlers use one busy guard.
		page.setContext(context);


		updateSize(
			false);
		page.refresh();


		// set title to default title for first page
		if (pages.size() == 1)
		{
			// Only the first page added sets the title; later pages change it only when their tab
			// is selected.
			this.title = page.getPageTitle();
		}

		// Widen the button bar (up to 600 pixels) while the tabs wrap
		// into more than one run.
		Dimension d = buttonBar.getPreferredSize();

		// Widens the bar by 25 pixels per pass while the tabs wrap into more than one run; for
		// example, 540 becomes 565, 590, then 615, which is clamped to 600 and stops the loop.
		for (; (tabbedPane.getTabRunCount() > 1 && d.width < 600);)
		{
			d.width += 25;

			if (d.width > 600)
			{
				d.width = 600;
			}

			buttonBar.setPreferredSize(d);
			buttonBar.setSize(d);
			updateSize(
				false);
		}
	}

	/**
	 * Enable/disable the apply button based on whether or not any page has
	 * been changed.
	 *
	 */
	@Override
	public final void updateApplyButton()
	{
		// determine whether any page has been changed
		boolean modifiedPage = false;

		// Stops at the first modified page; Apply is enabled only if one exists, so with no pages
		// it stays disabled.
		for (DialogPage p : pages)
		{
			if (p.isModified())
			{
				modifiedPage = true;
				break;
			}
		}

		applyButton.setEnabled(modifiedPage);
	}

	/**
	 * Calls applyChanges on all dialog pages.
	 *
	 */
	final boolean commitPages()
	{
		// The result of each applyChanges is ignored, and this method returns true after calling
		// it on every page.
		for (DialogPage p : pages)
		{
			p.applyChanges();
		}

		return true;
	}

	/**
	 * Constructs the dialog.
	 */
	private void initComponents()
	{
		tabbedPane = new JTabbedPane();
		buttonBar = new JPanel();
		infoPanel = new InfoPanel();
		extraButtonPanel = new JPanel();
		okButton = new IconButton();
		cancelButton = new IconButton();
		applyButton = new IconButton();
		separator = new JSeparator();

		addWindowListener(new java.awt.event.WindowAdapter()
		{
			@Override
			public void windowClosing(java.awt.event.WindowEvent evt)
			{
				closeDialog(evt);
			}
		});

		// The content pane is a single column: tabs in row 0 take all spare space, the separator
		// sits in row 1, and the button bar in row 2.
		getContentPane().setLayout(new java.awt.GridBagLayout());

		tabbedPane.addChangeListener(new javax.swing.event.ChangeListener()
		{
			@Override
			public void stateChanged(javax.swing.event.ChangeEvent evt)
			{
				tabChanged(evt);
			}
		});

		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		getContentPane().add(tabbedPane, gridBagConstraints);

		buttonBar.setLayout(new java.awt.GridBagLayout());

		java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		buttonBar.add(infoPanel, gridBagConstraints1);

		extraButtonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints1.weightx = 1.0;
		// The extra panel in column 1 takes the bar's horizontal slack, which pushes OK, Cancel
		// and Apply to the right.
		buttonBar.add(extraButtonPanel, gridBagConstraints1);

		okButton.setIcon(Icons.OK);
		okButton.setText(Messages.getString("button.ok"));
		okButton.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				okButtonActionPerformed(evt);
			}
		});

		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
		buttonBar.add(okButton, gridBagConstraints1);

		cancelButton.setIcon(Icons.CANCEL);
		cancelButton.setText(Messages.getString("button.cancel"));
		cancelButton.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				cancelButtonActionPerformed(evt);
			}
		});

		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 3;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
		buttonBar.add(cancelButton, gridBagConstraints1);

		applyButton.setIcon(Icons.APPLY);
		applyButton.setText(Messages.getString("button.apply"));
		// Apply starts disabled and is enabled only by updateApplyButton once a page reports a
		// change.
		applyButton.setEnabled(false);
		applyButton.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				applyButtonActionPerformed(evt);
			}
		});

		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 4;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
		buttonBar.add(applyButton, gridBagConstraints1);

		java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.gridy = 2;
		gridBagConstraints2.fill = java.awt.GridBagConstraints.BOTH;
		getContentPane().add(buttonBar, gridBagConstraints2);

		gridBagConstraints2 = new java.awt.GridBagConstraints();
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.gridy = 1;
		gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints2.insets = new java.awt.Insets(5, 5, 5, 5);
		getContentPane().add(separator, gridBagConstraints2);

	}

	@Override
	public final void finish()
	{
		// notify pages of dialog closing
		for (DialogPage p : pages)
		{
			// Pages are told of the close before the base class finishes and the window is hidden.
			p.onDialogClose();
		}

		super.finish();
		setVisible(
			false);
	}

	public final synchronized void addActionListener(java.awt.event.ActionListener listener)
	{
		if (listenerList == null)
		{
			listenerList = new javax.swing.event.EventListenerList();
		}

		listenerList.add(java.awt.event.ActionListener.class, listener);
	}

	private void fireActionPerformed(ActionEvent actionEvent)
	{
		if (listenerList == null)
		{
			return;
		}

		Object[] listeners = listenerList.getListenerList();

		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == java.awt.event.ActionListener.class)
			{
				((java.awt.event.ActionListener) listeners[i + 1]).actionPerformed(actionEvent);
			}
		}
	}

	private void closeDialog(java.awt.event.WindowEvent evt)
	{
		// Because commitPages returns true, closing the window always hides and disposes the
		// dialog after every page's applyChanges has run.
		if (commitPages())
		{
			setVisible(false);
			dispose();
		}
	}

	private void tabChanged(javax.swing.event.ChangeEvent evt)
	{
		DialogPage page = (DialogPage) tabbedPane.getSelectedComponent();

		if (page != null)
		{
			title = page.getPageTitle();
		}

		HelpManager.update(this);
	}

	private void okButtonActionPerformed(java.awt.event.ActionEvent evt)
	{
		try
		{
			context.enter();

			for (DialogPage p : pages)
			{
			}

			boolean valid = true;
			boolean modifiedPage = false;

			// validate the pages, selecting the first invalid one
			for (DialogPage p : pages)
			{
				// Modification is recorded only for pages reached before the first invalid one,
				// since the loop breaks there.
				modifiedPage = modifiedPage || p.isModified();
				valid = valid && p.validatePage();

				if (!valid)
				{
					tabbedPane.setSelectedComponent((JPanel) p);
					break;
				}
			}

			if (valid && modifiedPage)
			{
				// Listeners see "Ok" only when every page validated and one was modified; if
				// nothing was modified the dialog closes without firing.
				fireActionPerformed(new ActionEvent(this, 0, "Ok"));

				// keep the dialog open while a page is still modified
				for (DialogPage p : pages)
				{
					// A listener that leaves a page modified keeps the dialog open, because valid
					// becomes false here.
					if (p.isModified())
					{
						valid = false;
						break;
					}
				}
			}

			if (valid)
			{
				setVisible(false);
				dispose();
			}
		}
		catch (BusyException e)
		{
			return;
		}
		finally
		{
			context.leave();
		}
	}

	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt)
	{
		try
		{
			context.enter();

			// Cancel runs the same commitPages path as window closing, then hides and disposes the
			// dialog.
			if (commitPages())
			{
				setVisible(false);
				dispose();
			}
		}
		catch (BusyException e)
		{
			return;
		}
		finally
		{
			context.leave();
		}
	}

	private void applyButtonActionPerformed(java.awt.event.ActionEvent evt)
	{
		try
		{
			context.enter();
			// The glass pane is shown while the pages are checked and hidden in finally, even when
			// a BusyException ends the handler.
			getGlassPane().setVisible(true);

			for (DialogPage p : pages)
			{
			}

			boolean valid = true;
			boolean modifiedPage = false;

			// check the pages, selecting the first invalid one
			for (DialogPage p : pages)
			{
				modifiedPage = modifiedPage || p.isModified();

				if (!p.checkPage())
				{
					valid = false;
					tabbedPane.setSelectedComponent((JPanel) p);
					break;
				}
			}

			if (valid && modifiedPage)
			{
				fireActionPerformed(new ActionEvent(this, 0, "Apply"));
				// Disabled right after firing, then updateApplyButton recomputes the state from
				// the pages, so it re-enables if a listener left any page modified.
				applyButton.setEnabled(false);
			}

			updateApplyButton();
		}
		catch (BusyException e)
		{
			return;
		}
		finally
		{
			getGlassPane().setVisible(false);
			context.leave();
		}
	}

}
