package license.operator.misc;

/**
 * A storage quota: unit index 0 is no quota, 1 is MB, 2 is GB. Only a change of unit fires an
 * action.
 */
public class SizeQuotaField extends QuotaField {
    public SizeQuotaField() {
        super(false, new String[] {"common.unlimited", "common.mb", "common.gb"});
    }

    public void setValue(long value, int unit) {
        setValues(unit, value);
    }
}
