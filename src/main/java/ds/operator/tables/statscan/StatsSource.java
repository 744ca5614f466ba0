/*
 * Lets a label model read per-row scan stats and the total from a stats table.
 */
package ds.operator.tables.statscan;

import ds.api.ScanStats;

public interface StatsSource
{
    ScanStats getStats(int row);
    int getRowCount();
    ScanStats getTotal();
}
