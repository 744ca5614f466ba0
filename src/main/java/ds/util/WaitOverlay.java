package ds.util;

/**
 * Another name for WaitGlassPane.
 */
@SuppressWarnings("serial")
public class WaitOverlay extends WaitGlassPane
{
}
