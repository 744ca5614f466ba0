package ds.util.windows;

import ds.ui.mnemonic.MnemonicManager;
import ds.util.GlassPane;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JRootPane;

/**
 * Base of the console's dialogs: help id, result code, mnemonics, a glass pane that blocks input,
 * and the open child windows, which are closed together with the dialog. finish() runs once when
 * the dialog is disposed.
 */
public class BaseDialog extends JDialog implements CancelableWindow, OwnerWindow
{

	/**
	 * The open child windows. The callers know this one stack under four names.
	 */
	public final DialogStack dialogStack = new DialogStack();
	public final DialogStack dialogTracker = dialogStack;
	public final DialogStack windowTracker = dialogStack;
	public final DialogStack windowManager = dialogStack;

	/**
	 * Help id set from outside; it comes first when the help id is resolved (see getHelpId).
	 */
	public String helpTopic;

	private int result = 0;
	private MnemonicManager mnemonicManager;
	private boolean finishing = false;

	public BaseDialog()
	{
		super();
	}

	public BaseDialog(Frame owner, boolean modal)
	{
		super(owner, modal);
	}

	public BaseDialog(Dialog owner, boolean modal)
	{
		super(owner, modal);
	}

	public BaseDialog(Window owner, boolean modal)
	{
		super(owner, modal ? DEFAULT_MODALITY_TYPE : ModalityType.MODELESS);
	}

	@Override
	protected JRootPane createRootPane()
	{
		JRootPane root = super.createRootPane();
		root.setGlassPane(new GlassPane());
		return root;
	}

	/**
	 * Runs finish() once before the window is released, so every way of closing reaches it.
	 */
	@Override
	public void dispose()
	{
		if (!finishing)
		{
			finishing = true;

			try
			{
				finish();
			}
			finally
			{
				finishing = false;
			}
		}

		super.dispose();
	}

	/**
	 * Called when the dialog closes: closes the open child windows, then calls onDismiss().
	 */
	public void finish()
	{
		dialogStack.closeAll();
		onDismiss();
	}

	/**
	 * Hook for subclasses, called from finish().
	 */
	public void onDismiss()
	{
		onDispose();
	}

	public void onDispose()
	{
	}

	// Help id. The getters fall through in one order: help topic set from outside, help key,
	// current page title, dialog title. A subclass overrides the name it likes; readers ask getHelpId().

	public String getHelpId()
	{
		return getHelpTopic();
	}

	public String getHelpTopic()
	{
		return helpTopic != null ? helpTopic : getHelpKey();
	}

	public String getHelpKey()
	{
		String page = getCurrentPageTitle();
		return page != null ? page : getDialogTitle();
	}

	public String getCurrentPageTitle()
	{
		return null;
	}

	public String getDialogTitle()
	{
		return getTitle();
	}

	public void setHelpTopic(String topic)
	{
		helpTopic = topic;
	}

	public void setResult(int result)
	{
		this.result = result;
	}

	public int getResult()
	{
		return result;
	}

	/**
	 * Packs the dialog to its content again; true also centres it over its owner.
	 */
	public void updateSize(boolean center)
	{
		pack();

		if (center)
		{
			setLocationRelativeTo(getOwner());
		}
	}

	public MnemonicManager getMnemonicManager()
	{
		if (mnemonicManager == null)
		{
			mnemonicManager = new MnemonicManager();
		}

		return mnemonicManager;
	}

	// Child windows: every name below keeps its child on dialogStack.

	public void registerChild(Object child)
	{
		dialogStack.add(child);
	}

	public void unregisterChild(Object child)
	{
		dialogStack.remove(child);
	}

	public void beforeShow(Object child)
	{
		dialogStack.add(child);
	}

	public void afterShow(Object child)
	{
		dialogStack.remove(child);
	}

	public void addChildDialog(Window child)
	{
		dialogStack.add(child);
	}

	public void removeChildDialog(Window child)
	{
		dialogStack.remove(child);
	}

	public void childOpened(Window child)
	{
		dialogStack.add(child);
	}

	public void childClosed(Window child)
	{
		dialogStack.remove(child);
	}

	public void pushDialog(Window child)
	{
		dialogStack.add(child);
	}

	public void popDialog(Window child)
	{
		dialogStack.remove(child);
	}

	@Override
	public void registerDialog(Window child)
	{
		dialogStack.add(child);
	}

	@Override
	public void unregisterDialog(Window child)
	{
		dialogStack.remove(child);
	}
}
