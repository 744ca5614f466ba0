package ds.plugin;

/**
 * An event the console posts to its plug-ins, e.g. "OnRefresh_End" after a node refresh.
 */
public class PluginEvent {

    public final int type;
    public final String name;
    public final Object data;

    public PluginEvent(int type, String name, Object data) {
        this.type = type;
        this.name = name;
        this.data = data;
    }
}
