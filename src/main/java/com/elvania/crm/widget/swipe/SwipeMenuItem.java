/*
 * A mutable value holder for one swipe menu item. Chained setters each return this, so calls can
 * be strung together, and plain getters read the values back. Nothing has a default: int fields
 * stay 0 and text stays null until set. The item stores values only and draws or loads nothing
 * itself.
 */
package com.elvania.crm.widget.swipe;

import android.content.Context;

/**
 * 侧滑菜单的一项
 */
public class SwipeMenuItem {

    /**
     * Supplied at construction and only handed back through getContext; the item itself never
     * reads it.
     */
    private final Context mContext;
    private String text;
    private int textColor;
    private int textSize;
    private int backgroundRes;
    private int width;
    private int height;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public SwipeMenuItem setText(String text) {
        this.text = text;
        return this;
    }

    public SwipeMenuItem setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public SwipeMenuItem setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    /**
     * Stores the resource id as given; no drawable is loaded here.
     */
    public SwipeMenuItem setBackgroundDrawable(int resId) {
        this.backgroundRes = resId;
        return this;
    }

    public SwipeMenuItem setWidth(int width) {
        this.width = width;
        return this;
    }

    public SwipeMenuItem setHeight(int height) {
        this.height = height;
        return this;
    }

    public Context getContext() {
        return mContext;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
