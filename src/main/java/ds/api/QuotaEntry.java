package ds.api;

import java.io.Serializable;

/**
 * One bandwidth quota: values and units of both directions, for entry id under parentId.
 */
public class QuotaEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public long parentId;
    public int toUnit;
    public long toValue;
    public int fromUnit;
    public long fromValue;
}
