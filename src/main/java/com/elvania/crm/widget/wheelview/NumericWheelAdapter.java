/*
 * Maps index i to minValue + i, so no array is stored; count, text and width are all derived from
 * the two bounds and the optional format.
 */
package com.elvania.crm.widget.wheelview;

/**
 * min到max的整数做滚轮数据，可按格式（如"%02d"）显示
 */
public class NumericWheelAdapter implements WheelAdapter {

    private final int minValue;

    private final int maxValue;

    private final String format;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        // Inclusive range: 1..12 gives 12 items, and 0..59 gives 60.
        return maxValue - minValue + 1;
    }

    @Override
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = minValue + index;
        // With format "%02d", value 5 shows as "05"; without a format it shows as "5".
        return format != null ? String.format(format, value) : Integer.toString(value);
    }

    @Override
    public int getMaximumLength() {
        // Digit count of the wider bound, plus one for a minus sign when min is negative: -10..5
        // gives 2+1=3.
        int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
        int len = Integer.toString(max).length();
        return minValue < 0 ? len + 1 : len;
    }
}
