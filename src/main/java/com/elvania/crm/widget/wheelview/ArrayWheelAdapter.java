/*
 * Keeps the passed array reference, so later element changes show up. Each element's text is its
 * toString, and the maximum length is returned as given, not computed.
 */
package com.elvania.crm.widget.wheelview;

/**
 * 数组做滚轮数据
 *
 * @param <T> 元素，显示其toString
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

    private final T[] items;

    private final int length;

    /**
     * @param length 最长一项的长度
     */
    public ArrayWheelAdapter(T[] items, int length) {
        this.items = items;
        this.length = length;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public String getItem(int index) {
        // A null array, an out-of-range index or a null element all give null instead of throwing.
        return items != null && index >= 0 && index < items.length && items[index] != null ? items[index].toString() : null;
    }

    @Override
    public int getMaximumLength() {
        return length;
    }
}
