package ds.api.abstractapi;

import java.io.Serializable;

/**
 * The error a server reports in a reply; summary is empty on success.
 */
public class ApiError implements Serializable {

    private static final long serialVersionUID = 1L;

    public String summary = "";
    public String text = "";
}
