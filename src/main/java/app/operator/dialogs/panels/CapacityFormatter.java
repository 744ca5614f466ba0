/*
 * Scales byte counts by powers of 1024 to the report unit and supplies that unit's label.
 */
package app.operator.dialogs.panels;

import ds.errmsg.Messages;
import ds.util.locale.NumberFormats;
import ds.util.windows.MainWindow;

import java.text.NumberFormat;

/**
 * Formats byte counts in the unit chosen for reports (MainWindow.reportsUnit: 0 bytes, 1 KB,
 * 2 MB, 3 GB).
 */
public final class CapacityFormatter {

    private static final String[] UNIT_KEYS = {"common.bytes", "common.kb", "common.mb", "common.gb"};

    private CapacityFormatter() {
    }

    private static int unitIndex() {
        int u = MainWindow.reportsUnit;
        // Any value outside 0 to 3 falls back to 1, so an out-of-range unit shows KB.
        return u < 0 || u > 3 ? 1 : u;
    }

    public static String format(long bytes) {
        int u = unitIndex();
        NumberFormat nf = NumberFormats.getFormat();
        nf.setMinimumFractionDigits(u == 0 ? 0 : 2);
        nf.setMaximumFractionDigits(u == 0 ? 0 : 2);
        // Divides by 1024 to the power u and keeps two decimals, or none for bytes: 1536 with unit
        // 1 gives 1.50 in the locale's format.
        return nf.format(bytes / Math.pow(1024, u));
    }

    public static String getUnitLabel() {
        return Messages.get(UNIT_KEYS[unitIndex()]);
    }

    public static String unit() {
        return getUnitLabel();
    }
}
