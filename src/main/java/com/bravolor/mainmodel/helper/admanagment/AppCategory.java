/*
 * Holds an ordered list of category entries for an app, each stored as an AppCategoryItem carrying
 * its position and a category key. The static fields supply those keys. Most of them are
 * two-letter language codes, and a few name a topic instead. Entries are added one at a time
 * through the chainable add, and contains checks for a key.
 */
package com.bravolor.mainmodel.helper.admanagment;

import java.util.ArrayList;
import java.util.List;

public class AppCategory {
    public List<AppCategoryItem> list;

    /**
     * Keys meant for add. Poet, Bible, Medical, Law and None name topics or the lack of a category
     * rather than languages.
     */
    public static String En = "en";
    public static String Ru = "ru";
    public static String Tr = "tr";
    public static String De = "de";
    public static String Fr = "fr";
    public static String It = "it";
    public static String Poet = "poet";
    public static String Bible = "bible";
    public static String Hi = "hi";
    public static String Kk = "kk";
    public static String Fa = "fa";
    public static String Ar = "ar";
    public static String Uk = "uk";
    public static String Fi = "fi";
    public static String Be = "be";
    public static String Nl = "nl";
    public static String Az = "az";
    public static String Zh = "zh";
    public static String Uz = "uz";
    public static String Ka = "ka";
    public static String Et = "et";
    public static String Bg = "bg";
    public static String Tk = "tk";
    public static String Cs = "cs";
    public static String Tg = "tg";
    public static String Pl = "pl";
    public static String Tt = "tt";
    public static String Lv = "lv";
    public static String Es = "es";
    public static String Ky = "ky";
    public static String Ja = "ja";
    public static String Medical = "medical";
    public static String El = "el";
    public static String Law = "law";
    public static String None = "none";

    public static AppCategory build(){
        return new AppCategory();
    }

    /**
     * The position is the list size before insertion. The first add gets 0 and the second gets 1,
     * and an added duplicate key gets a new position.
     */
    public AppCategory add(String category){
        if(list == null) list = new ArrayList<>();
        list.add(new AppCategoryItem(list.size(), category));
        return this;
    }

    /**
     * Builds a probe item from the key alone and relies on list.contains, so the match follows
     * AppCategoryItem's equality.
     */
    public boolean contains(String key){
        return list.contains(new AppCategoryItem(key));
    }
}
