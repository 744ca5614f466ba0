package ds.chart.base;

/**
 * One value of a series; value is the caller's object behind it (handed to tooltips).
 */
public class DataPoint {

    public long amount;
    public Object value;

    public DataPoint(long amount, Object value) {
        this.amount = amount;
        this.value = value;
    }
}
