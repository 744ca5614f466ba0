package widgets.beans;

/**
 * A text component whose look follows its document (see LengthLimitedDocument).
 */
public interface StateSource {

    void updateBackground();

    void fireStateChanged(StateSource source);
}
