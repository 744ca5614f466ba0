package ds.operator.dialogs.panels.vdrdialogs;

import ds.api.DataMapNode;
import ds.api.ServerEntry;

/**
 * One node of a virtualization server's data map: type 1 a vSphere, 2 a datacenter, 6 a target
 * below the datacenter before it, 3 a host. Ordered by node name.
 */
final class DatacenterItem implements Comparable {

	DatacenterItem(ServerEntry server, DataMapNode node, String parentName) {
		this.serverId = server.id;
		this.serverName = server.name;
		this.type = node.type;
		this.nodeName = node.name;
		this.parentName = parentName;
	}

	DatacenterItem(DatacenterItem box, DataMapNode node, String parentName) {
		this.serverId = box.serverId;
		this.serverName = box.serverName;
		this.type = node.type;
		this.nodeName = node.name;
		this.parentName = parentName;
	}

	DatacenterItem(DatacenterItem box, String parentName, String name, int version, int hostType, int type) {
		this.serverId = box.serverId;
		this.serverName = box.serverName;
		this.parentName = parentName;
		this.nodeName = name;
		this.version = version;
		this.hostType = hostType;
		this.type = type;
	}

	public final int compareTo(Object o) {
		return nodeName.compareTo(((DatacenterItem) o).nodeName);
	}

	@Override
	public final String toString() {
		return nodeName;
	}

	long type;

	long serverId;

	String serverName = "";

	String nodeName = "";

	String parentName = "";

	String datacenterName = "";

	int version;

	int hostType;
}
