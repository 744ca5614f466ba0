package ds.api.abstractapi;

import java.io.Serializable;

/**
 * One operation of a message class, sent ahead of the message.
 */
public class ApiCall implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String name;
    public final int function;

    public ApiCall(String name, int function) {
        this.name = name;
        this.function = function;
    }

    public String toString() {
        return name + "(" + function + ")";
    }
}
