// The server stand-in's state (see StandIn): loaded from the JSON data file with Jackson straight into the
// ds.api record classes and kept in memory. Each area's handlers read and change it.
package standin;

import java.util.HashMap;
import java.util.Map;

public class Data {

    /** The connection properties a login answers (MachineName, PlatformFlag, ...). */
    public Map<String, Object> properties = new HashMap<String, Object>();

    /** The SNMP port a ping reports, -1 for none. */
    public long snmpPort = -1;
}
