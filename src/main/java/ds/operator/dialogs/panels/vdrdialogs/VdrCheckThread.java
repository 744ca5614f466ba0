/*
 * Runs loadItems for one server through the VDR at index in selectedVdrs and reports through
 * arrays shared with loadDatacenters. It sets ok[index] on success; otherwise it stores the
 * request's error summary when the request carries error text. Each thread writes only its own
 * slot, which the caller reads after join.
 */
package ds.operator.dialogs.panels.vdrdialogs;

import ds.api.ServerEntry;
import ds.api.VdrInfo;
import ds.api.OperationRequest;
import ds.errmsg.MessageDialogs;

final class VdrCheckThread extends Thread {
	
	VdrCheckThread(RestoreVdrPanel panel, 
			int index, 
			ServerEntry server, 
			boolean[] ok, 
			String[] errors ) {
		this.panel = panel;
		this.index = index;
		this.server = server;
		this.ok = ok;
		this.errors = errors;
	}

	public final void run() {
		OperationRequest request = new OperationRequest();
		VdrInfo vdr = (VdrInfo) panel.selectedVdrs.get(index);
		if (panel.loadItems(request, server, vdr))
			ok[index] = true;
		else if (MessageDialogs.hasText(request))
				errors[index] = request.error.summary;
	}

	private RestoreVdrPanel panel;
	
	private int index;
	
	private ServerEntry server;
	
	private boolean[] ok;
	
	private String[] errors;
}
