/*
 * Builds a three-column restore panel, with a full/incremental mode choice, a radio list of VDRs
 * and check boxes for data map nodes of type 1, and fills it through the API. The constructor lays
 * out the columns and starts PanelLoaderThread, which calls the package-private load steps in
 * order while a progress dialog is shown. Each step reads progressDialog.result and records
 * failure in the shared failed flag. Loading gathers reachable VDRs in selectedVdrs, flat
 * DatacenterItem lists in items, boxes in datacenterBoxes and restore entries with their children,
 * then preselects from the server's defaults. applySettings writes the chosen VDR and mode into
 * the restore entries and runs ApplyTask under a new progress dialog.
 */
package ds.operator.dialogs.panels.vdrdialogs;

import ds.api.RestoreEntryRequest;
import ds.api.EntryBatch;
import ds.api.VdrListRequest;
import ds.api.DataMapNode;
import ds.api.RestoreRecord;
import ds.api.ServerEntry;
import ds.api.VdrInfo;
import ds.api.OperationRequest;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.help.HelpTopics;
import ds.util.dialog.DialogHost;
import ds.util.dialog.DialogPanel;
import app.operator.dialogs.panels.ProgressDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public final class RestoreVdrPanel extends DialogPanel {

	/**
	 * The loader thread started at the end reads and fills the fields set here, so every
	 * collection and component must exist before t.start().
	 */
	public RestoreVdrPanel(DialogHost dialog,
			ApiClient api,
			long vcId,
			long clusterId,
			long vdrId) {	
		this.dialog = dialog;
		this.api = api;
		this.vcId = vcId;
		this.clusterId = clusterId;
		this.vdrId = vdrId;
		this.currentRestoreId = 0;
		this.pending = false;
		this.vdrChecked = false;
		this.failed = false;
		this.vdrRadioEntries = new ArrayList();
		this.datacenterBoxes = new HashMap();
		this.items = new ArrayList();
		this.restoreEntries = new ArrayList();
		vdrGroup = new ButtonGroup();
		restoreModeGroup = new ButtonGroup();
		restoreModePanel = new JPanel();
		fullRestoreButton = new JRadioButton();
		incrementalRestoreButton = new JRadioButton();
		vdrScrollPane = new JScrollPane();
		vdrPanel = new JPanel();
		datacenterScrollPane = new JScrollPane();
		datacenterPanel = new JPanel();
		setLayout(new GridBagLayout());
		ResourceBundle bundle = ResourceBundle.getBundle("ds/errmsg/OperatorMsg");
		restoreModePanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("dialog.rvdrconfig.vcenter.panel.restore.title")));
		restoreModePanel.setLayout(new GridBagLayout());
		restoreModeGroup.add(fullRestoreButton);
		// Full restore starts selected; selectRestoreEntries may switch to incremental based on
		// the first restore entry.
		fullRestoreButton.setSelected(true);
		fullRestoreButton.setText(bundle.getString("dialog.rvdrconfig.vcenter.restore.full"));
		fullRestoreButton.addActionListener(new FullRestoreListener(this));
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		// NORTHWEST and BOTH keep each column pinned to the top left.
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1D;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		restoreModePanel.add(fullRestoreButton, gridBagConstraints);
		restoreModeGroup.add(incrementalRestoreButton);
		incrementalRestoreButton.setText(bundle.getString("dialog.rvdrconfig.vcenter.restore.incremental"));
		incrementalRestoreButton.addActionListener(new IncrementalRestoreListener(this));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1D;
		// Only the second row takes spare height, so both mode buttons stay at the top.
		gridBagConstraints.weighty = 0.1D;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		restoreModePanel.add(incrementalRestoreButton, gridBagConstraints);
		// All three columns use weightx and weighty 0.1, so spare space is split equally among
		// them.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1D;
		gridBagConstraints.weighty = 0.1D;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		add(restoreModePanel, gridBagConstraints);
		vdrScrollPane.setBorder(BorderFactory.createTitledBorder(bundle.getString("dialog.rvdrconfig.vcenter.panel.vdr.title")));
		// Long VDR names never get a horizontal scroll bar.
		vdrScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		vdrPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		vdrPanel.setLayout(new GridBagLayout());
		vdrScrollPane.setViewportView(vdrPanel);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1D;
		gridBagConstraints.weighty = 0.1D;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		add(vdrScrollPane, gridBagConstraints);
		datacenterScrollPane.setBorder(BorderFactory.createTitledBorder(bundle.getString("dialog.rvdrconfig.vcenter.panel.datacenter.title")));
		datacenterPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		datacenterPanel.setLayout(new GridBagLayout());
		datacenterScrollPane.setViewportView(datacenterPanel);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1D;
		gridBagConstraints.weighty = 0.1D;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		add(datacenterScrollPane, gridBagConstraints);
		// The dialog must exist before the loader starts, because every load step reads
		// progressDialog.result.
		this.progressDialog = new ProgressDialog(this.dialog, Messages.get("dialog.rvdrconfig.vcenter.loading.title"));
		PanelLoaderThread t = new PanelLoaderThread(this);
		t.start();
		this.progressDialog.setVisible(true);
		// A result of 0 marks the load as cut short. The loader steps check the same value and
		// also set failed.
		if(progressDialog.result == 0) {
			failed = true;
		}
	}
	
	@Override
	public final String getDescription() {
		return Messages.get("vdr.configure.vcenter.description");
	}
	
	/**
	 * Only items of type 1 get a box. A selectable box reads "server/node". A disabled one shows
	 * "server (node)" inside htmlPrefix/htmlSuffix so long text wraps. gridy is the panel's
	 * current component count, so each box lands on the next free row. The box is then registered
	 * in datacenterBoxes under its item.
	 */
	private void addDatacenterCheckBox(DatacenterItem item, boolean isSelectable) {
		if(item.type == 1) {
			JCheckBox box = new JCheckBox();
			box.setEnabled(isSelectable);
			if(isSelectable) {
				box.setText(item.serverName + '/' + item.nodeName);
			} else {
				box.setText(item.serverName);
				box.setText(htmlPrefix + item.serverName + " (" + item.nodeName + ")" + htmlSuffix);
			}
			box.setSelected(false);
			box.addActionListener(new DatacenterBoxListener(this));
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = datacenterPanel.getComponentCount();
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.weightx = 0.1D;
			gridBagConstraints.weighty = 0.0D;
			gridBagConstraints.insets = new Insets(3, 3, 3, 3);
			datacenterPanel.add(box, gridBagConstraints);
			datacenterBoxes.put(item, box);
		}
	}

	/**
	 * A key of 0 falls back to defaultKey. A key still at or below 0 selects the first enabled
	 * button in list order. A positive key selects the button whose VdrInfo id matches, whether
	 * enabled or not, and no match leaves the selection unchanged. Example: with entries [id 5
	 * disabled, id 7 enabled], key -1 selects id 7. With no defaults loaded, defaultKey is 0, so
	 * key 0 behaves like -1.
	 */
	private void selectVdr(long key) {
		if(key == 0) {
			key = defaultKey;
		}
		for(int i = 0; i < vdrRadioEntries.size(); i++) {
			Map.Entry entry = (Map.Entry) vdrRadioEntries.get(i);
			VdrInfo vdr = (VdrInfo) entry.getKey();
			JRadioButton box = (JRadioButton) entry.getValue();
			if(key <= 0 && box.isEnabled()) {
				box.setSelected(true);
				return;
			}
			if(key == vdr.id) {
				box.setSelected(true);
				return;
			}
		}
	}

	/**
	 * Checks every box whose server id and node name both match, so duplicate items are all
	 * checked. A null name, when the server has no defaults, checks none.
	 */
	private void selectDatacenterBox(long id, String name) {
		// datacenterBoxes is a HashMap, so boxes are visited in no fixed order.
		Iterator it = datacenterBoxes.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			DatacenterItem item = (DatacenterItem) entry.getKey();
			JCheckBox box = (JCheckBox) entry.getValue();
			if(item.serverId == id && item.nodeName.equals(name)) {
				box.setSelected(true);
			}
		}
	}

	/**
	 * Returns the VdrInfo paired with the first selected radio button in list order. When none is
	 * selected it returns a new empty VdrInfo, so callers never get null.
	 */
	public final VdrInfo getSelectedVdr() {
		VdrInfo u = new VdrInfo();
		for(int i = 0; i < vdrRadioEntries.size(); i++) {
			Map.Entry entry = (Map.Entry) vdrRadioEntries.get(i);
			VdrInfo vdr = (VdrInfo) entry.getKey();
			JRadioButton box = (JRadioButton) entry.getValue();
			if(box.isSelected()) {
				return vdr;
			}
		}
		return u;
	}

	/**
	 * Collects the items of checked boxes, whether checked by the user or by selectDatacenterBox.
	 * The order follows the HashMap, not the screen.
	 */
	private List getSelectedDatacenters() {
		List list = new ArrayList();
		Iterator it = datacenterBoxes.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			DatacenterItem item = (DatacenterItem) entry.getKey();
			JCheckBox box = (JCheckBox) entry.getValue();
			if(box.isSelected()) {
				list.add(item);
			}
		}
		return list;		
	}

	/**
	 * For each checked box, adds every type 2 item in items whose serverName equals the box's
	 * serverName and whose parentName equals the box's nodeName. Example: a checked box for server
	 * "s1" and node "v1" picks the type 2 items loaded from s1 under the type 1 node "v1". An item
	 * that matches two checked boxes is added twice.
	 */
	public final List getSelectedItems() {
		List list = new ArrayList();
		List vsphere = getSelectedDatacenters();
		Iterator it = vsphere.iterator();
		while(it.hasNext()) {
			DatacenterItem selected = (DatacenterItem) it.next();		
			String vSphereName = selected.nodeName;
			String serverName = selected.serverName;
			Iterator itemIt = items.iterator();
			while(itemIt.hasNext()) {
				DatacenterItem item = (DatacenterItem) itemIt.next();
				if(item.serverName.compareTo(serverName) == 0) {
					if(item.parentName.compareTo(vSphereName) == 0) {
						if(item.type == 2) {
							list.add(item);
						}
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * Returns the run of type 6 items that directly follow the first type 2 item whose nodeName
	 * equals datacenterName, and writes datacenterName into those shared items. "<Global>" is
	 * first replaced by globalValue from loadDefaults. A null name, or "<Global>" with no global
	 * value, yields an empty list. Example: with items [2 "DC1", 6 a, 6 b, 3 h] and "DC1", the
	 * result holds a and b, sorted in reverse natural order.
	 */
	public final List getItemsFor(String datacenterName) {
		List list = new ArrayList();
		if(datacenterName == null) {
			return list;
		}
		if(datacenterName.equals("<Global>")) {
			datacenterName = globalValue;
			if(datacenterName == null) {
				return list;
			}
		}
		// look through the items for the specified datacenter name
		for(int i = 0; i < items.size(); i++) {
			DatacenterItem item = (DatacenterItem) items.get(i);
			if(item.type == 2) {
				if(item.nodeName.compareTo(datacenterName) == 0) {
					// Steps past the matched item. The scan ends at the first item that is not
					// type 6, or at the end of items.
					i++;
					if(i < items.size()) {
						item = (DatacenterItem) items.get(i);
						while(item.type == 6) {
							item.datacenterName = datacenterName;
							list.add(item);
							i++;
							if(i < items.size()) {
								item = (DatacenterItem) items.get(i);
							} else {
								break;
							}
						}
					}
					// Only the first matching datacenter is used.
					break;
				}
			}
		}
		Collections.sort(list, Collections.reverseOrder());
		return list;
	}

	/**
	 * Fills items and the datacenter column from one server's data map through the given VDR,
	 * calling OPEN, GET_DATA_MAP and CLOSE on the same request. It returns false as soon as a step
	 * leaves error text, or when anything throws, in which case the exception is logged.
	 * VdrCheckThread calls it and reports the request's error text.
	 */
	final boolean loadItems(OperationRequest request,
			ServerEntry selected,
			VdrInfo vdr) {
		request.firstId = vdr.id;
		request.secondId = selected.id;
		try {
			api.execute(request, OperationRequest.OPEN);
			if(MessageDialogs.hasText(request)) { // error
				return false;
			} else {
				api.execute(request, OperationRequest.GET_DATA_MAP);
				if(MessageDialogs.hasText(request)) { // error
					return false;
				} else {
					// Any nonzero thirdId takes the else branch, which shows request.message
					// instead of the data map.
					if(request.thirdId == 0l) {
						String vSphereName = "";
						int i = 0;
						// vSphereName holds the name of the latest type 1 node, and each following
						// node is stored under it as parent. A type 4 node is dropped along with
						// the node right after it. Example: nodes typed [1 "v", 4, 2 "x", 2 "dc"]
						// keep v and dc, and x is skipped with the type 4 node.
						while(i < request.results.size()) {
							DataMapNode node = (DataMapNode) request.results.get(i);
							if(node.type == 1l) {
								vSphereName = node.name;
							}
							DatacenterItem item = new DatacenterItem(selected, node, vSphereName);
							if(item.type == 4) {
								// skip the node that follows it
								i++;
							} else {
								items.add(item);
								// Every kept item goes to items, but addDatacenterCheckBox draws a
								// box only for type 1.
								addDatacenterCheckBox(item, true);
							}
							i++;
						}	
					} else { // only the server's message is shown, as a disabled entry
						DataMapNode messageNode = new DataMapNode();
						messageNode.type = 1;
						messageNode.name = request.message;
						// The message becomes a disabled box and is not added to items.
						addDatacenterCheckBox(new DatacenterItem(selected, messageNode, request.message), false);
					}
					// CLOSE is sent only after GET_DATA_MAP succeeded.
					api.execute(request, OperationRequest.CLOSE);
					if(MessageDialogs.hasText(request)) { // error
						return false;
					}
				}
			}
			return true;
		}
		catch(Exception e) {
			ErrorLogger.log(e);
		}
		return false;
	}

	/**
	 * Rebuilds items from scratch for every checked box. For each one it asks the first VDR in
	 * selectedVdrs for the nodes and hosts under that box's node name, calling OPEN, GET_NODES,
	 * GET_HOSTS and CLOSE. Returns true only if, across all boxes together, at least one type 2
	 * and one type 6 item came back, so having no checked box returns false. Error text shows a
	 * warning and returns false. An error on any step except CLOSE also sets failed.
	 */
	final boolean refreshItems() {
		boolean targetFound = false;
		boolean datacenterFound = false;
		List selectedDatacenters = getSelectedDatacenters();
		items.clear();
		for(int s = 0; s < selectedDatacenters.size(); s++) {
			OperationRequest request = new OperationRequest();
			// Index 0 is the VDR that loadDatacenters moved to the front after it succeeded.
			request.firstId = ((VdrInfo) selectedVdrs.get(0)).id;
			request.secondId = ((DatacenterItem) selectedDatacenters.get(s)).serverId;
			request.name = ((DatacenterItem) selectedDatacenters.get(s)).nodeName;
			// currentName is set before RefreshItemsTask is posted to the event thread.
			currentName = request.name;
			if(progressDialog.result == 0) {
				failed = true;
				return false;
			}
			SwingUtilities.invokeLater(new RefreshItemsTask(this));
			// Exceptions from execute are dropped here; only error text left on the request counts
			// as a failure.
			try {			
				api.execute(request, OperationRequest.OPEN);
			}
			catch(Exception e) {
			}
			if(MessageDialogs.hasText(request)) { // error
				MessageDialogs.showApiWarning(this, request);
				failed = true;
				return false;
			}
			try {
				api.execute(request, OperationRequest.GET_NODES);
			}
			catch(Exception e) {
			}
			if(MessageDialogs.hasText(request)) { // error
				MessageDialogs.showApiWarning(this, request);
				failed = true;
				return false;
			}
			for(int i = 0; i < request.results.size(); i++) {
				DatacenterItem item = new DatacenterItem((DatacenterItem) selectedDatacenters.get(s), (DataMapNode) request.results.get(i), ((DatacenterItem) selectedDatacenters.get(s)).parentName);
				
				// The same rule as in loadItems applies: a type 4 node and the node after it are
				// both skipped.
				if(item.type == 4) { // skip the node that follows it
					i++;
				} else {
					if(item.type == 2) {
						datacenterFound = true;
					} else if(item.type == 6) {
						targetFound = true;
					}
					items.add(item);
				}
			}
			try {
				api.execute(request, OperationRequest.GET_HOSTS);
			}
			catch(Exception e) {
			}
			if(MessageDialogs.hasText(request)) { // error
				MessageDialogs.showApiWarning(this, request);
				failed = true;
				return false;
			}
			for(int i = 0; i < request.results.size(); i++) {
				DataMapNode esx = (DataMapNode) request.results.get(i);
				// Hosts are appended after that server's nodes, each built from the host's name,
				// version and type cast to int, plus the constant 3.
				DatacenterItem item = new DatacenterItem((DatacenterItem) selectedDatacenters.get(s),
						((DatacenterItem) selectedDatacenters.get(s)).parentName,
						esx.name,
						(int) esx.version,
						(int) esx.type,
						3);
				items.add(item);
			}
			try {
				api.execute(request, OperationRequest.CLOSE);
			}
			catch(Exception e) {
			}
			// A CLOSE error warns and returns false but leaves failed unset.
			if(MessageDialogs.hasText(request)) { // error
				MessageDialogs.showApiWarning(this, request);
				return false;
			}
		}
		if(datacenterFound && targetFound) {
			return true;
		}
		return false;
	}

	/**
	 * Returns "name:version" from the first result with the same name, or just the name if none
	 * matches. Example: name "alpha" and a result alpha with version "2" give "alpha:2".
	 */
	private static String describeVdr(VdrListRequest list, Map.Entry entry) {
		String key = ((VdrInfo) entry.getKey()).name;
		for(int i = 0; i < list.results.size(); i++) {
			VdrInfo value = list.get(i);
			if(value.name.equals(key)) {
				return key + ":" + value.version;
			}
		}
		return key;
	}

	@Override
	public final String getHelpId() {
		return HelpTopics.VCENTER_RESTORE_VDR;
	}

	@Override
	public final boolean isFinishEnabled() {
		return true;
	}
	
	/**
	 * Only resets vdrChecked; radio and box selections stay as they are.
	 */
	@Override
	public final boolean clearSelection() {
		vdrChecked = false;
		return true;
	}

	/**
	 * Refuses to continue when no box is checked. Each restore entry's own record gets the
	 * selected VDR id and mode bit 0x04, set for incremental and cleared for full; child records
	 * keep the values they were loaded with. Example: flags 0x05 become 0x01 under full restore.
	 * ApplyTask then runs under a fresh progress dialog. A result of 0, or dataLoaded being false,
	 * makes this return false.
	 */
	@Override
	public final boolean applySettings() {
		if(getSelectedDatacenters().size() == 0) {
			MessageDialogs.showMessage(dialog, Messages.get("dialog.rvdrconfig.vcenter.select.datacenter"));
			return false;
		}
		final long vdrKey = getSelectedVdr().id;
		for(int i = 0; i < restoreEntries.size(); i++) {
			RestoreEntry entry = (RestoreEntry) restoreEntries.get(i);
			entry.record.vdrId = vdrKey;
			if(incrementalRestoreButton.isSelected()) {
				entry.record.flags |= 0x04;
			} else {
				if(fullRestoreButton.isSelected()) {
					// 0xFFFFFFFB keeps every bit except 0x04.
					entry.record.flags &= 0xFFFFFFFB;
				}
			}
		}
		// A new dialog replaces the loading one, so its result reflects only this run.
		progressDialog = new ProgressDialog(dialog, Messages.get("dialog.rvdrconfig.vcenter.loading.title"));
		ApplyTask task = new ApplyTask(this);
		task.start();
		progressDialog.setVisible(true);
		if(progressDialog.result == 0) {
			failed = true;
			return false;
		}
		if(!dataLoaded) {
			MessageDialogs.showMessage(dialog, Messages.get("dialog.rvdrconfig.vcenter.loading.datacenter.no.data"));
			return false;
		}
		return true;
	}
	
	public final long getSelectedVdrId() {
		return getSelectedVdr().id;
	}

	/**
	 * Estimates width as font size times character count: the title plus 30, then each radio label
	 * plus 15, keeping the largest value. Example: font size 12 and a 20-character title give 270,
	 * and a 25-character label then gives 315, which replaces it. The casts assume the panel holds
	 * only the two mode buttons.
	 */
	final void sizeRestoreModePanel() {
		if(progressDialog.result == 0) {
			failed = true;
			return;	
		}
		// we set the panel's size to that of the title
		int w = (restoreModePanel.getFont().getSize() * Messages.get("dialog.rvdrconfig.vcenter.panel.restore.title").length()) + 30;
		Dimension d = new Dimension(w, restoreModePanel.getHeight());
		restoreModePanel.setMinimumSize(d);
		restoreModePanel.setPreferredSize(d);
		// we check the size of the components of this panel against the title
		Component con[] = restoreModePanel.getComponents();
		for(int i = 0; i < con.length; i++) {
			Component c = con[i];
			w = (((JRadioButton) c).getFont().getSize() * ((JRadioButton) c).getText().length()) + 15;
			if(w > restoreModePanel.getMinimumSize().width) {
				d = new Dimension(w, restoreModePanel.getHeight());
				restoreModePanel.setMinimumSize(d);
				restoreModePanel.setPreferredSize(d);
			}
		}
	}

	/**
	 * Lists every VDR and adds one radio button per VDR to vdrGroup, at row i in list order,
	 * recording each VdrInfo/button pair in vdrRadioEntries. Later steps rely on that order. An
	 * API error text shows a warning and sets failed before any button is added.
	 */
	final void loadVdrList() {
		if(progressDialog.result == 0) {
			failed = true;
			return;	
		}
		// we set the panel's size to that of the title
		int w = (vdrPanel.getFont().getSize() * Messages.get("dialog.rvdrconfig.vcenter.panel.vdr.title").length()) + 30;
		vdrScrollPane.setSize(w, vdrScrollPane.getHeight());
		vdrPanel.setSize(w, vdrScrollPane.getHeight() + 100);
		VdrListRequest list = new VdrListRequest();		
		try {
			api.execute(list, VdrListRequest.LIST);
		}
		catch(Exception e) {
			
		}
		if(MessageDialogs.hasText(list)) { // error
			MessageDialogs.showApiWarning(this, list);
			failed = true;
			return;
		} else {
			// Cycle through the VDRs
			for(int i = 0; i < list.results.size(); i++) {
				JRadioButton box;
				GridBagConstraints gridBagConstraints;
				boolean lastRow = (i == (list.results.size() - 1));
				final VdrInfo vdr = (VdrInfo) list.results.get(i);
				// we add a radio button for each VDR
				box = new JRadioButton();
				vdrGroup.add(box);
				box.setText(vdr.name);
				box.setSelected(false);
				box.addActionListener(new VdrRadioListener(this));				
				gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.gridx = 0;
				gridBagConstraints.gridy = i;
				gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
				gridBagConstraints.weightx = 0.1D;
				// Only the last row takes spare height, which keeps the buttons packed at the top.
				gridBagConstraints.weighty = lastRow ? 0.1D : 0.0D;
				gridBagConstraints.insets = new Insets(3, 3, 3, 3);
				vdrPanel.add(box, gridBagConstraints);
				vdrRadioEntries.add(new AbstractMap.SimpleEntry(vdr, box));
			}
			// All buttons are still enabled at this point, so -1 selects the first VDR.
			// checkVdrConnections runs later.
			selectVdr(-1);
		}
	}

	/**
	 * Reads the default record for this vcId, clusterId and vdrId and uses only the first result.
	 * With no results the defaults keep their field values, null names and zero ids, so selectVdr
	 * falls back to the first enabled button. Unlike the other steps, it does not check
	 * progressDialog.result.
	 */
	final void loadDefaults() {
		// retrieve the default VDR and target
		RestoreEntryRequest request = new RestoreEntryRequest();
		request.firstId = vcId;
		request.secondId = clusterId;
		request.thirdId = vdrId;
		request.fourthId = 0;
		try {
			api.execute(request, RestoreEntryRequest.GET_DEFAULT);
		}
		catch(Exception e2) {
			
		}
		if(MessageDialogs.hasText(request)) { // error
			MessageDialogs.showApiWarning(this, request);
			failed = true;
			return;
		}
		if(request.results.size() != 0) {
			final RestoreRecord entry = (RestoreRecord) request.results.get(0);
			globalValue = entry.globalName;
			defaultValue = entry.value;
			defaultTarget = entry.target;
			defaultId = entry.serverId;
			defaultName = entry.nodeName;
			defaultKey = entry.vdrId;
		}
	}

	/**
	 * Sends every listed VdrInfo with CHECK_CONNECTIONS. A result with bit 1 clear disables the
	 * radio button whose text equals its name and adds its version to the label. A result with bit
	 * 1 set is appended to selectedVdrs, except the one whose id is defaultKey, which goes to the
	 * front. If none is available, a message lists all VDRs and failed is set. An API error text
	 * only shows a warning and does not set failed.
	 */
	final void checkVdrConnections() {
		if(progressDialog.result == 0) {
			failed = true;
			return;	
		}
		try {
			VdrListRequest list = new VdrListRequest();		
			for(int i = 0; i < vdrRadioEntries.size(); i++) {
				Map.Entry entry = (Map.Entry) vdrRadioEntries.get(i);
				list.inputs.add(entry.getKey());
			}
			api.execute(list, VdrListRequest.CHECK_CONNECTIONS);
			if(MessageDialogs.hasText(list)) { // error
				MessageDialogs.showApiWarning(this, list);
				return;
			} else { // Cycle through the checked VDRs
				boolean noVdrs = true;
				for(int i = 0; i < list.results.size(); i++) {
					final VdrInfo vdr = list.get(i);
					if((vdr.flags & 1) == 0) { // not available
						final String vdrName = vdr.name;
						final String version = vdr.version;
						// disable the matching radio button and show its version
						final Component[] vdrPanelComponents = vdrPanel.getComponents();
						for(int j = 0; j < vdrPanelComponents.length; j++) {
							Component c = vdrPanelComponents[j];
							if(c instanceof JRadioButton) {
								if(((JRadioButton) c).getText().equals(vdrName)) {
									c.setEnabled(false);
									if(version != null && version.length() > 0) {
										((JRadioButton) c).setText(htmlPrefix + ((JRadioButton) c).getText() + " (" + version + ")" + htmlSuffix);
									}
									break;
								}
							}
						}
					} else { // available, the default one goes first
						noVdrs = false;
						if(vdr.id == defaultKey)
							selectedVdrs.add(0, vdr);
						else
							selectedVdrs.add(vdr);
					}
				}
				if(!noVdrs) {
					return;
				}
				// Example: with three unavailable VDRs the text reads "a:1; b:2; c" when c has no
				// same-named result.
				if(vdrRadioEntries.size() == 1) {
					Map.Entry entry = (Map.Entry) vdrRadioEntries.get(0);
					MessageDialogs.showMessage(dialog, Messages.format("dialog.rvdrconfig.vcenter.vdr.connection.novdr.single", describeVdr(list, entry)));
				} else if (vdrRadioEntries.size() > 1) {
					// make the list
					Map.Entry entry = (Map.Entry) vdrRadioEntries.get(0);
					StringBuilder builder = new StringBuilder(describeVdr(list, entry));
					for(int i = 1; i < vdrRadioEntries.size(); i++) {
						entry = (Map.Entry) vdrRadioEntries.get(i);
						builder.append("; ");
						builder.append(describeVdr(list, entry));
					}
					MessageDialogs.showMessage(dialog, Messages.format("dialog.rvdrconfig.vcenter.vdr.connection.novdr.multiple", builder.toString()));
				}
				failed = true;
				return;
			}
		}
		catch(Exception e3) {
			failed = true;
			// An exception without a message formats the connection error with an empty argument.
			if(e3.getMessage() == null) {
				MessageDialogs.showMessage(dialog, Messages.format("dialog.rvdrconfig.vcenter.vdr.connection.error", ""));
			} else {
				MessageDialogs.showMessage(dialog, e3.getMessage());
			}
		}
	}

	/**
	 * Lists server entries and, for each entry of type 0, tries the VDRs in selectedVdrs in order
	 * through VdrCheckThread until one loads its data map; other types are skipped. A server that
	 * no VDR can load sets failed and shows the collected error summaries, but the loop continues
	 * with the next server. An empty batch, or an empty items list afterwards, shows the no-data
	 * message and sets failed.
	 */
	final void loadDatacenters() {
		if(progressDialog.result == 0) {
			failed = true;
			return;	
		}
		// we set the panel's size to that of the title
		int w = (datacenterPanel.getFont().getSize() * Messages.get("dialog.rvdrconfig.vcenter.panel.datacenter.title").length()) + 30;
		datacenterScrollPane.setSize(w, datacenterScrollPane.getHeight());
		datacenterPanel.setSize(w, datacenterScrollPane.getHeight() + 100);
		EntryBatch batch = new EntryBatch();
		try {
			api.execute(batch, EntryBatch.LIST);
		}
		catch(Exception e) {
			
		}
		if(MessageDialogs.hasText(batch)) { // error
			MessageDialogs.showApiWarning(this, batch);
			failed = true;
			return;
		} else if(batch.results.size() == 0) {
			MessageDialogs.showMessage(dialog, Messages.get("dialog.rvdrconfig.vcenter.loading.esx.panel.no.data"));
			failed = true;
			return;
		} else {
			datacenterLoop:
			for(int i = 0; i < batch.results.size(); i++) {
				ServerEntry entry = batch.get(i);		
				if(entry.type == 0) { // we populate the data map of this entry
					currentName = entry.name;
					if(progressDialog.result == 0) {
						failed = true;
						return;	
					}
					// currentName is set before DatacenterLoadTask is posted.
					SwingUtilities.invokeLater(new DatacenterLoadTask(this));
					// try the checked VDRs in turn until one populates the data map
					if(!selectedVdrs.isEmpty()) {
						String[] errors = new String[selectedVdrs.size()];
						boolean[] ok = new boolean[selectedVdrs.size()];
						for(int j = 0; j < selectedVdrs.size(); j++) {
							final VdrCheckThread thread = new VdrCheckThread(this, j, entry, ok, errors);
							thread.start();
							try {
								// join returns after at most 120000 ms without stopping the
								// thread, and ok[j] is read at that point.
								thread.join(120000);
							}
							catch(Exception e) {
							
							}
							if (ok[j]) {
								// place the succesful VDR on the top of the list
								if (j != 0) {
									final VdrInfo vdr = (VdrInfo) selectedVdrs.get(j);
									selectedVdrs.remove(j);
									selectedVdrs.add(0, vdr);
								}
								continue datacenterLoop;
							}
						}
						failed = true;
						String error = "";
						// Each VDR's summary goes on its own line, and slots with no summary are
						// skipped.
						for(int j1 = 0; j1 < errors.length; j1++) {
							if(errors[j1] != null)
								error += errors[j1] + "\n";
						}
						if (error.isEmpty() == false)
							MessageDialogs.showMessage(dialog, error);
						continue;
					} else {
						// With no reachable VDR, every type 0 server sets failed.
						failed = true;
						continue;
					}
				}
			}
			if(items.size() == 0) {
				MessageDialogs.showMessage(dialog, Messages.get("dialog.rvdrconfig.vcenter.loading.esx.panel.no.data"));
				failed = true;
				return;
			}
			// A zero-size filler in the next row with weighty 0.1 absorbs spare height, so the
			// boxes stay at the top.
			JPanel fill = new JPanel();
			fill.setMinimumSize(new Dimension(0,0));
			fill.setPreferredSize(new Dimension(0,0));
			fill.setMaximumSize(new Dimension(0,0));
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = datacenterPanel.getComponentCount();
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.weightx = 0.1D;
			gridBagConstraints.weighty = 0.1D;
			gridBagConstraints.insets = new Insets(0, 0, 0, 0);
			datacenterPanel.add(fill, gridBagConstraints);
		}
	}

	/**
	 * Lists restore records for vcId, clusterId and the given key, then groups the flat result so
	 * that each top record is followed by childCount child records. Example: [A with 2 children,
	 * a1, a2, B with 0] yields A holding a1 and a2, then B. childCount must not run past the end
	 * of the results. resultId is kept in currentRestoreId.
	 */
	final void loadRestoreEntries(long key) {
		if(progressDialog.result == 0) {
			failed = true;
			return;	
		}
		
		// now retrieve the restore entries
		RestoreEntryRequest req = new RestoreEntryRequest();
		req.firstId = vcId;
		req.secondId = clusterId;
		req.thirdId = key;
		req.fourthId = 0;
		try {			
			api.execute(req, RestoreEntryRequest.LIST);
		}
		catch(Exception e) {
			
		}
		if(MessageDialogs.hasText(req)) { // error
			MessageDialogs.showApiWarning(this, req);
			failed = true;
			return;
		}
		// each entry is followed by its child records
		for(int j = 0; j < req.results.size(); j++) {
			final RestoreEntry entry = new RestoreEntry((RestoreRecord) req.results.get(j));
			for(int j1 = 0; j1 < entry.record.childCount; j1++) {
				entry.children.add((RestoreRecord) req.results.get(j + j1 + 1));
			}
			// Skips the child records just consumed.
			j += entry.record.childCount;
			restoreEntries.add(entry);
		}
		currentRestoreId = req.resultId;
	}

	/**
	 * The first entry chooses the VDR and the mode, where bit 0x04 means incremental. Every entry
	 * checks the box matching its server id and node name; an id of 0 is replaced by defaultId and
	 * a null or empty name by defaultName. Example: serverId 0 with nodeName "" checks the box for
	 * (defaultId, defaultName). With no entries, the defaults are selected directly.
	 */
	final void selectRestoreEntries() {
		if(progressDialog.result == 0) {
			failed = true;
			return;	
		}
		
		// select the VDR, restore mode and datacenters of the restore entries
		RestoreEntry entry;
		for(int i = 0; i < restoreEntries.size(); i++) {
			entry = (RestoreEntry) restoreEntries.get(i);
			if(i == 0) {
				selectVdr(entry.record.vdrId);
				if((entry.record.flags & 0x04) != 0) {
					// incremental mode
					incrementalRestoreButton.setSelected(true);
				} else {
					fullRestoreButton.setSelected(true);
				}
			}
			long id = entry.record.serverId;
			String name = entry.record.nodeName;
			if(id == 0) {
				id = defaultId;
			}
			if(name == null || name.isEmpty()) {
				name = defaultName;
			}
			selectDatacenterBox(id, name);
		}
		if(restoreEntries.size() == 0) {
			selectVdr(defaultKey);
			selectDatacenterBox(defaultId, defaultName);
		}
	}

	void fullRestoreActionPerformed(ActionEvent event) {
	}

	void incrementalRestoreActionPerformed(ActionEvent event) {
	}
	
	DialogHost dialog;
	
	ApiClient api;
	
	long vcId;
	
	long clusterId;
	
	/**
	 * Used for the defaults and restore-entry queries, regardless of which VDR is picked on
	 * screen.
	 */
	protected final long vdrId;
	
	long currentRestoreId;
	
	private boolean pending;
	
	/**
	 * Set by DatacenterBoxListener on any box action and cleared only by clearSelection.
	 */
	boolean vdrChecked;
	
	/**
	 * Set true by any failing step or by a progress result of 0; in the shown code only the
	 * constructor sets it false.
	 */
	public boolean failed;
	
	/**
	 * Reachable VDRs. Index 0 is tried first by loadDatacenters and used by refreshItems.
	 */
	List selectedVdrs = new ArrayList();
	
	/**
	 * SimpleEntry pairs of VdrInfo and its radio button, in list order.
	 */
	List vdrRadioEntries;
	
	/**
	 * Each type 1 DatacenterItem mapped to its check box.
	 */
	private Map datacenterBoxes;
	
	/**
	 * Flat DatacenterItem list in load order, filled from VdrCheckThread threads. getItemsFor
	 * relies on type 6 items directly following their type 2 item.
	 */
	List items;
	
	List restoreEntries;
	
	/**
	 * Replaced by applySettings; the load steps read its result.
	 */
	ProgressDialog progressDialog;
	
	String currentName;

	boolean dataLoaded;
	
	/**
	 * Stands in for "<Global>" in getItemsFor.
	 */
	String globalValue;
	
	String defaultValue;
	
	String defaultTarget;
	
	long defaultId;
	
	String defaultName;
	
	/**
	 * Id of the default VDR, or 0 when no defaults were returned.
	 */
	long defaultKey;
	
	/**
	 * The 300-wide HTML paragraph lets long labels wrap instead of widening the column.
	 */
	String htmlPrefix = "<html><body><p width=300>";
	
	String htmlSuffix = "</p><body></html>";
	
	private ButtonGroup restoreModeGroup;

	ButtonGroup vdrGroup;

	JPanel vdrPanel;

	JPanel restoreModePanel;

	JPanel datacenterPanel;

	JRadioButton fullRestoreButton;

	JRadioButton incrementalRestoreButton;

	JScrollPane vdrScrollPane;

	JScrollPane datacenterScrollPane;
}
