package ds.customreports.datamanager;

/**
 * One piece of exported text; newLine ends the line after it.
 */
public final class ReportRow {
	public String text;
	public boolean newLine;
}
