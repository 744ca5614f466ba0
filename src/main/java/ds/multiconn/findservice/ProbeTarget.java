package ds.multiconn.findservice;

/**
 * One target of a server search: host (null for the local broadcast addresses) and port.
 */
final class ProbeTarget
{
	boolean direct;
	String host;
	int port;
}
