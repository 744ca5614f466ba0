package ds.multiconn.findservice;

/**
 * A HostProber has finished; its results are in prober.found.
 */
public final class ProbeEvent
{
	public final HostProber prober;

	public ProbeEvent(HostProber prober)
	{
		this.prober = prober;
	}
}
