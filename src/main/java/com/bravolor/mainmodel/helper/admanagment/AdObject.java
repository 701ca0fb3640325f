/*
 * Describes an ad entry: an optional date window stored as epoch milliseconds, target package ids
 * and categories, its own package id and a priority. An instance is made either empty through
 * build() or through the constructor with a callback that fills the new object's fields. The list
 * adders create their lists on first use and append to them.
 */
package com.bravolor.mainmodel.helper.admanagment;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class AdObject {
    public Long startDate, endData;
    public List<String> includeCategories, includePackageIds;
    public String packageId;
    public Priority priority;

    public enum Priority {High, Normal, Low}

    public static AdObject build(){
        return new AdObject(null);
    }

    public AdObject setPackageId(String packageId){
        this.packageId = packageId;
        return this;
    }

    /**
     * The callback runs on the finished object. A null callback leaves every field null.
     */
    public AdObject(Initialization initialization){
        if(initialization != null) initialization.onInit(this);
    }

    /**
     * Appends the arguments in the given order, and duplicates are kept.
     */
    public void addPackageId(String... packageName){
        if (includePackageIds == null)
            includePackageIds = new ArrayList<>();

        includePackageIds.addAll(Arrays.asList(packageName));
    }

    public void addCategory(String... categories){
        if (includeCategories == null)
            includeCategories = new ArrayList<>();

        includeCategories.addAll(Arrays.asList(categories));
    }

    /**
     * Parses a yyyy-MM-dd string to midnight of that day in the default time zone, as
     * milliseconds. If parsing fails, the exception is swallowed and startDate keeps its previous
     * value.
     */
    public void setStartDate(String date){
        try {
            Date date1 = new SimpleDateFormat("yyyy-MM-dd").parse(date);
            startDate = new Timestamp(date1.getTime()).getTime();
        }catch (Exception e){}
    }

    /**
     * Same parsing and failure handling as setStartDate, but it writes endData.
     */
    public void setEndData(String date){
        try {
            Date date1 = new SimpleDateFormat("yyyy-MM-dd").parse(date);
            endData = new Timestamp(date1.getTime()).getTime();
        }catch (Exception e){}
    }

    public interface Initialization {
        void onInit(AdObject adObject);
    }
}
