/*
 * Holds one entry's id or type, title text, icon value, number and unread count, with a
 * constructor for each common combination and a getter and setter for every field. Nothing is
 * derived, and any field a constructor does not set stays null or 0.
 */
package com.elvania.crm.data.model;

public class PopModel {
    private String id;

    /**
     * No constructor sets both id and type, so an item built with one of them leaves the other
     * null or 0.
     */
    private int type;

    public String titleRes;

    public int iconRes;

    /**
     * No constructor sets number; only setNumber does.
     */
    private String number;

    private int unreadCount;

    public PopModel() {

    }

    public PopModel(String titleRes) {
        this.titleRes = titleRes;
    }

    public PopModel(String id, String titleRes) {
        this.id = id;
        this.titleRes = titleRes;
    }

    /**
     * Argument order picks the meaning: new PopModel("A", 3) sets the title and icon, while new
     * PopModel(3, "A") sets the type and title.
     */
    public PopModel(String titleRes, int iconRes) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    public PopModel(String id, String titleRes, int iconRes) {
        this.id = id;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    public PopModel(int type, String titleRes) {
        this.type = type;
        this.titleRes = titleRes;
    }

    public PopModel(int type, String titleRes, int iconRes) {
        this.type = type;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    /**
     * This is the only constructor that sets unreadCount; every other one leaves it at 0.
     */
    public PopModel(String id, String titleRes, int iconRes, int unreadCount) {
        this.id = id;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.unreadCount = unreadCount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitleRes() {
        return titleRes;
    }

    public void setTitleRes(String titleRes) {
        this.titleRes = titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
