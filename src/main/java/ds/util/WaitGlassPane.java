package ds.util;

/**
 * The glass pane that the log dialogs install for their searches: the same pane as GlassPane.
 */
@SuppressWarnings("serial")
public class WaitGlassPane extends GlassPane
{
}
