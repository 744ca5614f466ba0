package ds.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import ds.errmsg.ErrorLogger;
import ds.util.contributor.DSPdfSaveContributor;
import ds.util.contributor.HtmlSaveContributor;

import net.sf.jasperreports.engine.JRBand;
import net.sf.jasperreports.engine.JRElement;
import net.sf.jasperreports.engine.JRElementGroup;
import net.sf.jasperreports.engine.JRGroup;
import net.sf.jasperreports.engine.JRSection;
import net.sf.jasperreports.engine.JRStyle;
import net.sf.jasperreports.engine.JRTextElement;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.swing.JRViewerToolbar;
import net.sf.jasperreports.view.JRSaveContributor;
import net.sf.jasperreports.view.JasperViewer;
import net.sf.jasperreports.view.save.JRHtmlSaveContributor;
import net.sf.jasperreports.view.save.JRPdfSaveContributor;

/**
 * 
 * Allows overriding the default reporting font.  
 *  
 */
public final class FontOverride {
	
	/**
	 * This cache is shared by all callers. fontResolved stays true even when no font was found, so
	 * the search is not repeated until reset.
	 */
	private static FontInfo fontInfo = null;
	private static boolean fontResolved = false;
	
	/**
	 * Tries to find the font in the Windows fonts folder
	 * 
	 * @return The font file if found, otherwise null.
	 */
	private static File findSystemFont() {
	    // The fonts folder is only searched where the separator is a backslash; elsewhere there is
	    // no system fallback.
	    if (File.separatorChar!='\\') {
	        return null;
	    }
	    // The variables are tried in order, and the first one that names an existing file wins.
	    String[] locs = {"SystemRoot","windir"};
	    for(int i=0; i<locs.length; i++) {
	        String path = System.getenv(locs[i]); 
	        if (path != null && path.length()>0) {
	            path += "\\Fonts\\ARIALUNI.TTF";
	            File f = new File(path);
	            if (f.exists()) return f;
	        }        
	    }
	        
	    return null;
	}

	
	/**
	 * Clears the cache, so the next resolve reads the configured font again and rebuilds the jar.
	 */
	public static synchronized void reset() {
		fontResolved = false;
		fontInfo = null;
	}
	
	/**
	 * Resolves the font configuration.  If the font is not already cached, the resolution will start by checking 
	 * the configuration.  If not configured, it will then try to default to Arial Unicode MS.  Once the font file is found
	 * the info is cached as well as the name of the embedded font.  Subsequent calls should be able to use the already resolved font.
	 *   
	 * @return The Font family name to override with or null if an override is not configured (and Arial is not found);
	 */
	private static synchronized String resolvePdfFont() {
		try {

			if(!fontResolved) {
				fontInfo = new FontInfo();
				// If no config is registered, the exception is logged and null returned with
				// fontResolved still false, so the next call tries again.
				String fontPath = ConfigRegistry.current().config.get("Report", "PDFFont", "");
				if(fontPath != null && fontPath.trim().length() != 0) {
					//A font has been specified...
					fontInfo.fontFile = new File(fontPath);
					//An invalid specified font falls back to the system font.
					if(!(fontInfo.fontFile.exists() && fontInfo.fontFile.isFile())) {
						fontInfo.fontFile = findSystemFont();
					}
				} else {
					fontInfo.fontFile = findSystemFont();
				}
				if(fontInfo.fontFile == null) {
					fontResolved = true;//We are as resolved as we get
					return null;
				}
				fontInfo.normalFile = fontInfo.fontFile.getName();
				fontInfo.boldFile = null;
				fontInfo.italicFile = null;
				fontInfo.boldItalicFile = null;
				// The family starts as the file name without its extension, so "ARIALUNI.TTF"
				// gives "ARIALUNI". loadFamilyName may replace it with the name stored in the
				// font.
				fontInfo.family = fontInfo.fontFile.getName();
				if(fontInfo.family.contains(".")) {
					fontInfo.family = fontInfo.family.substring(0, fontInfo.family.lastIndexOf("."));
				}
				
				//Was able to find the font file, now package it up in a jar for the report
				fontInfo.loadFamilyName();
				// The temporary jar carries the font file and the JasperReports font-extension
				// descriptors, so the font can be found on a class path; it is deleted on exit.
				fontInfo.jarFile = File.createTempFile(fontInfo.fontFile.getName()+".", ".jar");
				fontInfo.jarFile.deleteOnExit();
				
				JarOutputStream jos = new JarOutputStream(new FileOutputStream(fontInfo.jarFile));
				try {
				jos.putNextEntry(new ZipEntry("fonts/" + fontInfo.fontFile.getName()));
				FileInputStream fis = new FileInputStream(fontInfo.fontFile);
				byte[] buff = new byte[10240];
				int read;
				
				try {
					while((read = fis.read(buff)) > 0) {
						jos.write(buff, 0, read);
					}
				} finally {
					fis.close();
				}
				jos.closeEntry();
				
				long ts = System.currentTimeMillis();
				// The timestamp makes this entry name and the extension property key below unique,
				// e.g. fonts/fontsfamily<ms>.xml.
				String familyxml = "fonts/fontsfamily" + ts + ".xml";
				jos.putNextEntry(new ZipEntry(familyxml));
				
				// Only the normal face is set above; the bold and italic entries apply only when
				// those files are filled in.
				String fileEntries = "        <normal><![CDATA[fonts/" + fontInfo.normalFile + "]]></normal>";
				if(fontInfo.boldFile != null) {
					fileEntries += "        <bold><![CDATA[fonts/" + fontInfo.boldFile + "]]></bold>";
				}
				if(fontInfo.italicFile != null) {
					fileEntries += "        <italic><![CDATA[fonts/" + fontInfo.italicFile + "]]></italic>";
				}
				if(fontInfo.boldItalicFile != null) {
					fileEntries += "        <bolditalic><![CDATA[fonts/" + fontInfo.boldItalicFile + "]]></bolditalic>";
				}
				
				
				String xml = "<?xml version='1.0' encoding='UTF-8'?>\n" +
				"<fontFamilies>\n" +
				"    <fontFamily name='" + fontInfo.family + "'>\n" +
				fileEntries +
				"        <pdfEmbedded><![CDATA[true]]></pdfEmbedded>\n" +
				"    </fontFamily>\n" +
				"</fontFamilies>";
				
				jos.write(xml.getBytes("UTF-8"));
				jos.closeEntry();
				
				jos.putNextEntry(new ZipEntry("jasperreports_extension.properties"));
				
				// This entry registers the family XML with the JasperReports font extension
				// registry, under a key built from the same timestamp.
				xml = "net.sf.jasperreports.extension.registry.factory.fonts=net.sf.jasperreports.engine.fonts.SimpleFontExtensionsRegistryFactory\n" +
				      "net.sf.jasperreports.extension.simple.font.families.ireportfamily" + ts + "=" + familyxml + "\n";
				
				jos.write(xml.getBytes("UTF-8"));
				jos.closeEntry();
				} finally {
					jos.close();
				}
				
				// Set only after the jar is fully written. An exception before this point leaves
				// fontResolved false, so the next call rebuilds the jar.
				fontResolved = true;
			}
			return (fontInfo==null) ? null : fontInfo.family;
		} catch(Exception ex) {
			ErrorLogger.log(ex);
		}
		return null;
		
	}
	
	/**
	 * Resolves the font settings, then installs the jar file containing the font 
	 * into the classloader for the current thread.
	 * 
	 * @return The thread's context class loader from before the call
	 */
    public static synchronized ClassLoader installFontJar() {
        // Returned so the caller can restore the thread's previous loader.
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        
        if (resolvePdfFont() == null) {
            return contextClassLoader;
        }

        try {
            // create a new classloader from a jar and reference it in the thread context
            ClassLoader parentClassLoader = JRLoader.class.getClassLoader();
            boolean found = false;            
            URL url = fontInfo.jarFile.toURI().toURL();
            if (parentClassLoader instanceof URLClassLoader) {
                URLClassLoader ucl = (URLClassLoader) parentClassLoader;
                URL[] urls = ucl.getURLs();
                for(int i=0; i<urls.length; i++) {
                    if (urls[i].sameFile(url)) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                parentClassLoader = new URLClassLoader(new URL[] {url}, parentClassLoader);
            }
            // Only the current thread's context loader changes; other threads keep theirs.
            Thread.currentThread().setContextClassLoader(parentClassLoader);
        } catch (Exception e) {
        }
        return contextClassLoader;
    }
	/**
	 * Recursive method for applying font settings to all elements in a group
	 *
	 * @param pGrp The JR Element Group.
	 * @param fontName The font name to set.
	 */
	private static void applyFontToElements(JRElementGroup pGrp, String fontName) {
		// Text elements get the font name, the PDF font name, embedding and Identity-H encoding.
		// Element groups are walked recursively.
		if (pGrp == null) return;
		JRElement[] elements = pGrp.getElements();
		if (elements == null || elements.length == 0) {
		    return;
		}        
		for(int i=0; i<elements.length; i++) {
			if (elements[i] instanceof JRTextElement) {
				JRTextElement txtEl = (JRTextElement)elements[i];
				txtEl.setFontName(fontName);
				txtEl.setPdfFontName(fontName);
				txtEl.setPdfEmbedded(Boolean.TRUE);
				txtEl.setPdfEncoding("Identity-H");
			} else if (elements[i] instanceof JRElementGroup) {
				applyFontToElements((JRElementGroup)elements[i], fontName);
			}
		}
	}
	
	/**
	 * Applies font settings to all elements in all bands of a section
	 * 
	 * @param pSection The section containing bands.
	 * @param fontName The font name to use.
	 */
	private static void applyFontToSection(JRSection pSection, String fontName) {
		if (pSection == null) return;
		JRBand[] bands = pSection.getBands();
		if (bands == null || bands.length == 0) {
		    return;
		}		
		
		for(JRBand band : bands) {
			applyFontToElements(band, fontName);
		}
	}
	
	/**
	 * 
	 * Override the font references within the compiled report.
	 * 
	 * @param pReport The report to apply the font to.
	 */
	public static void applyFonts(JasperReport pReport) {
		String fontName = resolvePdfFont();
		// Without a resolved font the report is left unchanged.
		if (fontName == null || fontName.length() == 0) {
			return;
		}
			
		//The easiest, most efficient way is to change the fonts on the already loaded jasper report object.
		try {
			// The default style is changed as well, so elements that inherit it pick up the font.
			JRStyle defStyle = pReport.getDefaultStyle();
			if(defStyle != null) {
				defStyle.setFontName(fontName);
				defStyle.setPdfFontName(fontName);
				defStyle.setPdfEmbedded(Boolean.TRUE);
				defStyle.setPdfEncoding("Identity-H");
			}
			
			JRBand[] bands = pReport.getAllBands();
			if (bands == null) {
			    return;
			}
			for(int i=0; i<bands.length; i++) {
				applyFontToElements(bands[i], fontName);
			}
		} catch(Exception e) {//Otherwise we have to fall back on brute-force approaches
			try {
				// The fallback visits each band directly, then the group header and footer
				// sections and the detail section.
				applyFontToElements(pReport.getBackground(), fontName);
				applyFontToElements(pReport.getColumnFooter(), fontName);
				applyFontToElements(pReport.getColumnHeader(), fontName);
				applyFontToElements(pReport.getLastPageFooter(), fontName);
				applyFontToElements(pReport.getNoData(), fontName);
				applyFontToElements(pReport.getPageFooter(), fontName);
				applyFontToElements(pReport.getPageHeader(), fontName);
				applyFontToElements(pReport.getSummary(), fontName);
				applyFontToElements(pReport.getTitle(), fontName);
				
				JRGroup[] groups = pReport.getGroups();
	
				if (groups != null && groups.length > 0) {
					for(JRGroup group : groups) {
						applyFontToSection(group.getGroupHeaderSection(), fontName);
						applyFontToSection(group.getGroupFooterSection(), fontName);
					}
				}
				applyFontToSection(pReport.getDetailSection(), fontName);
				applyFontToSection(pReport.getDetailSection(), fontName);
			} catch(Exception e2) {
				ErrorLogger.log(e2);
			}
		}
	}

    /**
     * Shows the print in a report viewer whose PDF and HTML save contributors
     * are replaced with the application's own.
     *
     * @param fp The print to show.
     */
    static void showReport(JasperPrint fp) {
        // The font jar is installed before the viewer is built, so rendering can find the font.
        installFontJar();
        JasperViewer rp = null;
        
        //Creating the viewer may fail; retry before giving up.
        int retryCount = 0;
        
        // Construction is attempted up to six times; the sixth failure rethrows its exception.
        do {
            try {
                rp = new JasperViewer(fp, false);
            } catch(Exception ex) {
                if(retryCount++ >= 5) {
                    throw ex;
                }
            }
        } while(rp == null);
        
        //Replace the standard jasper PDF and HTML save contributors with our own.
        JRViewerToolbar tb;
        // Without a toolbar the standard save contributors stay in place.
        if((tb =((JRViewerToolbar)SwingUtils.findComponentOfType(rp, JRViewerToolbar.class))) != null) {
            JRSaveContributor[] cont = tb.getSaveContributors();
            
            // The array is edited in place and set back on the toolbar. Each replacement wraps the
            // original contributor.
            for(int i = 0; i < cont.length; i++) {
                if(cont[i] instanceof JRPdfSaveContributor) {
                    JRPdfSaveContributor pdf = (JRPdfSaveContributor)cont[i];
                    cont[i] = new DSPdfSaveContributor(pdf, "common.overwrite.file");
                } else if(cont[i] instanceof JRHtmlSaveContributor) {
                    JRHtmlSaveContributor html = (JRHtmlSaveContributor)cont[i];
                    cont[i] = new HtmlSaveContributor(html, "common.overwrite.file");
                }
            }
            
            tb.setSaveContributors(cont);
        }
        
        rp.setVisible(true);
        rp.requestFocus();
    }
	
}
