/*
 * Shows two tables in an internal frame, stacked in a vertical split: stop-backup-level entries
 * from stopLevelModel on top and quota entries from quotaModel below. The frame never loads data
 * itself; its models are public fields, created with the frame, for other code to fill. The
 * constructor builds the components and fixes the first column of each table at 20 pixels. It then
 * sets the other widths and applies the saved layouts from storagewarning.txt. Closing through the
 * title bar removes the frame from the DialogStack it was given, while dismiss only hides and
 * disposes it.
 */
package ds.operator.views;

import ds.errmsg.Messages;
import ds.operator.views.table.StorageTableModel;
import ds.util.TableLayoutSaver;
import ds.util.windows.CancelableWindow;
import ds.util.windows.DialogStack;

/**
 * Zeigt Warnungen zum Stop-Backup-Level und zur Storage-Quota.
 */
public final class StorageWarningFrame extends javax.swing.JInternalFrame implements CancelableWindow
	{
	/**
	 * Both tables are bound to these model instances in initComponents, so they must stay the same
	 * objects.
	 */
	public StorageTableModel stopLevelModel= new StorageTableModel();
	public StorageTableModel quotaModel= new StorageTableModel();
	/**
	 * Receives this frame on removal when the user closes it.
	 */
	DialogStack frameHost;
	/** Baut das Fenster auf und stellt die Spaltenbreiten ein */
	public StorageWarningFrame(DialogStack frameHost)
		{
		// initComponents creates both tables, so it must run before the column setup below.
		initComponents();
		this.frameHost=frameHost;
		// Index 0 is the fixed column, whose preferred, minimum and maximum widths are all 20.
		// Indexes 1 to 3 only get preferred widths, so each table needs at least four columns.
		int[] colWidths={20,150,120,65};
		javax.swing.table.TableColumn tc=topTable.getColumnModel().getColumn(0);
		tc.setPreferredWidth(colWidths[0]);
		tc.setMaxWidth(colWidths[0]);
		tc.setMinWidth(colWidths[0]);
		tc=bottomTable.getColumnModel().getColumn(0);
		tc.setPreferredWidth(colWidths[0]);
		tc.setMaxWidth(colWidths[0]);
		tc.setMinWidth(colWidths[0]);
		for(int i=1;i<colWidths.length;i++)
			{
			topTable.getColumnModel().getColumn(i).setPreferredWidth(colWidths[i]);
			bottomTable.getColumnModel().getColumn(i).setPreferredWidth(colWidths[i]);
			}
		topTable.getTableHeader().setMaximumSize(new java.awt.Dimension(32000,16));
		topTable.getTableHeader().setPreferredSize(new java.awt.Dimension(32000,16));
		bottomTable.getTableHeader().setMaximumSize(new java.awt.Dimension(32000,16));
		bottomTable.getTableHeader().setPreferredSize(new java.awt.Dimension(32000,16));
		// If the frame is not yet inside a Frame, the layout saver receives null as the owner.
		java.awt.Window wnd= javax.swing.SwingUtilities.getWindowAncestor(this);
		if(wnd instanceof java.awt.Frame)
			{
			TableLayoutSaver.apply((java.awt.Frame)wnd,topTable,"storagewarning.txt");
			TableLayoutSaver.apply((java.awt.Frame)wnd,bottomTable,"storagewarning.txt");
			}
		else
			{
			TableLayoutSaver.apply(null,topTable,"storagewarning.txt");
			TableLayoutSaver.apply(null,bottomTable,"storagewarning.txt");
			}
		// Applies the saved layout of the frame itself, after the two tables.
		TableLayoutSaver.apply(this);
		}
    private void initComponents() {
        //GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        splitPane = new javax.swing.JSplitPane();
        topPanel = new javax.swing.JPanel();
        stopBackupLabel = new javax.swing.JLabel();
        topScroll = new javax.swing.JScrollPane();
        topTable = new javax.swing.JTable();
        bottomPanel = new javax.swing.JPanel();
        storageQuotaLabel = new javax.swing.JLabel();
        bottomScroll = new javax.swing.JScrollPane();
        bottomTable = new javax.swing.JTable();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle(Messages.get("View.StorageQuotaWarning.title"));
        addInternalFrameListener(new javax.swing.event.InternalFrameAdapter() {
            public void internalFrameClosing(javax.swing.event.InternalFrameEvent evt) {
                formInternalFrameClosing(evt);
            }
        });

        getContentPane().setLayout(new java.awt.GridBagLayout());

        splitPane.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        // A weight of 0.5 shares any extra height equally between the two tables.
        splitPane.setResizeWeight(0.5);

        topPanel.setLayout(new java.awt.GridBagLayout());

        stopBackupLabel.setText(Messages.get("View.StorageQuotaWarning.stopbackuplevel"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 2, 5);
        topPanel.add(stopBackupLabel, gridBagConstraints);

        topScroll.setPreferredSize(new java.awt.Dimension(360, 100));
        topTable.setModel(stopLevelModel);
        topTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        topScroll.setViewportView(topTable);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        topPanel.add(topScroll, gridBagConstraints);

        splitPane.setTopComponent(topPanel);

        bottomPanel.setLayout(new java.awt.GridBagLayout());

        storageQuotaLabel.setText(Messages.get("View.StorageQuotaWarning.storagequota"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 2, 5);
        bottomPanel.add(storageQuotaLabel, gridBagConstraints);

        bottomScroll.setPreferredSize(new java.awt.Dimension(360, 100));
        bottomTable.setModel(quotaModel);
        bottomTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        bottomScroll.setViewportView(bottomTable);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        bottomPanel.add(bottomScroll, gridBagConstraints);

        // In a vertical split, the right component is the lower one.
        splitPane.setRightComponent(bottomPanel);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(splitPane, gridBagConstraints);

        pack();
    }//GEN-END:initComponents

	/**
	 * The frame is not disposed here; the internal frame's default close operation disposes it
	 * after this listener runs.
	 */
	private void formInternalFrameClosing(javax.swing.event.InternalFrameEvent evt)//GEN-FIRST:event_formInternalFrameClosing
		{//GEN-HEADEREND:event_formInternalFrameClosing
		frameHost.remove(this);
		}//GEN-LAST:event_formInternalFrameClosing
	/** Schließt das Fenster */
	@Override
	public final void dismiss()
		{
		// Unlike closing through the title bar, this does not remove the frame from frameHost.
		setVisible(false);
		dispose();
		}
	// Variables declaration - do not modify//GEN-BEGIN:variables
    public javax.swing.JPanel bottomPanel;
    private javax.swing.JScrollPane bottomScroll;
    private javax.swing.JTable bottomTable;
    private javax.swing.JLabel stopBackupLabel;
    private javax.swing.JLabel storageQuotaLabel;
    public javax.swing.JSplitPane splitPane;
    public javax.swing.JPanel topPanel;
    private javax.swing.JScrollPane topScroll;
    private javax.swing.JTable topTable;
    // End of variables declaration//GEN-END:variables
	}
