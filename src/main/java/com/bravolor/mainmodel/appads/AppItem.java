/*
 * Plain mutable holder; each field is null until set.
 */
package com.bravolor.mainmodel.appads;

/**
 * One row of the other-apps list: icon URL, title and description.
 */
public class AppItem {
    public String icon;
    public String title;
    public String description;
}
