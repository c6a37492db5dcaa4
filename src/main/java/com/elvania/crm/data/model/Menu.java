package com.elvania.crm.data.model;

/**
 * An item of a dialog menu: its title and icon resources.
 */
public class Menu {

    public int titleRes;

    public int iconRes;

    public Menu(int titleRes, int iconRes) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }
}
