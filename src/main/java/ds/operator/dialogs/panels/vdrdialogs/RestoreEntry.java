package ds.operator.dialogs.panels.vdrdialogs;

import ds.api.RestoreRecord;
import ds.api.VdrConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * One restore entry: a vCenter restore record with its child records, or a Hyper-V VM config.
 */
public final class RestoreEntry
{
  public RestoreRecord record;
  public VdrConfig config;
  public List children = new ArrayList();

  public RestoreEntry(RestoreRecord record)
  {
    this.record = record;
  }

  public RestoreEntry(VdrConfig config)
  {
    this.config = config;
  }
}
