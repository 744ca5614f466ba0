/*
 * Shows the block entries that the API server returns for one storage path in a sortable,
 * single-selection table, and lets the operator act on the selected entry. Both constructors lead
 * into initialize. It builds the form and hides the edit buttons unless mode is 0. It also wires a
 * selection listener that enables buttons from the selected entry's flags and reference count, and
 * it ends by calling loadData. loadData sends a BlockRequest with the stored mode, path and delta
 * id, then fills the model from the reply; Refresh repeats it. Every button handler maps the
 * selected view row through the sorter to a model row before reading the entry.
 */
package ds.operator.views;

import ds.api.BlockEntry;
import ds.api.BlockRequest;
import ds.api.PlatformBlockRequest;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.help.HelpTopics;
import ds.operator.DSOperator;
import app.operator.dialogs.OwnerWindow;
import ds.operator.tables.SizeRenderer;
import ds.operator.views.table.BlockEntryModel;
import ds.util.TableLayoutSaver;
import ds.util.table.allsorter.RowSorter;

import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 * Zeigt Informationen über die Objekte im Storage.
 */
public final class StorageInfoDialog extends ds.util.windows.BaseDialog
	{
	/** Übernimmt die Daten */
	BlockEntryModel entries= new BlockEntryModel();
	/** Sortiert das Model, verbindet es mit der Tabelle */
	RowSorter sorter= new RowSorter(this.entries);
	/** Verbindung zum API-Server */
	ApiClient api;
	/** Pfad auf das Element im Storage */
	String storagePath;
	/** Liefert das Hilfethema des Dialogs */
	@Override
	public final String getHelpTopic()	{return HelpTopics.STORAGE_INFO;}
	/** Abfragemodus für den Server */
	private int mode;
	/** Delta-Id für die Abfrage */
	private long deltaId= 0;
	/** Schließen, Optimieren */
	JButton closeButton,optimizeButton;
	private javax.swing.JButton refreshButton;
	/** Wiederherstellen */
	JButton restoreButton;
	/** Lässt den Link des gewählten Objekts prüfen */
	JButton verifyLinkButton;

	/**
	 * Opens a DeltaInfoDialog for the selected entry. It is hidden unless the DEBUG setting
	 * ViewDeltaBlockInfo is "true", and it is enabled only when the entry has bit 0x8000 or 0x4000
	 * set.
	 */
	JButton deltaInfoButton;
	/** Aufruf mit Fenster und Delta-Id, alle Buttons sichtbar */
	public StorageInfoDialog(final java.awt.Frame owner, final boolean modal, final ApiClient api,
		final String storagePath, final int deltaSources, final long deltaId)
		{
		super(owner,true);
		// deltaId has to be stored before initialize, because initialize ends with loadData, which
		// sends it to the server.
		this.deltaId=deltaId;
		// Mode 0 is the only mode that keeps the verify, optimize and restore buttons visible.
		initialize(api, storagePath,0);
		}
	/** Aufruf aus einem Dialog, ohne Bearbeiten-Buttons */
	public StorageInfoDialog(final OwnerWindow owner, final boolean modal,
		final ApiClient api, final String storagePath,int deltaTargets)
		{
		super(owner,true);
		// deltaId keeps its default of 0 here, and mode 2 hides the edit buttons.
		initialize(api, storagePath,2);
		}
	/**
	 * This override does nothing, so calls that try to disable the dialog leave it unchanged.
	 */
	public final void setEnabled(final boolean b) {}
	// Setzt Layout
	private void initialize(final ApiClient api, final String storagePath, int mode)
		{
		this.api=api;
		this.storagePath=storagePath;
		this.mode=mode;
		// initComponents creates the table and every button, so it must run before any of them is
		// used below.
		initComponents();
		pack();
		if(mode!=0)
			{// Bearbeiten-Buttons nur im Modus 0
			verifyLinkButton.setVisible(false);
			optimizeButton.setVisible(false);
			restoreButton.setVisible(false);
			}
		// Both buttons start disabled; only the selection listener turns them on, once a row with
		// the matching flags and reference count is selected.
		optimizeButton.setEnabled(false);
		restoreButton.setEnabled(false);
		// Tabelle Anzeige initialisieren
		table.setDefaultRenderer(Long.class,new SizeRenderer());
		// The table shows the sorter, not the model, so the view row is converted with
		// sorter.toModel before the entry is read; without that, a sorted table would act on the
		// wrong entry.
		table.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener()
			{public final void valueChanged(final javax.swing.event.ListSelectionEvent event)
				{final StorageInfoDialog sid=StorageInfoDialog.this;
				// With no selection, only the optimize and delta buttons are switched off.
				if(sid.table.getSelectedRow()<0) {sid.optimizeButton.setEnabled(false);sid.deltaInfoButton.setEnabled(false);}
				else
					{// Der Button zum sinnvoll Optimieren nur wenn was zu tun ist
					final ds.api.BlockEntry e=sid.entries.entryAt(sid.sorter.toModel(sid.table.getSelectedRow()));
					// For example, flags 0x8020 enable Optimize, while 0x4000 leaves it disabled
					// but still enables the delta button through the wider 0xc000 mask.
					sid.optimizeButton.setEnabled((e.flags&0x8000L)!=0);
					// Verify und Restore nur ohne Referenzen
					sid.verifyLinkButton.setEnabled(e.refCount<=0);
					sid.restoreButton.setEnabled(e.refCount<=0);
					// Der Details-Button für Deltas
					sid.deltaInfoButton.setEnabled((e.flags&0xc000L)!=0);
					}
				}});
		// Fixes the header height at 16 pixels, while the large width lets it span the whole
		// table.
		table.getTableHeader().setPreferredSize(new java.awt.Dimension(32000,16));
		table.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		sorter.install(table);
		ds.util.SwingUtils.addMinimumSizeListenerWindow(this);
		// Feste Spaltenbreite einstellen
		table.getColumnModel().getColumn(0).setPreferredWidth(100);
		table.getColumnModel().getColumn(1).setPreferredWidth(160);
		table.getColumnModel().getColumn(2).setPreferredWidth(160);
		table.getColumnModel().getColumn(3).setPreferredWidth(100);
		table.getColumnModel().getColumn(4).setPreferredWidth(100);
		table.getColumnModel().getColumn(5).setPreferredWidth(60);
		table.getColumnModel().getColumn(6).setPreferredWidth(60);
		table.getColumnModel().getColumn(7).setPreferredWidth(130);
		table.getColumnModel().getColumn(8).setPreferredWidth(130);
		table.getColumnModel().getColumn(9).setPreferredWidth(130);
		table.getColumnModel().getColumn(10).setPreferredWidth(80);
		table.getColumnModel().getColumn(11).setPreferredWidth(80);
		table.getColumnModel().getColumn(12).setPreferredWidth(80);

		table.getColumnModel().getColumn(13).setPreferredWidth(160);
		ds.util.SwingUtils.addMinimumSizeListener(this);
		// The server request runs during construction, before the dialog is shown; errors appear
		// as message dialogs at that point.
		loadData();
		// Buttons gleich breit machen
		ds.util.SwingUtils.equalizeButtonWidths(new JButton[]{refreshButton,closeButton,
			verifyLinkButton,optimizeButton,deltaInfoButton,restoreButton});
		// Der Detail-Button nur wenn Debug eingeschalten
		String bsDetails=ds.util.ConfigRegistry.find(DSOperator.SETTINGS_NAME).config
			.get("DEBUG", "ViewDeltaBlockInfo", "false");
		// Only "true" in any letter case shows the button; a missing key falls back to "false" and
		// hides it.
		if(!bsDetails.toLowerCase().equals("true")) deltaInfoButton.setVisible(false);
		}
	/** Setzt den Titel und wendet das gespeicherte Tabellenlayout an */
	public final void setTitle(final String title)
		{
		super.setTitle(title);
		// The title is passed to the layout saver, so the saved column layout that gets applied
		// depends on the title.
		TableLayoutSaver.apply(this,table,"storage.txt",title,"");
		}
	/** Requestet vom Server die Daten, und damit die Table */
	void loadData()
		{
		try
			{
			BlockRequest bl=new BlockRequest();
			bl.mode=mode;
			bl.path=storagePath;
			// The cast keeps only the low 32 bits of deltaId.
			bl.deltaId=(int)deltaId;
			api.send(bl,BlockRequest.REQUEST_KIND);
			// Any error in the reply is shown first, and the returned blocks are loaded into the
			// model anyway.
			MessageDialogs.showApiError(this,bl);
			entries.load(bl.blocks);
			// Sorts on column 1 before selecting, so row 0 is the first row in sorted order.
			sorter.sort(1,false);
			// Selecting row 0 fires the selection listener, which sets the button states for that
			// entry; an empty result clears the selection instead.
			if(table.getRowCount()>0) table.getSelectionModel().setSelectionInterval(0,0);
			else table.clearSelection();
			}
		catch(Exception e) {ErrorLogger.log(e);MessageDialogs.showMessage(this,e.toString());}
		}

	/** This method is called from within the constructor to initialize the form. */
	private void initComponents()//GEN-BEGIN:initComponents
		{
		buttonPanel=new javax.swing.JPanel();
		verifyLinkButton=new widgets.beans.IconButton();
		deltaInfoButton=new widgets.beans.IconButton();
		optimizeButton=new widgets.beans.IconButton();
		restoreButton=new widgets.beans.IconButton();
		closeButton=new widgets.beans.IconButton();
		infoPanel=new widgets.beans.InfoPanel();
		refreshButton=new widgets.beans.IconButton();
		tableScroll=new javax.swing.JScrollPane();
		table=new javax.swing.JTable();
		// Grid layout: the table sits in row 0 across three columns, the button panel in row 2,
		// and the info panel, Refresh and Close in row 3 at columns 0, 1 and 2.
		getContentPane().setLayout(new java.awt.GridBagLayout());
		addWindowListener(new java.awt.event.WindowAdapter() {
public void windowClosing(java.awt.event.WindowEvent evt) {
closeDialog(evt);
}
public void windowOpened(java.awt.event.WindowEvent evt) {
formWindowOpened(evt);
}
});
		setModal(true);
		buttonPanel.setLayout(new java.awt.GridBagLayout());
		verifyLinkButton.setIcon(ds.pictures.Icons.DETAILS);
		verifyLinkButton.setText(Messages.get("storageinfo.verifylink"));
		verifyLinkButton.addActionListener(new java.awt.event.ActionListener() {
public void actionPerformed(java.awt.event.ActionEvent evt) {
verifyLinkButtonActionPerformed(evt);
}
});
		buttonPanel.add(verifyLinkButton,new java.awt.GridBagConstraints(0,0,1,1,0,0,
			java.awt.GridBagConstraints.WEST,java.awt.GridBagConstraints.NONE,new java.awt.Insets(4,
			4,4,4),0,0));
		deltaInfoButton.setIcon(ds.pictures.Icons.DETAILS);
		deltaInfoButton.setText(Messages.get("storageinfo.view.deltainfo"));
		deltaInfoButton.addActionListener(new java.awt.event.ActionListener() {
public void actionPerformed(java.awt.event.ActionEvent evt) {
deltaInfoButtonActionPerformed(evt);
}
});
		buttonPanel.add(deltaInfoButton,new java.awt.GridBagConstraints(1,0,1,1,0,0,
			java.awt.GridBagConstraints.WEST,java.awt.GridBagConstraints.NONE,new java.awt.Insets(4,
			4,4,4),0,0));
		optimizeButton.setIcon(ds.pictures.Icons.OPTIMIZE);
		optimizeButton.setText(Messages.get("button.optimize"));
		optimizeButton.addActionListener(new java.awt.event.ActionListener() {
public void actionPerformed(java.awt.event.ActionEvent evt) {
optimizeButtonActionPerformed(evt);
}
});
		buttonPanel.add(optimizeButton,new java.awt.GridBagConstraints(2,0,1,1,0,0,
			java.awt.GridBagConstraints.WEST,java.awt.GridBagConstraints.NONE,new java.awt.Insets(4,
			4,4,4),0,0));
		restoreButton.setIcon(ds.pictures.Icons.RESTORE);
		restoreButton.setText(Messages.get("button.restore"));
		restoreButton.addActionListener(new java.awt.event.ActionListener() {
public void actionPerformed(java.awt.event.ActionEvent evt) {
restoreButtonActionPerformed(evt);
}
});
		// Only the restore button has a horizontal weight, so it takes the extra width and the
		// buttons stay packed to the left.
		buttonPanel.add(restoreButton,new java.awt.GridBagConstraints(3,0,1,1,1.0,0,
			java.awt.GridBagConstraints.WEST,java.awt.GridBagConstraints.NONE,new java.awt.Insets(4,
			4,4,4),0,0));
		// The button panel spans three columns and stretches horizontally, so it stays as wide as
		// the table above it.
		getContentPane().add(buttonPanel,new java.awt.GridBagConstraints(0,2,3,1,1.0,0,
			java.awt.GridBagConstraints.CENTER,java.awt.GridBagConstraints.BOTH,new java.awt.Insets(4,
			4,4,4),0,0));
		closeButton.setIcon(ds.pictures.Icons.CLOSE);
		closeButton.setText(Messages.get("button.close"));
		closeButton.addActionListener(new java.awt.event.ActionListener() {
public void actionPerformed(java.awt.event.ActionEvent evt) {
closeButtonActionPerformed(evt);
}
});
		getContentPane().add(closeButton,new java.awt.GridBagConstraints(2,3,1,1,0,0,
			java.awt.GridBagConstraints.CENTER,java.awt.GridBagConstraints.NONE,new java.awt.Insets(4,
			4,4,4),0,0));
		getContentPane().add(infoPanel,new java.awt.GridBagConstraints(0,3,1,1,1.0,0,
			java.awt.GridBagConstraints.WEST,java.awt.GridBagConstraints.NONE,new java.awt.Insets(0,
			0,0,0),0,0));
		refreshButton.setIcon(ds.pictures.Icons.REFRESH);
		refreshButton.setText(Messages.get("button.refresh"));
		refreshButton.addActionListener(new java.awt.event.ActionListener() {
public void actionPerformed(java.awt.event.ActionEvent evt) {
refreshButtonActionPerformed(evt);
}
});
		getContentPane().add(refreshButton,new java.awt.GridBagConstraints(1,3,1,1,0,0,
			java.awt.GridBagConstraints.CENTER,java.awt.GridBagConstraints.NONE,
			new java.awt.Insets(4,4,4,17),0,0));
		tableScroll.setPreferredSize(new java.awt.Dimension(800,350));
		// The table's model is the sorter, which wraps entries; this is why every handler converts
		// rows with sorter.toModel.
		table.setModel(sorter);
		// With automatic resizing off, the preferred column widths set in initialize are kept, and
		// wide tables scroll horizontally.
		table.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
		tableScroll.setViewportView(table);
		getContentPane().add(tableScroll,new java.awt.GridBagConstraints(0,0,3,1,1.0,1.0,
			java.awt.GridBagConstraints.CENTER,java.awt.GridBagConstraints.BOTH,new java.awt.Insets(4,
			4,4,4),0,0));
		}//GEN-END:initComponents
		/** Aktualisieren Taste */
	private void refreshButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_refreshButtonActionPerformed
		{
		loadData();
		}//GEN-LAST:event_refreshButtonActionPerformed
		/** Lässt den Link des gewählten Objekts prüfen */
	private void verifyLinkButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_verifyLinkButtonActionPerformed
		{
		int row=table.getSelectedRow();
		// A return value of -1 means nothing is selected, and the handler does nothing.
		if(row==-1) return;
		BlockEntry entry=entries.entryAt(sorter.toModel(row));
		try
			{
			BlockRequest bl=new BlockRequest();
			// Mode 3 is sent for a single object's path, not the storage path.
			bl.mode=3;
			bl.path=storagePath;
			// The path drops the last character of storagePath and appends the objectID; for
			// example, "abc*" with objectID 7 becomes "abc7".
			bl.path=bl.path.substring(0,bl.path.length()-1);
			bl.path=bl.path+entry.objectID;
			api.send(bl,BlockRequest.REQUEST_KIND);
			// The success message appears only when showApiError returns 0.
			if(MessageDialogs.showApiError(this,bl)==0)
				MessageDialogs.showMessage(this,Messages.get("linksuccessfullyverified"),JOptionPane.INFORMATION_MESSAGE);
			}
		catch(Exception e) {ErrorLogger.log(e);MessageDialogs.showMessage(this,e.toString());}
		}//GEN-LAST:event_verifyLinkButtonActionPerformed
		/** Öffnet den Dialog zum Wiederherstellen des gewählten Objekts */
	private void restoreButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_restoreButtonActionPerformed
		{
		int row=table.getSelectedRow();
		if(row==-1) return;
		BlockEntry entry=entries.entryAt(sorter.toModel(row));
		try
			{
			java.text.MessageFormat format;
			// A PlatformFlag of 2 selects slash separators; any other value selects backslashes.
			// If the property is missing or not an Integer, the exception reaches the catch, which
			// only logs it.
			if(((Integer)api.getServerProperties().get("PlatformFlag")).intValue()==2)
				format=new java.text.MessageFormat("{0,number,integer}/{1,number,integer}/{2,number,integer}/{3,number,integer}/{4,number,integer}/{5,number,integer}.*");
			else
				format=new java.text.MessageFormat("{0,number,integer}\\{1,number,integer}\\{2,number,integer}\\{3,number,integer}\\{4,number,integer}\\{5,number,integer}.*");
			// With integer-only number parsing, a path such as 10/20/30/40/50/60.* on platform 2
			// yields the six numbers 10 to 60. A path that does not match throws a ParseException,
			// which is only logged.
			Object[] parts=format.parse(storagePath);
			RestoreDialog restoreDialog=new RestoreDialog(this,true,api,((Number)parts[0]).longValue(),
				((Number)parts[1]).longValue(),((Number)parts[2]).longValue(),((Number)parts[3]).longValue(),
				((Number)parts[4]).longValue(),((Number)parts[5]).longValue(),entry.objectID,entry.path,
				(entry.flags&0x20L)!=0L);
			restoreDialog.setLocationRelativeTo(this);
			// The dialog stays on dialogStack only while show() blocks for the modal restore
			// dialog.
			dialogStack.add(restoreDialog);
			restoreDialog.show();
			dialogStack.remove(restoreDialog);
			}
		catch(Exception e) {ErrorLogger.log(e);}
		}//GEN-LAST:event_restoreButtonActionPerformed
		/** Optimiert */
	private void optimizeButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_optimizeButtonActionPerformed
		{
		int row=table.getSelectedRow();
		if(row==-1) return;
		BlockEntry entry=entries.entryAt(sorter.toModel(row));
		try
			{
			PlatformBlockRequest bl=new PlatformBlockRequest();
			java.text.MessageFormat format;
			// Uses the same separator choice and path parsing as the restore handler, and fills
			// the request with the six numbers.
			if(((Integer)api.getServerProperties().get("PlatformFlag")).intValue()==2)
				format=new java.text.MessageFormat("{0,number,integer}/{1,number,integer}/{2,number,integer}/{3,number,integer}/{4,number,integer}/{5,number,integer}.*");
			else
				format=new java.text.MessageFormat("{0,number,integer}\\{1,number,integer}\\{2,number,integer}\\{3,number,integer}\\{4,number,integer}\\{5,number,integer}.*");
			Object[] parts=format.parse(storagePath);
			bl.pathId1=((Number)parts[0]).longValue();
			bl.pathId2=((Number)parts[1]).longValue();
			bl.pathId3=((Number)parts[2]).longValue();
			bl.pathId4=((Number)parts[3]).longValue();
			bl.pathId5=((Number)parts[4]).longValue();
			bl.pathId6=((Number)parts[5]).longValue();
			bl.objectID=entry.objectID;
			// The request carries only the six path numbers and the objectID; afterwards the table
			// is not reloaded.
			api.send(bl,PlatformBlockRequest.REQUEST_KIND);
			MessageDialogs.showApiError(this,bl);
			}
		catch(Exception e) {ErrorLogger.log(e);MessageDialogs.showMessage(this,e.toString());}
		}//GEN-LAST:event_optimizeButtonActionPerformed
		/** Schließt das Fenster */
	private void closeDialog(java.awt.event.WindowEvent evt)
		{
		// Runs when the window is closed from its frame, and does the same as the Close button.
		setVisible(false);
		dispose();
		}
		/** Fokus auf die Schließen-Taste */
private void formWindowOpened(java.awt.event.WindowEvent evt)//GEN-FIRST:event_formWindowOpened
	{//GEN-HEADEREND:event_formWindowOpened
	// Focus goes to Close, so pressing Enter right after opening activates it.
	closeButton.requestFocus();
	}//GEN-LAST:event_formWindowOpened
		/** Details zum Delta anzeigen */
private void deltaInfoButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_deltaInfoButtonActionPerformed
	{//GEN-HEADEREND:event_deltaInfoButtonActionPerformed
	try
		{
		// The glass pane is made visible before the row check; the finally block hides it again
		// even on the early return.
		getGlassPane().setVisible(true);
		int row=table.getSelectedRow();
		if(row<0) return;
		BlockEntry entry=entries.entryAt(sorter.toModel(row));
		// The object path is built the same way as in the verify handler: drop the last character,
		// then append the objectID.
		String path=storagePath.substring(0,storagePath.length()-1);
		String objectPath=path+entry.objectID;
		DeltaInfoDialog dialog= new DeltaInfoDialog(this, true, api, objectPath);
		dialog.setLocationRelativeTo(this);
		// childOpened and childClosed bracket the modal setVisible call, which blocks until the
		// delta dialog closes.
		childOpened(dialog);
		dialog.setVisible(true);
		childClosed(dialog);
		}
	catch(Exception e) {ErrorLogger.log(e);}
	finally {getGlassPane().setVisible(false);}
	}//GEN-LAST:event_deltaInfoButtonActionPerformed
		/** Zurueck */
	private void closeButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_closeButtonActionPerformed
		{
		setVisible(false);
		dispose();
		}//GEN-LAST:event_closeButtonActionPerformed
		// Variables declaration - do not modify//GEN-BEGIN:variables
		private javax.swing.JPanel buttonPanel;
		private widgets.beans.InfoPanel infoPanel;
		/**
		 * Package-private so the anonymous selection listener and the handlers can reach it
		 * through the dialog instance.
		 */
		javax.swing.JTable table;
		private javax.swing.JScrollPane tableScroll;
		// End of variables declaration//GEN-END:variables
	}
