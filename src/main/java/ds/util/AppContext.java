package ds.util;

import ds.errmsg.ErrorLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * One settings file and its parsed contents.
 */
public class AppContext {

    public File file;

    public ConfigSection config;

    public void load() throws Exception {
        ConfigSection section = new ConfigSection();
        Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
        try {
            section.read(in);
        } finally {
            in.close();
        }
        config = section;
    }

    /** Writes the settings back to the file; a failure is logged. */
    public void save() {
        try {
            Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            try {
                config.write(out);
            } finally {
                out.close();
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public boolean isValid() {
        return file != null && config != null;
    }
}
