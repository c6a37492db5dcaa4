/*
 * Source a wheel asks for the item count, the text at each index and the widest length.
 */
package com.elvania.crm.widget.wheelview;

/**
 * 滚轮的数据
 */
public interface WheelAdapter {

    int getItemsCount();

    /** 第index项的文字 */
    String getItem(int index);

    /** 最长一项的长度（字符数或像素，由实现决定），用于估算宽度 */
    int getMaximumLength();
}
