package ds.multiconn.findservice;

/**
 * Told when a HostProber has finished.
 */
public interface ProbeListener
{
	void onProbeEvent(ProbeEvent pe);
}
