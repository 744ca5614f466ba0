package ds.util;

import ds.api.abstractapi.ApiClient;

import java.awt.Component;

/**
 * What a product launch check needs: the product and the system it connects to.
 */
public class LaunchRequest {

    public Component parent;

    public String settings;

    public ApiClient connection;

    public String productName;

    public String jarName;

    public String systemName;

    public String systemExecutable;

    public String systemService;

    public long productId;

    public long systemId;

    public long requiredSystemId;

    public boolean checkOperator;

    public boolean checkSystem;

    public Object listener;
}
