package ds.api;

import java.io.Serializable;

/**
 * A group or item of a machine in the report tree: id, name and number.
 */
public class ApiObject implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public String name = "";
    public String number = "";
}
