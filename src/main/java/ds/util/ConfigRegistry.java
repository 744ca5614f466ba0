package ds.util;

import ds.api.abstractapi.KeepAliveSettings;
import ds.errmsg.ErrorLogger;
import ds.util.windows.MainWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.ListIterator;

public final class ConfigRegistry {

    /**
     * configs and names are parallel lists. Entry i of names is the name registered for entry i of
     * configs, and register always adds to both together, so an entry in configs may be null.
     */
    private static ArrayList configs = new ArrayList();

    private static ArrayList names   = new ArrayList();

    /**
     * Opens an AppContext configuration file by its path string for one of the internal
     * application configurations.
     * @param path String path to application configuration file
     * @return AppContext object representing the application configuration file
     */
    private static final AppContext openConfig(String path) {

        File file;

        // A missing file is created empty before loading, so a first run has a file to load; if it
        // cannot be created, null is returned.
        if(!(file = new File(path)).exists()) {
            try {
                file.createNewFile();
            } catch(Exception ex) {
                ErrorLogger.log(ex);
                return null;
            }
        }

        AppContext ret = new AppContext();

        ret.file = new File(path);

        try {
            ret.load();
        } catch(Exception ex) {
            ErrorLogger.log(ex);
            return null;
        }

        //If the file isn't valid, we'll return a null reference.
        if(ret.isValid())
            return ret;
        else
            return null;
    }

    /**
     * Routine which registers an application configuration file with the ConfigRegistry
     * static configuration registry.
     * @param path string path to the configuration file which we should open and then 
     *             register with the registry
     * @param name  string name which should be assigned to the application class represented by the
     *              supplied configuration file.
     */
    public static synchronized void register(String path, String name) {

        AppContext context;

        // If the path cannot be opened as given, it is retried under the user's home directory, so
        // "app.cfg" becomes "<home>/app.cfg".
        if((context = openConfig(path)) == null) {
            context = openConfig(System.getProperty("user.home") + File.separatorChar + path);
        }

        //If we're still null, the null reference is registered anyway.
        configs.add(context);
        // The name goes in at the same index as its config to keep the lists aligned. Duplicate
        // names are accepted, and find returns the first one.
        names.add(name);
    }

    /**
     * Validates the config registered by the supplied name. All that really matters
     * is checking for null.
     * @param name string name of the registered configuration to validate.
     */
    public static synchronized void validate(String name) {
        AppContext context;
        if((context = find(name)) != null) {
            context.isValid();
        }
    }

    /**
     * Get currently active configuration, meaning 
     * the first one added to the registry.
     * @return AppContext object representing the current active application configuration file.
     */
    public static synchronized AppContext current() {

        ListIterator cont;

        cont = configs.listIterator();

        // An empty registry yields null; otherwise this is the first registered entry, which may
        // itself be null.
        if(cont.hasNext()) {
            return (AppContext) cont.next();
        } else {
            return null;
        }
    }

    /**
     * Find an AppContext object which represents a particular application configuration
     * file. The name parameter represents the name assigned to the registered file
     * and is supplied to find the file.
     * @param name string name of the registered file to search for
     * @return an AppContext which is registered to the name provided.
     */
    public static synchronized AppContext find(String name) {
        ListIterator cont, nm;

        cont = configs.listIterator();
        nm   = names.listIterator();

        // Both iterators advance in step because the lists are parallel.
        while(cont.hasNext()) {
            AppContext ret;
            String cmpName;

            ret = (AppContext)cont.next();
            cmpName = (String)nm.next();

            // Names are compared trimmed and without case, so " Main " matches "main". The name
            // argument must not be null.
            if(cmpName.trim().compareToIgnoreCase(name.trim()) == 0)
                return ret;
        }

        return null;
    }
    
    /**
     * Copies the "Keep Alive" values into KeepAliveSettings. The name must be registered to a
     * non-null context. Unparseable or too small values become the minimum: 30 for time and
     * interval, 3 for retries. For example "10" gives 30, "abc" gives 30 and "45" stays 45.
     */
    public static synchronized void loadKeepAlive(String name) {
        AppContext cont = find(name);
        
        ConfigSection section = cont.config;

        String val = section.get("Keep Alive", "KeepAliveTime", "30" );
        
        int temp;
        
        try {
            temp = Integer.parseInt(val);
            if(temp < 30) {
                temp = 30;
            }
        } catch(Exception ex) {
            temp = 30;
        }
        
        KeepAliveSettings.keepAliveTime = temp;


        val = section.get("Keep Alive", "KeepAliveInterval", "30");
        
        try {
            temp = Integer.parseInt(val);
            if(temp < 30) {
                temp = 30;
            }
        } catch(Exception ex) {
            temp = 30;
        }
        
        KeepAliveSettings.keepAliveInterval = temp;

        val = section.get("Keep Alive", "MaxKeepAliveRetry", "3");
        
        try {
            temp = Integer.parseInt(val);
            if(temp < 3) {
                temp = 3;
            }
        } catch(Exception ex) {
            temp = 3;
        }
        
        KeepAliveSettings.maxKeepAliveRetry = temp;

    }
    
    /**
     * Writes the current KeepAliveSettings values back as strings under "Keep Alive"; the name
     * must be registered to a non-null context.
     */
    public static synchronized void saveKeepAlive(String name) {
        AppContext cont = find(name);
        
        ConfigSection section = cont.config;
        section.set("Keep Alive", "KeepAliveTime", String.valueOf(KeepAliveSettings.keepAliveTime));
        section.set("Keep Alive", "KeepAliveInterval", String.valueOf(KeepAliveSettings.keepAliveInterval));
        section.set("Keep Alive", "MaxKeepAliveRetry", String.valueOf(KeepAliveSettings.maxKeepAliveRetry));
    }
    
    /**
     * Stores the MainWindow unit values and the enableDefault flag as strings under "Units".
     */
    public static synchronized void saveUnits(String name) {
        AppContext cont = find(name);
        
        ConfigSection section = cont.config;

        section.set("Units", "monitorUnit", String.valueOf(MainWindow.monitorUnit));
        section.set("Units", "logsUnit", String.valueOf(MainWindow.logsUnit));
        section.set("Units", "reportsUnit", String.valueOf(MainWindow.reportsUnit));
        section.set("Units", "enabledefault", String.valueOf(MainWindow.enableDefault));

    }
    
    /**
     * Unit values are only capped from above. Anything over 3 falls back to its default (2, 3, 1),
     * unparseable text also gives the default, and values such as -1 pass through unchanged.
     */
    public static synchronized void loadUnits(String name) {
        AppContext cont = find(name);

        ConfigSection section = cont.config;
        String val;
        int temp;
        
        
        //MainWindow.monitorUnit
        val = section.get("Units", "monitorUnit", "2" );

        try {
            temp = Integer.parseInt(val);
            if(temp > 3) {
                temp = 2;
            }
        } catch(Exception ex) {
            temp = 2;
        }
        
        MainWindow.monitorUnit = temp;

        //MainWindow.logsUnit
        val = section.get("Units", "logsUnit", "3");
        
        
        try {
            temp = Integer.parseInt(val);
            if(temp > 3) {
                temp = 3;
            }
            
        } catch(Exception ex) {
            temp = 3;
        }
        
        MainWindow.logsUnit = temp;

        //MainWindow.reportsUnit
        val = section.get("Units", "reportsUnit", "1");

        try {
            temp = Integer.parseInt(val);
            if(temp > 3) {
                temp = 1;
            }
        } catch(Exception ex) {
            temp = 1;
        }
        
        MainWindow.reportsUnit = temp;

        //MainWindow.enableDefault
        val = section.get("Units", "enabledefault", "true");
        
        // Only "true", in any case, gives true; any other text, including a misspelling, gives
        // false.
        MainWindow.enableDefault = Boolean.parseBoolean(val);
        
    }
    
}
