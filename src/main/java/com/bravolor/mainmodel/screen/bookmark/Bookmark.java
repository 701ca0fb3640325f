/*
 * Plain data holder for one bookmark folder, read from the database and passed between pages.
 */
package com.bravolor.mainmodel.screen.bookmark;

/**
 * A named, coloured bookmark list. Dates are Unix seconds.
 */
public class Bookmark {
    public int id;
    public String title;
    public int color;
    public int itemsCount;
    public int createDate;
    public int updateDate;
}
