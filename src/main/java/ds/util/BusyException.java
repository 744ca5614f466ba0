package ds.util;

/**
 * Thrown by BusyGuard.enter() while another action holds the guard. Unchecked.
 */
@SuppressWarnings("serial")
public class BusyException extends RuntimeException
{
}
