package com.gs.android.usercenterlib.model;

/** One entry of the user center's menu: its id (what a tap does), icon and title. */
public class AccountMenuItem {
    /**
     * The id is fixed when the item is made, while the icon and title are set afterwards. The icon
     * is 0 until set.
     */
    private final int id;
    private int iconRes;
    private String title;

    public AccountMenuItem(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
