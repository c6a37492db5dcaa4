/*
 * Builds the square swatch cells of a color picker grid from two parallel arrays of hex color
 * codes: the enabled array gives each cell's normal color and the pressed array gives the color
 * shown while it is touched. Both arrays hold codes without a leading "#", and the cell count
 * comes from the enabled array alone, so the pressed array must be at least as long.
 */
package com.elvania.crm.adapter.tag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elvania.crm.util.DisplayUtil;

/**
 * 颜色选取器的Adapter，显示所有的预设颜色
 */
public class ColorSelecterAdapter extends BaseAdapter {

    private String[] enabled;
    private String[] pressed;
    private Context context;
    /**
     * Pixel values are computed once per adapter from dip, so every cell shares the same rounded
     * corners and the same 40dp width and height.
     */
    private final int cornerRadius = DisplayUtil.dip2px(6.0F);
    private final int with = DisplayUtil.dip2px(40.0F);

    public ColorSelecterAdapter(Context context, String[] enabled, String[] pressed) {
        this.context = context;
        this.enabled = enabled;
        this.pressed = pressed;
    }

    /**
     * Callers can read a cell's touched color by position, the same index used for getItem.
     */
    public String getPressedColor(int position) {
        return pressed[position];
    }

    @Override
    public int getCount() {
        return enabled.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public String getItem(int position) {
        return enabled[position];
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Size is set only when a new view is created, because recycled views already carry
            // these layout params.
            imageView.setLayoutParams(new AbsListView.LayoutParams(with, with));
        } else {
            imageView = (ImageView) convertView;
        }

        GradientDrawable colorDrawable = new GradientDrawable();
        colorDrawable.setCornerRadius(cornerRadius);
        // Color.parseColor throws IllegalArgumentException if the stored code, once prefixed with
        // "#", is not a valid color string.
        colorDrawable.setColor(Color.parseColor("#" + getItem(position)));

        GradientDrawable pressedColorDrawable = new GradientDrawable();
        pressedColorDrawable.setCornerRadius(cornerRadius);
        pressedColorDrawable.setColor(Color.parseColor("#" + getPressedColor(position)));

        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, so pressed must be added before
        // enabled; a pressed cell is also enabled, and the reverse order would never show the
        // pressed color.
        drawable.addState(new int[] {android.R.attr.state_pressed}, pressedColorDrawable);
        drawable.addState(new int[] {android.R.attr.state_enabled}, colorDrawable);

        imageView.setImageDrawable(drawable);
        return imageView;
    }

}
