package app.operator.dialogs;

/**
 * An entry of EventLogDialog's type and category combos: the text shown and the code sent.
 */
final class FilterItem {

    final String text;
    final long value;

    FilterItem(EventLogDialog owner, String text, long value, byte unused) {
        this.text = text;
        this.value = value;
    }

    public String toString() {
        return text;
    }
}
