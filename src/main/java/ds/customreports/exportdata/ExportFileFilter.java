/*
 * Swing file filter that accepts directories and files whose lowercased name ends with the given
 * extension.
 */
package ds.customreports.exportdata;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and the files with one extension, e.g. ".csv".
 */
public final class ExportFileFilter extends FileFilter {
	private final String extension;
	private final String description;

	public ExportFileFilter(String extension, String description) {
		this.extension = extension;
		this.description = description;
	}

	@Override
	public boolean accept(File f) {
		// The name is lowercased but the extension is not, so pass the extension in lowercase;
		// "DATA.CSV" matches ".csv".
		return f.isDirectory() || f.getName().toLowerCase().endsWith(extension);
	}

	@Override
	public String getDescription() {
		return description;
	}
}
