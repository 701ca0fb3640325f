/*
 * A plain holder. The constructor does not set orderId, so it stays 0 until assigned, and all four
 * fields stay public and mutable.
 */
package com.bravolor.mainmodel.others;

/**
 * A page entry of the navigation drawer: page id, title and icon resources, and its place in the
 * order of pages.
 */
public class NavigationMenu {
    public int id;
    public int orderId;
    public int title;
    public int icon;

    public NavigationMenu(int id, int title, int icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }
}
