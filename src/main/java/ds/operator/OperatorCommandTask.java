/*
 * Runs one operator command, chosen by the numeric ID given at construction, against the operator
 * window reached through the context. run() switches on that ID. Many branches just call one
 * operator method, while others read the node last selected in the tree, resolve it to a product,
 * customer, folder or item, build an API request, send it with operator.client.execute and report
 * the outcome through MessageDialogs. Most dialogs are registered with operator.dialogHost before
 * show() and unregistered after, and several branches end by calling
 * selectionHandler.onSelection(null). actionPerformed hands this same task to a new CommandRunner
 * and starts it.
 */
package ds.operator;

import ds.api.AccountItem;
import ds.api.BackupQuery;
import ds.api.BackupRequest;
import ds.api.BackupSetOwner;
import ds.api.ClientLicense;
import ds.api.ClientQuery;
import ds.api.ClientRequest;
import ds.api.ComboKey;
import ds.api.CustomerRequest;
import ds.api.CustomerUsageQuery;
import ds.api.ExportRequest;
import ds.api.ImportInfo;
import ds.api.ImportListRequest;
import ds.api.ImportRequest;
import ds.api.LicenseQuery;
import ds.api.LicenseStatus;
import ds.api.ModifyItemRequest;
import ds.api.MonitorEntry;
import ds.api.MonitorListRequest;
import ds.api.RemoveClientCheck;
import ds.api.StatsEntry;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.help.HelpTopics;
import app.operator.dialogs.ActivateDialog;
import app.operator.dialogs.BackupConfirmDialog;
import app.operator.dialogs.BackupValidateDialog;
import app.operator.dialogs.BufferPathDialog;
import app.operator.dialogs.CustomerPickerDialog;
import app.operator.dialogs.DeactivateDialog;
import app.operator.dialogs.FileListDialog;
import app.operator.dialogs.ImportLocationDialog;
import app.operator.dialogs.ItemDialog;
import app.operator.dialogs.LicenseChoiceDialog;
import app.operator.dialogs.OptionsDialog;
import app.operator.dialogs.RemoveClientDialog;
import app.operator.dialogs.ResetHardwareDialog;
import app.operator.dialogs.StatisticsDialog;
import app.operator.dialogs.StatsDialog;
import app.operator.dialogs.TimedDialog;
import ds.operator.trees.CategoryNode;
import ds.operator.trees.CustomerNode;
import ds.operator.trees.CustomerRoot;
import ds.operator.trees.FolderNode;
import ds.operator.trees.ItemNode;
import ds.operator.trees.LazyTreeNode;
import ds.operator.trees.ProductNode;
import ds.plugin.PluginEvent;
import ds.util.BaseTask;
import ds.util.ComboItem;
import ds.util.SwingUtils;
import ds.util.locale.NumberFormats;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JOptionPane;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreePath;

/**
 * Executes an operator command.
 */
public final class OperatorCommandTask extends BaseTask implements Runnable {

	/**
	 * Picks the switch branch in run(). It is fixed for the life of the task, so every run of this
	 * instance performs the same command, and an ID with no matching case does nothing.
	 */
	private int commandId;
	/**
	 * Supplies the operator window and the selectionHandler that branches call after changing
	 * state; actionPerformed also passes that handler to CommandRunner.
	 */
	private OperatorContext context;

	/**
	 * Creates a new instance.
	 */
	public OperatorCommandTask(OperatorContext context, int cmdId, String name) {
		// The name goes only to BaseTask; no command runs until run() is called.
		super(name);
		this.context = context;
		this.commandId = cmdId;
	}


	/**
	 * Execute command
	 */
	@Override
	public final void run() {
		// Tooltips are off for the whole application while a command runs; the finally below
		// re-enables them however the command ends.
		DSOperator operator;

		// disable tooltips
		ToolTipManager.sharedInstance().setEnabled(false);

		// Fetched once, so every branch works against the same operator instance for the whole
		// command.
		operator = this.context.getOperator();
		// The try spans the entire switch, so a break, an early exit or an exception that escapes
		// a branch all reach the finally that turns tooltips back on.
		try {
		switch (this.commandId) {

			// Cases 1, 2, 4 and 5 each delegate to a single operator method; this class adds
			// nothing around those calls.
			case 1:
				operator.setEditMode(true);
				break;

			case 2:
				operator.refreshAll();
				break;

			case 4:
				operator.reloadTree();
				break;

			case 5:
				operator.saveAll();
				break;

			// expand selected node
			case 6:
				// Any exception from the row lookups or the expansion is logged and swallowed, so
				// the command simply ends.
				try {
					int row;
					Object obj;

					// get selected row
					row = operator.tree.getLeadSelectionRow();

					// Only a collapsed row is acted on; an already expanded row is left as it is.
					if (operator.tree.isCollapsed(row)) {

						// expand row
						obj = operator.tree.getPathForRow(row).getLastPathComponent();
						// The row is expanded first so that its direct children sit at rows row+1
						// to row+childCount, which the loops below address by index.
						operator.tree.expandRow(row);

						// check type
						if (obj instanceof CustomerRoot) {

							// collapse children, then expand them again
							for (int i = 1; i < (1 + ((LazyTreeNode)obj).getChildCount()); i++) {
								// Collapsing in ascending order works because collapsing child
								// row+i removes only that child's descendants from view, leaving
								// the next child at row+i+1. Example: row 10 with three children
								// collapses rows 11, 12 and 13 in turn.
								operator.tree.collapseRow(row + i);
							}

							for (int i = (((LazyTreeNode)obj).getChildCount()); i >= 0; i--) {
								// Expanding from the last child upward means rows inserted below a
								// child never shift the indexes still to be visited. Example: row
								// 10 with three children expands 13, 12, 11 and finally 10 (i =
								// 0), the selected row itself, which is already expanded.
								operator.tree.expandRow(row + i);
							}
						}
						// A ProductNode or CategoryNode selection gets the same
						// collapse-then-expand pass as a CustomerRoot.
						if (obj instanceof ProductNode) {

							// collapse children, then expand them again
							for (int i = 1; i < (1 + ((LazyTreeNode)obj).getChildCount()); i++) {
								operator.tree.collapseRow(row + i);
							}

							for (int i = (((LazyTreeNode)obj).getChildCount()); i >= 0; i--) {
								operator.tree.expandRow(row + i);
							}
						}
						if (obj instanceof CategoryNode) {

							// collapse children, then expand them again
							for (int i = 1; i < (1 + ((LazyTreeNode)obj).getChildCount()); i++) {
								operator.tree.collapseRow(row + i);
							}

							for (int i = (((LazyTreeNode)obj).getChildCount()); i >= 0; i--) {
								operator.tree.expandRow(row + i);
							}
						}
					}
				}
				catch (Exception e) {
					ErrorLogger.logError(e);
				}
				break;

			// collapse selected node
			case 7:
				try {
					int row;

					// get row
					row = operator.tree.getLeadSelectionRow();
					// getLeadSelectionRow returns -1 when nothing is selected, and
					// JTree.isExpanded(-1) is false, so with no selection nothing is collapsed.
					if (operator.tree.isExpanded(row)) {

						// collapse row
						operator.tree.collapseRow(row);
					}
				}
				catch (Exception e) {
					ErrorLogger.logError(e);
				}
				break;

			case 10:
				{
					// Cases 10, 11 and 21 share this order: the operator call comes first and
					// onSelection(null) second, so the handler runs after the change has been
					// made.
					operator.clearCache();

					// enable buttons
					this.context.selectionHandler.onSelection(null);
				}
				break;

			case 11:
				{
					operator.resetView();

					// enable buttons
					this.context.selectionHandler.onSelection(null);
				}
				break;

			// refresh selected node
			case 12:
				{
					Object component;

					// get selected node
					if ((component = operator.tree.getLastSelectedPathComponent()) != null) {
						((LazyTreeNode)component).refresh(operator.tree);
						// The plugin event is posted only after the node's refresh call returns,
						// and only when a node was selected; with no selection neither happens.
						operator.eventBus.post(new PluginEvent(2, "OnRefresh_End", null));
					}
				}
				break;

			// delete customer
			case 14:
				{
					Object o;

					// An empty selection or any other node type falls through silently, with no
					// message.
					if ((o = operator.tree.getLastSelectedPathComponent()) != null && o instanceof CustomerNode) {
						ClientQuery query;
						CustomerNode customer;

						// get selected customer node
						customer = (CustomerNode)o;
						// A customer that still has child nodes is refused before any confirmation
						// is asked, and the break below exits the whole switch.
						if (customer.getChildCount() > 0) {
							MessageDialogs.showMessage(operator, Messages.get("CanNotDeleteCustomer"));
							break;
						}

						// make sure user wants to delete this customer
						if (MessageDialogs.askOptions(operator, Messages.get("ConfirmDeleteCustomer")) == JOptionPane.YES_OPTION) {
							try {

								// build query
								query = new ClientQuery();
								query.code = customer.code;
								query.name = customer.name;
								query.customerId = customer.customerId;
								query.deleteRecursive = true;

								// execute query
								operator.client.execute(query, ClientQuery.DELETE_CUSTOMER);
								// A non-empty result message is shown as returned. The tree is
								// reloaded whether or not a message came back, but an exception
								// from execute skips the reload.
								if (query.result.message.length() > 0) {
									MessageDialogs.showMessage(operator, query.result.message);
								}
								operator.reloadTree();
							}
							catch (Exception e) {
								ErrorLogger.logError(e);
							}
						}
					}
				}
				break;

			case 21:
				{
					operator.rebuildTree();

					// enable buttons
					this.context.selectionHandler.onSelection(null);
				}
				break;

			case 22:
				// Performs the same rebuild as case 21, but without the onSelection(null) call
				// afterwards.
				operator.rebuildTree();
				break;

			// lock client
			case 23:
				{
					ProductNode product;
					Object component;

					// The labeled block lets the checks below abandon the lock with break
					// lockClient and still reach the onSelection(null) call that follows the
					// block.
					lockClient: {
						// Only a ProductNode whose state is 1 can be locked. Case 24 accepts only
						// state 2, and the modes sent are the reverse pair: 2 here and 1 there.
						if ((component = operator.tree.getLastSelectedPathComponent()) != null
								&& component instanceof ProductNode
								&& (product = (ProductNode)component).state == 1L) {

							// refuse while the client has a running job
							try {
								// Every monitor record is fetched and scanned, and the lock is
								// refused if any record names this client with one of the ten
								// listed type values.
								MonitorListRequest monitorRequest = new MonitorListRequest();
								operator.client.execute(monitorRequest, MonitorListRequest.QUERY);
								for (int i = 0; i < monitorRequest.records.size(); i++) {
									MonitorEntry entry = (MonitorEntry)monitorRequest.records.get(i);
									// Client names are compared without regard to case: a record
									// for "ABC" matches a product named "abc" if its type is, for
									// example, 104.
									if (entry.clientName.compareToIgnoreCase(product.name) == 0 && (entry.type == 103L
											|| entry.type == 151L || entry.type == 136L || entry.type == 101L || entry.type == 135L
											|| entry.type == 104L || entry.type == 106L || entry.type == 137L || entry.type == 110L
											|| entry.type == 105L)) {
										MessageDialogs.showMessage(operator, Messages.format("UnableLockCient", product.name));
										break lockClient;
									}
								}
							}
							catch (Exception e) {
								// If the monitor query itself throws, the lock is not attempted,
								// because a matching record could not be ruled out.
								ErrorLogger.logError(e);
								break lockClient;
							}

							// lock product
							try {
								ClientRequest request = new ClientRequest();
								request.name = product.name;
								request.mode = 2;
								operator.client.execute(request, ClientRequest.SET_STATE);
								// The return value of showApiError is ignored here, so the node is
								// refreshed whether or not the request reported an error.
								MessageDialogs.showApiError(operator, request);
								operator.refreshItem(product.name, product.owner.name, product.customerId, product.productId);
							}
							catch (Exception e) {
								ErrorLogger.logError(e);
							}
						}
					}

					// update toolbar
					this.context.selectionHandler.onSelection(null);
				}
				break;

			// unlock client
			case 24:
				{
					ProductNode product;
					Object component;

					if ((component = operator.tree.getLastSelectedPathComponent()) != null
							&& component instanceof ProductNode
							&& (product = (ProductNode)component).state == 2L) {
						try {
							ClientRequest request = new ClientRequest();
							request.name = product.name;
							request.mode = 1;
							operator.client.execute(request, ClientRequest.SET_STATE);
							MessageDialogs.showApiError(operator, request);
							operator.refreshItem(product.name, product.owner.name, product.customerId, product.productId);
						}
						catch (Exception e) {
							ErrorLogger.logError(e);
						}
					}

					// update toolbar
					this.context.selectionHandler.onSelection(null);
				}
				break;

			case 25:
				operator.setShowAll(false);
				break;

			case 26:
				operator.setShowAll(true);
				break;

			// activate item
			case 29:
				{
					ActivateDialog dialog;
					ModifyItemRequest request;
					long customerId;
					long productId;
					long itemId;
					String name;
					Object o;

					// get selected component
					if ((o = operator.tree.getLastSelectedPathComponent()) != null) {

						// get node attributes
						if (o instanceof ItemNode) {
							ItemNode item = (ItemNode)o;
							customerId = item.product.customerId;
							productId = item.product.productId;
							itemId = item.itemId;
							name = item.name;
						}
						else {
							// Any node type other than item or folder leaves through this break,
							// which exits the switch before the wait cursor is set.
							if (!(o instanceof FolderNode)) {
								break;
							}
							FolderNode folder = (FolderNode)o;
							customerId = folder.parent.customerId;
							productId = folder.parent.productId;
							itemId = folder.entryId;
							name = folder.name;
						}

						// show dialog
						try {
							// The wait cursor is set before the dialog is built, and the finally
							// restores the default cursor even if building or showing the dialog
							// throws.
							operator.setCursor(new Cursor(Cursor.WAIT_CURSOR));
							dialog = new ActivateDialog(operator, true, operator.client);
							dialog.setLocation(SwingUtils.getCenteredLocation(operator, dialog));
							operator.dialogHost.register(dialog);
							dialog.show();
							operator.dialogHost.unregister(dialog);
							// Only result 1 sends the request; any other result ends the command
							// with nothing sent.
							if (dialog.result == 1) {
								try {

									// activate item
									request = new ModifyItemRequest();
									request.customerId = customerId;
									request.productId = productId;
									// offset is always 0. The type ID is read from the ComboKey
									// inside the selected ComboItem, so the combo must hold
									// ComboItem entries whose values are ComboKey.
									request.offset = 0L;
									request.itemId = itemId;
									request.name = name;
									request.typeId = ((ComboKey)((ComboItem)dialog.typeCombo.getSelectedItem()).getValue()).value;
									request.sku = dialog.keyField.getText();
									request.productName = dialog.getName();
									request.title = dialog.descField.getText();
									operator.client.execute(request, ModifyItemRequest.MODIFY);
									MessageDialogs.showApiError(operator, request);
								}
								catch (Exception e) {
									ErrorLogger.logError(e);
								}
							}
						}
						finally {
							operator.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
						}
					}
				}
				break;

			// deactivate client
			case 31:
				{
					ProductNode product;
					ClientLicense license;
					ClientRequest request;
					Object o;

					// The labeled block lets the update-failure path leave with break deactivate
					// and still reach the onSelection call at the end.
					deactivate: {

						// get selected component
						if ((o = operator.tree.getLastSelectedPathComponent()) != null) {

							// get product node
							if (o instanceof ProductNode) {
								// Product, category, folder and item selections all resolve to the
								// owning ProductNode, so deactivation can be started from anywhere
								// under a client; other node types leave the block.
								product = (ProductNode)o;
							}
							else if (o instanceof CategoryNode) {
								product = ((CategoryNode)o).parentProduct;
							}
							else if (o instanceof FolderNode) {
								product = ((FolderNode)o).parent;
							}
							else if (o instanceof ItemNode) {
								product = ((ItemNode)o).product;
							}

							// cancel request?
							else {
								break deactivate;
							}

							// confirm request
							if (MessageDialogs.askOptions(operator, Messages.get("ConfirmDeactivate")) == 0) {
								// askOptions returning 0, the value of JOptionPane.YES_OPTION,
								// confirms. Locking is cleared and busy is set before any server
								// call; busy is cleared again on both the failure break and the
								// normal path below.
								operator.setLocked(false);
								operator.setBusy(true);
								try {

									// query license
									request = new ClientRequest();
									request.name = product.name;
									operator.client.execute(request, ClientRequest.QUERY_LICENSE);
									MessageDialogs.showApiError(operator, request);

									// set state
									license = (ClientLicense)request.records.get(0);
									license.clientName = product.name;
									license.state = 1;

									// prompt expiry date if the license is a subscription
									LicenseQuery licenseQuery = new LicenseQuery();
									operator.client.execute(licenseQuery, LicenseQuery.QUERY);
									MessageDialogs.showApiError(operator, licenseQuery);
									if (licenseQuery.records.size() > 0) {
										if ((((LicenseStatus)licenseQuery.records.get(0)).flags & 1L) == 1L) {

											// get expiry date
											DeactivateDialog dialog = new DeactivateDialog(operator, true, license.expiry);
											dialog.setLocation(SwingUtils.getCenteredLocation(operator, dialog));
											operator.dialogHost.register(dialog);
											dialog.show();
											operator.dialogHost.unregister(dialog);
											// If the date dialog does not return 1, expiry keeps
											// the value the license query returned, and the update
											// below is still sent.
											if (dialog.getResult() == 1) {
												Date expiry;
												// With the check box selected, the picked day is
												// moved to 23:59:59 local time; for example, a pick
												// of the 10th gives 23:59:59 on the 10th. Otherwise
												// the dialog's selectedDate is used unchanged.
												if (dialog.dateCheck.isSelected()) {
													GregorianCalendar date = new GregorianCalendar();
													date.setTime(dialog.datePicker.getDate());
													date.set(Calendar.HOUR_OF_DAY, 23);
													date.set(Calendar.MINUTE, 59);
													date.set(Calendar.SECOND, 59);
													expiry = date.getTime();
												}
												else {
													expiry = dialog.selectedDate;
												}
												license.expiry = expiry;
											}
										}
										else {
											license.expiry = new Date(0L);
										}
									}
									else {
										license.expiry = new Date(0L);
									}

									// update license
									request.items.clear();
									// The request that carried the license query is reused. Its
									// items were cleared just before, so UPDATE_LICENSE sends only
									// this license.
									request.items.add(license);
									operator.client.execute(request, ClientRequest.UPDATE_LICENSE);
									// A return of 1 from showApiError is treated as failure, as in
									// the other branches: busy is cleared and the node refresh is
									// skipped.
									if (MessageDialogs.showApiError(operator, request) == 1) {
										operator.setBusy(false);
										break deactivate;
									}
								}
								catch (Exception e) {
									// After an exception, the refresh and setBusy(false) below
									// still run, because they sit outside the try.
									ErrorLogger.logError(e);
								}
								operator.refreshItem(product.name, product.owner.name, product.customerId, product.productId);
								operator.setBusy(false);
							}
						}
					}

					// update toolbar
					this.context.selectionHandler.onSelection((TreeSelectionEvent)null);
				}
				break;

			// remove client
			case 32:
				{
					ProductNode product;
					RemoveClientDialog dialog;
					Object component;
					boolean admin;

					// get selected product
					if ((component = operator.tree.getLastSelectedPathComponent()) != null) {
						if (component instanceof ProductNode) {
							product = (ProductNode)component;
						}
						else if (component instanceof CategoryNode) {
							product = ((CategoryNode)component).parentProduct;
						}
						else if (component instanceof FolderNode) {
							product = ((FolderNode)component).parent;
						}
						else if (component instanceof ItemNode) {
							product = ((ItemNode)component).product;
						}
						else {
							break;
						}

						// build dialog
						admin = DSOperator.hasPermission(13);
						dialog = new RemoveClientDialog(operator, product.name, admin);
						dialog.setLocationRelativeTo(operator);

						// show the dialog
						operator.dialogHost.register(dialog);
						dialog.show();
						operator.dialogHost.unregister(dialog);
						// Nothing is sent unless the dialog closed with result 1.
						if (dialog.result == 1) {
							try {

								// warn about storage levels
								if (dialog.isConfirmed()) {
									// The storage check runs only when the dialog reports
									// confirmation.
									RemoveClientCheck query;

									query = new RemoveClientCheck();
									query.productId = product.productId;
									operator.client.execute(query, RemoveClientCheck.QUERY);
									// An API error on the check ends the command; this break exits
									// the switch, not just the try.
									if (MessageDialogs.showApiError(operator, query) == 1) {
										break;
									}

									// verify current capacity
									if (query.currentSize <= query.baseSize + query.capacity * query.warningLevel / 10000L) {

										// build notice
										Object[] label_props = new Object[5];
										label_props[0] = "" + product.name;
										label_props[1] = query.storageName;
										// Each level is a fraction of capacity in units of
										// 1/10000, added to baseSize. Example: baseSize 0,
										// capacity 1,000,000,000 and warningLevel 8000 give a
										// threshold of 800,000,000. The notice appears only at or
										// under the warning threshold, and the deepest threshold
										// still reached picks the text: stop, then emergency,
										// otherwise warning.
										if (query.currentSize <= query.baseSize + query.capacity * query.emergencyLevel / 10000L) {
											if (query.currentSize <= query.baseSize + query.capacity * query.stopLevel / 10000L) {
												label_props[2] = Messages.get("removeclient.notice.level.stop");
											}
											else {
												label_props[2] = Messages.get("removeclient.notice.level.emergency");
											}
										}
										else {
											label_props[2] = Messages.get("removeclient.notice.level.warning");
										}
										// Sizes are shown after integer division by 1,000,000,
										// which truncates: 2,750,000 becomes 2.
										label_props[3] = NumberFormats.getFormat().format(query.baseSize / 1000000L);
										label_props[4] = NumberFormats.getFormat().format(query.currentSize / 1000000L);
										// Any answer other than OK cancels the removal, and the
										// break exits the switch.
										if (MessageDialogs.showOptionDialog(operator, Messages.format("removeclient.notice", label_props), Messages.get("DS-Operator"), JOptionPane.WARNING_MESSAGE, JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
											break;
										}
									}
								}

								// build request
								ClientRequest request = new ClientRequest();
								request.name = product.name;
								// The customer ID travels as a string in extra, and the product ID
								// travels in sourceId.
								request.extra = "" + product.customerId;
								request.sourceId = product.productId;
								request.flag = 1;
								// mode is a bit set: 1 when confirmed, 2 when forced, and 4
								// (notify) and 8 (delete) only when forced as well. Example:
								// confirmed, forced and delete checked gives 1 | 2 | 8 = 11, while
								// notify or delete without force adds nothing.
								int mode = 0;
								if (dialog.isConfirmed()) {
									mode = 1;
								}
								if (dialog.forceCheck.isSelected()) {
									mode |= 2;
									if (dialog.notifyCheck.isSelected()) {
										mode |= 4;
									}
									if (dialog.deleteCheck.isSelected()) {
										mode |= 8;
									}
								}
								request.mode = mode;
								// The reason text from the dialog is carried in the path field.
								request.path = dialog.getReason();

								// perform the actual delete
								operator.client.execute(request, ClientRequest.REMOVE);
								MessageDialogs.showApiError(operator, request);
								// The node is refreshed after the request whether or not
								// showApiError reported an error.
								operator.refreshItem(product.name, product.owner.name, product.customerId, product.productId);
							}
							catch (Exception e) {
								ErrorLogger.logError(e);
							}
						}
					}
				}
				break;

			// export client
			case 33:
				{
					BufferPathDialog dialog;
					ExportRequest request;
					long[] oldLocks;
					ProductNode product;
					Object component;

					// get selected component
					if ((component = operator.tree.getLastSelectedPathComponent()) != null) {

						// get target product node
						if (component instanceof ProductNode) {
							product = (ProductNode)component;
						}
						else if (component instanceof CategoryNode) {
							product = ((CategoryNode)component).parentProduct;
						}
						else if (component instanceof FolderNode) {
							product = ((FolderNode)component).parent;
						}
						else if (component instanceof ItemNode) {
							product = ((ItemNode)component).product;
						}
						else {
							break;
						}

						// prompt for pick target
						dialog = new BufferPathDialog(operator, true, operator.client, true);
						dialog.setLocation(SwingUtils.getCenteredLocation(operator, dialog));

						// set title/ok/cancel/info text
						dialog.setLabels(Messages.format("exportclient.title", product.name),
								Messages.get("button.start"),
								Messages.get("button.cancel"),
								Messages.get("exportcustomer.prompt"));
						dialog.setMode(2);
						dialog.setHelpTopic(HelpTopics.EXPORT_CUSTOMER);

						// prompt user for path
						operator.dialogHost.register(dialog);
						dialog.show();
						operator.dialogHost.unregister(dialog);
						// The loop runs once per accepted path dialog. A completed export ends it,
						// an export reported as an error reopens the dialog for another try, and
						// closing the dialog with any result other than 1 ends it.
						while (dialog.getResult() == 1) {
							try {
								request = new ExportRequest();
								request.path = dialog.getPath();
								request.name = product.name;
								request.target = dialog.getStartValue();
								operator.client.execute(request, ExportRequest.CHECK);
								// A non-zero existing value from CHECK leads to the timed dialog.
								// Its result 0 abandons the export, and choosing replace sets flag
								// 1 on the same request before EXPORT is sent.
								if (request.existing != 0L) {

									// warn for existing file
									String filePath = dialog.getPath();
									TimedDialog fileDialog = new TimedDialog(operator, true, filePath);
									fileDialog.setExisting(request.existing);
									fileDialog.setLocation(SwingUtils.getCenteredLocation(operator, fileDialog));
									operator.registerDialog(fileDialog);
									fileDialog.show();
									operator.unregisterDialog(fileDialog);
									if (fileDialog.getResult() == 0) {
										break;
									}
									if (fileDialog.isReplace()) {
										request.flag = 1L;
									}
								}

								// lock tree
								oldLocks = operator.acquireLocks();

								// export!
								try {
									// acquireLocks returns the previous lock state, and the
									// finally hands it back to releaseLocks, so the tree is
									// released even when EXPORT throws.
									operator.client.execute(request, ExportRequest.EXPORT);
								}
								finally {
									// update display
									operator.releaseLocks(oldLocks, 124);
								}
								// Any return other than 1 ends the loop; 1 reopens the path dialog
								// with its title reset.
								if (MessageDialogs.showApiError(operator, request) != 1) {
									break;
								}

								// prompt about retry
								operator.dialogHost.register(dialog);
								dialog.setTitle(Messages.format("exportclient.title", product.name));
								dialog.show();
								operator.dialogHost.unregister(dialog);
							}
							catch (Exception e) {
								ErrorLogger.logError(e);
								// An exception ends the loop instead of reopening the dialog.
								break;
							}
						}
					}
				}
				break;

			// import client
			case 34:
				{
					long[] oldLocks;
					ImportRequest request;
					BufferPathDialog dialog;
					ProductNode product;
					ImportInfo destinationEntry;
					ImportLocationDialog locationDialog;
					Object component;

					// get selected component
					if ((component = operator.tree.getLastSelectedPathComponent()) != null) {

						// get node attributes
						if (component instanceof ProductNode) {
							product = (ProductNode)component;
						}
						else if (component instanceof CategoryNode) {
							product = ((CategoryNode)component).parentProduct;
						}
						else if (component instanceof FolderNode) {
							product = ((FolderNode)component).parent;
						}
						else if (component instanceof ItemNode) {
							product = ((ItemNode)component).product;
						}
						else {
							break;
						}

						dialog = new BufferPathDialog(operator, true, operator.client);
						dialog.setLocation(SwingUtils.getCenteredLocation(operator, dialog));

						// set title/ok/cancel/info text
						dialog.setLabels(Messages.format("importclient.title", product.name),
								Messages.get("button.start"),
								Messages.get("button.cancel"),
								Messages.get("importcustomer.prompt"));
						dialog.setMode(1);
						dialog.setHelpTopic(HelpTopics.IMPORT_CUSTOMER);

						// prompt user for path
						operator.dialogHost.register(dialog);
						dialog.show();
						operator.dialogHost.unregister(dialog);
						// Every rejection below reopens the path dialog and continues. The loop
						// ends on cancel, after an IMPORT that showApiError does not report as an
						// error, or on an exception.
						while (dialog.getResult() == 1) {
							try {

								// create request
								request = new ImportRequest();
								request.name = product.name;
								request.path = dialog.getPath();

								// verify request
								operator.client.execute(request, ImportRequest.CHECK);
								// needed, reserved, freeSpace and targetId are not set in this
								// method before CHECK, so the steps below use the values CHECK
								// returns.
								if (MessageDialogs.showApiError(operator, request) == 1) {
									operator.dialogHost.register(dialog);
									dialog.show();
									operator.dialogHost.unregister(dialog);
									continue;
								}

								// verify free space
								if (request.freeSpace < request.needed + request.reserved && MessageDialogs.askOptions(operator, Messages.format("importcustomer.nospace",
										NumberFormats.getFormat().format((request.freeSpace + 524288L) / (1024L * 1024L)),
										NumberFormats.getFormat().format((request.needed + 524288L) / (1024L * 1024L)),
										NumberFormats.getFormat().format((request.reserved + 524288L) / (1024L * 1024L)))) != JOptionPane.YES_OPTION) {
									// Reached when freeSpace is below needed plus reserved and the
									// answer is not Yes. The figures in the question are rounded
									// to the nearest MiB by adding 524,288 before dividing by
									// 1,048,576: 1,572,864 bytes gives 2, and 1,500,000 gives 1.
									operator.dialogHost.register(dialog);
									dialog.show();
									operator.dialogHost.unregister(dialog);
									continue;
								}

								// confirm target location
								request.location = request.targetId;
								// location starts as targetId. With a targetId of 0 or less, the
								// checks below are skipped and the import runs with these values.
								request.targetCapacity = 0L;
								if (request.targetId > 0L) {
									boolean validTarget;
									ImportListRequest listRequest;

									listRequest = new ImportListRequest();
									operator.client.execute(listRequest, ImportListRequest.QUERY);
									MessageDialogs.showApiError(operator, listRequest);

									// is this target valid?
									validTarget = false;
									for (int i = 0; i < listRequest.records.size(); i++) {
										destinationEntry = (ImportInfo)listRequest.records.get(i);
										if (request.targetId == (int)(destinationEntry.id)) {
											validTarget = true;

											// show space at the target location
											request.targetCapacity = destinationEntry.location;
											// The first matching entry wins, and its location
											// value has just become targetCapacity.
											locationDialog = new ImportLocationDialog(operator, true, operator.client);
											locationDialog.setLocation(SwingUtils.getCenteredLocation(operator, locationDialog));
											// The free figure is total minus used and reserved at
											// that location, and the need is needed plus reserved,
											// both rounded to MiB as above. Example: total
											// 10,485,760, used 4,194,304 and reserved 1,048,576
											// give (5,242,880 + 524,288) / 1,048,576 = 5.
											locationDialog.setLocationInfo(destinationEntry.name, ((destinationEntry.total - (destinationEntry.used + destinationEntry.reserved)) + 524288L) / (1024L * 1024L), (request.needed + request.reserved + 524288L) / (1024L * 1024L));

											// confirm location change
											operator.dialogHost.register(locationDialog);
											locationDialog.show();
											operator.dialogHost.unregister(locationDialog);
											// A result other than 1 marks the attempt as cancelled
											// with -1. Result 1 without replace keeps the import
											// but sets location 0, and result 1 with replace
											// leaves targetId as the location.
											if (locationDialog.getResult() != 1) {
												request.location = -1L;
											}
											else if (!locationDialog.isReplace()) {
												request.location = 0L;
											}
											break;
										}
									}
									// A targetId that is not in the list also falls back to
									// location 0.
									if (!validTarget) {
										request.location = 0L;
									}
									// A location of -1 sends the user back to the path dialog.
									if (request.location == -1L) {
										operator.dialogHost.register(dialog);
										dialog.show();
										operator.dialogHost.unregister(dialog);
										continue;
									}

									// no capacity available
									if (request.location == 0L) {
										request.targetCapacity = 0L;
									}

									// confirm import without moving location
									if ((request.location == 0L) && !validTarget && MessageDialogs.askOptions(operator, Messages.get("importcustomer.nomovelocation.question")) != JOptionPane.YES_OPTION) {
										// Reached only when the target was not found and the
										// question is declined; a user who declined the move in
										// the location dialog is not asked again.
										operator.dialogHost.register(dialog);
										dialog.show();
										operator.dialogHost.unregister(dialog);
										continue;
									}
								}

								// lock tree
								oldLocks = operator.acquireLocks();

								// import!
								try {
									// The lock and release pairing matches the export branch, so
									// the tree is released even when IMPORT throws.
									operator.client.execute(request, ImportRequest.IMPORT);
								}
								finally {
									// update display
									operator.releaseLocks(oldLocks, 124);
								}
								// Any return other than 1 ends the loop; 1 reopens the path dialog
								// for another try.
								if (MessageDialogs.showApiError(operator, request) != 1) {
									break;
								}

								// prompt about retry
								operator.dialogHost.register(dialog);
								dialog.show();
								operator.dialogHost.unregister(dialog);
							}
							catch (Exception e) {
								ErrorLogger.logError(e);
								break;
							}
						}
					}
				}
				break;

			case 43:
				operator.toggleSearch();
				break;

			case 44:
				{
					OptionsDialog dialog;

					dialog = new OptionsDialog(operator, true, operator.client, false);
					dialog.setLocation(SwingUtils.getCenteredLocation(operator, dialog));
					operator.dialogHost.register(dialog);
					dialog.show();
					operator.dialogHost.unregister(dialog);
				}
				break;

			case 45:
				operator.createCustomer();
				break;

			// initial backup
			case 46:
				{
					BackupConfirmDialog backupDialog;
					BackupRequest request;
					BackupValidateDialog validateDialog;
					BufferPathDialog pathDialog;
					LicenseChoiceDialog choiceDialog;
					ProductNode product;
					boolean success;
					Object o;

					// get selected product
					if ((o = operator.tree.getLastSelectedPathComponent()) != null && o instanceof ProductNode) {
						// Only a ProductNode selection starts an initial backup.
						product = (ProductNode)o;

						// query registered state
						try {
							ClientRequest clientRequest;
							ClientLicense records;

							// verify that client is registered
							clientRequest = new ClientRequest();
							clientRequest.name = product.name;
							operator.client.execute(clientRequest, ClientRequest.QUERY_LICENSE);
							MessageDialogs.showApiError(operator, clientRequest);
							// The registered flag of the first license record gates the backup. An
							// unregistered client gets a message, and the break exits the switch.
							records = (ClientLicense)clientRequest.records.get(0);

							// reject if not registered
							if (!records.registered) {
								MessageDialogs.showMessage(operator, Messages.get("initialbackup.notregistered"));
								break;
							}
						}
						catch (Exception e) {
							// A failure of the license query itself is only logged, and the backup
							// continues as if the client were registered.
							ErrorLogger.logError(e);
						}

						// build request
						request = new BackupRequest();
						request.customerId = product.customerId;
						request.productId = product.productId;
						request.name = product.name;
						// fee stays 0 when the server is not licensed. Otherwise it holds the
						// license ID picked in the dialog, and it is also passed to the path
						// dialog.
						request.fee = 0L;

						// prompt user if licensed
						if (DSOperator.isLicensed(operator.client)) {
							choiceDialog = new LicenseChoiceDialog(operator, true, operator.client);
							choiceDialog.setLocation(SwingUtils.getCenteredLocation(operator, choiceDialog));

							// prompt user for license code
							operator.dialogHost.register(choiceDialog);
							choiceDialog.show();
							operator.dialogHost.unregister(choiceDialog);
							// Choice 0 cancels the whole command.
							if (choiceDialog.getChoice() == 0) {
								break;
							}
							request.fee = choiceDialog.getLicenseId();
						}

						// prompt for source path
						pathDialog = new BufferPathDialog(operator, true, operator.client, request.fee);
						pathDialog.setLocation(SwingUtils.getCenteredLocation(operator, pathDialog));

						// set labels
						pathDialog.setLabels(Messages.get("initialbackup.title"),
								Messages.get("button.ok"),
								Messages.get("button.cancel"),
								Messages.get("initialbackup.prompt"));
						pathDialog.setHelpTopic(HelpTopics.INITIAL_BACKUP);

						// prompt user for source file
						operator.dialogHost.register(pathDialog);
						pathDialog.show();
						operator.dialogHost.unregister(pathDialog);
						success = false;
						// The loop leaves with success true only after a VALIDATE that
						// showApiError does not report as an error. An error reopens the dialog,
						// while cancel or an exception leaves success false.
						while (pathDialog.getResult() == 1) {
							try {

								// set path
								request.path = pathDialog.getPath();

								// execute query
								operator.client.execute(request, BackupRequest.VALIDATE);
								if (MessageDialogs.showApiError(operator, request) == 1) {

									// continue prompt
									operator.dialogHost.register(pathDialog);
									pathDialog.show();
									operator.dialogHost.unregister(pathDialog);
									continue;
								}
							}
							catch (Exception e) {
								ErrorLogger.logError(e);
								break;
							}
							success = true;
							break;
						}

						// display verification prompt
						if (success) {
							validateDialog = new BackupValidateDialog(operator, true, operator.client, request);
							validateDialog.setLocation(SwingUtils.getCenteredLocation(operator, validateDialog));
							operator.dialogHost.register(validateDialog);
							validateDialog.show();
							operator.dialogHost.unregister(validateDialog);
							// The result of the validation dialog's validate(request) decides
							// whether the confirm step runs; the dialog is disposed either way.
							success = validateDialog.validate(request);
							validateDialog.dispose();
						}

						// display confirm
						if (success) {
							// The confirm dialog is given the request's maxSize and item count as
							// they stand after validation.
							backupDialog = new BackupConfirmDialog(operator, true, request.maxSize, request.items.size());
							backupDialog.setLocation(SwingUtils.getCenteredLocation(operator, backupDialog));

							// display backup request
							operator.dialogHost.register(backupDialog);
							backupDialog.show();
							operator.dialogHost.unregister(backupDialog);
							// START is sent only when confirm(request) returns true; the dialog is
							// disposed in both cases.
							if (backupDialog.confirm(request)) {
								try {
									operator.client.execute(request, BackupRequest.START);
									MessageDialogs.showApiError(operator, request);
								}
								catch (Exception e) {
									ErrorLogger.logError(e);
								}
							}

							// not needed anymore
							backupDialog.dispose();
						}
					}
				}
				break;

			// refresh selected product
			case 47:
				{
					ProductNode product;
					Object o;

					if ((o = operator.tree.getLastSelectedPathComponent()) != null && o instanceof ProductNode) {
						product = (ProductNode)o;
						operator.refreshItem(product.name, product.owner.name, product.customerId, product.productId);
					}
				}
				break;

			case 49:
				operator.registerClient();
				break;

			// reset hardware
			case 50:
				{
					ProductNode product;
					ResetHardwareDialog dialog;
					Object o;

					if ((o = operator.tree.getLastSelectedPathComponent()) != null && o instanceof ProductNode) {
						try {
							product = (ProductNode)o;

							// query hardware
							ClientRequest request = new ClientRequest();
							request.name = product.name;
							operator.client.execute(request, ClientRequest.QUERY_HARDWARE);
							// This branch checks with hasError and showError instead of
							// showApiError. A query error exits the switch before any dialog is
							// shown.
							if (MessageDialogs.hasError(request)) {
								MessageDialogs.showError(operator, request);
								break;
							}

							// The hardware list returned by the query fills the dialog, and the
							// dialog's selectedHardware becomes the ID to reset.
							dialog = new ResetHardwareDialog(operator, true, request.hardwareList);
							dialog.setLocation(SwingUtils.getCenteredLocation(operator, dialog));
							operator.dialogHost.register(dialog);
							dialog.show();
							operator.dialogHost.unregister(dialog);
							// The reset needs both result 1 from the dialog and a Yes (0) to the
							// confirmation that names the client.
							if (dialog.result == 1 && MessageDialogs.askOptions(operator,
									Messages.format("client.resethardware.question", product.name)) == 0) {
								// Writes a fixed line to standard output before the reset request
								// is built.
								System.out.println("Deactive DSC!!!");
								ClientRequest resetRequest = new ClientRequest();
								resetRequest.name = product.name;
								// The owner's name goes in extra, the field where case 32 puts the
								// customer ID.
								resetRequest.extra = product.owner.name;
								resetRequest.hardwareId = dialog.selectedHardware;
								operator.client.execute(resetRequest, ClientRequest.RESET_HARDWARE);
								if (MessageDialogs.hasError(resetRequest)) {
									MessageDialogs.showError(operator, resetRequest);
								}
							}
						}
						catch (Exception e) {
							ErrorLogger.logError(e);
						}
					}
				}
				break;

			// show item details
			case 52:
				{
					ItemDialog dialog;
					ProductNode product;
					long itemId;
					Object component;

					// get selected component
					component = operator.tree.getLastSelectedPathComponent();
					// Items and folders both open the details dialog; a folder supplies its
					// entryId and its parent product.
					if ((component != null) && ((component instanceof ItemNode) || (component instanceof FolderNode))) {

						// get target product node
						if (component instanceof ItemNode) {
							ItemNode item = (ItemNode)component;
							product = item.product;
							itemId = item.itemId;
						}
						else {
							FolderNode folder = (FolderNode)component;
							product = folder.parent;
							itemId = folder.entryId;
						}

						dialog = new ItemDialog(operator, true, product.name, itemId, operator.client);
						dialog.setLocation(SwingUtils.getCenteredLocation(operator, dialog));

						// show dialog
						operator.dialogHost.register(dialog);
						dialog.show();
						operator.dialogHost.unregister(dialog);
					}
				}
				break;

			// product statistics
			case 53:
				{
					StatisticsDialog dialog;
					ProductNode product;
					Object o;

					if ((o = operator.tree.getLastSelectedPathComponent()) != null && o instanceof ProductNode) {
						product = (ProductNode)o;
						// The customer argument is null and the product name is given, the reverse
						// of case 54.
						dialog = new StatisticsDialog(operator, true, null, product.name, operator.client);
						dialog.setLocation(SwingUtils.getCenteredLocation(operator, dialog));
						operator.dialogHost.register(dialog);
						dialog.show();
						operator.dialogHost.unregister(dialog);
					}
				}
				break;

			// customer statistics
			case 54:
				{
					StatisticsDialog dialog;
					CustomerNode customer;
					Object o;

					if ((o = operator.tree.getLastSelectedPathComponent()) != null && o instanceof CustomerNode) {
						customer = (CustomerNode)o;
						dialog = new StatisticsDialog(operator, true, customer.name, null, operator.client);
						dialog.setTitle(Messages.get("statictics.title.customer"));
						dialog.setLocation(SwingUtils.getCenteredLocation(operator, dialog));

						// hide product-level fields
						dialog.productLabel.setVisible(false);
						// With no product given, the product, type, version, last and next backup,
						// status and lock rows are hidden so they do not show for a customer.
						dialog.productField.setVisible(false);
						dialog.typeLabel.setVisible(false);
						dialog.typeField.setVisible(false);
						dialog.versionLabel.setVisible(false);
						dialog.versionField.setVisible(false);
						dialog.lastBackupLabel.setVisible(false);
						dialog.lastBackupField.setVisible(false);
						dialog.nextBackupLabel.setVisible(false);
						dialog.nextBackupField.setVisible(false);
						dialog.statusLabel.setVisible(false);
						dialog.statusField.setVisible(false);
						dialog.lockLabel.setVisible(false);
						dialog.lockField.setVisible(false);
						operator.dialogHost.register(dialog);
						dialog.show();
						operator.dialogHost.unregister(dialog);
					}
				}
				break;

			// usage summary
			case 55:
				{
					StatsDialog dialog;
					long customerId;
					long productId;
					Object o;

					if ((o = operator.tree.getLastSelectedPathComponent()) != null) {

						// get selected customer
						customerId = 0L;
						// Both IDs default to 0. A customer selection sends only customerId, a
						// product selection sends only productId, and any other node sends both as
						// 0.
						productId = 0L;
						if (o instanceof CustomerNode) {
							customerId = ((CustomerNode)o).customerId;
						}

						// get selected product
						if (o instanceof ProductNode) {
							productId = ((ProductNode)o).productId;
						}

						try {
							CustomerUsageQuery query;

							// query usage
							query = new CustomerUsageQuery();
							query.mode = 0L;
							query.productId = productId;
							query.customerId = customerId;
							operator.client.execute(query, CustomerUsageQuery.QUERY);
							// The result of showApiError is not checked, so the dialog opens even
							// after an error and shows whatever records came back.
							MessageDialogs.showApiError(operator, query);

							// show dialog
							dialog = new StatsDialog(operator, true);
							dialog.setLocation(SwingUtils.getCenteredLocation(operator, dialog));

							// The totals are plain long sums over every record, so an empty result
							// shows 0 in each label. maxFree is shown in freeLabel and minFree in
							// usedLabel.
							long totalBacked = 0L;
							long totalMaxFree = 0L;
							long totalMinFree = 0L;

							// sum statistics data
							for (int i = 0; i < query.records.size(); i++) {
								StatsEntry entry = (StatsEntry)query.records.get(i);
								totalBacked += entry.backedUp;
								totalMaxFree += entry.maxFree;
								totalMinFree += entry.minFree;
							}

							NumberFormat format = NumberFormats.getFormat();
							dialog.totalLabel.setText(format.format(totalBacked));
							dialog.freeLabel.setText(format.format(totalMaxFree));
							dialog.usedLabel.setText(format.format(totalMinFree));

							// display results
							operator.dialogHost.register(dialog);
							dialog.show();
							operator.dialogHost.unregister(dialog);
						}
						catch (Exception e) {
							ErrorLogger.logError(e);
						}
					}
				}
				break;

			// show item files
			case 56:
				{
					Object o;

					if ((o = operator.tree.getLastSelectedPathComponent()) instanceof ItemNode) {
						// instanceof is false for null, so this test also covers an empty
						// selection.
						ItemNode item = (ItemNode)o;
						try {
							// The separator follows operator.forwardSlash. The path joins the
							// customer, product and item IDs, for example 12\34\56, or 12/34/56
							// when forwardSlash is set.
							String separator = "\\";
							if (operator.forwardSlash) {
								separator = "/";
							}
							BackupQuery query = new BackupQuery();
							query.path = item.product.customerId + separator + item.product.productId + separator + item.itemId;
							// Case 57 builds the same path and mode; only the flag differs, 16384
							// there.
							query.mode = 9;
							query.flags = 32768L;
							operator.client.execute(query, BackupQuery.QUERY);
							if (MessageDialogs.showApiError(operator, query) == 1) {
								break;
							}
							FileListDialog dialog = new FileListDialog(operator, true);
							// The returned records go to the file list unchanged.
							dialog.fileList.setFiles(query.records);
							dialog.setLocation(SwingUtils.getCenteredLocation(operator, dialog));
							operator.dialogHost.register(dialog);
							dialog.show();
							operator.dialogHost.unregister(dialog);
						}
						catch (Exception e) {
							ErrorLogger.logError(e);
						}
					}
				}
				break;

			// show backup set owner
			case 57:
				{
					Object o;

					if ((o = operator.tree.getLastSelectedPathComponent()) instanceof ItemNode) {
						ItemNode item = (ItemNode)o;
						try {
							String separator = "\\";
							if (operator.forwardSlash) {
								separator = "/";
							}

							BackupQuery query = new BackupQuery();
							query.path = item.product.customerId + separator + item.product.productId + separator + item.itemId;
							query.mode = 9;
							query.flags = 16384L;
							operator.client.execute(query, BackupQuery.QUERY);
							// The command stops on an API error or an empty result; otherwise only
							// the first record is read, as a BackupSetOwner.
							if (MessageDialogs.showApiError(operator, query) == 1 || query.records.size() <= 0) {
								break;
							}
							BackupSetOwner info = (BackupSetOwner)query.records.get(0);
							MessageDialogs.showTitledMessage(operator, Messages.format("ShowBackupSetOwner.text", info.setName, info.ownerName),
									Messages.get("ShowBackupSetOwner.title"), JOptionPane.INFORMATION_MESSAGE);
						}
						catch (Exception e) {
							ErrorLogger.logError(e);
						}
					}
				}
				break;

			case 61:
				// Cases 61 and 86 both call showAudit.
				operator.showAudit();
				break;

			// pick customer
			case 62:
				{
					CustomerPickerDialog dialog;
					AccountItem account;
					CustomerRoot root;
					CustomerNode customer;

					dialog = new CustomerPickerDialog(operator, true, operator.client);
					dialog.setLocation(SwingUtils.getCenteredLocation(operator, dialog));
					operator.dialogHost.register(dialog);
					dialog.show();
					operator.dialogHost.unregister(dialog);
					if (dialog.result == 1) {

						// get selected customer
						int row = dialog.sorter.toModelRow(dialog.table.getSelectedRow());
						// The selected view row is mapped through the sorter to a model row,
						// because a sorted table can show rows in a different order; row 0 on
						// screen may be model row 7.
						account = dialog.tableModel.getAccount(row);

						// select customer node
						root = operator.treeModel.buildRoot(operator.client);
						// A fresh root is built from the client and searched by account ID. If no
						// customer matches, the tree selection is left unchanged.
						if ((customer = root.findCustomer(account.accountId, null)) != null) {
							// getPathToRoot gives the node chain from the root to the customer,
							// which becomes the selection and is scrolled into view.
							TreePath path = new TreePath(operator.treeModel.getPathToRoot(customer));
							operator.tree.setSelectionPath(path);
							operator.tree.scrollPathToVisible(path);
						}
					}
				}
				break;

			// delete client
			case 63:
				{
					ClientRequest request;
					ProductNode product;
					Object comp;

					// get selected component
					comp = operator.tree.getLastSelectedPathComponent();
					if ((comp != null) && (comp instanceof ProductNode)) {
						product = (ProductNode)comp;

						// confirm deletion
						if (MessageDialogs.askOptions(operator, Messages.format("client.delete.question", product.name)) == JOptionPane.YES_OPTION) {
							// Unlike case 32, this REMOVE carries only the client name, with no
							// mode, reason or IDs.
							try {
								request = new ClientRequest();
								request.name = product.name;

								// execute delete
								operator.client.execute(request, ClientRequest.REMOVE);
								MessageDialogs.showApiError(operator, request);
								operator.refreshItem(product.name, product.owner.name, product.customerId, product.productId);
							}
							catch (Exception e) {
								ErrorLogger.logError(e);
							}
						}
					}
				}
				break;

			// Apart from case 75, cases 64 to 97 each make a single operator call with nothing
			// added around it.
			case 64:
				operator.renameItem();
				break;

			case 65:
				operator.runReports();
				break;

			case 66:
				operator.verifyBackup();
				break;

			case 67:
				operator.maintWizard();
				break;

			case 68:
				operator.sendNotice();
				break;

			case 70:
				operator.purgeOld();
				break;

			case 72:
				operator.checkUpdates();
				break;

			case 73:
				operator.activateLicense();
				break;

			case 74:
				operator.showLicenseInfo();
				break;

			// customer request
			case 75:
				{
					CustomerNode customer;
					CustomerRequest request;
					Object o;

					if ((o = operator.tree.getLastSelectedPathComponent()) != null && o instanceof CustomerNode) {
						customer = (CustomerNode)o;
						try {
							request = new CustomerRequest();
							request.customerName = customer.name;
							operator.client.execute(request, CustomerRequest.EXECUTE);
							MessageDialogs.showApiError(operator, request);
						}
						catch (Exception e) {
							ErrorLogger.logError(e);
						}
					}
				}
				break;

			case 76:
				operator.rebuildIndex();
				break;

			case 77:
				operator.showReports();
				break;

			case 78:
				operator.lockAccounts();
				break;

			case 79:
				operator.unlockAccounts();
				break;

			case 80:
				operator.openSettings();
				break;

			case 81:
				operator.openLog();
				break;

			case 82:
				operator.exportLicense();
				break;

			case 83:
				operator.openFilters();
				break;

			case 84:
				operator.restoreBackup();
				break;

			case 85:
				operator.editBackup();
				break;

			case 86:
				operator.showAudit();
				break;

			case 87:
				operator.startUpdate();
				break;

			case 88:
				operator.stopUpdate();
				break;

			case 89:
				operator.startBackup();
				break;

			case 90:
				operator.verifyArchive();
				break;

			case 91:
				operator.resetAdminPassword();
				break;

			case 92:
				operator.exportDatabase();
				break;

			case 93:
				operator.searchArchive();
				break;

			case 94:
				operator.resetAgentPassword();
				break;

			case 95:
				operator.exportLog();
				break;

			case 96:
				operator.exportTasks();
				break;

			case 97:
				operator.showHelp();
				break;

			// IDs with no case, such as 3, 8 or 9, end here and do nothing; the finally still
			// turns tooltips back on.
			default:
				break;
		}
		} finally {
		// re-enable tooltips
		ToolTipManager.sharedInstance().setEnabled(true);
		}
	}


	// run the command on a separate thread
	@Override
	public final void actionPerformed(ActionEvent e) {
		// Each event starts a new CommandRunner with this same task instance and the shared
		// selection handler, so every event replays the command fixed at construction.
		new CommandRunner(this.context.selectionHandler, this).start();
	}
}
