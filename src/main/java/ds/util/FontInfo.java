/*
 * Holds a report font's file, the jar it is packed into and its family name; loadFamilyName reads
 * the family from the font itself.
 */
package ds.util;

import com.lowagie.text.pdf.BaseFont;

import java.io.File;

final class FontInfo {
	public File fontFile;
	public File jarFile;
	public String family;
	String normalFile;
	String boldFile;
	String italicFile;
	String boldItalicFile;
	
	void loadFamilyName() {
	    try {
	        BaseFont bf = BaseFont.createFont(fontFile.getAbsolutePath(), "Identity-H", true);
	        String[][] fNames = bf.getFullFontName();
	        // Family keeps its earlier value when the name table is too short or loading throws.
	        if (fNames == null || fNames.length==0 || fNames[0].length<4) return;
	        family = fNames[0][3];	        
	    } catch(Exception e){	    
        }
	}
}
