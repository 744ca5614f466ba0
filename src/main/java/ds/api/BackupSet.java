package ds.api;

import java.io.Serializable;

/**
 * One backup set as BackupSetsRequest returns it.
 */
public class BackupSet implements Serializable {

    private static final long serialVersionUID = 1L;
}
