/*
 * Pairs a type icon with its numeric type and subtype, so a table column can show the icon yet
 * sort and print by the numbers. The "type.subtype" description doubles as the text form.
 */
package ds.operator.tables;

import ds.pictures.Icons;

import javax.swing.ImageIcon;

/**
 * The icon of a monitor entry's type; sorts by type, then subtype.
 */
public final class TypeIconValue extends ImageIcon implements Comparable {

    public final int type;
    public final int subtype;

    public TypeIconValue(int type, int subtype) {
        super(iconFor(type).getImage());
        this.type = type;
        this.subtype = subtype;
        setDescription(type + "." + subtype);
    }

    private static ImageIcon iconFor(int type) {
        switch (type) {
        // Types 3 and 109 get DETAILS, and every other type gets MONITOR.
        case 3:
        case 109:
            return Icons.DETAILS;
        default:
            return Icons.MONITOR;
        }
    }

    public int compareTo(Object o) {
        TypeIconValue other = (TypeIconValue) o;
        // Explicit comparisons instead of subtraction avoid int overflow when the values are far
        // apart.
        return type != other.type ? (type < other.type ? -1 : 1)
            : (subtype < other.subtype ? -1 : (subtype == other.subtype ? 0 : 1));
    }

    public String toString() {
        return getDescription();
    }
}
