package ds.util;

import ds.api.abstractapi.ApiClient;

import java.awt.Component;

/**
 * Input and result of SwingUtils.checkRequirements: the connection, the names under which the
 * server reports its versions, and the minimum versions.
 */
public class VersionRequirements {

    public ApiClient connection;

    public Component parent;

    public boolean checkVersions;

    public boolean showErrors;

    public String errorMessage;

    public String currentGuiVersion;

    public String guiName;

    public String guiAltName;

    public String serverName;

    public String serverAddress;

    public String serverVersionKey;

    public String serverAltVersionKey;

    public String requiredUnixVersion;

    public String requiredMacVersion;

    public String requiredWindowsVersion;
}
