package ds.operator.dialogs.panels.vdrdialogs.hyperv;

import java.util.ArrayList;
import java.util.List;

/**
 * The Hyper-V restore settings of one job: the caller fills jobId, clientId and jobType, the
 * panel loads the rest. entries holds RestoreEntry objects (one per VM).
 */
public final class HyperVSettings
{
    public long jobId;
    public long clientId;
    public long jobType;
    public long serverId;
    public long originalServerId;
    public long vdrId;
    public long originalVdrId;
    public String location = "";
    public String originalLocation = "";
    public boolean fullRestore = true;
    public boolean originalFullRestore = true;
    public List entries = new ArrayList();
    public long listOptions;
}
